// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the error
// "no network: the server could not be reached" (≈ NoHttp NetworkError).
// net/CallbackWrapper picks its toast by this type.
package com.d.a.f;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
