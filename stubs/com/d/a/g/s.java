// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the response
// implementation (≈ NoHttp RestResponse<T>). The status code is the one kept in the headers.
package com.d.a.g;

import com.d.a.h_2;

public class s<T> implements o<T> {

    private final l<T> request;
    private final boolean fromCache;
    private final h_2 headers;
    private final T result;
    private final long networkMillis;
    private final Exception exception;

    public s(l<T> request, boolean fromCache, h_2 headers, T result, long networkMillis, Exception exception) {
        this.request = request;
        this.fromCache = fromCache;
        this.headers = headers;
        this.result = result;
        this.networkMillis = networkMillis;
        this.exception = exception;
    }

    @Override
    public l<T> a() {
        return request;
    }

    @Override
    public int b() {
        return headers.getResponseCode();
    }

    @Override
    public boolean d() {
        return fromCache;
    }

    @Override
    public h_2 e() {
        return headers;
    }

    @Override
    public T f() {
        return result;
    }

    @Override
    public Exception g() {
        return exception;
    }

    @Override
    public long i() {
        return networkMillis;
    }
}
