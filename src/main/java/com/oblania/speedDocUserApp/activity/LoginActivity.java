/*
 * Handles login with phone number and password. A login click validates the input, remembers the
 * phone number in the "userLogin" prefs and posts request 42. When that succeeds, the tokens are
 * saved, RongIM is connected and the JPush alias is set to baseId. A successful RongIM connection
 * sends request 47 for user details, which saves the user data and login time, registers a
 * user-info provider and opens MainActivity. That provider fetches chat partners' profiles through
 * request 92, whose responses refresh the RongIM cache. One loading dialog spans the chain: it is
 * shown when 42 starts and dismissed when 47 finishes or something fails.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.app.MyApplication;
import com.oblania.speedDocUserApp.bean.RegisterBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.RongUserInfoBean;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.ExtensionManager;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LoadingDialog;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.PhoneUtil;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.SoftKeyboardHelper;
import com.oblania.speedDocUserApp.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback<String>, SoftKeyboardHelper.SoftKeyboardListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private TextView registerText, forgetPasswordText, loginButton;
    private EditText usernameInput, passwordInput;
    private ScrollView scrollView;
    private ImageView logoImage;
    /**
     * This flag makes the logo scroll happen only once each time the keyboard opens.
     */
    private boolean logoShown;
    private Intent intent;
    /**
     * This value comes from the launching Intent. Value 84 makes onDestroy call finishAll(true). A
     * login attempt resets it to -1, so leaving after a login does not trigger that call.
     */
    private int intentType = -1;
    private SoftKeyboardHelper keyboardHelper;
    /**
     * The dialog is created lazily for request 42 and kept in this field so that later steps can
     * dismiss it.
     */
    private LoadingDialog loginDialog;
    private Context context;
    /**
     * Both tokens come from the login response. token is later appended to the user-info URL in
     * onConnected.
     */
    private String rongToken, token;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        context = this;
        registerText = findViewById(R.id.activity_login_register);
        forgetPasswordText = findViewById(R.id.activity_login_forget_password);
        loginButton = findViewById(R.id.activity_login_login);
        usernameInput = findView(R.id.activity_login_username);
        passwordInput = findView(R.id.activity_login_password);
        scrollView = findView(R.id.activity_login_scroll);
        logoImage = findView(R.id.activity_login_logo);
    }

    @Override
    protected void initData() {
        // messageHandler is used later by onSoftKeyboardChanged to post the scroll.
        messageHandler = new MessageHandler(this);
        intentType = getIntent().getIntExtra("intentType", -1);
        intent = new Intent();
        keyboardHelper = new SoftKeyboardHelper(this);
    }

    @Override
    protected void initListeners() {
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        keyboardHelper.setSoftKeyboardListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //忘记密码
            case R.id.activity_login_forget_password:
                intent.setClass(LoginActivity.this, ForgetPassActivity.class);
                startActivity(intent);
                break;
            //登录
            case R.id.activity_login_login:
                String username = usernameInput.getText().toString().trim();
                LogUtils.info(TAG, "输入的手机号：" + username);
                // Checks run in this order: empty phone, phone format, empty password, then
                // password length. Only input that passes all four is sent.
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.register_input_phone);
                } else if (!PhoneUtil.isPhoneNumber(username)) {
                    LogUtils.info(TAG, "输入的手机号：" + username);
                    ToastUtils.showToastRes(LoginActivity.this, R.string.register_phone_error);
                } else {
                    String password = passwordInput.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showToastRes(LoginActivity.this, R.string.update_input_pass);
                    } else if (password.length() >= 6 && password.length() <= 12) {
                        intentType = -1;
                        l request = p.a(
                                ApiUrls.LOGIN, u.POST);
                        request.c("username", username);
                        request.c("password", password);
                        sendRequest(42, request, this);
                        //用户登陆更改名称缓存（密码不缓存）
                        SharedPreferences sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("username", username);
                        editor.remove("userpassword");
                        editor.commit();
                    } else {
                        LogUtils.info(TAG, "输入的手机号：" + username);
                        ToastUtils.showToastRes(LoginActivity.this, R.string.input_password);
                    }
                }
                break;
            //去注册
            case R.id.activity_login_register:
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                // Request code 41 is what onActivityResult matches to pick up the registered
                // credentials.
                startActivityForResult(intent, 41);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //用户登陆默认填上一次的账号
        SharedPreferences sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE);
        // onResume overwrites the phone field every time with the last saved number, or an empty
        // string if none is saved.
        String name = sharedPreferences.getString("username", "");
        usernameInput.setText(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 41) {
            // onResume runs next and fills the phone from these prefs; the password goes
            // straight into its field, which onResume leaves alone
            getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
                    .putString("username", data.getStringExtra("username")).commit();
            passwordInput.setText(data.getStringExtra("password"));
        }
    }

    @Override
    public void onSuccess(int requestId, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG, "result:" + result);
        if (requestId == 42) {//登陆
            // The callback is typed String because three request ids (42, 47 and 92) share this
            // method, and each branch parses the JSON into its own bean.
            Result<RegisterBean> registerBeanResult = JsonUtils.parseResult(result, RegisterBean.class);
            if (registerBeanResult.reCode.equals("201")) {
                RegisterBean registerBean = registerBeanResult.data;
                // Both tokens are persisted before the connect starts. LatestNewsListActivity
                // later reads "userToken" back from SharedPrefs.
                SharedPrefs.put("userToken", registerBean.token);
                SharedPrefs.put("rongyunToken", registerBean.rongyunToken);
                rongToken = registerBean.rongyunToken;
                token = registerBean.token;
                LogUtils.info(TAG, "baseId:" + registerBean.baseId);
                // The dialog stays open here because the chain continues in the RongIM connect
                // callback. The alias is set at the same time, independently of that chain.
                connectRongIM(rongToken);
                JPushInterface.setAlias(context, "" + registerBean.baseId, aliasCallback);
            } else {
                ToastUtils.showToast(LoginActivity.this, registerBeanResult.codeTxt);
                // The dialog is dismissed here because onFinish only dismisses it for request 47.
                loginDialog.dismiss();
            }
        } else if (requestId == 47) {//用户信息详情
            Result<UserBean> userBeanResult = JsonUtils.parseResult(result, UserBean.class);
            if (userBeanResult.reCode.equals("201")) {
                SharedPrefs.put("SpeedDoctorUserData", JsonUtils.toJson(userBeanResult.data));
                LogUtils.info(TAG, "appUserId:" + userBeanResult.data.appUserId);
                // The login time is stored as epoch milliseconds.
                SharedPrefs.put("loginTime", System.currentTimeMillis());    //记录登陆时间
                intent.setClass(LoginActivity.this, MainActivity.class);
                // The provider is registered before this activity finishes and holds it only
                // weakly.
                RongIM.setUserInfoProvider(new WeakUserInfoProvider(this), true); //设置用户信息提供者。
                startActivity(intent);
                LoginActivity.this.finish();
            } else {
                ToastUtils.showToast(LoginActivity.this, userBeanResult.codeTxt);
            }
        } else if (requestId == 92) {
            LogUtils.info(TAG, "对方数据获取成功");
            Result<RongUserInfoBean> userInfoResult = JsonUtils.parseResult(result, RongUserInfoBean.class);
            if (userInfoResult.reCode.equals("201")) {
                // baseId becomes the RongIM user id as a string. A null headPortrait gives a
                // UserInfo with no portrait Uri.
                UserInfo user = new UserInfo("" + userInfoResult.data.baseId, userInfoResult.data.realName, userInfoResult.data.headPortrait == null ? null : Uri.parse(userInfoResult.data.headPortrait));
                RongIM.getInstance().refreshUserInfoCache(user);
            }
        }
        LogUtils.info(TAG, "onSucceed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press acts, and held-key repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitOnBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听返回键，退出程序
     */
    public void exitOnBack() {
        finishAll(true);
    }

    @Override
    public void onFailure(int requestId, o<String> response) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        LogUtils.info(TAG, "onFailed");
    }

    @Override
    public void onStart(int requestId) {
        LogUtils.info(TAG, "onStart");
        // Only the login request shows the dialog. Requests 47 and 92 reuse whatever dialog exists
        // without showing it again.
        if (requestId == 42) {
            if (loginDialog == null)
                loginDialog = new LoadingDialog(this);
            loginDialog
                    .createDialogWithResId(R.string.login_load, false).show();
        }
    }

    @Override
    public void onFinish(int requestId) {
        LogUtils.info(TAG, "onFinish");
        if (loginDialog != null) {
            // Only request 47 dismisses the dialog when it finishes, so it stays up through login,
            // the RongIM connect and the user-info fetch.
            if (requestId == 47) {
                loginDialog.dismiss();
            }
        }
    }

    /**
     * 连接融云
     */
    private void connectRongIM(String rongToken) {
        LogUtils.info(TAG, "connectRongIM");
        // RongIM is connected only when this process's name equals the package name. In any other
        // process request 47 is never sent.
        if (getApplicationInfo().packageName.equals(MyApplication
                .getProcessName(getApplicationContext()))) {
            RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    onConnected(s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A connect error ends the chain, so the dialog is dismissed here rather than
                    // waiting for request 47.
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                }

                @Override
                public void onTokenIncorrect() {
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                }

                // This relies on the token field set in onSuccess before connectRongIM is called.
                public void onConnected(String s) {
                    LogUtils.info("LoginActivity", "--onSuccess" + s);
                    l request = p
                            .a(ApiUrls.USER_INFO + token);
                    sendRequest(47, request, LoginActivity.this);
                    ExtensionManager.getInstance().setVideoPluginEnabled(false);
                }

            });
        }
    }

    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 is logged as success and 6002 as a timeout. Every other code is logged as an
            // error, and no retry is made in any case.
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success,in");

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
    protected void onDestroy() {
        super.onDestroy();
        // 84 is the intentType the launching Intent may pass. A login attempt has already cleared
        // it to -1.
        if (intentType == 84) {
            finishAll(true);
        }
    }

    @Override
    public void onSoftKeyboardChanged(boolean show, int keyboardHeight) {
        LogUtils.info(TAG, "软键盘打开了->" + show);
        // The scroll is posted to messageHandler so that it runs on a later turn of the message
        // loop. A logo 200px tall scrolls the view to y = 100.
        if (show) {
            // 软键盘打开时滚动到logo高度的一半，只滚动一次
            if (!logoShown) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.info(TAG, "loginLogo的高度：" + logoImage.getHeight());
                        scrollView.scrollTo(0, logoImage.getHeight() / 2);
                        logoShown = true;
                    }
                });
            }
        } else {
            // Resetting the flag lets the next keyboard opening scroll again.
            logoShown = false;
        }
    }

    /**
     * 设置用户信息的提供者
     */
    private static class WeakUserInfoProvider implements RongIM.UserInfoProvider {
        /**
         * The weak reference keeps the provider registered with RongIM from holding LoginActivity
         * after it finishes. Once the activity is collected, lookups send no request.
         */
        private WeakReference<? extends BaseActivity> activityRef;

        public WeakUserInfoProvider(LoginActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public UserInfo getUserInfo(String userId) {
            l request = p
                    .a(ApiUrls.RONG_USER_INFO);
            if (userId.contains("")) {
                userId = userId.substring(("").length(), userId.length());
            }
            request.c("baseId", userId);
            LogUtils.info(TAG, "融云的userId:" + userId);
            LoginActivity activity = (LoginActivity) activityRef.get();
            if (activity != null) {
                activity.sendRequest(92,
                        request, activity);
            }
            // This always returns null at once. The profile arrives later through request 92,
            // whose handler calls refreshUserInfoCache.
            return null;
        }
    }
}
