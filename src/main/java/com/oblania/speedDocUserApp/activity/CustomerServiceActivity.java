/*
 * Shows a support screen whose title depends on the intentType extra, and whose header submit
 * button opens TextImActivity with the same intentType. initData reads the extra, styles the
 * button and sets the title, initListeners wires the button, and onClick forwards the value.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.View;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.util.ResUtils;

/**
 * 客服咨询页面
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CustomerServiceActivity.class.getSimpleName();
    private Intent intent;
    private int intentType;

    @Override
    protected int getLayoutId() {
        return R.layout.activiy_customer_service;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // A missing extra gives -1, which matches none of 35, 36 or 37, so no title is set here
        // and -1 is the value onClick forwards.
        intentType = getIntent().getIntExtra("intentType", -1);
        rightTextView.setText(R.string.submit);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(ResUtils.getColor(R.color.green_2dcfff));
        rightTextView.setBackgroundColor(ResUtils.getColor(android.R.color.transparent));

        if (intentType == 35) {
            titleView.setText(R.string.quick_check);

        } else if (intentType == 36) {
            titleView.setText(R.string.fast_admission);

        } else if (intentType == 37) {
            titleView.setText(R.string.medical_surgeon);
        }
        // Created once and reused on every submit tap, so each launch carries the same intentType
        // extra.
        intent = new Intent();
    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view_right_text://提交
                intent.putExtra("intentType", intentType);
                intent.setClass(this, TextImActivity.class);
                startActivity(intent);
                break;
        }
    }
}
