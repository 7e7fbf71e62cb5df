// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "the connect or the read timed out" (≈ NoHttp TimeoutError).
// net/CallbackWrapper picks its toast by this type.
package com.d.a.f;

public class g extends Exception {

    public g(String message) {
        super(message);
    }
}
