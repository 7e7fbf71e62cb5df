/*
 * Edits one value chosen by intentType. initData picks the label, input box, input type and any
 * starting value. onClick checks the text, then either returns it to the caller, saves a visit
 * card or updates one profile field. sendRequest gets intentType as its what-code, so onSuccess
 * can tell card saves from profile updates. For type 52, onActivityResult can also fill the box
 * from AddHospitalVisitCardActivity.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;

/**
 * 编辑单项信息。intentType 选择要编辑的内容：
 * 12 姓名, 14 年龄, 15 身份证号, 16 住址, 19 微信号, 20 QQ号, 21 紧急联系人电话 (提交到 UPDATE_USER_INFO_URL)；
 * 22 添加就诊卡号, 23 修改就诊卡号 (提交到 HOSPITAL_CARD_SAVE_URL)；
 * 52 所在医院, 67 病例标题, 80 出院后手术病例 (以 "intentData" 返回给调用者)。
 */
public class PersonInfoEditActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String> {

    private static final String TAG = PersonInfoEditActivity.class.getSimpleName();
    private EditText contentEdit;       // 单行输入框
    private EditText multiLineEdit;     // 多行输入框(住址、出院后手术病例)
    private TextView chooseHospitalView; // 从医院列表中选择(52)
    private TextView confirmButton;
    /**
     * The input box in use: multiLineEdit for 16 and 80, contentEdit for everything else.
     */
    private EditText inputView;
    /**
     * -1 when the extra is missing.
     */
    private int intentType;
    /**
     * UserBean field name sent to UPDATE_USER_INFO_URL for the profile types.
     */
    private String paramName;
    /**
     * Both are read from the intent only for 22 and 23. cardId is sent only for 23, where it picks
     * the card to change.
     */
    private int hospitalId;
    private int cardId;
    private String userToken;
    /**
     * Reused for two jobs: starting the hospital picker for 52 and carrying the typed text back
     * through setResult.
     */
    private Intent resultIntent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_info_edit;
    }

    @Override
    protected void initViews() {
        contentEdit = findView(R.id.activity_person_info_edit_content);
        multiLineEdit = findView(R.id.activity_person_info_edit_content2);
        chooseHospitalView = findView(R.id.activity_person_info_edit_content3);
        confirmButton = findView(R.id.activity_person_info_edit_comfirm);
    }

    @Override
    protected void initData() {
        intentType = getIntent().getIntExtra(Constants.INTENT_TYPE_KEY, -1);
        userToken = (String) SharedPrefs.get(Constants.USER_TOKEN_KEY, "");
        resultIntent = new Intent();
        // The saved UserBean supplies starting values for the profile types. With none saved, a
        // blank bean leaves the box empty.
        String userJson = (String) SharedPrefs.get(Constants.USER_DATA_PREFS, "");
        UserBean userBean;
        if (!TextUtils.isEmpty(userJson)) {
            userBean = JsonUtils.fromJson(userJson, UserBean.class);
        } else {
            userBean = new UserBean();
        }
        LogUtils.info(TAG, "intentType:" + intentType);

        // contentEdit is the default. Only 16 and 80 switch to multiLineEdit, which then replaces
        // contentEdit on screen.
        inputView = contentEdit;
        int label = 0;
        String value = null;
        switch (intentType) {
            case 12://姓名
                label = R.string.name;
                paramName = "realName";
                value = userBean.realName;
                break;
            case 14://年龄
                label = R.string.age;
                paramName = "age";
                value = userBean.age;
                // Age and QQ accept digits only, and 21 uses the phone input type; other
                // single-line types keep the layout's input type.
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 15://身份证号
                label = R.string.ID_Card;
                paramName = "identityNumber";
                value = userBean.identityNumber;
                break;
            case 16://住址
                label = R.string.addr;
                paramName = "adress";
                value = userBean.adress;
                inputView = multiLineEdit;
                break;
            case 19://微信号
                label = R.string.wechat_number;
                paramName = "weixin";
                value = userBean.weixin;
                break;
            case 20://QQ号
                label = R.string.qq_number;
                paramName = "qq";
                value = userBean.qq;
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 21://紧急联系人电话
                label = R.string.emergency_contact_phone_numbers;
                paramName = "emergencyPhone";
                value = userBean.emergencyPhone;
                contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 22://添加就诊卡
                label = R.string.hospital_visit_card;
                hospitalId = getIntent().getIntExtra(Constants.HOSPITAL_ID_KEY, -1);
                break;
            case 23://修改就诊卡
                label = R.string.hospital_visit_card;
                hospitalId = getIntent().getIntExtra(Constants.HOSPITAL_ID_KEY, -1);
                cardId = getIntent().getIntExtra(Constants.INTENT_ID_KEY, -1);
                // For 23 the current card number arrives in intentData and is shown for editing.
                value = getIntent().getStringExtra(Constants.INTENT_DATA_KEY);
                break;
            case 52://所在医院
                label = R.string.hospital_name;
                // 52 keeps contentEdit for typing and also shows the picker row, whose result is
                // written into contentEdit.
                chooseHospitalView.setVisibility(View.VISIBLE);
                break;
            case 67://病例标题
                label = R.string.case_title;
                break;
            case 80://出院后手术病例
                label = R.string.after_diagnosis_postoperative_case;
                inputView = multiLineEdit;
                break;
        }
        titleView.setText(label);
        if (inputView == multiLineEdit) {
            contentEdit.setVisibility(View.GONE);
            multiLineEdit.setVisibility(View.VISIBLE);
        }
        // The hint is the input prompt followed by the field's label. The same text is the toast
        // for an empty submit.
        inputView.setHint(ResUtils.getString(R.string.person_info_edit_input) + ResUtils.getString(label));
        // The cursor is put at the end of the prefilled value, for example after the fifth
        // character of a five-character name.
        if (!TextUtils.isEmpty(value)) {
            inputView.setText(value);
            inputView.setSelection(value.length());
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        chooseHospitalView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_info_edit_content3://从医院列表中选择
                // AddHospitalVisitCardActivity returns the chosen hospital as JSON when started
                // with intentType 52.
                resultIntent.putExtra(Constants.INTENT_TYPE_KEY, 52);
                resultIntent.setClass(this, AddHospitalVisitCardActivity.class);
                startActivityForResult(resultIntent, 52);
                break;
            case R.id.activity_person_info_edit_comfirm:
                // Surrounding spaces are dropped before both the empty check and the format
                // checks.
                String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, inputView.getHint().toString());
                } else if (intentType == 15 && !content.matches("\\d{15}|\\d{17}[\\dXx]")) {
                    ToastUtils.showToastRes(this, R.string.ID_Card_error);
                } else if (intentType == 20 && !content.matches("[1-9]\\d{4,10}")) {
                    ToastUtils.showToastRes(this, R.string.qq_error);
                } else if (intentType == 52 || intentType == 67 || intentType == 80) {
                    // 返回给调用者
                    resultIntent.putExtra(Constants.INTENT_DATA_KEY, content);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else if (intentType == 22 || intentType == 23) {
                    l<String> request = p.a(ApiUrls.HOSPITAL_CARD_SAVE_URL + userToken, u.POST);
                    request.a("hospitalId", hospitalId);
                    request.c("cardNo", content);
                    if (intentType == 23) {
                        request.a("id", cardId);
                    }
                    // intentType is used as the what-code, so onSuccess parses the card reply as
                    // Result<String>.
                    sendRequest(intentType, request, this);
                } else {
                    // Every remaining type saves one profile field named by paramName; 15 and 20
                    // reach here only after their format checks pass.
                    l<String> request = p.a(ApiUrls.UPDATE_USER_INFO_URL + userToken, u.POST);
                    request.c(paramName, content);
                    sendRequest(intentType, request, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request 52 is used; a cancel leaves the box as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 52) {
            HospitalListBean.HospitalDataBean hospital = JsonUtils.fromJson(data.getStringExtra(Constants.INTENT_DATA_KEY),
                    HospitalListBean.HospitalDataBean.class);
            // The name goes into contentEdit, which is the input box for 52, so a later confirm
            // returns it.
            contentEdit.setText(hospital.name);
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String webData = response.f();
        LogUtils.info(TAG, "result:" + webData);
        // 22 and 23 return a message string, which is shown as the toast; the other what-codes
        // return the updated UserBean.
        if (what == 22 || what == 23) {
            Result<String> result = JsonUtils.parseResult(webData, String.class);
            if (result.reCode.equals("201")) {
                // HospitalVisitCardActivity reloads its list in onResume.
                ToastUtils.showToast(this, result.data);
                finish();
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        } else {
            // The returned UserBean replaces the saved copy, so later screens read the server's
            // values rather than the typed text.
            Result<UserBean> result = JsonUtils.parseResult(webData, UserBean.class);
            if (result.reCode.equals("201")) {
                // PersonInfoActivity re-reads this key in onResume.
                SharedPrefs.put(Constants.USER_DATA_PREFS, JsonUtils.toJson(result.data));
                ToastUtils.showToastRes(this, R.string.update_success);
                finish();
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    /**
     * A failed request keeps the screen open with the text intact, so it can be submitted again.
     */
    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {
        showLoadingRes(R.string.submit_loading, false);
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }
}
