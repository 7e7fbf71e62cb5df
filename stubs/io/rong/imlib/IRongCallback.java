/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the send callback.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {

        /** 消息已存入本地 */
        void onAttached(Message message);

        /** 消息已发出 */
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
