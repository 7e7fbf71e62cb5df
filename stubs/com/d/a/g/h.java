// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the response listener
// (≈ NoHttp OnResponseListener<T>). The queue n calls it on the main thread: a(what), then
// a(what, response) or b(what, response), then b(what).
package com.d.a.g;

public interface h<T> {

    /** the request started */
    void a(int what);

    /** a reply arrived, whatever its status code */
    void a(int what, o<T> response);

    /** the request failed; response.g() says why */
    void b(int what, o<T> response);

    /** the request finished (always last) */
    void b(int what);
}
