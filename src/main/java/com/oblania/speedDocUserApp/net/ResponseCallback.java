/*
 * Request events delivered by CallbackWrapper: start, success for status 200 or 304, failure and
 * finish.
 */
package com.oblania.speedDocUserApp.net;

import com.d.a.g.o;

public interface ResponseCallback<T> {

    void onStart(int what);
    void onSuccess(int what, o<T> response);
    void onFinish(int what);
    void onFailure(int what, o<T> response);
}
