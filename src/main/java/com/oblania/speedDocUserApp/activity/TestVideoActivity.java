package com.oblania.speedDocUserApp.activity;

import android.view.View;
import android.widget.Button;

import com.oblania.speedDocUserApp.R;

/*
 * 视频页面
 * */
public class TestVideoActivity extends BaseActivity implements View.OnClickListener {

    private Button inviteButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_video;
    }

    @Override
    protected void initViews() {
        // The invite button is looked up here so initListeners can attach this activity as its
        // click handler.
        inviteButton = findView(R.id.yaoqing);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        inviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
