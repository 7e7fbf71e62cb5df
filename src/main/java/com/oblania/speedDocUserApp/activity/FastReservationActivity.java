package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.widget.MyLayout;

import java.util.List;

/**
 * 搜索医生界面
 */
public class FastReservationActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {


    /**
     * 历史记录加载者
     */
    private MyLayout historyContainer;
    /**
     * 输入框
     */
    private EditText searchInput;
    /**
     * 清空按钮
     */
    private ImageView clearButton;

    private static final String TAG = FastReservationActivity.class.getSimpleName();
    private Intent intent;
    private CheckBox selectedBox;
    private LinearLayout historyList;
    /**
     * 搜索框父布局
     */
    private RelativeLayout headView;
    /**
     * 历史记录
     */
    private List<String> historyItems;
    /**
     * 历史数据json
     */
    private String historyJson;
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fast_reservation;
    }

    @Override
    protected void initViews() {

        headView = findViewById(R.id.head_view_search);
        historyContainer = findViewById(R.id.activity_fast_reservation_mylayout);
        clearButton = findView(R.id.search_delete);
        searchInput = findView(R.id.search_content);
        historyList = findView(R.id.activity_fast_reservation_history_linear);

    }

    @Override
    protected void initData() {
        headView.setVisibility(View.VISIBLE);
        searchInput.setHint(R.string.fast_reservation_search);
        intent = new Intent();


    }

    @Override
    protected void initListeners() {
        searchInput.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_delete://清空输入框
                searchInput.setText("");
                break;
            case R.id.department_item_text://--------------------------------历史记录
                if (v instanceof CheckBox) {
                    if (selectedBox != null) {
                        selectedBox.setChecked(false);
                    }
                    selectedBox = (CheckBox) v;
                    intent.putExtra("intentData", selectedBox.getText().toString().trim());
                    intent.setClass(this, FastReservationResultActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = v.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                if (historyItems == null) {
                    // 历史记录尚未加载时先读出已保存的，新关键字接在后面
                    historyItems = JsonUtils.parseArray((String) SharedPrefs.get("historyData", ""), String.class);
                }
                historyItems.add(keyword);
                LogUtils.info(TAG, "saveHistoryData:" + JsonUtils.toJson(historyItems));
                SharedPrefs.put("historyData", JsonUtils.toJson(historyItems));
                intent.putExtra("intentData", keyword);
                intent.setClass(this, FastReservationResultActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {

            if (searchInput.hasFocus() && clearButton.getVisibility() == View.GONE) {//由输入框获得焦点 且 清除按钮隐藏时 显示历史记录
                historyJson = (String) SharedPrefs.get("historyData", "");
                LogUtils.info(TAG, "historyData:" + historyJson);

                if (!TextUtils.isEmpty(historyJson)) {//历史数据存在时添加 历史数据
                    historyList.setVisibility(View.VISIBLE);
                    historyItems = JsonUtils.parseArray(historyJson, String.class);
                    historyContainer.removeAllViews();

                    for (int i = 0; i < historyItems.size(); i++) {

                        View convertView = View.inflate(this, R.layout.department_item, null);
                        CheckBox historyItemText = convertView.findViewById(R.id.department_item_text);
                        historyItemText.setText(historyItems.get(i));
                        historyItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        historyItemText.setTag(i);
                        historyItemText.setOnClickListener(this);

                        historyContainer.addView(convertView);
                    }
                }
            } else {
                historyList.setVisibility(View.GONE);
            }
        }
    }
}
