/*
 * Routes app start to one of three screens and, for a returning user whose login is still recent,
 * connects to the RongIM chat service while the splash waits. A first launch (isFirst, default
 * true in SharedPrefs) gets message 1 posted from onResume after one second and goes to
 * GuideActivity. Otherwise initData sets needLogin and posts message 0 after three seconds, which
 * onMessage turns into LoginActivity or MainActivity. Both messages go through the MessageHandler
 * created in initData, with this activity as its listener. After a successful RongIM connect,
 * RongIM's user lookups become request 92, whose reply is handled in onSuccess.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.app.MyApplication;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.RongUserInfoBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.ExtensionManager;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity implements BaseActivity.MessageHandler.MessageListener,
        ResponseCallback<String> {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * One Intent reused for every navigation; onMessage and the token callback only change its
     * target class before starting it.
     */
    private Intent intent;
    private MessageHandler handler;
    /**
     * Set only when isFirst is false; message 0 reads it to choose LoginActivity (true) or
     * MainActivity (false).
     */
    private boolean needLogin;
    private boolean isFirst;

    @Override
    protected int getLayoutId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setBackgroundDrawable(null);
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        // Defaults to true when the key is absent, so an app with no stored preference takes the
        // guide path.
        isFirst = (boolean) SharedPrefs.get("isFirst", true);
        intent = new Intent();
        handler = new MessageHandler(this);
        if (!isFirst) {
            long currentTime = System.currentTimeMillis();
            // Stored login time in milliseconds; with the default 0 the age below equals the whole
            // current epoch time, so a missing value counts as expired.
            long loginTime = (long) SharedPrefs.get("loginTime", 0l);
            // A login time equal to or later than now, for example after the clock was set back,
            // is also treated as expired. 604800000 ms is 7 × 24 × 3600 × 1000; a login two days
            // ago gives 172800000 ms, under the limit, so the RongIM connect starts.
            if (currentTime > loginTime) {
                // the login expires after seven days
                if (currentTime - loginTime > 604800000L) {
                    needLogin = true;
                } else {
                    needLogin = false;
                    String token = (String) SharedPrefs.get("rongyunToken", "");
                    connectRongIM(token);
                }
            } else {
                needLogin = true;
            }
            // The three-second delay runs whether or not the connect has finished; routing does
            // not wait for RongIM.
            handler.sendEmptyMessageDelayed(0, 3000L);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            // Posted on every resume while isFirst holds; message 1 checks isFirst again before
            // opening the guide.
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    protected void initListeners() {
        // The handler exists only after initData has run; the null check skips attaching the
        // listener otherwise.
        if (handler != null) {
            handler.setListener(this);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (needLogin) {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                } else {
                    intent.setClass(SplashActivity.this, MainActivity.class);
                }
                startActivity(intent);
                // finish removes the splash, so going back from the next screen does not return
                // here.
                finish();
                break;

            case 1:
                if (isFirst) {
                    intent.setClass(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    //连接融云服务器
    private void connectRongIM(String token) {
        // Logs only whether a token is present, not the token itself.
        LogUtils.info(TAG, "token set:" + !TextUtils.isEmpty(token));
        // Connects only in the main process, whose name equals the package name; other processes
        // of the app skip the connect.
        if (getApplicationInfo().packageName.equals(MyApplication.getProcessName(MyApplication.getContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The splash is not finished here, so it stays in the back stack under login;
                    // the pending route (message 0) is dropped so main does not open over login.
                    handler.removeMessages(0);
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onSuccess(Object userId) {
                    // RongIM passes the user id as an Object; it is cast to String for
                    // onLoginSuccess.
                    onLoginSuccess((String) userId);
                }

                public void onLoginSuccess(String userId) {
                    LogUtils.info("LoginActivity", "--onSuccess" + userId);
                    // The video plugin is turned off, then the provider is registered holding this
                    // activity only through a weak reference.
                    ExtensionManager.getInstance().setVideoPluginEnabled(false);
                    // 设置用户信息提供者。
                    RongIM.setUserInfoProvider(new WeakUserInfoProvider(SplashActivity.this), true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Connection errors only dismiss the dialog; the pending message 0 still
                    // routes by needLogin.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        // Request 92 is the only request this activity sends, so the request code is not checked
        // here.
        Result<RongUserInfoBean> result = JsonUtils.parseResult(response.f(), RongUserInfoBean.class);
        // Reply to request 92 from the provider; on 201 pushes id, name and avatar into RongIM's cache.
        if (result.reCode.equals("201")) {
            // baseId is turned into the string id RongIM uses; a null headPortrait is passed as a
            // null Uri rather than parsed.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(result.data.baseId + "", result.data.realName, result.data.headPortrait == null ? null : Uri.parse(result.data.headPortrait)));
        }

    }

    @Override
    public void onFailure(int requestCode, o<String> response) {

    }

    @Override
    public void onFinish(int requestCode) {

    }

    /**
     * Kept by RongIM after the connect; the weak reference lets the splash be collected once it
     * finishes, after which lookups send no request.
     */
    private static class WeakUserInfoProvider implements RongIM.UserInfoProvider {
        private WeakReference<? extends BaseActivity> activityRef;

        public WeakUserInfoProvider(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public UserInfo getUserInfo(String userId) {
            l request = p.a(ApiUrls.USER_INFO);
            String baseId = "";
            if (userId.contains(baseId)) {
                int val = baseId.length();
                baseId = userId.substring(val, userId.length());
            } else {
                baseId = userId;
            }

            // The id goes to the server as the baseId parameter; the reply arrives in this
            // activity's onSuccess as request 92.
            request.c("baseId", baseId);
            // The cast holds because the constructor accepts only a SplashActivity.
            SplashActivity activity = (SplashActivity) activityRef.get();
            LogUtils.info(TAG, "splashActivity:" + activity);
            if (activity != null) {
                activity.sendRequest(92, request, activity);
            }
            // Returning null makes RongIM wait; the info arrives later through
            // refreshUserInfoCache in onSuccess.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left during the delay opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
