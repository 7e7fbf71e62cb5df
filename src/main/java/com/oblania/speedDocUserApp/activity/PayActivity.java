/*
 * Shows the visit type and price from the intent and lets the user choose between the Alipay and
 * WeChat check boxes. On confirm it requests payment for orderId with the matching what-code.
 * onSuccess turns the server's answer into PayHelper input: an order string built by AlipayParams
 * for 55, or the WeChat bean unchanged for 56. The activity listens on EventBus from initData
 * until onDestroy for the payment outcome.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.AliPayBean;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.bean.OrderBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.WechatDataBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.runtime.PayHelper;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.util.pay.AlipayParams;

import java.util.Map;

/**
 * 支付: pays the order BookingActivity hands over, with Alipay (55) or WeChat (56). PayHelper sends
 * EventBus true when a payment succeeds; this screen then opens MainActivity on the booking tab.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String>, EventBus.Observer {

    private static final String TAG = PayActivity.class.getSimpleName();
    private TextView visitsContentView;  // 就诊类型
    private TextView amountView;     // 支付金额
    private CheckBox aliCheckBox;
    private CheckBox wechatCheckBox;
    private TextView selectCardView;     // 就诊卡(医院加号)
    private TextView confirmButton;
    /**
     * Shown as received after a ￥ sign; it is not parsed or checked here.
     */
    private String price;
    private String visitsType;
    /**
     * "noPaid" passes the order id in "intentId"; "createOrder" passes the new OrderBean as JSON in
     * "intentData".
     */
    private String orderType;
    /**
     * -1 when a "noPaid" launch lacks the id extra; left at 0 when orderType matches neither key.
     */
    private int orderId;
    private String userToken;
    private PayHelper payHelper;
    private Intent intent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initViews() {
        visitsContentView = findView(R.id.activity_pay_visits_content);
        amountView = findView(R.id.activity_pay_visits_time);
        aliCheckBox = findView(R.id.activity_pay_ali);
        wechatCheckBox = findView(R.id.activity_pay_wechat);
        selectCardView = findView(R.id.activity_pay_select_card);
        confirmButton = findView(R.id.activity_pay_comfirm);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.pay);
        userToken = (String) SharedPrefs.get(Constants.USER_TOKEN_KEY, "");
        price = getIntent().getStringExtra(Constants.PRICE_KEY);
        visitsType = getIntent().getStringExtra(Constants.VISITS_TYPE_KEY);
        orderType = getIntent().getStringExtra(Constants.INTENT_TYPE_KEY);
        if (Constants.NO_PAID_KEY.equals(orderType)) {
            orderId = getIntent().getIntExtra(Constants.INTENT_ID_KEY, -1);
        } else if (Constants.CREATE_ORDER_KEY.equals(orderType)) {
            // Only the order id is taken from the created order; the rest of the bean is not used
            // on this screen.
            OrderBean orderBean = JsonUtils.fromJson(getIntent().getStringExtra(Constants.INTENT_DATA_KEY), OrderBean.class);
            orderId = orderBean.orderId;
        }
        LogUtils.info(TAG, "orderType:" + orderType + "   orderId:" + orderId + "   visitsType:" + visitsType + "   price:" + price);

        // The same labels BookingActivity shows for the reserve types.
        if ("hospital".equals(visitsType)) {
            visitsContentView.setText("医院加号");
            // Only a hospital visit makes the visit-card row visible here.
            selectCardView.setVisibility(View.VISIBLE);
        } else if ("network".equals(visitsType)) {
            visitsContentView.setText("网络问诊");
        } else if ("networkFree".equals(visitsType)) {
            visitsContentView.setText("免费咨询");
        }
        amountView.setText("￥" + price);
        // Alipay starts selected, and the click handling keeps one box checked, so a payment type
        // is always set when confirm is pressed.
        aliCheckBox.setChecked(true);
        payHelper = new PayHelper(this);
        intent = new Intent();
        EventBus.getInstance().addObserver(this);
    }

    /**
     * Runs again when HospitalVisitCardActivity closes, so the card picked there shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The visit card chosen in HospitalVisitCardActivity is kept under "hospitalData".
        String hospitalJson = (String) SharedPrefs.get(Constants.HOSPITAL_DATA_KEY, "");
        // With no card saved under the key, the row shows the select-card prompt instead.
        if (!TextUtils.isEmpty(hospitalJson)) {
            HospitalListBean.HospitalDataBean card = JsonUtils.fromJson(hospitalJson, HospitalListBean.HospitalDataBean.class);
            selectCardView.setText(card.hospitalName + "  " + card.cardNo);
        } else {
            selectCardView.setText(R.string.select_visit_card);
        }
    }

    @Override
    protected void initListeners() {
        aliCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        selectCardView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself on click. Setting both boxes explicitly keeps exactly one
        // checked, even when the already checked box is tapped again.
        switch (v.getId()) {
            case R.id.activity_pay_ali://支付宝
                aliCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            case R.id.activity_pay_wechat://微信
                wechatCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
                break;
            case R.id.activity_pay_select_card://选择就诊卡
                intent.setClass(this, HospitalVisitCardActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_pay_comfirm://确认支付
                // Both payment types share one request built with the order id. Only the payType
                // value and the what-code differ, and the code tells onSuccess how to read the
                // reply.
                l<String> request = p.a(ApiUrls.PAY_URL + userToken, u.POST);
                request.a("orderId", orderId);
                if (aliCheckBox.isChecked()) {
                    request.c("payType", "alipay");
                    sendRequest(55, request, this);
                } else {
                    request.c("payType", "wechat");
                    sendRequest(56, request, this);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String webData = response.f();
        LogUtils.info(TAG, "result:" + webData);
        // 55 is read as an AliPayBean and 56 as a WechatDataBean. Each accepts only reCode "201"
        // and otherwise shows codeTxt.
        if (what == 55) {
            Result<AliPayBean> result = JsonUtils.parseResult(webData, AliPayBean.class);
            if (result.reCode.equals("201")) {
                // The order string is left unsigned: the merchant's private key is not kept in the
                // app.
                Map<String, String> params = AlipayParams.buildPayParams(Constants.ALIPAY_APP_ID, true,
                        result.data.serialNumber, result.data.money, result.data.asyncUrl);
                String orderInfo = AlipayParams.buildQueryString(params);
                // The order string is built from the reply's serialNumber, money and asyncUrl and
                // handed to PayHelper under the same code, 55.
                payHelper.handleResult(55, orderInfo);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        } else if (what == 56) {
            Result<WechatDataBean> result = JsonUtils.parseResult(webData, WechatDataBean.class);
            if (result.reCode.equals("201")) {
                // The WeChat bean goes to PayHelper unchanged under code 56.
                payHelper.handleResult(56, result.data);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    /**
     * Nothing is reset or shown on failure; confirm can simply be pressed again.
     */
    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {
        // Every request here is a payment submission, so the submit text is shown rather than the
        // plain loading text.
        showLoadingRes(R.string.submit_loading, false);
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public <T> void onEvent(T message) {
        // PayHelper sends true when the payment succeeded: show the booking tab of the main page.
        if (message instanceof Boolean) {
            if ((Boolean) message) {
                intent.setClass(this, MainActivity.class);
                intent.putExtra(Constants.INTENT_TYPE_KEY, Constants.PAY_SUCCESS_KEY);
                // FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing MainActivity.
                // finish() also closes this screen when MainActivity was not in the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the addObserver call in initData, so a late PayHelper event does not reach a
        // destroyed screen.
        super.onDestroy();
        EventBus.getInstance().removeObserver(this);
    }
}
