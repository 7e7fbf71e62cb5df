/*
 * Shows a chat screen whose title depends on the intentType extra: 35, 36 and 37 each pick a
 * string resource, and any other value, including a missing extra read as -1, falls back to a
 * fixed literal title.
 */
package com.oblania.speedDocUserApp.activity;

import com.oblania.speedDocUserApp.R;

/*
 * 客服
 * */
public class TextImActivity extends BaseActivity {

    private int intentType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_im;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        intentType = getIntent().getIntExtra("intentType", -1);
        if (intentType == 35) {
            titleView.setText(R.string.quick_check);
        } else if (intentType == 36) {
            titleView.setText(R.string.fast_admission);
        } else if (intentType == 37) {
            titleView.setText(R.string.medical_surgeon);
        } else {
            titleView.setText("客服");
        }
    }

    @Override
    protected void initListeners() {

    }
}
