// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not available here):
// the handle PayHelper uses to start a WeChat payment.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
