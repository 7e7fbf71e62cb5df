/*
 * Lazily created single instance that owns one requester from p.g(). Each request goes through
 * that requester with the caller's ResponseCallback wrapped in a CallbackWrapper, and the what
 * value is passed through to every callback. cancel, cancelAll and release forward to the same
 * requester.
 */
package com.oblania.speedDocUserApp.net;

import com.d.a.e.d;
import com.d.a.g.l;
import com.d.a.g.n;
import com.d.a.p;

public class HttpClient {

    private static HttpClient instance = null;
    private static d cache = null;

    private n requester;

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private HttpClient() {
        requester = p.g();
    }

    /**
     * Created from p.b(2) on the first call and reused afterwards.
     */
    public static d getCache() {
        if (cache == null) {
            cache = p.b(2);
        }
        return cache;
    }

    public <T> void request(int what, l<T> request, ResponseCallback<T> callback) {
        requester.a(what, request, new CallbackWrapper<T>(request,callback));
    }


    public void cancel(Object tag) {
        requester.a(tag);
    }

    public void cancelAll() {
        requester.e();
    }

    public void release() {
        requester.d();
    }

}
