/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the client's callback and status types that the app uses.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /**
     * Result of RongIM.connect. The app overrides onSuccess in both forms, so the stand-in calls
     * onSuccess(Object), which hands on to onSuccess(String).
     */
    public static abstract class ConnectCallback {

        public void onSuccess(Object userId) {
            onSuccess((String) userId);
        }

        public void onSuccess(String userId) {
        }

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /**
     * The stand-in never fails a connect or a send, so it has no codes.
     */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        /**
         * Only three states, unlike the SDK's ConnectionStatus, which also has states such as
         * CONNECTING and NETWORK_UNAVAILABLE.
         */
        enum ConnectionStatus {
            CONNECTED(0, "已连接"),
            DISCONNECTED(1, "已断开"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(2, "账号在其他设备登录");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {

        /**
         * @param message 收到的消息
         * @param left    还未交给监听器的消息数（the stand-in hands them on one by one, so 0）
         */
        boolean onReceived(Message message, int left);
    }
}
