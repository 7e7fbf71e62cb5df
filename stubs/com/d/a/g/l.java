// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): a request
// (≈ NoHttp Request<T>): URL, method, parameters, cancel sign and the parse hook that turns the reply
// into the result T. The queue n sends it.
package com.d.a.g;

import com.d.a.h_2;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class l<T> {

    final String url;
    final com.d.a.u method;
    // 同名参数都保留，按键第一次出现的顺序发送
    private final Map<String, List<Object>> params = new LinkedHashMap<>();
    volatile Object cancelSign;

    l(String url, com.d.a.u method) {
        this.url = url;
        this.method = method;
    }

    /** String parameter; a null value is not sent. */
    public void c(String key, String value) {
        add(key, value);
    }

    /** int parameter, sent as its decimal text */
    public void a(String key, int value) {
        add(key, Integer.toString(value));
    }

    /** boolean parameter, sent as "true"/"false" */
    public void a(String key, boolean value) {
        add(key, Boolean.toString(value));
    }

    /** File parameter: makes a POST multipart/form-data; a GET drops it. */
    public void a(String key, File file) {
        add(key, file);
    }

    /** Sign by which n.a(Object) cancels this request. */
    public void b(Object sign) {
        cancelSign = sign;
    }

    /**
     * Parse hook, run on the worker thread with the reply's headers (and code) and body; its result
     * becomes o.f(). Whatever it throws is reported as com.d.a.f.c.
     */
    public abstract T b(h_2 headers, byte[] body) throws Throwable;

    private void add(String key, Object value) {
        if (value == null) {
            return;
        }
        List<Object> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
    }

    /** The parameters as they stand now, one entry per value. Called on the thread that adds them. */
    List<Map.Entry<String, Object>> paramsSnapshot() {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, List<Object>> param : params.entrySet()) {
            for (Object value : param.getValue()) {
                entries.add(new AbstractMap.SimpleImmutableEntry<>(param.getKey(), value));
            }
        }
        return entries;
    }
}
