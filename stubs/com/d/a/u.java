// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the request method
// (≈ NoHttp RequestMethod). Only the two methods the app uses.
package com.d.a;

public enum u {
    GET,
    POST
}
