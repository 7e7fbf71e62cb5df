/*
 * Resets the password after checking a code sent to the user's phone. The get-code button checks
 * the phone, sends request 43 and starts a 60-second countdown that runs on message 0 of
 * messageHandler, with onMessage updating the button label once a second. The confirm button
 * checks phone, code, new password and confirmation in turn and sends request 44; onSuccess parses
 * both responses from raw strings with JsonUtils.parseResult. onStop drops the pending tick and
 * onRestart picks the countdown up again.
 */
package com.oblania.speedDocUserApp.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.RegisterBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.PhoneUtil;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MessageHandler.MessageListener, ResponseCallback<String> {
    private static final String TAG = ForgetPassActivity.class.getSimpleName();
    private EditText phoneEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView confirmButton;
    /**
     * Set from the trimmed phone field on each click and reused as the phone sent with the
     * request.
     */
    private String phone;
    private String password;
    private int countdown = 60;//验证码倒计时


    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        phoneEdit = findView(R.id.activity_forget_password_phone);
        codeEdit = findView(R.id.activity_forget_password_code);
        newPasswordEdit = findView(R.id.activity_forget_password_new_password);
        confirmPasswordEdit = findView(R.id.activity_forget_password_confirm_new_password);
        getCodeButton = findView(R.id.activity_forget_password_get_code);
        confirmButton = findView(R.id.activity_forget_password_confirm);
    }

    @Override
    protected void initData() {
        messageHandler = new MessageHandler(this);
        // A red back icon and red title match this screen's colours.
        backButton.setImageDrawable(ResUtils.getDrawable(R.drawable.back_red));//设置返回
        titleView.setText(R.string.forget_password);
        titleView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
    }

    @Override
    protected void initListeners() {
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        messageHandler.setListener(this);
    }

    @Override
    public void onSuccess(int requestCode, o<String> responseInfo) {
        Result<RegisterBean> result;
        // The response arrives as a raw string and is parsed to the type of the request: 43
        // carries String data, 44 carries RegisterBean; only reCode "201" counts as success.
        switch (requestCode) {
            case 43:
                //返回验证码结果
                Result<String> codeResult = JsonUtils.parseResult(responseInfo.f(), String.class);

                if (codeResult.reCode.equals("201")) {
                    ToastUtils.showToastRes(this, R.string.get_code_success);
                } else {
                    // A non-201 result shows a fixed get_code_failed toast rather than the
                    // server's codeTxt.
                    ToastUtils.showToastRes(this, R.string.get_code_failed);
                }
                break;
            case 44:
                //提交修改结果
                result = JsonUtils.parseResult(responseInfo.f(), RegisterBean.class);

                if (result.reCode.equals("201")) {
                    SharedPrefs.put("userToken", result.data.token);//忘记密码成功保存token
                    finish();
                } else {
                    // Any non-201 result shows the server's codeTxt and keeps the screen open for
                    // another try.
                    ToastUtils.showToast(this, result.codeTxt);
                }
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> responseInfo) {

    }

    @Override
    public void onStart(int requestCode) {
        // Only the submit shows a loading dialog; the code request runs without one, while
        // onFinish dismisses for both.
        if (requestCode == 44)
            showLoadingRes(R.string.submit_loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_forget_password_get_code:
                //获取验证码（倒计时中不再获取）
                if (messageHandler.hasMessages(0)) {
                    return;
                }
                // Trimmed, so surrounding spaces never reach the phone check or the URL.
                phone = phoneEdit.getText().toString().trim();
                LogUtils.info(TAG, "输入的手机号：" + phone);

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(this, R.string.register_input_phone);
                    return;
                }

                if (!PhoneUtil.isPhoneNumber(phone)) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.register_phone_error);
                    return;
                }

                LogUtils.info(TAG, "输入的手机号：" + phone);
                // Sent as GET with the phone number appended to the verification-code URL.
                sendRequest(43, p.a(ApiUrls.GET_VERIFICATION_CODE + phone, u.GET), this);

                //设置按钮
                messageHandler.sendEmptyMessageDelayed(0, 1000);
                getCodeButton.setText(countdown + "s");
                break;
            case R.id.activity_forget_password_confirm:
                //验证手机号
                phone = phoneEdit.getText().toString().trim();
                LogUtils.info(TAG, "输入的手机号：" + phone);

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(this, R.string.register_input_phone);
                    return;
                }

                if (!PhoneUtil.isPhoneNumber(phone)) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.register_phone_error);
                    return;
                }

                //验证验证码
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastRes(this, R.string.input_code);
                    return;
                }

                // Checks the code's format with PhoneUtil before anything is sent.
                if (!PhoneUtil.isValidCode(code)) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.get_code_error);
                    return;
                }

                //验证新密码
                password = newPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToastRes(this, R.string.update_input_pass);
                    return;
                }

                // Accepts 6 to 12 characters after trimming: a 5-character password is rejected
                // and a 12-character one passes.
                if (password.length() < 6 || password.length() > 12) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.input_password);
                    return;
                }

                //验证确认密码
                String confirmPass = confirmPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPass)) {
                    ToastUtils.showToastRes(this, R.string.update_input_comfirm_pass);
                    return;
                }

                if (confirmPass.length() < 6 || confirmPass.length() > 12) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.input_comfirm_password);
                    return;
                }

                // Both values were trimmed, so they are compared after spaces at either end are
                // removed.
                if (!confirmPass.equals(password)){
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(this, R.string.inconsistent_password_twice);
                    return;
                }

                //提交
                l<String> request = p.a(ApiUrls.FORGET_PASSWORD, u.POST);
                request.c("phone",phone);
                request.c("password",password);
                request.c("verificationCode",code);
                sendRequest(44,request,this);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Each tick lowers the count; starting from 60 the label runs 59s down to 1s, and the tick
        // that reaches 0 resets the count to 60 and puts the get_code text back.
        countdown = countdown - 1;
        if (countdown > 0) {
            messageHandler.sendEmptyMessageDelayed(0, 1000);
            getCodeButton.setText(countdown + "s");
        } else {
            countdown = 60;
            messageHandler.removeMessages(0);
            getCodeButton.setText(ResUtils.getString(R.string.get_code));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick freezes the countdown while the screen is stopped; countdown
        // keeps its value for onRestart.
        if(messageHandler.hasMessages(0)){
            messageHandler.removeMessages(0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks the countdown up again where onStop left it, while the button still shows seconds.
        if (!getCodeButton.getText().toString().equals(ResUtils.getString(R.string.get_code))) {
            messageHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
