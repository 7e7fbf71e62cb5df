// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "malformed URL" (≈ NoHttp URLError).
// net/CallbackWrapper picks its toast by this type.
package com.d.a.f;

public class h extends Exception {

    public h(String message) {
        super(message);
    }
}
