/*
 * Lets a signed-in user change either the password (intentType 38) or the bound phone number
 * (intentType 39) using an SMS code. The get-code button validates the phone, sends request 43 or
 * 45 and starts a 60-second countdown driven by message 0 on messageHandler; onMessage ticks it
 * once a second, and onStop and onRestart pause and resume it. The confirm button checks phone,
 * code, password and confirmation in that order, showing the first failure as a toast, then sends
 * request 46 or 44. The callbacks show a loading dialog for submits, report code results, and on
 * success store the returned token and close the screen.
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

/*
 * 修改登录设置参数页面
 * */
public class UpdateAccountActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MessageHandler.MessageListener,
        ResponseCallback<String> {
    private static final String TAG = UpdateAccountActivity.class.getSimpleName();
    private EditText phoneEdit, codeEdit, passwordEdit, confirmPasswordEdit;
    private TextView getCodeButton, confirmButton;
    /**
     * userToken is read once in initData and used only in the phone-change URLs; the password
     * paths send no token.
     */
    private String phone, password, userToken;
    /**
     * Read from the launching Intent, -1 if absent; only 38 and 39 lead to requests.
     */
    private int intentType;
    /**
     * Seconds left before another code may be requested; the label runs from 60s down to 1s and
     * the value is reset to 60 when it reaches 0.
     */
    private int countdown = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_account;
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.activity_update_account_phone);
        codeEdit = findViewById(R.id.activity_update_account_phone_code);
        getCodeButton = findView(R.id.activity_update_account_phone_get_code);
        passwordEdit = findView(R.id.activity_update_account_password);
        confirmPasswordEdit = findView(R.id.activity_update_account_comfirm_password);
        confirmButton = findView(R.id.activity_update_account_comfirm);
    }

    @Override
    protected void initData() {
        // messageHandler must exist before initListeners attaches this activity as its listener
        // and before any click posts message 0.
        messageHandler = new MessageHandler(this);
        userToken = (String) SharedPrefs.get("userToken", "");
        LogUtils.info(TAG, "token set:" + !TextUtils.isEmpty(userToken));
        intentType = getIntent().getIntExtra("intentType", -1);
        // The hint tells the user which number to type: the current one for a password change, the
        // new one for a phone change.
        if (intentType == 38) {
            titleView.setText(R.string.update_pass);
            phoneEdit.setHint(R.string.update_input_phone);
        } else if (intentType == 39) {
            titleView.setText(R.string.update_phone);
            phoneEdit.setHint(R.string.update_new_phone);
        }

    }

    @Override
    protected void initListeners() {
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        messageHandler.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_update_account_phone_get_code://获取验证码
                // A tap while the countdown runs does nothing.
                if (messageHandler.hasMessages(0)) {
                    break;
                }
                phone = phoneEdit.getText().toString().trim();
                LogUtils.info(TAG, "输入的手机号：" + phone);
                // Validation stops at the first failing check, so a tap produces at most one
                // toast.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.register_input_phone);
                } else if (!PhoneUtil.isPhoneNumber(phone)) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.register_phone_error);
                } else {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    if (intentType == 38) {
                        // The password-code URL takes the phone as a path suffix, while the
                        // phone-change code URL takes the token and sends the phone as a
                        // parameter.
                        l request = p.a(ApiUrls.PASSWORD_CODE_URL + phone, u.GET);
                        sendRequest(43, request, this);
                    } else if (intentType == 39) {
                        l request = p.a(ApiUrls.PHONE_CODE_URL + userToken, u.GET);
                        request.c("phone", phone);
                        sendRequest(45, request, this);
                    }
                    // The countdown starts as soon as the request is sent, without waiting for its
                    // reply, so further taps are ignored until it runs out. The label shows 60s
                    // now and 59s after the first tick, and the get-code text returns after 60
                    // ticks.
                    messageHandler.sendEmptyMessageDelayed(0, 1000L);
                    getCodeButton.setText(countdown + "s");
                }
                break;

            case R.id.activity_update_account_comfirm://提交修改
                phone = phoneEdit.getText().toString().trim();
                LogUtils.info(TAG, "输入的手机号：" + phone);
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.register_input_phone);
                } else if (!PhoneUtil.isPhoneNumber(phone)) {
                    LogUtils.info(TAG, "输入的手机号：" + phone);
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.register_phone_error);
                } else {
                    // The code must be non-empty and pass PhoneUtil.isValidCode before the
                    // passwords are read.
                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.input_code);
                    } else if (!PhoneUtil.isValidCode(code)) {
                        LogUtils.info(TAG, "输入的手机号：" + phone);
                        ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.get_code_error);
                    } else {
                        password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.update_input_pass);
                        } else if (password.length() < 6 || password.length() > 12) {
                            LogUtils.info(TAG, "输入的手机号：" + phone);
                            ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.input_password);
                        } else {
                            String confirmPass = confirmPasswordEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(confirmPass)) {
                                ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.update_input_comfirm_pass);
                            } else if (confirmPass.length() < 6 || confirmPass.length() > 12) {
                                LogUtils.info(TAG, "输入的手机号：" + phone);
                                ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.input_comfirm_password);
                            } else if (!confirmPass.equals(password)) {
                                LogUtils.info(TAG, "输入的手机号：" + phone);
                                ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.inconsistent_password_twice);
                            } else {
                                //提交修改
                                if (intentType == 39) {
                                    // Both submits send the same three fields; only the phone
                                    // change puts the token in the URL.
                                    l request = p.a(ApiUrls.UPDATE_PHONE_URL + userToken, u.POST);
                                    request.c("phone", phone);
                                    request.c("password", password);
                                    request.c("verificationCode", code);
                                    sendRequest(46, request, UpdateAccountActivity.this);
                                } else if (intentType == 38) {
                                    l request = p.a(ApiUrls.UPDATE_PASSWORD_URL, u.POST);
                                    request.c("phone", phone);
                                    request.c("password", password);
                                    request.c("verificationCode", code);
                                    sendRequest(44, request, UpdateAccountActivity.this);
                                }
                            }
                        }

                    }
                }
                break;
        }

    }

    @Override
    public void onStart(int requestCode) {
        // Only the submits 44 and 46 show a loading dialog; the code requests 43 and 45 run
        // without one.
        switch (requestCode) {
            case 44:
            case 46:
                showLoadingRes(R.string.submit_loading,
                        false);
                break;
            default:
                break;

        }
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        switch (requestCode) {
            case 43:
            case 45:
                Result<String> result;
                result = JsonUtils.parseResult(response.f(), String.class);
                // Reply code 201 counts as success; any other code shows the generic failure toast
                // without the server text.
                if (result.reCode.equals("201")) {
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.get_code_success);
                } else {
                    ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.get_code_failed);
                }
                break;
            case 46:
                LogUtils.info(TAG, "返回的数据：" + response.f());
                // a phone update is then handled like a password update
            case 44:
                Result<RegisterBean> updateResult;
                updateResult = JsonUtils.parseResult(response.f(), RegisterBean.class);
                // On 201 the token from the reply replaces userToken in SharedPrefs before the
                // screen closes; otherwise the server's codeTxt is shown and the form stays open.
                if (updateResult.reCode.equals("201")) {
                    SharedPrefs.put("userToken", updateResult.data.token);
                    if (requestCode == 44) {
                        ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.update_success);
                    } else {
                        ToastUtils.showToastRes(UpdateAccountActivity.this, R.string.update_success);
                    }
                    UpdateAccountActivity.this.finish();
                } else {
                    ToastUtils.showToast(UpdateAccountActivity.this, updateResult.codeTxt);
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, o<String> response) {

    }

    @Override
    public void onFinish(int requestCode) {
        // Runs for every request code, including the code requests that never showed a dialog.
        dismissLoading();
    }


    @Override
    public void onMessage(Message msg) {
        // Each tick lowers the count first, so the value shown is the number of seconds still
        // left.
        countdown--;
        if (countdown > 0) {
            messageHandler.sendEmptyMessageDelayed(0, 1000L);
            getCodeButton.setText(countdown + "s");
        } else {
            countdown = 60;
            // Drops any queued tick so the finished countdown cannot run again, then restores the
            // get-code label that onRestart checks for.
            messageHandler.removeMessages(0);
            getCodeButton.setText(ResUtils.getString(R.string.get_code));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending ticks are dropped when the screen stops, so the count halts at its current value
        // until onRestart picks it up again.
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks the countdown up again where onStop left it, while the button still shows seconds.
        if (!getCodeButton.getText().toString().equals(ResUtils.getString(R.string.get_code))) {
            messageHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }
}
