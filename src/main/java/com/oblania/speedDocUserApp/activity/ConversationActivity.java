/*
 * Hosts a one-to-one RongIM chat for a consultation. initData reads title, targetId, data and type
 * from the launching URI's query. The data value, or the text after '&' in the title, either
 * starts a once-per-second countdown driven by messageHandler, shows a syncing message ("null"),
 * or hides the countdown and shows a chat prompt ("true"). Each tick decrements countdownSeconds
 * and schedules the next one; at zero a full-screen popup lets the user send an exit notice and
 * close the screen. Command messages arriving through EventBus can end the consultation, subtract
 * video time from a 60-second budget, or reset the countdown, and CallEndObserver code 102
 * subtracts local video time and reports it to the other side.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.MessageBean;
import com.oblania.speedDocUserApp.fragment.MyConversationFragment;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ExtensionManager;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;

import io.rong.callkit.utils.CallEndObserver;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;

public class ConversationActivity extends BaseActivity implements View.OnClickListener,
        BaseActivity.MessageHandler.MessageListener, EventBus.Observer, CallEndObserver.Observer,
        RongIM.ConversationBehaviorListener {
    private static final String logTag = ConversationActivity.class.getSimpleName();
    private MyConversationFragment conversationFragment;
    private PowerManager.WakeLock wakeLock;
    /**
     * Remaining consultation seconds; each handler tick decrements it, and a "refresh" command
     * overwrites it.
     */
    private int countdownSeconds;
    private String countdownFormat = ResUtils.getString(R.string.countdown_time);
    private TextView countdownView;
    private String titleExtra;
    private String targetId;
    private String dataExtra;
    private String typeExtra;
    private Integer videoDurationValue;
    private LinearLayout chatPromptView;
    private  int extraCount;
    /**
     * Set to true for any non-empty data value, including "null" and "true", and cleared by an
     * "end" command; it decides whether confirmExit asks before leaving.
     */
    private boolean isConsulting;
    /**
     * Video-call budget in seconds. It starts at 60, each reported video duration is subtracted,
     * and it is clamped at 0; it drives setHasTimeLeft on the fragment.
     */
    private int remainingVideoSeconds = 60;
    private int statusFlag;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_rong_customer_service;
    }

    @Override
    protected void initViews() {
        countdownView = findView(R.id.activity_conversation_countdown_time);
        chatPromptView = findViewById(R.id.chat_prompt);
    }

    @Override
    protected void initData() {
        // Paired with the "notChat" notice sent in onDestroy.
        EventBus.getInstance().notifyObservers("isChat");

        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        conversationFragment = (MyConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        EventBus.getInstance().addObserver(this);

        CallEndObserver.getInstance().addObserver(this);

        // Ticks scheduled below arrive in onMessage through the listener attached in
        // initListeners.
        messageHandler = new MessageHandler(this);

        // The launching intent must carry a data URI, and a title parameter is required because
        // contains is called on it.
        titleExtra = getIntent().getData().getQueryParameter("title");
        targetId = getIntent().getData().getQueryParameter("targetId");

        LogUtils.info(logTag, "mTargetId--->" + targetId);

        String path = getIntent().getData().getPath();
        dataExtra = getIntent().getData().getQueryParameter("data");
        typeExtra = getIntent().getData().getQueryParameter("type");

        // The unread-message icon is enabled only for the "visit" type.
        if("visit".equals(typeExtra)){
            RongIM.getInstance().enableUnreadMessageIcon(true);
        } else {
            RongIM.getInstance().enableUnreadMessageIcon(false);
        }

        // A title such as "Name&300" shows "Name" and replaces dataExtra with "300". For "Name&"
        // the split drops the trailing empty part, leaving length 1, so only the title is set.
        if (titleExtra.contains("&")) {
            String[] split = titleExtra.split("&");
            if(split.length==1){
                titleView.setText(split[0]);
            }
            if(split.length>1){
                titleView.setText(split[0]);
                dataExtra = split[1];
            }
        } else {
            titleView.setText(titleExtra);
        }
        LogUtils.info(logTag, "data" + dataExtra);
        // There are three cases: "null" shows a syncing text, "true" swaps the countdown for the
        // chat prompt, and any other value must be an integer string or parseInt throws.
        if (dataExtra != null && !TextUtils.isEmpty(dataExtra)) {
            if("null".equals(dataExtra)||dataExtra.equals("true")) {
                if("null".equals(dataExtra)){
                    countdownView.setText("正在同步时间");
                }else if(dataExtra.equals("true")){
                    countdownView.setVisibility(View.GONE);
                    chatPromptView.setVisibility(View.VISIBLE);
                }
            } else {
                countdownSeconds = Integer.parseInt(dataExtra);
                countdownView.setText(formatCountdownText(dataExtra));
                // The first tick is delayed by one second so the parsed value stays on screen for
                // a full second.
                messageHandler.sendEmptyMessageDelayed(0, 1000);
            }
            isConsulting = true;
        } else {
            countdownView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        RongIM.setConversationBehaviorListener(this);
        messageHandler.setListener(this);

        backButton.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle Back; only if it does not consume the event
        // does the exit flow run.
        ConversationFragment conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        if (!conversationFragment.onBackPressed()) {
            confirmExit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        LogUtils.info(logTag, "消息类型：" + message.getContent().toString());
        // Returning true consumes clicks on call-termination messages so the default handling is
        // skipped; all other messages return false and keep it.
        if (message.getContent() instanceof CallSTerminateMessage) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so onMessage cannot run after destruction, and each listener
        // registered at startup is unregistered.
        messageHandler.removeMessages(0);
        ExtensionManager.getInstance().setVideoPluginEnabled(false);
        RongIM.setConversationBehaviorListener(null);
        EventBus.getInstance().removeObserver(this);
        CallEndObserver.getInstance().removeObserver(this);

        EventBus.getInstance().notifyObservers("notChat");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view_back:
                confirmExit();
                break;
        }
    }

    private String formatCountdown(int countdown) {
        return formatCountdownText("" + countdown);
    }

    /**
     * Formats seconds as mm:ss inside countdownFormat. For "125", 125 / 60 = 2 and 125 % 60 = 5,
     * giving "02:05". Minutes of 100 or more print with three digits. An empty input gives
     * "00:00".
     */
    private String formatCountdownText(String time) {
        StringBuilder builder = new StringBuilder();
        String countdown = "00:00";
        if (!TextUtils.isEmpty(time)) {
            int totalSeconds = Integer.parseInt(time);
            int minute = totalSeconds / 60;
            if (minute < 10) {
                builder.append("0" + minute + ":");
            } else {
                builder.append(minute + ":");
            }
            int seconds = totalSeconds % 60;
            if (seconds < 10) {
                builder.append("0" + seconds);
            } else {
                builder.append(seconds);
            }
            countdown = String.format(countdownFormat, builder.toString());
        }else{
            countdown = String.format(countdownFormat, countdown);
        }
        return countdown;
    }

    @Override
    public void onMessage(android.os.Message msg) {
        // Each tick above zero reschedules the next one. From 1 the display reaches 00:00 and one
        // more tick is scheduled; that tick finds zero, shows the popup and schedules nothing.
        if(countdownSeconds>0) {
            countdownSeconds--;
            countdownView.setText(formatCountdown(countdownSeconds));
            messageHandler.sendEmptyMessageDelayed(0, 1000);
            if(countdownSeconds==60){
            }
        }else{
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_time_end_popwindow, null);
            TextView exitLogin = (TextView)view.findViewById(R.id.exit_login);
            final PopupWindow popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(titleView, Gravity.CENTER,0,0);
            exitLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the exit notice, cancels any pending tick and closes both the popup
                    // and the screen.
                    sendExitMessage();
                    messageHandler.removeMessages(0);
                    popupWindow.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     *  退出交流
     */

    private void confirmExit() {
        // Leaves at once when no consultation is running, when the title matches any of the four
        // service names, or when data was "true". Otherwise a confirmation dialog is shown.
        if(!isConsulting||ResUtils.getString(R.string.online_customer_service).equals(titleExtra)||
                ResUtils.getString(R.string.quick_check).equals(titleExtra)||
                ResUtils.getString(R.string.fast_admission).equals(titleExtra)||
                ResUtils.getString(R.string.medical_surgeon).equals(titleExtra)||"true".equals(dataExtra)){
            finish();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("退出问诊提醒");
            builder.setMessage("你是否退出当前问诊");
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendExitMessage();
                    dialog.dismiss();
                    ConversationActivity.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            // Not cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     *  发给对方退出交流的消息
     */

    private void sendExitMessage() {
        // The notice carries the extra "exit" and goes to targetId as a private message. Its
        // result is only logged, and finish is not delayed by the send.
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain("退出聊天");
        informationNotificationMessage.setExtra("exit");
        Message exitMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                informationNotificationMessage);
        RongIM.getInstance().sendMessage(exitMessage,null,null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                LogUtils.info(logTag,"退出消息发送成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                LogUtils.info(logTag,"退出消息发送失败");
            }
        });
    }

    @Override
    public <T> void onEvent(T data) {
        // Only CommandMessage events are handled. Their JSON payload is parsed into MessageBean
        // and its type is compared in lower case, so "videoEnd" and "videoend" match the same
        // branch.
        if (data instanceof CommandMessage) {
            String data1 = ((CommandMessage) data).getData();
            LogUtils.info(logTag, "CommandMessage--->data:" + data1);
            MessageBean bean = JsonUtils.fromJson(data1, MessageBean.class);
            // On "end" the countdown is hidden and stopped, and isConsulting becomes false, so
            // leaving the screen no longer asks for confirmation.
            if (bean.type.toLowerCase().equals("end")) {
                ToastUtils.showToast(this, "医生已退出问诊");
                countdownView.setVisibility(View.GONE);
                messageHandler.removeMessages(0);
                isConsulting = false;
            } else if (bean.type.toLowerCase().equals("videoend")) {
                String videoTime = bean.videoTime;
                LogUtils.info(logTag, "videoTime：" + videoTime);
                int time = Integer.parseInt(videoTime);
                // With the budget at 60, a 45-second video leaves 15 and keeps time available; a
                // further 20 seconds gives -5, which is clamped to 0 and marks the time as used
                // up.
                remainingVideoSeconds = remainingVideoSeconds - time;
                if(remainingVideoSeconds<0){
                    remainingVideoSeconds = 0;
                }
                if(remainingVideoSeconds>0) {
                    conversationFragment.setHasTimeLeft(true);
                }else {
                    remainingVideoSeconds=0;
                    conversationFragment.setHasTimeLeft(false);
                }
                // The duration is rebroadcast with code 100; callEndUpdate here reacts only to
                // 102, so this activity ignores that broadcast itself.
                CallEndObserver.getInstance().notifyObservers(100, Integer.valueOf(time));
            }else if(bean.type.toLowerCase().equals("refresh")){
                if(countdownView.getVisibility()!=View.VISIBLE) {
                    countdownView.setVisibility(View.VISIBLE);
                }
                // remainTime must be an integer string. The display updates immediately, before
                // the next tick.
                countdownSeconds = Integer.parseInt(bean.remainTime);
                countdownView.setText(formatCountdown(countdownSeconds));

                if(data1!=null&&!TextUtils.isEmpty(data1)&&!"null".equals(data1)){
                    LogUtils.info(logTag,"是否有Message");
                    // Checking for a pending tick keeps a single tick chain running; a second
                    // chain would decrement the countdown twice per second.
                    if(!messageHandler.hasMessages(0)){
                        LogUtils.info(logTag,"开始发送Message");
                        messageHandler.sendEmptyMessage(0);
                    }
                }

            }
        }
    }

    @Override
    public <T> void callEndUpdate(int what, T value) {
        // Only Integer values sent with code 102 are handled; the subtraction and clamping match
        // the "videoend" branch of onEvent.
        if (value instanceof Integer) {
            if (what == 102) {
                videoDurationValue = (Integer) value;
                remainingVideoSeconds = remainingVideoSeconds - videoDurationValue;
                if(remainingVideoSeconds<0){
                    remainingVideoSeconds = 0;
                }
                if(remainingVideoSeconds>0) {
                    conversationFragment.setHasTimeLeft(true);
                }else {
                    remainingVideoSeconds=0;
                    conversationFragment.setHasTimeLeft(false);
                }
                //通知医生方视频对话结束
                MessageBean bean = new MessageBean();
                // In lower case this type matches the "videoend" check in onEvent, and videoTime
                // carries the duration as a decimal string.
                bean.type = "videoEnd";
                bean.videoTime = "" + videoDurationValue;
                CommandMessage commandMessage = CommandMessage.obtain("videoEnd", JsonUtils.toJson(bean));
                Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                        commandMessage);
                RongIM.getInstance().sendMessage(message, null, null,
                        new IRongCallback.ISendMessageCallback() {

                            @Override
                            public void onAttached(Message sentMessage) {
                            }

                            @Override
                            public void onSuccess(Message sentMessage) {
                                LogUtils.info(logTag, "视频时间发送成功");
                            }

                            @Override
                            public void onError(Message sentMessage, RongIMClient.ErrorCode errorCode) {
                                LogUtils.info(logTag, "消息发送失败errorCode:" + errorCode);

                            }

                        });
            }
        }
    }
}
