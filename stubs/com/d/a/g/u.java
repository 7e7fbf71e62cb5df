// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the String request
// (≈ NoHttp StringRequest), made by p.a(url[, method]); its result is the body as a String.
package com.d.a.g;

import com.d.a.h_2;

import java.nio.charset.Charset;

public class u extends r<String> {

    public u(String url, com.d.a.u method) {
        super(url, method);
    }

    @Override
    public String b(h_2 headers, byte[] body) throws Throwable {
        return c(headers, body);
    }

    /**
     * The body as a String in the charset of the Content-Type, UTF-8 if it names none.
     */
    public static String c(h_2 headers, byte[] body) {
        String charset = "UTF-8";
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return new String(body, Charset.forName(charset));
    }
}
