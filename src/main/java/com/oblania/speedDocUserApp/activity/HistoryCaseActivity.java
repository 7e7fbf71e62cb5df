/*
 * Fetches the user's basic health information with what-code 57 and shows each category as tag
 * views in a Flowlayout, plus an optional free-text line. The loaded HistoryCaseBean in
 * historyCase is the state shared by the editor button, showHistory and the EventBus reload. The
 * activity observes EventBus from initData until onDestroy, so reloads only arrive while it
 * exists.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HistoryCaseBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.Flowlayout;

/**
 * 基本健康信息(病史)。The header's right text opens EditorBasicHealthInformationActivity with the
 * loaded bean; its save sends EventBus true, which reloads this page.
 */
public class HistoryCaseActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<String>, EventBus.Observer {

    private static final String TAG = HistoryCaseActivity.class.getSimpleName();
    private Flowlayout maritalStatusFlow;     // 婚姻状况
    private Flowlayout surgeryFlow;           // 手术或外伤
    private Flowlayout drugAllergyFlow;       // 药物过敏
    private Flowlayout foodAllergyFlow;       // 食物过敏或接触物
    private Flowlayout habitFlow;             // 个人习惯
    private Flowlayout familyHistoryFlow;     // 家族病史
    private TextView surgeryText;
    private TextView drugAllergyText;
    private TextView foodAllergyText;
    private TextView habitText;
    private TextView familyHistoryText;
    /**
     * Null until the first successful load. Each later load replaces it, and showHistory then
     * redraws the screen from it.
     */
    private HistoryCaseBean historyCase;
    private String userToken;
    private Intent intent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_case;
    }

    @Override
    protected void initViews() {
        maritalStatusFlow = findView(R.id.activity_history_case_marital_status_flow);
        surgeryFlow = findView(R.id.activity_history_case_surgery_or_trauma_flow);
        drugAllergyFlow = findView(R.id.activity_history_case_drug_allergy_flow);
        foodAllergyFlow = findView(R.id.activity_history_case_food_allergy_or_contact_flow);
        habitFlow = findView(R.id.activity_history_case_personal_habits_flow);
        familyHistoryFlow = findView(R.id.activity_history_case_family_history_flow);
        surgeryText = findView(R.id.activity_history_case_surgery_or_trauma_text);
        drugAllergyText = findView(R.id.activity_history_case_drug_allergy_text);
        foodAllergyText = findView(R.id.activity_history_case_food_allergy_or_contact_text);
        habitText = findView(R.id.activity_history_case_personal_habits_text);
        familyHistoryText = findView(R.id.activity_history_case_family_history_text);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.basic_health_information);
        showTypeTitle(R.drawable.add_hospital_card, R.string.editor);
        userToken = (String) SharedPrefs.get(Constants.USER_TOKEN_KEY, "");
        intent = new Intent();
        // Registered before the first load so an editor save is not missed; removed again in
        // onDestroy.
        EventBus.getInstance().addObserver(this);
        loadHistory();
    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
    }

    /**
     * Sent with what-code 57 and no added parameters; the token is part of the URL. The reply
     * reaches onSuccess, the only place historyCase is set.
     */
    private void loadHistory() {
        l<String> request = p.a(ApiUrls.HEALTH_INFO_URL + userToken, u.POST);
        sendRequest(57, request, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view_right_text://编辑
                // The editor reads every category without null checks, so it opens only once the
                // information has loaded.
                if (historyCase != null) {
                    intent.putExtra(Constants.INTENT_DATA_KEY, JsonUtils.toJson(historyCase));
                    intent.setClass(this, EditorBasicHealthInformationActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Every category clears its views first, so a reload after editing does not stack new tags on
     * old ones.
     */
    private void showHistory() {
        maritalStatusFlow.removeAllViews();
        // Marital status is a single value with no free text, so it becomes at most one tag and
        // has no TextView.
        if (historyCase.marriageStatus != null && !TextUtils.isEmpty(historyCase.marriageStatus.value)) {
            addTag(maritalStatusFlow, historyCase.marriageStatus.value);
        }
        showCategory(historyCase.operation, surgeryFlow, surgeryText);
        showCategory(historyCase.allergicDrug, drugAllergyFlow, drugAllergyText);
        showCategory(historyCase.foodAllergy, foodAllergyFlow, foodAllergyText);
        showCategory(historyCase.habit, habitFlow, habitText);
        showCategory(historyCase.medicalHistory, familyHistoryFlow, familyHistoryText);
    }

    /**
     * content has the form the editor saves, "tag,tag,...,freeText": every tag is followed by a
     * comma and the free text comes last. "头,肝,骨折" shows the tags 头 and 肝 and the text 骨折;
     * "头,肝," has no text.
     */
    private void showCategory(HistoryCaseBean.OperationBean operation, Flowlayout flow, TextView textView) {
        // The old tags and text are cleared before the empty check, so a category emptied in the
        // editor shows as blank after a reload.
        flow.removeAllViews();
        textView.setText("");
        if (operation == null || TextUtils.isEmpty(operation.content)) {
            return;
        }
        String[] items = operation.content.split(",");
        int tagCount = operation.content.endsWith(",") ? items.length : items.length - 1;
        for (int i = 0; i < tagCount; i++) {
            addTag(flow, items[i]);
        }
        // Without a trailing comma, the last piece is free text. Content "头" with no comma gives
        // tagCount 0 and shows 头 only as text.
        if (tagCount < items.length) {
            textView.setText(items[items.length - 1]);
        }
    }

    /**
     * Builds one centred tag view per value in the theme colour. The Flowlayout settings are
     * applied again on each call, the same for every tag.
     */
    private void addTag(Flowlayout flow, String text) {
        TextView tagView = new TextView(this);
        tagView.setText(text);
        tagView.setGravity(Gravity.CENTER);
        tagView.setBackgroundResource(R.drawable.select_editor_heasic);
        tagView.setTextColor(ResUtils.getColor(R.color.themeColor));
        flow.setCovered(false);
        flow.setItemPadding(ResUtils.dpToPx(15), ResUtils.dpToPx(5), ResUtils.dpToPx(15), ResUtils.dpToPx(5), true);
        flow.addView(tagView);
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String webData = response.f();
        LogUtils.info(TAG, "result:" + webData);
        Result<HistoryCaseBean> result = JsonUtils.parseResult(webData, HistoryCaseBean.class);
        // Only reCode "201" counts as success. Any other code shows the server's codeTxt and
        // leaves the previous data on screen.
        if (result.reCode.equals("201")) {
            historyCase = result.data;
            showHistory();
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    /**
     * A failed load leaves historyCase as it was. If nothing has ever loaded, the editor button
     * does nothing.
     */
    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {
        // Shown for every load, including reloads triggered by an editor save.
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }

    @Override
    public <T> void onEvent(T message) {
        // 编辑保存成功后(Boolean true)重新加载
        if (message instanceof Boolean) {
            if ((Boolean) message) {
                loadHistory();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops editor events from reaching a destroyed activity.
        super.onDestroy();
        EventBus.getInstance().removeObserver(this);
    }
}
