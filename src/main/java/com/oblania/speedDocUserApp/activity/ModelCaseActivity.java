/*
 * Screen that only sets its layout and title text; it loads no data and registers no listeners.
 */
package com.oblania.speedDocUserApp.activity;

import com.oblania.speedDocUserApp.R;

public class ModelCaseActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_model_case;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.model_case);

    }

    @Override
    protected void initListeners() {
    }
}
