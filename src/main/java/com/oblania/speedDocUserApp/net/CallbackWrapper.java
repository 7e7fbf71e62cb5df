/*
 * Adapts a ResponseCallback to h<T>; HttpClient hands one of these to its requester for each
 * request. The one-argument a and b forward to onStart and onFinish. The two-argument a calls
 * onSuccess only when response.b() is 200 or 304, and sends every other value through the
 * two-argument b. That b picks a toast from the type of response.g(), logs its message and then
 * calls onFailure.
 */
package com.oblania.speedDocUserApp.net;

import com.d.a.g.h;
import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.g.s;
import com.d.a.m;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.app.MyApplication;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.net.ProtocolException;

public class CallbackWrapper<T> implements h<T> {

    private ResponseCallback<T> callback;
    private l<?> request;


    public  CallbackWrapper(l<?> request,ResponseCallback<T> callback)
    {
        this.request=request;
        this.callback=callback;
    }
    @Override
    public void a(int what) {

        callback.onStart(what);
    }

    @Override
    public void b(int what) {

        callback.onFinish(what);
    }

    @Override
    public void a(int what, o<T> response) {

        if(callback!=null)
        {
            int code=response.b();
            // Only 200 and 304 count as success; anything else is reported as a data error
            if (code == 200 || code == 304) {
                callback.onSuccess(what,response);
            }else {
                // Other values build an s from the response's fields with a new com.d.a.f.c
                // carrying 数据错误, and pass it to b(what, ...), the same path that other failures
                // take.
                b(what,new s(response.a(), response.d(), response.e(), null, response.i(), new com.d.a.f.c("数据错误")));
            }
        }
    }

    @Override
    public void b(int what, o<T> response) {

        Exception exception=response.g();
        // Types are tested in order and the first match picks the toast; a type matching none
        // shows no toast and falls through to the logging and onFailure steps.
        if(exception instanceof com.d.a.f.a_2)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_please_check_network);
        }
        else if(exception instanceof com.d.a.f.g)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_timeout);
        }
        else if(exception instanceof com.d.a.f.i)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_not_found_server);

        }
        else if(exception instanceof com.d.a.f.h)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_url_error);
        }
        else if(exception instanceof com.d.a.f.b)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_not_found_cache);
        }
        else if(exception instanceof ProtocolException)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_system_unsupport_method);
        }
        else if(exception instanceof com.d.a.f.c)
        {
            ToastUtils.showToastRes(MyApplication.getContext(),R.string.error_parse_data_error);
        }
        m.d("错误："+exception.getMessage( ));


        if(callback!=null)
        {
            callback.onFailure(what,response);
        }
    }
}
