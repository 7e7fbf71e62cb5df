/*
 * Shown when the account has signed in elsewhere. Its only action sends the user to LoginActivity
 * with intentType 84 and then calls finishAll(false). A first press of the back key is consumed,
 * so the user cannot simply leave the screen with it.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;

/**
 * 异地登录
 */
public class ReLoginActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private TextView exitLoginView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_re_login;
    }

    @Override
    protected void initViews() {
        exitLoginView = this.findView(R.id.activity_re_login_exit_login);
    }

    @Override
    protected void initData() {
        intent = new Intent();
    }

    @Override
    protected void initListeners() {
        exitLoginView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_re_login_exit_login:
                // The shared intent carries intentType 84 to LoginActivity before finishAll(false)
                // is called.
                intent.putExtra("intentType", 84);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finishAll(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes a first back press. Back events with a repeat count above 0
        // still reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
