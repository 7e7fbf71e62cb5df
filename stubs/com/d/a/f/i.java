// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "unknown host" (≈ NoHttp UnKnownHostError).
// net/CallbackWrapper picks its toast by this type.
package com.d.a.f;

public class i extends Exception {

    public i(String message) {
        super(message);
    }
}
