/*
 * Shows the hospital list from ApiUrls.HOSPITAL_LIST and lets the user pick one hospital, in one
 * of two modes set by the intentType extra. With 52 the picked hospital goes back to the caller as
 * JSON in a RESULT_OK intent. Any other value opens PersonInfoEditActivity with the hospital id,
 * unless that id is already among the cards passed in as the intentData JSON array. initData loads
 * the list once, and a search action from the keyboard reloads it with the trimmed keyword. Both
 * responses replace hospitals and the adapter's rows, and the search box shows its cancel button
 * only while it holds text.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.HospitalVisitCardAdapter;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加就诊卡-选择医院
 */
public class AddHospitalVisitCardActivity extends BaseActivity implements View
        .OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        ResponseCallback<Result<HospitalListBean>> {

    private ListView listView;
    private HospitalVisitCardAdapter adapter;
    /**
     * Read from the intentType extra. 52 is pick mode; -1 (no extra) or any other value is
     * add-card mode.
     */
    private int visitType;
    /**
     * Replaced by each successful response. onItemClick indexes it by row position, so it must
     * stay the same list the adapter was last given.
     */
    private List<HospitalListBean.HospitalDataBean> hospitals;
    /**
     * Created once in initData and reused, both as the pick-mode result and as the intent that
     * launches PersonInfoEditActivity.
     */
    private Intent resultIntent;
    /**
     * Cards the user already has, parsed from intentData. An empty or missing extra gives an empty
     * list, so every hospital can then be chosen.
     */
    private List<HospitalListBean.HospitalDataBean> existingCards;
    private String intentData;
    private EditText searchEditText;      // 搜索框
    private ImageView searchCancelButton; // 取消按钮

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_hospatal_visit_card;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        searchEditText = findView(R.id.activity_add_hospital_search);
        searchCancelButton = findView(R.id.activity_add_hospital_search_cancle);
    }

    @Override
    protected void initData() {
        intentData = getIntent().getStringExtra("intentData");
        visitType = getIntent().getIntExtra("intentType", -1);
        // Pick mode uses the hospital list string as the title. Add mode joins the add and
        // visit-card strings.
        if (visitType == 52) {
            titleView.setText(ResUtils.getString(R.string.hospital_list));
        } else {
            titleView.setText(ResUtils.getString(R.string.add) + ResUtils.getString(R.string
                    .hospital_visit_card));
        }
        // TextUtils.isEmpty is also true for null, so a missing extra skips parsing.
        if (!TextUtils.isEmpty(intentData)) {
            existingCards = JsonUtils.parseArray(intentData, HospitalListBean.HospitalDataBean
                    .class);
        } else {
            existingCards = new ArrayList<>();
        }
        hospitals = new ArrayList<>();
        adapter = new HospitalVisitCardAdapter(this, hospitals);
        listView.setAdapter(adapter);
        resultIntent = new Intent();

        l<Result<HospitalListBean>> request = new JsonRequest<>(ApiUrls.HOSPITAL_LIST,
                HospitalListBean.class);
        request.a("page", 1);
        request.a("rows", Integer.MAX_VALUE);
        // Request code 52 is the initial load and 74 is a search. onSuccess treats both alike and
        // replaces the shown list.
        sendRequest(52, request, this);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchCancelButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (visitType == 52) {
            // hospitals is the same list given to the adapter in onSuccess, so the clicked
            // position indexes it directly.
            resultIntent.putExtra("intentData", JsonUtils.toJson(hospitals.get(position)));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            // Compares each existing card's hospitalId with the tapped one. For example, if
            // intentData holds a card for hospital 7, tapping hospital 7 shows a toast and keeps
            // this screen open.
            for (HospitalListBean.HospitalDataBean bean : existingCards) {
                if (bean.hospitalId == hospitals.get(position).hospitalId) {
                    ToastUtils.showToast(this, "该医院的就诊卡已添加");
                    return;
                }
            }
            // Reached only when no existing card matches. The activity then finishes, so going
            // back from the edit screen skips this list.
            adapter.setSelectedPosition(position);
            // 22 is the intentType value that PersonInfoEditActivity receives for this flow.
            resultIntent.putExtra("intentType", 22);
            resultIntent.putExtra("hospital_id", hospitals.get(position).hospitalId);
            resultIntent.setClass(this, PersonInfoEditActivity.class);
            startActivity(resultIntent);
            finish();
        }
    }

    @Override
    public void onSuccess(int requestCode, o<Result<HospitalListBean>> response) {
        Result<HospitalListBean> result = response.f();
        // Only reCode "201" counts as success. Any other code shows the server's codeTxt and keeps
        // the rows already shown.
        if (result.reCode.equals("201")) {
            hospitals = result.data.data;
            adapter.setHospitals(hospitals);
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<HospitalListBean>> response) {

    }

    @Override
    public void onStart(int requestCode) {
        // The search request (74) shows the search loading text, and the first load (52) shows the
        // plain loading text.
        if (requestCode == 74) {
            showLoadingRes(R.string.search_loading, false);
        } else {
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    // 搜索完成事件
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean done = false;
        // Other editor actions return false, so they are not consumed and keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            done = true;
            ToastUtils.showToast(this, v.getText().toString().trim());
            l<Result<HospitalListBean>> request = new JsonRequest<>(ApiUrls.HOSPITAL_LIST,
                    HospitalListBean.class);
            request.a("page", 1);
            request.a("rows", Integer.MAX_VALUE);
            // The keyword is trimmed, so "  ab " searches "ab". An empty box still sends a search
            // request.
            request.c("keyWord", v.getText().toString().trim());
            sendRequest(74, request, this);
        }
        return done;
    }

    // 搜索框输入监听器
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText("") from the cancel button, which is how
            // that button hides itself again.
            if (s.toString().length() > 0) {
                searchCancelButton.setVisibility(View.VISIBLE);
            } else {
                searchCancelButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_hospital_search_cancle:
                // Clearing the text only empties the box and, through searchTextWatcher, hides
                // this button. The list from the last search is not reloaded.
                searchEditText.setText("");
                break;
        }
    }
}
