/*
 * Hosts the app's three bottom tabs and reacts to chat command messages from the RongIM SDK.
 * initData loads the stored user, registers the message listener and the unread-count observer,
 * and opens a tab chosen from the launching intent; after that, tab clicks swap fragments through
 * showTab. A received "start" command is kept in startCommand and startBean and answered with
 * "already". A user-info request with code 92 follows, and its reply in onSuccess either opens
 * DialogActivity or sends "online", depending on isChatting, which onEvent sets from EventBus
 * flags. Other handled command types are passed on to EventBus observers on the UI thread.
 */
package com.oblania.speedDocUserApp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.MessageBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.RongUserInfoBean;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.fragment.BookingListFragment;
import com.oblania.speedDocUserApp.fragment.FindDoctorFragment;
import com.oblania.speedDocUserApp.fragment.MineFragment;
import com.oblania.speedDocUserApp.net.JsonRequest;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<Result<RongUserInfoBean>>, EventBus.Observer, IUnReadMessageObserver {

    private static final String TAG = MainActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    /**
     * Replaced by every showTab call; it only holds the transaction being built at that moment.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * These three fragments are created lazily by showTab the first time their tab is shown and
     * stay null until then, which is why onCountChanged checks mineFragment before using it.
     */
    private FindDoctorFragment homeFragment;
    private BookingListFragment orderFragment;
    private MineFragment mineFragment;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private ImageView tab3Icon;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;
    private TextView messageCountView;

    private String intentType;  //跳转的类型
    /**
     * Created on the first re-login click and reused for later clicks.
     */
    private Intent loginIntent;
    private String userDataJson;    //用户数据的json
    private UserBean user;

    /**
     * Last command received by MessageReceiver and its parsed body. The runnables posted for
     * refresh, end and videoend read commandMessage when they run, not when they are posted.
     */
    private CommandMessage commandMessage;
    private MessageBean messageBean;
    /** The last "start" command, which the reply to its user-info request (92) acts on. */
    private CommandMessage startCommand;
    /**
     * Parsed body of startCommand; its targetId is the peer id used both for the user-info request
     * and for the "online" reply.
     */
    private MessageBean startBean;

    /**
     * Time of the press that opened the current two-second exit window; it starts at zero, so the
     * first press always shows the toast.
     */
    private long lastBackPressTime;    //上次按返回键的时间
    /**
     * Latest unread count for private conversations, as reported to onCountChanged.
     */
    private int messageCount = 0;
    /**
     * True once onCountChanged has pushed the count into an existing mineFragment; while it is
     * false, showTab(2) hands messageCount to the fragment itself.
     */
    private boolean messageCountSynced;
    /**
     * Set by onEvent: "isChat" sets it, and "notChat" or any other string clears it.
     */
    private boolean isChatting;
    private String currentId;
    /**
     * Time the last user-info request was sent; it is only read in log output.
     */
    private long lastSyncTime;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    /**
     * initData and initListeners dereference these views, so this binding has to happen before
     * either of them runs.
     */
    @Override
    protected void initViews() {
        tab1Layout = findViewById(R.id.main_activity_linear1);
        tab2Layout = findViewById(R.id.main_activity_linear2);
        tab3Layout = findViewById(R.id.main_activity_linear3);
        tab1Icon = findViewById(R.id.main_activity_img1);
        tab2Icon = findViewById(R.id.main_activity_img2);
        tab3Icon = findViewById(R.id.main_activity_img3);
        tab1Text = findViewById(R.id.main_activity_text1);
        tab2Text = findViewById(R.id.main_activity_text2);
        tab3Text = findViewById(R.id.main_activity_text3);
        messageCountView = findView(R.id.main_activity_message_count);
    }

    @Override
    protected void initData() {
        // The version check is asynchronous, so its reply can show the update dialog at any later
        // point.
        checkVersion();
        // Paired with removeObserver in onDestroy; the string flags delivered to onEvent drive
        // isChatting.
        EventBus.getInstance().addObserver(this);
        // When no user data is stored, an empty UserBean is used so that user.baseId can still be
        // read in onSuccess.
        userDataJson = (String) SharedPrefs.get("SpeedDoctorUserData", "");

        if (!TextUtils.isEmpty(userDataJson)) {
            // The parsed user's baseId is later compared with the peer's customColumn in
            // onSuccess.
            user = JsonUtils.fromJson(userDataJson, UserBean.class);
        } else {
            user = new UserBean();
        }

        //监听融云聊天服务器接收到消息的监听器
        RongIM.setOnReceiveMessageListener(new MessageReceiver());

        //接收到跳转的类型，支付成功后跳转到包含就诊列表的主页
        intentType = getIntent().getStringExtra("intentType");

        // Has to be set before showTab, which begins each transaction from it.
        fragmentManager = getSupportFragmentManager();
        // A payment-success launch opens the booking-list tab, and the tab bar is repainted here
        // by hand because showTab only swaps fragments and never touches icons or text colours.
        if ("paySuccess".equals(intentType)) {
            showTab(1);
            tab1Icon.setBackgroundResource(R.drawable.main_bot_img1);
            tab2Icon.setBackgroundResource(R.drawable.main_bot_img2_press);
            tab3Icon.setBackgroundResource(R.drawable.main_bot_img3);
            tab1Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
            tab2Text.setTextColor(getResources().getColor(R.color.red_FF2D55));
            tab3Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
        } else {
            // Default launch opens the first tab; no highlight is applied in code on this path.
            showTab(0);
        }
        LogUtils.info(TAG, "messageCountText:" + messageCountView);
        // Only private conversations are observed, so the badge and onCountChanged reflect that
        // type's unread total.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.PRIVATE);
    }

    /*获取当前应用版本号*/
    public String getVersionName() {
        String versionName;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            // versionCode is only logged.
            int versionCode = packageInfo.versionCode;
            LogUtils.info(TAG, "版本名称:" + versionName + "   versionCode:" + versionCode);

        } catch (Exception e) {
            versionName = getString(R.string.can_not_find_version_name);
            e.printStackTrace();
        }
        return versionName;
    }

    /*检查版本更新*/
    private void checkVersion() {
        // Request code 101 identifies this response, and onSuccess below ignores any other code.
        l request = p.a(ApiUrls.CONFIGURE_URL, u.POST);
        // Asks the configuration endpoint for the patient app's version entry.
        request.c("configureType", "patientVersion");
        sendRequest(101, request, new ResponseCallback<String>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, o<String> response) {
                // Raw response body, parsed below as JSON.
                String data = response.f();
                LogUtils.error(TAG, data);
                if (requestCode == 101) {
                    String currentVersion = getVersionName();
                    try {
                        // Expects a body shaped like {"data":{"version":"..."}}; if a key is
                        // missing, JSONException is thrown, caught below, and no dialog appears.
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String newVersion = dataObject.getString("version");
                        Log.e("mainactivity", currentVersion + "====" + newVersion);
                        // The comparison is plain string equality. Local "1.0.3" against server
                        // "1.0.4" differs and prompts, and so would any other mismatch; only equal
                        // strings skip the dialog.
                        if (!currentVersion.equals(newVersion)) {
                            new AlertDialog.Builder(MainActivity.this).setTitle("检查更新").setMessage("当前版本：" + currentVersion + "\n" + "最新版本：" + newVersion).
                                    setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the download page with any app that handles
                                            // ACTION_VIEW for that address.
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            intent.setData(Uri.parse("https://www.pgyer.com/oRHw"));
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored; the user simply sees no update prompt.
            @Override
            public void onFailure(int requestCode, o<String> response) {

            }

            @Override
            public void onFinish(int requestCode) {

            }
        });
    }

    @Override
    protected void initListeners() {
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
    }

    /**
     * Each tab click repaints all three icons and labels so that only the clicked tab shows the
     * pressed drawable and red text, then switches the fragment. The re-login case comes from the
     * exit button inside the kicked-offline dialog, which registers this activity as its click
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_activity_linear1:
                tab1Icon.setBackgroundResource(R.drawable.main_bot_img1_press);
                tab2Icon.setBackgroundResource(R.drawable.main_bot_img2);
                tab3Icon.setBackgroundResource(R.drawable.main_bot_img3);
                tab1Text.setTextColor(getResources().getColor(R.color.red_FF2D55));
                tab2Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                tab3Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                showTab(0);
                break;
            case R.id.main_activity_linear2:
                tab1Icon.setBackgroundResource(R.drawable.main_bot_img1);
                tab2Icon.setBackgroundResource(R.drawable.main_bot_img2_press);
                tab3Icon.setBackgroundResource(R.drawable.main_bot_img3);
                tab1Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                tab2Text.setTextColor(getResources().getColor(R.color.red_FF2D55));
                tab3Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                showTab(1);
                break;
            case R.id.main_activity_linear3:
                tab1Icon.setBackgroundResource(R.drawable.main_bot_img1);
                tab2Icon.setBackgroundResource(R.drawable.main_bot_img2);
                tab3Icon.setBackgroundResource(R.drawable.main_bot_img3_press);
                tab1Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                tab2Text.setTextColor(getResources().getColor(R.color.gray_BDC2C3));
                tab3Text.setTextColor(getResources().getColor(R.color.red_FF2D55));
                showTab(2);
                break;
            case R.id.activity_re_login_exit_login:
                if (loginIntent == null) {
                    loginIntent = new Intent();
                }
                // The int extra 84 is stored under intentType; what it selects is decided by
                // LoginActivity.
                loginIntent.putExtra("intentType", 84);
                loginIntent.setClass(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                finishAll(false);
                break;
        }
    }

    /**
     * Hides every fragment that exists, then adds or shows the one for pageType (0 home, 1
     * bookings, 2 mine), all in a single transaction. Each fragment is therefore created once and
     * keeps its state across tab switches. A value outside 0 to 2 leaves everything hidden.
     */
    private void showTab(int pageType) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (orderFragment != null) {
            fragmentTransaction.hide(orderFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }

        switch (pageType) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new FindDoctorFragment();
                    //第一个参数：容器id，第二个参数：使用的fragment，第三个参数：fragment的标志（tag）
                    fragmentTransaction.add(R.id.main_activity_fragment, homeFragment, "");
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;
            case 1:
                if (orderFragment == null) {
                    orderFragment = new BookingListFragment();
                    fragmentTransaction.add(R.id.main_activity_fragment, orderFragment, "");
                } else {
                    fragmentTransaction.show(orderFragment);
                }
                break;
            case 2:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.main_activity_fragment, mineFragment, "");
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                // If the count has not reached the fragment yet, for example because it was just
                // created, the last known count is passed in. mineFragment cannot be null here,
                // since the branch above assigns it.
                if (!messageCountSynced) {
                    LogUtils.info(TAG, "messageCount:" + messageCount);
                    mineFragment.setHistoryNewCount(messageCount);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();   //防止IllegalStateException
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        //(KeyEvent.getRepeatCount() == 0) 判断是否已经按下
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    /**
     * 处理返回键点击
     */
    public void handleBackPress() {
        // Example: presses at T and T+1500 ms exit. Presses at T and T+2500 ms show the toast
        // twice, and the second press restarts the window. A gap of exactly 2000 ms also exits,
        // because the test is strictly greater.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToastRes(this, R.string.back);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finishAll(true);
        }
    }

    @Override
    public void onCountChanged(int messageCount) {
        this.messageCount = messageCount;
        LogUtils.info(TAG, "messageCount:" + messageCount);

        if (this.messageCount > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText("" + this.messageCount);
        } else {
            messageCountView.setVisibility(View.GONE);
        }

        if (mineFragment != null) {
            messageCountSynced = true;
            mineFragment.setHistoryNewCount(messageCount);

        } else {
            messageCountSynced = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to the social-share SDK so it can complete flows it started from this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(int requestCode, o<Result<RongUserInfoBean>> response) {
        Result<RongUserInfoBean> result = response.f();
        LogUtils.info(TAG, "RongUserInfoBean:" + result.data.toString());

        String customColumn = result.data.customColumn;
        LogUtils.info(TAG, "baseId：" + user.baseId + "   targetId:" + startBean.targetId);
        // Continues only when reCode is "201" and customColumn is non-empty; any other reply is
        // ignored.
        if (result.reCode.equals("201") && !TextUtils.isEmpty(customColumn)) {
            if (customColumn.contains("")) {
                int i = "".length();
                customColumn = customColumn.substring(i, customColumn.length());
            }

            // A non-numeric customColumn makes parseInt throw NumberFormatException, which is not
            // caught here.
            int spaceUserId = Integer.parseInt(customColumn);

            // Proceeds only when the peer's customColumn matches this user's baseId.
            // startCommand and startBean hold the last start command, whatever arrived after it.
            if (spaceUserId == user.baseId) {
                // When not in a chat, the raw data of the saved start command is handed to
                // DialogActivity, started with FLAG_ACTIVITY_NEW_TASK.
                if (!isChatting) {
                    LogUtils.info(TAG, "currentTime:" + System.currentTimeMillis() + "   currentTime:" + lastSyncTime + "   " + (System.currentTimeMillis() - lastSyncTime));

                    Intent intent = new Intent(MainActivity.this, DialogActivity.class);
                    intent.putExtra("intentData", startCommand.getData());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    LogUtils.info(TAG, "startBean:" + startBean.toString());
                    // When already in a chat, the peer from the start command is sent an "online"
                    // command instead of opening a dialog; the send callbacks only log.
                    if (startBean.type.toLowerCase().equals("start")) {
                        CommandMessage command = CommandMessage.obtain("online", "进入聊天");
                        Message rcMessage = Message.obtain(startBean.targetId, Conversation.ConversationType.PRIVATE, command);
                        RongIM.getInstance().sendMessage(rcMessage, null, null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {
                                LogUtils.info(TAG, "开始xi消息发送成功");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                LogUtils.info(TAG, "消息发送失败errorCode:" + errorCode);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, o<Result<RongUserInfoBean>> response) {

    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onFinish(int requestCode) {

    }

    @Override
    public <T> void onEvent(T data) {
        if (data instanceof String) {
            String flag = (String) data;
            if ("isChat".equals(flag)) {

                isChatting = true;
            } else if ("notChat".equals(flag)) {

                isChatting = false;
            } else {

                isChatting = false;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, pairing with the addObserver call in initData.
        super.onDestroy();
        EventBus.getInstance().removeObserver(this);
    }

    /**
     * Runs for every incoming RongIM message, but only CommandMessage content is handled,
     * dispatched on the type field of its JSON data parsed as MessageBean.
     */
    private class MessageReceiver implements RongIMClient.OnReceiveMessageListener {

        public MessageReceiver() {
        }

        /**
         * 接收消息的处理
         *
         * @param message 接收到的消息
         * @param left    剩余未拉取消息数目。
         */
        @Override
        public boolean onReceived(Message message, int left) {
            LogUtils.info(TAG, "message:" + message.getConversationType() + "\n   " + "消息时间差：" + (System.currentTimeMillis() - lastSyncTime) / 1000);
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof CommandMessage) {
                commandMessage = (CommandMessage) messageContent;
                String data = commandMessage.getData();

                // The data has to parse to a MessageBean with a non-null type. The type is
                // lowercased before each comparison, so "Start" and "start" take the same branch.
                messageBean = JsonUtils.fromJson(data, MessageBean.class);
                LogUtils.info(TAG, "messageBean:" + messageBean.toString());
                // A "start" command is answered at once with "already". Then the sender's info is
                // requested, and onSuccess decides between the dialog and an "online" reply.
                if (messageBean.type.toLowerCase().equals("start")) { //针对开始命令消息
                    // Kept in fields because onSuccess reads them when the user-info reply
                    // arrives, after this method has returned.
                    startCommand = commandMessage;
                    startBean = messageBean;
                    CommandMessage command = CommandMessage.obtain("already", "准备完毕");
                    Message rcMessage = Message.obtain(messageBean.targetId, Conversation.ConversationType.PRIVATE, command);
                    RongIM.getInstance().sendMessage(rcMessage, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            LogUtils.info(TAG, "终止消息发送成功");
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            LogUtils.info(TAG, "消息发送失败errorCode:" + errorCode);
                        }
                    });
                    LogUtils.info(TAG, "targetId:" + messageBean.targetId + "  currentId:" + currentId + "name:" + commandMessage.getName() + "   data:" + commandMessage.getData());

                    //查询对方用户信息
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Built and sent on the UI thread; request code 92 routes the reply to
                            // this activity's onSuccess.
                            l request = new JsonRequest<>(ApiUrls.USER_INFO_URL, u.POST, RongUserInfoBean.class);
                            request.c("baseId", messageBean.targetId.substring("".length(), messageBean.targetId.length()));
                            LogUtils.info(TAG, "新的baseId--->" + messageBean.targetId.substring("".length(), messageBean.targetId.length()));
                            sendRequest(92, request, MainActivity.this);
                            // Stamped right after the request is sent; only log lines read it.
                            lastSyncTime = System.currentTimeMillis();
                        }
                    });

                } else if (messageBean.type.toLowerCase().equals("refresh")) {
                    LogUtils.info(TAG, "时间同步");
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().notifyObservers(commandMessage);
                        }
                    });
                } else if (messageBean.type.toLowerCase().equals("end")) {
                    LogUtils.info(TAG, "病人退出消息");
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().notifyObservers(commandMessage);
                        }
                    });
                } else if (messageBean.type.toLowerCase().equals("videoend")) {
                    String videoEndData = commandMessage.getData();
                    // videoEndData is only logged; observers receive the whole command.
                    LogUtils.info(TAG, "CommandMessage--->" + "data:" + videoEndData);
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().notifyObservers(commandMessage);
                        }
                    });
                }
            }
            return false;
        }
    }

    /**
     * Handles connection status changes. Only being kicked offline by a login on another device is
     * acted on; all other statuses are ignored.
     */
    private class ConnectionStatusHandler implements RongIMClient.ConnectionStatusListener {

        @SuppressLint("NewApi")
        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
            switch (status) {

                case KICKED_OFFLINE_BY_OTHER_CLIENT:   //在异地设备登录时的回调处理
                    //清除缓存中有关登录信息
                    SharedPrefs.put("loginTime", Long.valueOf(0));
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog body comes from the re-login layout, and its exit button
                            // is routed to this activity's onClick.
                            final View view = View.inflate(MainActivity.this, R.layout.activity_re_login, null);
                            TextView exitLoginView = view.findViewById(R.id.activity_re_login_exit_login);
                            exitLoginView.setOnClickListener(MainActivity.this);
                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                    .setView(view)
                                    .create();
                            // The dialog cannot be cancelled, so the exit-login button is the only
                            // way out of it.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
