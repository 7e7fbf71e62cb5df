/*
 * Settings screen where one click handler serves all seven clickable views, either opening another
 * screen or running an action. Password reset and phone change both open UpdateAccountActivity,
 * told apart by an "intentType" extra of 38 or 39. Check-update posts a configure request, and
 * onSuccess compares the returned "data.version" with the installed versionName from
 * getVersionName, offering an upgrade dialog when they differ. Logout signs out of RongIM, resets
 * the JPush alias, zeroes the saved login time, and opens LoginActivity with intentType 84 before
 * calling finishAll.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.u;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.ItemView;

import io.rong.imkit.RongIM;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener,ResponseCallback<String> {

    private static final String TAG = SetActivity.class.getSimpleName();
    private ItemView operatingInstructionsItem,forgetPasswordItem,feedbackItem,updatePhoneItem,checkUpdateItem,contactUsItem;
    private TextView logoutView;
    /**
     * Shared by every row, so extras stay on it across clicks: after the password row,
     * "intentType" 38 is still set when feedback is opened. The contact-us row replaces the field
     * with a new CALL intent, and later clicks keep using that object.
     */
    private Intent intent;

    @Override
    protected void initListeners() {
        operatingInstructionsItem.setOnClickListener(this);
        forgetPasswordItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        updatePhoneItem.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        checkUpdateItem.setOnClickListener(this);
        contactUsItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.set);
        intent = new Intent();
        // The returned name is discarded here; the call only logs the version name and code.
        getVersionName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initViews() {
        operatingInstructionsItem = findViewById(R.id.activity_set_operating_instructions);
        forgetPasswordItem = findViewById(R.id.activity_set_forget_password);
        feedbackItem = findViewById(R.id.activity_set_feedback);
        updatePhoneItem = findViewById(R.id.activity_set_update_phone);
        logoutView = findView(R.id.activity_set_login_out);
        checkUpdateItem = findView(R.id.activity_set_check_update);
        contactUsItem = findView(R.id.activity_set_contact_us);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_set_forget_password://忘记密码
                intent.putExtra("intentType",38);
                intent.setClass(this, UpdateAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_set_update_phone://更换手机号
                intent.putExtra("intentType",39);
                intent.setClass(this, UpdateAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_set_check_update://检查更新
                // onStart shows no dialog, so this toast is the only feedback while the request
                // runs.
                ToastUtils.showToast(this,"请稍后..");
                l<String> request = p.a(ApiUrls.CONFIGURE, u.POST);
                // Asks the server for the "patientVersion" configuration. Code 101 is what
                // onSuccess matches on.
                request.c("configureType","patientVersion");
                sendRequest(101,request,this);
                break;
            case R.id.activity_set_feedback:

                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_set_operating_instructions:
                intent.setClass(this, OperatingInstructionsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_set_contact_us:
                // The number dialled is whatever text the contact row shows. ACTION_CALL dials at
                // once, without showing the dialer first, and needs the CALL_PHONE permission.
                String number = contactUsItem.getRightText().trim();
                LogUtils.info(TAG,"number:"+number);
                intent= new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
                startActivity(intent);
                break;
            case R.id.activity_set_login_out://退出登录
                RongIM.getInstance().logout();
                // aliasCallback only logs the outcome of this call.
                JPushInterface.setAlias(this, "", aliasCallback);
                intent.putExtra("intentType",84);
                intent.setClass(this, LoginActivity.class);
                // The saved login time is reset to 0 before the login screen opens.
                SharedPrefs.put("loginTime",0L);
                startActivity(intent);
                finishAll(false);
                break;
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String result = response.f();
        LogUtils.error(TAG,result);
        if (what == 101){
            // The two versions are compared as exact strings, so any mismatch, older or newer,
            // opens the upgrade dialog.
            String version = getVersionName();
            JSONObject jsonObject = null;
            try {
                // A reply without a "data" object or a "version" string throws JSONException,
                // which is caught and printed, so the user sees nothing after the "please wait"
                // toast.
                jsonObject = new JSONObject(result);
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String newVersion = dataObj.getString("version");
                if (version.equals(newVersion)){
                    ToastUtils.showToast(this,"当前已是最新版本");
                }else {
                    new AlertDialog.Builder(this).setTitle("检查更新").setMessage("当前版本："+version+"\n"+"最新版本："+newVersion)
                            .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // The upgrade button opens a download page through
                                    // ACTION_VIEW, which is usually handled by a browser.
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("https://www.pgyer.com/YOUR_APP_ID");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {

    }

    /*** 获取版本名称*/
    public String getVersionName(){
        String versionName;
        int versionCode;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            // versionCode is read only for the log.
            versionCode = pi.versionCode;
            LogUtils.info(TAG,"版本名称:"+versionName+"   versionCode:"+versionCode);
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // If the package lookup fails, this fallback text is returned instead. It will not
            // equal a server version, so the upgrade dialog would appear.
            versionName = getString(R.string.can_not_find_version_name);
            return versionName;
        }
    }


    /**
     * Only logs the result: 0 means success, 6002 a timeout, and any other code is logged as an
     * error.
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
                    String logs = "Failed with errorCode = "+code;
                    Log.e(TAG,logs);
            }
        }
    };
}
