// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): its static facade
// (≈ NoHttp): initialisation with a config, String request factories, the request queue and the
// download queue.
package com.d.a;

import android.content.Context;

import com.d.a.g.l;
import com.d.a.g.n;

public final class p {

    // NoHttp 的默认超时
    private static int connectTimeout = 10 * 1000;
    private static int readTimeout = 10 * 1000;

    private p() {
    }

    /**
     * Called once from Application.onCreate; the timeouts apply to queues made afterwards.
     */
    public static void a(Context context, a_2 config) {
        // The context and config.cacheStore are ignored; only the two timeouts are taken.
        connectTimeout = config.connectTimeout;
        readTimeout = config.readTimeout;
    }

    /** String request, GET */
    public static l<String> a(String url) {
        return a(url, u.GET);
    }

    /** String request with the given method; the result is the body as a String. */
    public static l<String> a(String url, u method) {
        return new com.d.a.g.u(url, method);
    }

    /** A new request queue; its requests run on worker threads, its callbacks on the main thread. */
    public static n g() {
        return new n(connectTimeout, readTimeout);
    }

    /** A new download queue (the app never uses its members). */
    public static com.d.a.e.d b(int threadPoolSize) {
        // threadPoolSize is ignored, where the library's download queue would run that many
        // threads.
        return new com.d.a.e.d();
    }

    /**
     * Config builder: timeouts in milliseconds and the cache store.
     */
    public static class a_2 {

        int connectTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;
        com.d.a.b.d cacheStore;

        public a_2() {
        }

        /** connect timeout */
        public a_2 a(int millis) {
            connectTimeout = millis;
            return this;
        }

        /** read timeout */
        public a_2 b(int millis) {
            readTimeout = millis;
            return this;
        }

        /** cache store (accepted, but nothing is cached) */
        public a_2 a(com.d.a.b.d store) {
            cacheStore = store;
            return this;
        }
    }
}
