/*
 * Shows the user service agreement in a WebView. initData asks the server for the agreement with
 * the type "patient", and onSuccess loads the URL from the reply into the WebView. The loading
 * indicator opened in onStart stays up until one of three things happens: the page finishes
 * loading, the reply carries a code other than "201", or the request fails.
 */
package com.oblania.speedDocUserApp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.d.a.g.l;
import com.d.a.g.o;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.UserRegistrationAgreementBean;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

/**
 * 用户服务协议
 */

public class UserDealActivity extends BaseActivity implements ResponseCallback<Result<UserRegistrationAgreementBean>> {

    private static final String TAG = UserDealActivity.class.getSimpleName();

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_deal;
    }

    @Override
    protected void initViews() {
        webView= findView(R.id.activity_user_deal_web);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.user_deal);
        l<Result<UserRegistrationAgreementBean>> request = new JsonRequest<>(ApiUrls.USER_AGREEMENT_URL, UserRegistrationAgreementBean.class);
        request.c("type","patient");
        // Request code 86 is never checked by the callbacks below, since this activity sends only
        // this one request.
        sendRequest(86,request,this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onSuccess(int requestCode, o<Result<UserRegistrationAgreementBean>> response) {
        Result<UserRegistrationAgreementBean> result = response.f();
        // Only reCode "201" counts as success. Any other code shows the server's codeTxt and
        // closes the indicator at once, because no page will load.
        if(result.reCode.equals("201")){
            webView.loadUrl(result.data.url);
            LogUtils.info(TAG,"用户协议路径："+result.data.url);
            // This client's onPageFinished closes the loading indicator, so the indicator covers
            // the page load and not just the network request.
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    dismissLoading();
                }
            });
        }else{
            ToastUtils.showToast(this,result.codeTxt);
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<UserRegistrationAgreementBean>> response) {
        dismissLoading();
    }

    @Override
    public void onStart(int requestCode) {
        showLoadingRes(R.string.loading, false);
    }

    /**
     * Left empty so the indicator is not closed before the WebView page has finished; that is done
     * in onPageFinished instead.
     */
    @Override
    public void onFinish(int requestCode) {

    }
}
