/*
 * Shows the signed-in user's profile and lets them change it. Each resume reloads the user from
 * the cached "SpeedDoctorUserData" JSON and fills the rows. Most rows open PersonInfoEditActivity
 * with a numeric intentType. Sex and avatar changes are posted here instead, and their replies
 * come back through onSuccess under request codes 48 and 49. A successful reply rewrites the
 * cached JSON. A camera photo path is kept in the saved instance state so a camera result can
 * still be uploaded after the activity is recreated.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.BitmapUtils;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.CircleImageView;
import com.oblania.speedDocUserApp.widget.ItemView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.List;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String>, EventBus.Observer {

    private static final String TAG = PersonInfoActivity.class.getSimpleName();
    private ItemView nameView;  //昵称
    private ItemView sexView;  //性别
    private ItemView ageView; //年龄
    private ItemView idCardView;  //身份证号
    private ItemView addressView;  //住址
    private ItemView hospitalVisitCardView;  //就诊卡
    private ItemView mobilePhoneView;  //手机号
    private ItemView wechatView;  //微信号
    private ItemView qqView;  //QQ号
    private ItemView emergencyContactView;  //紧急联系人电话号
    private Intent intent;
    /**
     * Rebuilt from the cached JSON on every onResume, so it always reflects the last reply stored
     * by onSuccess or by any other screen that writes the same key.
     */
    private UserBean userBean;
    private String userJson;
    /**
     * 拍照图片的路径
     */
    private String photoPath;

    /**
     * Index order matters: woman is 0 and man is 1, matching the sex codes "0" and "1" that
     * updateUserInfo reads and the dialog posts back.
     */
    private String[] sexOptions = new String[]{ResUtils.getString(R.string.woman), ResUtils.getString(R.string.man)};
    /**
     * Stays -1 until updateUserInfo maps a sex code, and -1 is passed as the dialog's checked
     * item, which leaves no option pre-selected.
     */
    private int sexIndex = -1;
    private CircleImageView avatarView;
    private String userToken;
    private List<HospitalListBean.HospitalDataBean> hospitalList;
    /**
     * Loaded from the "hospitalData" preference in updateUserInfo and compared against by onEvent.
     */
    private HospitalListBean.HospitalDataBean hospitalBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void initViews() {
        nameView = this.findViewById(R.id.activity_person_info_name);
        sexView = this.findViewById(R.id.activity_person_info_sex);
        ageView = this.findViewById(R.id.activity_person_info_age);
        idCardView = this.findViewById(R.id.activity_person_info_idcard);
        addressView = this.findViewById(R.id.activity_person_info_address);
        hospitalVisitCardView = this.findViewById(R.id.activity_person_info_hospital_visit_card);
        mobilePhoneView = this.findViewById(R.id.activity_person_info_mobile_phone_number);
        wechatView = this.findViewById(R.id.activity_person_info_wechat_number);
        qqView = this.findViewById(R.id.activity_person_info_qq_number);
        emergencyContactView = this.findViewById(R.id.activity_person_info_emergency_contact_phone_numbers);
        avatarView = findView(R.id.activity_person_info_avatar);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.person_info);
        // One Intent is shared by every row click: setClass and putExtra overwrite the target and
        // the "intentType" value on each click.
        intent = new Intent();
        // Appended to UPDATE_USER_INFO_URL in every update request; it defaults to an empty string
        // when nothing is stored.
        userToken = (String) SharedPrefs.get("userToken", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取个人信息
        userJson = (String) SharedPrefs.get("SpeedDoctorUserData", "");
        // An empty string from SharedPrefs gives a blank UserBean, so the rows are filled from
        // nulls rather than failing.
        if (!TextUtils.isEmpty(userJson))
            userBean = JsonUtils.fromJson(userJson, UserBean.class);
        else userBean = new UserBean();
        updateUserInfo();
        // Registered on each resume and removed only in onDestroy.
        EventBus.getInstance().addObserver(this);
    }

    private void updateUserInfo() {

        // The placeholder drawable is shown until Glide finishes loading headPortrait.
        Glide.with(this).load(userBean.headPortrait).placeholder(R.drawable.avatar).into(avatarView);
        // The name and ID-card rows turn gray only when a value is present; otherwise they keep
        // their default text and color.
        if (!TextUtils.isEmpty(userBean.realName)) {
            nameView.setRightText(userBean.realName);
            nameView.setRightTextColor(ResUtils.getColor(android.R.color.darker_gray));
        }
        // Maps the stored code to a label and dialog index: "0" gives woman/0, "1" gives man/1,
        // and an empty code defaults to man/1. Any other non-empty code leaves both the label and
        // sexIndex unchanged.
        if (!TextUtils.isEmpty(userBean.sex)) {
            if (userBean.sex.equals("0")) {
                sexView.setRightText(R.string.woman);
                sexIndex = 0;
            } else if (userBean.sex.equals("1")) {
                sexView.setRightText(R.string.man);
                sexIndex = 1;
            }
        } else {
            sexView.setRightText(R.string.man);
            sexIndex = 1;
        }

        LogUtils.info(TAG, "phone:" + userBean.phone);
        ageView.setRightText(userBean.age);
        if (!TextUtils.isEmpty(userBean.identityNumber)) {
            idCardView.setRightTextColor(ResUtils.getColor(android.R.color.darker_gray));
            // Upper-casing shows a trailing lowercase check letter such as "x" as "X".
            idCardView.setRightText(userBean.identityNumber.toUpperCase());
        }
        addressView.setRightText(userBean.adress);
        mobilePhoneView.setRightText(userBean.phone);
        wechatView.setRightText(userBean.weixin);
        qqView.setRightText(userBean.qq);
        emergencyContactView.setRightText(userBean.emergencyPhone);
        // An empty preference yields a blank hospital bean, whose hospitalId is then what onEvent
        // compares against.
        String hospitalJson = (String) SharedPrefs.get("hospitalData", "");
        if (!TextUtils.isEmpty(hospitalJson)) {
            hospitalBean = JsonUtils.fromJson(hospitalJson, HospitalListBean.HospitalDataBean.class);
        } else {
            hospitalBean = new HospitalListBean.HospitalDataBean();
        }
    }

    @Override
    protected void initListeners() {
        nameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        idCardView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        hospitalVisitCardView.setOnClickListener(this);
        mobilePhoneView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        emergencyContactView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_info_avatar:
                // Reset to 0 before the photo popup opens.
                selectCountMode = 0;
                showPhotoPopup(avatarView);
                break;
            case R.id.activity_person_info_name:
                intent.setClass(this, PersonInfoEditActivity.class);
                // Each row sends its own intentType: 12 name, 14 age, 15 ID card, 16 address, 19
                // wechatView, 20 qqView, 21 emergency contact.
                intent.putExtra("intentType", 12);
                startActivity(intent);
                break;
            case R.id.activity_person_info_sex:
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(sexOptions, sexIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The change is sent as soon as an item is picked. Request code 48
                                // routes the reply to the sex branch of onSuccess, which reads
                                // sexIndex to set the label, so sexIndex is set here before that
                                // reply is handled.
                                com.d.a.g.l request = p.a(ApiUrls.UPDATE_USER_INFO_URL + userToken, u.POST);
                                // The picked index is sent as text, so choosing "man" (index 1)
                                // posts sex "1".
                                request.c("sex", "" + which);
                                sendRequest(48, request, PersonInfoActivity.this);
                                sexIndex = which;
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.activity_person_info_age:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 14);
                startActivity(intent);
                break;
            case R.id.activity_person_info_idcard:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 15);
                startActivity(intent);
                break;
            case R.id.activity_person_info_address:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 16);
                startActivity(intent);
                break;
            case R.id.activity_person_info_hospital_visit_card:
                intent.setClass(this, HospitalVisitCardActivity.class);
                // Started for a result with request code 17, so the reply arrives in
                // onActivityResult.
                startActivityForResult(intent, 17);
                break;
            case R.id.activity_person_info_wechat_number:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 19);
                startActivity(intent);
                break;
            case R.id.activity_person_info_qq_number:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 20);
                startActivity(intent);
                break;
            case R.id.activity_person_info_emergency_contact_phone_numbers:
                intent.setClass(this, PersonInfoEditActivity.class);
                intent.putExtra("intentType", 21);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("设置头像", "requestCode：" + requestCode + "  resultCode：" + resultCode);
        // Cancelled or failed results fall through, so nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Several paths may come back under "select_result", but only the first is
                    // compressed and uploaded.
                    List<String> list = data.getStringArrayListExtra("select_result");
                    for (String path : list) {
                        LogUtils.info(TAG, "返回的图片路径:" + path);
                    }
                    // The image is compressed before the upload request is built from the same
                    // path.
                    BitmapUtils.compressImage(list.get(0));
                    com.d.a.g.l request = p.a(ApiUrls.UPDATE_USER_INFO_URL + userToken, u.POST);
                    request.a("avatar", new File(list.get(0)));
                    // Request code 49 routes the server reply to the avatar branch of onSuccess.
                    sendRequest(49, request, PersonInfoActivity.this);
                    break;
                case 1:
                    // Prefers the path rebuilt from the base fields, e.g. photoSaveDir
                    // "/sdcard/app" and photoFileName "a.jpg" give "/sdcard/app/imgs/a.jpg". If
                    // either field is empty, it falls back to the value restored in
                    // onRestoreInstanceState.
                    if (!TextUtils.isEmpty(photoSaveDir) && !TextUtils.isEmpty(photoFileName))
                        photoPath = photoSaveDir + "/imgs/" + photoFileName;
                    if (!TextUtils.isEmpty(photoPath)) {
                        LogUtils.info(TAG, "拍照返回的路径:" + photoPath);
                        LogUtils.info(TAG, "手机拍照的照片路径：" + photoPath);
                        BitmapUtils.compressImage(photoPath);
                        com.d.a.g.l request1 = p.a(ApiUrls.UPDATE_USER_INFO_URL + userToken, u.POST);
                        request1.a("avatar", new File(photoPath));
                        // Uses the same request code 49 as a gallery pick, so both sources share
                        // one reply path.
                        sendRequest(49, request1, PersonInfoActivity.this);
                    }
                    break;

                case 17:  //修改就诊卡
                    String hospitalName = data.getStringExtra("hospitalName");
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, com.d.a.g.o<String> response) {
        String webData = response.f();
        // The request code set when sending decides how the reply body is parsed and which views
        // it updates.
        if (requestCode == 49) {
            Result<UserBean> result = JsonUtils.parseResult(webData, UserBean.class);
            // Only reCode "201" counts as success; any other code shows the server's codeTxt as a
            // toast.
            if (result.reCode.equals("201")) {
                // Overwriting the cached JSON lets the next onResume here, and QRCodeActivity,
                // pick up the new avatar URL.
                SharedPrefs.put("SpeedDoctorUserData", JsonUtils.toJson(result.data));
                LogUtils.info(TAG, "头像路径：" + result.data.headPortrait);
                // The avatar view is refreshed straight from the reply rather than waiting for the
                // next resume.
                Glide.with(PersonInfoActivity.this).load(result.data.headPortrait).placeholder(R.drawable.avatar).into(avatarView);
                // 融云刷新图像
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + result.data.baseId, result.data.realName, Uri.parse(result.data.headPortrait)));
                ToastUtils.showToastRes(this, R.string.upload_success);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        } else if (requestCode == 48) {
            Result<UserBean> result = JsonUtils.parseResult(webData, UserBean.class);
            if (result.reCode.equals("201")) {
                // Uses the index stored by the dialog, e.g. sexIndex 0 sets the label to the woman
                // string.
                sexView.setRightText(sexOptions[sexIndex]);
                SharedPrefs.put("SpeedDoctorUserData", JsonUtils.toJson(result.data));
                ToastUtils.showToastRes(this, R.string.update_success);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, com.d.a.g.o<String> response) {

    }

    @Override
    public void onStart(int requestCode) {
        // Shown for every request code, and closed again in onFinish.
        showLoadingRes(R.string.upload_loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public <T> void onEvent(T object) {
        // Only String events are handled; each is taken as a JSON array of hospitals.
        if (object instanceof String) {
            String webData = (String) object;
            if (!TextUtils.isEmpty(webData)) {
                hospitalList = JsonUtils.parseArray(webData, HospitalListBean.HospitalDataBean.class);
                for (HospitalListBean.HospitalDataBean hospital : hospitalList) {
                    // Stops at the first hospital whose id equals the stored hospitalBean's id.
                    if (hospital.hospitalId == hospitalBean.hospitalId) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onResume.
        EventBus.getInstance().removeObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        LogUtils.info(TAG, "onSaveInstanceState   照片路径：" + (photoSaveDir + "/imgs/" + photoFileName));
        // Stored under "Path", which onRestoreInstanceState does not read; it reads only
        // "phototakeUrl".
        outState.putString("Path", photoSaveDir + "/imgs/" + photoFileName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as the directory plus "/imgs/" plus the file name, the same shape case 1 of
        // onActivityResult builds.
        outState.putString("phototakeUrl", photoSaveDir + "/imgs/" + photoFileName);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gives case 1 of onActivityResult a photo path to fall back on when the base fields are
        // empty after recreation.
        photoPath = savedInstanceState.getString("phototakeUrl");
        LogUtils.info(TAG, "onRestoreInstanceState->path:" + photoPath);
    }
}
