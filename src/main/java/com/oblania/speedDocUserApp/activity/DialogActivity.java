/*
 * Shows a two-button prompt filled from the MessageBean JSON in the launching intent. On
 * acceptance it passes the bean's targetId, title and chatTime to ChatNavigator as a "visit"
 * private chat. Both buttons finish the activity.
 */
package com.oblania.speedDocUserApp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.MessageBean;
import com.oblania.speedDocUserApp.util.ChatNavigator;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;

/**
 * 医生发起问诊的提示框. MainActivity opens it with the "start" command's MessageBean JSON in
 * "intentData". Accepting opens the conversation; refusing only closes the prompt.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DialogActivity.class.getSimpleName();
    private TextView titleText;
    private TextView promptText;
    private TextView acceptButton;
    private TextView refuseButton;
    /**
     * Set in initData from the intent JSON, or to a blank bean when the extra is missing or empty.
     * onClick reads its fields without a null check.
     */
    private MessageBean messageBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog;
    }

    @Override
    protected void initViews() {
        titleText = findView(R.id.tv_title);
        promptText = findView(R.id.tv_prompt);
        acceptButton = findView(R.id.tv_select);
        refuseButton = findView(R.id.tv_cancle);
    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra(Constants.INTENT_DATA_KEY);
        LogUtils.info(TAG, "data:" + data);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so no parse is
        // tried on either.
        if (!TextUtils.isEmpty(data)) {
            messageBean = JsonUtils.fromJson(data, MessageBean.class);
        } else {
            messageBean = new MessageBean();
        }
        titleText.setText(messageBean.title);
        promptText.setText("医生发起了问诊，是否进入聊天？");
    }

    @Override
    protected void initListeners() {
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select://进入聊天
                // chatTime is the consultation's remaining seconds, which ConversationActivity
                // counts down from its "data" parameter.
                ChatNavigator.getInstance().startPrivateChatWithType(this, messageBean.targetId, messageBean.title,
                        messageBean.chatTime, "visit");
                // Finishing after the navigation call means Back from the chat goes past the
                // prompt instead of returning to it.
                finish();
                break;
            case R.id.tv_cancle://拒绝
                // Refusing sends nothing to the server; the prompt just closes.
                finish();
                break;
        }
    }
}
