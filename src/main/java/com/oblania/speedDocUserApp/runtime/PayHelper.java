/*
 * Starts a payment from data the caller has already fetched. Action 55 passes an order string to
 * the Alipay SDK, and action 56 passes a WechatDataBean to the WeChat SDK. The Alipay call blocks,
 * so it runs on the shared fixed pool and posts its result map back through PayHandler. PayHandler
 * shows a toast and, on status 9000, broadcasts true on EventBus. The WeChat path only sends the
 * request, and its result is not handled in this class.
 */
package com.oblania.speedDocUserApp.runtime;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.oblania.speedDocUserApp.bean.PayResult;
import com.oblania.speedDocUserApp.bean.WechatDataBean;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayHelper {

    private static final String TAG = PayHelper.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PayHelper, and
     * handleMessage and its toasts run on that thread. Construct PayHelper on the main thread.
     */
    private PayHandler handler = new PayHandler();
    private PayCallback callback;
    private Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
        this.callback = callback;
    }

    // 55：支付宝支付，56：微信支付
    public <T> void handleResult(int action, T obj) {
        // Action 55 with an obj that is not a String returns without doing anything. Action 56
        // with another type, and any other action number, are also ignored.
        if (action == 55) {
            if (obj instanceof String) {
                String orderInfo = (String) obj;
                LogUtils.info(TAG, "orderInfo:" + orderInfo);
                startAlipay(orderInfo);
            }
            return;
        }

        if (action == 56 && obj instanceof WechatDataBean) {
            startWechatPay((WechatDataBean) obj);
        }
    }

    private void startAlipay(final String orderInfo) {
        //支付宝支付
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // what 55 matches the only case in PayHandler.handleMessage, and the result map
                // travels in obj.
                msg.what = 55;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        ThreadPoolManager.getInstance().getFixedPool().execute(payRunnable);
    }

    private void startWechatPay(WechatDataBean wechatDataBean) {
        wechatDataBean.appid = "YOUR_WECHAT_APP_ID";

        //用你注册到微信平台的那个 AppID 转成 IWXAPI 这个对象 就是微信 openApi 接口
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechatDataBean.appid);
        // Without the WeChat app installed, no request is sent and only a toast is shown.
        if (api.isWXAppInstalled()) {

            // The app id is registered with the API object before sendReq uses it.
            api.registerApp(wechatDataBean.appid);
            //用户已经安装了微信
            PayReq request = new PayReq();
            request.appId = wechatDataBean.appid;    //APPID
            LogUtils.info(TAG, "appId:" + wechatDataBean.appid);

            request.partnerId = wechatDataBean.partnerid;    //微信支付分配的商户号
            LogUtils.info(TAG, "partnerId:" + wechatDataBean.partnerid);

            request.prepayId = wechatDataBean.prepayid;        //预支付交易会话ID，调用微信统一下单API返回
            LogUtils.info(TAG, "prepayId:" + wechatDataBean.prepayid);


            request.nonceStr = wechatDataBean.noncestr;        //随机字符串，不长于32位
            LogUtils.info(TAG, "nonceStr:" + wechatDataBean.noncestr);

            request.timeStamp = wechatDataBean.timestamp;    //时间戳
            LogUtils.info(TAG, "timeStamp:" + wechatDataBean.timestamp);

            request.sign = wechatDataBean.sign;    //签名
            LogUtils.info(TAG, "sign:" + wechatDataBean.sign);

            request.packageValue = wechatDataBean.packageValue;
            api.sendReq(request);    //调用微信发送支付请求 给微信进行判断，判断是否有安装微信 或者有的版本不支持api
        } else {
            ToastUtils.showToast(activity, "该手机未安装微信应用");
        }
    }

    /**
     * 根据支付结果进行相应操作
     */
    private class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 55:
                    // PayResult reads the raw map returned by payV2. Only resultStatus 9000 counts
                    // as success. Every other status shows the failure toast and notifies no
                    // observer.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj) ;
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtils.info(TAG,"resultInfo:"+resultInfo+"      resultStatus:"+resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(activity,"支付成功");
                        // Observers receive the Boolean true.
                        EventBus.getInstance().notifyObservers(true);
                    } else {
                        ToastUtils.showToast(activity,"支付失败");

                    }
                    break;
            }
        }
    }

    interface PayCallback {
        void onSuccess(String resultInfo);

        void onFailure(String errorInfo);
    }
}
