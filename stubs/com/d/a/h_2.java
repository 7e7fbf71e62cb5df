// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the response headers
// (≈ NoHttp Headers), together with the HTTP status code, as the library keeps it. The app only passes
// it along; com.d.a.g.u.c reads Content-Type from it.
package com.d.a;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class h_2 {

    private final int responseCode;
    private final Map<String, List<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * fields as HttpURLConnection.getHeaderFields() gives them; its null key (the status line) is
     * left out.
     */
    public h_2(int responseCode, Map<String, List<String>> fields) {
        this.responseCode = responseCode;
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() != null) {
                this.fields.put(field.getKey(), field.getValue());
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The first value of the header name (any case), or null.
     */
    public String get(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
