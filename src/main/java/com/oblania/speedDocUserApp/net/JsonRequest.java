/*
 * Request type whose b override turns the raw reply into a Result<DATA>. com.d.a.g.u.c(response,
 * body) yields the string that JsonUtils.parseResult reads, using dataClass as the payload type.
 * The two-argument constructor uses u.GET as the method.
 */
package com.oblania.speedDocUserApp.net;

import com.d.a.g.r;
import com.d.a.h_2;
import com.d.a.u;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.util.JsonUtils;

public class JsonRequest<DATA> extends r {

    private Class<DATA> dataClass;
    @Override
    public Object b(h_2 networkResponse, byte[] bytes) throws Throwable {
        return parseResponse(networkResponse, bytes);
    }


    public JsonRequest(String url, Class<DATA> dataClazz) {
        this(url, u.GET, dataClazz);
    }

    public JsonRequest(String url, u method, Class<DATA> dataClazz) {
        super(url, method);
        this.dataClass = dataClazz;
    }

    public Result<DATA> parseResponse(h_2 response, byte[] body) throws Throwable {
        String json = com.d.a.g.u.c(response, body);
        return JsonUtils.parseResult(json, dataClass);
    }

}
