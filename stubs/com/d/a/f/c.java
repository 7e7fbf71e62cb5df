// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "the reply could not be parsed, or is not the data expected" (≈ NoHttp ParseError).
// net/CallbackWrapper picks its toast by this type.
package com.d.a.f;

public class c extends Exception {

    public c(String message) {
        super(message);
    }
}
