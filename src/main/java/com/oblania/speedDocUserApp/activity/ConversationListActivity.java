/*
 * Shows the conversation-list layout under the history title. initData reads the stored user JSON
 * and parses it into a UserBean; view and listener setup are empty.
 */
package com.oblania.speedDocUserApp.activity;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;

public class ConversationListActivity extends BaseActivity {

    private static final String logTag = ConversationListActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.conversationlist;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        titleView.setText(ResUtils.getString(R.string.history_new));
        // An empty string is the default when no user data has been stored under this key.
        String userString = (String) SharedPrefs.get("SpeedDoctorUserData","");
        UserBean userBean = JsonUtils.fromJson(userString,UserBean.class);
    }

    @Override
    protected void initListeners() {

    }

}
