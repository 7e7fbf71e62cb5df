/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the profile handed to a customer-service chat.
 */
package io.rong.imlib.model;

public class CSCustomServiceInfo {

    private String nickName;

    private CSCustomServiceInfo() {
    }

    public static class Builder {

        /**
         * Unlike the SDK's Builder, only a nickname is kept, and it is never read.
         */
        private String nickName;

        public Builder() {
        }

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public CSCustomServiceInfo build() {
            CSCustomServiceInfo info = new CSCustomServiceInfo();
            info.nickName = nickName;
            return info;
        }
    }
}
