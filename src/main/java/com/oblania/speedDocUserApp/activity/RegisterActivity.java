/*
 * Registers a user by phone number, SMS code and password. Tapping the code button sends request
 * 40 with the phone in the URL. A "201" reply starts a 60-second label countdown driven by delayed
 * what-0 messages on messageHandler; a pending message of that kind is how the rest of the code
 * tells that a countdown is running. The confirm button checks phone, code, password length and
 * the agreement flag in that order, stops at the first failure with a toast, then posts request
 * 41. A "201" reply returns phone and password to the caller as RESULT_OK, sets the returned
 * baseId as the push alias and closes the screen.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.oblania.speedDocUserApp.util.LoadingDialog;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.PhoneUtil;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.Set;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MessageHandler.MessageListener, ResponseCallback<String> {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    //控件
    private TextView agreeView;//查看用户协议
    private TextView getCodeView;//获取验证码
    private TextView confirmView;//确认提交
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private ImageView agreeStatusView;//是否同意用户协议
    //数据
    private String phone;//电话号码
    private String password;//密码
    /**
     * Starts unticked; the user must tap the status icon before registering is allowed.
     */
    private boolean agreed = false;//是否同意用户协议
    /**
     * One Intent object is reused both to open the agreement screen and as the result sent back on
     * success.
     */
    private Intent resultIntent;
    private LoadingDialog loadingDialog;//等待对话框
    /**
     * Only logs the push service's answer: 0 is success, 6002 is a timeout and anything else is
     * logged as an error code. Nothing here retries.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s. ");
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        agreeView = findViewById(R.id.activity_register_agree);
        getCodeView = findView(R.id.activity_register_get_code);
        phoneEdit = findView(R.id.activity_register_phone);
        confirmView = findView(R.id.activity_register_confirm);
        codeEdit = findView(R.id.activity_register_input_code);
        passwordEdit = findView(R.id.activity_register_password);
        agreeStatusView = findView(R.id.activity_register_agree_status);
    }

    @Override
    protected void initData() {
        // The handler must exist before initListeners sets its listener and before any click or
        // lifecycle call reaches it.
        messageHandler = new MessageHandler(this);
        backButton.setImageDrawable(ResUtils.getDrawable(R.drawable.back_red));
        //设置标题属性
        titleView.setText(R.string.user_register);
        titleView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));

        resultIntent = new Intent();
        // Makes the icon's selected state match the initial false flag.
        agreeStatusView.setSelected(agreed);
    }

    @Override
    protected void initListeners() {
        agreeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        messageHandler.setListener(this);
        agreeStatusView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_get_code:
                // A tap while the countdown runs does nothing.
                if (messageHandler.hasMessages(0)) {
                    break;
                }
                // The phone is read and trimmed again on each tap, so edits made since the last
                // tap are used.
                phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(this, R.string.register_input_phone);
                } else if (!PhoneUtil.isPhoneNumber(phone)) {//判断是否符合手机号码  符合则发送验证码
                    ToastUtils.showToastRes(this, R.string.register_phone_error);
                } else {
                    // Request 40 is a GET with the phone appended to the send-code URL; its reply
                    // is parsed in onSuccess.
                    sendRequest(40, p.a(ApiUrls.SEND_CODE + phone, u.GET), this);
                }
                break;
            case R.id.activity_register_agree_status:
                // Flips the flag, and the icon's selected state mirrors it.
                agreed = !agreed;
                agreeStatusView.setSelected(agreed);
                break;
            case R.id.activity_register_agree:
                resultIntent.setClass(this, UserDealActivity.class);
                startActivity(resultIntent);
                break;
            case R.id.activity_register_confirm:
                phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(this, R.string.register_input_phone);
                } else if (!PhoneUtil.isPhoneNumber(phone)) {//判断是否符合手机号码
                    ToastUtils.showToastRes(this, R.string.register_phone_error);
                } else {
                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToastRes(this, R.string.input_code);
                    } else if (!PhoneUtil.isValidCode(code)) {//判断验证码格式
                        ToastUtils.showToastRes(this, R.string.get_code_error);
                    } else {
                        password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToastRes(this, R.string.update_input_pass);
                        } else if (password.length() < 6 || password.length() > 12) {
                            ToastUtils.showToastRes(this, R.string.input_password);
                        } else {
                            // Agreement is checked last, so a user who has not ticked it only
                            // hears about it once every field is valid.
                            if (agreed) {
                                l request = p.a(ApiUrls.REGISTER, u.POST);
                                request.c("username", phone);//手机号
                                request.c("password", password);//6-12位密码
                                request.c("verificationCode", code);//验证码
                                sendRequest(41, request, this);
                            } else {
                                ToastUtils.showToastRes(this, R.string.agree_deal_);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, o<String> response) {
        // Both replies arrive as raw JSON strings and are parsed with JsonUtils according to the
        // request id.
        LogUtils.info(TAG, "返回的json数据：" + response.f());
        switch (requestId) {
            case 40:
                Result<String> result = JsonUtils.parseResult(response.f(), String.class);
                if (result.reCode.equals("201")) {//请求数据成功
                    ToastUtils.showToastRes(this, R.string.get_code_success);
                    // The first tick is queued one second from now, and the label shows the
                    // current value, 60s on a fresh countdown.
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                    getCodeView.setText(countdown + "s");
                } else {//请求数据失败
                    ToastUtils.showToast(this, result.codeTxt);
                }
                break;
            case 41:
                Result<RegisterBean> registerResult = JsonUtils.parseResult(response.f(), RegisterBean.class);
                if (registerResult.reCode.equals("201")) {//请求数据成功
                    ToastUtils.showToastRes(this, R.string.register_success);
                    // phone and password are the trimmed values checked in onClick, returned so
                    // the caller can use them.
                    resultIntent.putExtra("username", phone);
                    resultIntent.putExtra("password", password);
                    setResult(RESULT_OK, resultIntent);
                    // The alias is baseId converted to a string, and its outcome is reported only
                    // through aliasCallback.
                    JPushInterface.setAlias(this, "" + registerResult.data.baseId, aliasCallback);
                    finish();
                } else {//请求数据失败
                    ToastUtils.showToast(this, registerResult.codeTxt);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestId, o<String> response) {
        // Failures of both requests end here with only a log line; no toast is shown.
        LogUtils.info(TAG, "验证码发送出错：" + response.g().getMessage());
    }

    @Override
    public void onStart(int requestId) {
        switch (requestId) {
            case 40:
                // The code request runs without a dialog.
                break;
            case 41:
                // Created once, on the first register attempt, and reused on later attempts.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.createDialogWithResId(R.string.load_register, false).show();
                break;
        }
    }

    @Override
    public void onFinish(int requestId) {
        // The null check covers a code request that finishes before any register attempt has
        // created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Seconds left on the resend countdown; it stays 60 between countdowns.
     */
    private int countdown = 60;

    @Override
    public void onMessage(Message message) {
        // Each tick decrements before showing. A countdown started at 60 shows 60s, then 59s, down
        // to 1s; the tick that reaches 0 resets it to 60 and restores the button text, about 60
        // seconds after the code was sent.
        countdown--;
        if (countdown > 0) {
            messageHandler.sendEmptyMessageDelayed(0, 1000);
            getCodeView.setText(countdown + "s");
        } else {
            countdown = 60;
            // Clears any other pending tick so that hasMessages(0) reports no countdown.
            messageHandler.removeMessages(0);
            getCodeView.setText(ResUtils.getString(R.string.get_code));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick pauses the countdown while the screen is hidden, and countdown
        // keeps its value for onRestart.
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks the countdown up again where onStop left it, while the label still shows seconds.
        if (!getCodeView.getText().toString().equals(ResUtils.getString(R.string.get_code))) {
            // A countdown that ended before the stop has already restored the button text, so
            // nothing resumes.
            messageHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
