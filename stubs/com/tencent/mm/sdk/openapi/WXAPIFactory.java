// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not available here).
// WeChat is never installed here, so the app shows its "not installed" toast and no payment is
// made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {

        private static final String TAG = "IWXAPI";

        @Override
        public boolean isWXAppInstalled() {
            // Always false, unlike the SDK, which reports whether the WeChat app is installed.
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            Log.d(TAG, "sendReq: prepayId=" + req.prepayId);
            return true;
        }
    }
}
