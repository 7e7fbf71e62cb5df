// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the base of custom
// requests (≈ NoHttp RestRequest<T>), which implement the parse hook b(h_2, byte[]) of l.
// net/JsonRequest extends it raw.
package com.d.a.g;

public abstract class r<T> extends l<T> {

    public r(String url, com.d.a.u method) {
        super(url, method);
    }
}
