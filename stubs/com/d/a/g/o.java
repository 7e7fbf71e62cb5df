// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): a response
// (≈ NoHttp Response<T>), handed to the listener h.
package com.d.a.g;

import com.d.a.h_2;

public interface o<T> {

    /** the request */
    l<T> a();

    /** HTTP status code (0 if no reply came) */
    int b();

    /** from the cache: always false here */
    boolean d();

    /** reply headers */
    h_2 e();

    /** the parsed result, null on failure */
    T f();

    /** the failure, null on success */
    Exception g();

    /** network time in milliseconds */
    long i();
}
