/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the kit's entry point. There is no server: connect accepts any non-empty token, sent messages
 * stay in memory, and the only incoming messages are those handed to deliver(Message).
 * Every callback runs on the main thread, posted to the main looper (never inside the call).
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    private static RongIM instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private RongIMClient.ConnectionStatusListener connectionStatusListener;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private UserInfoProvider userInfoProvider;
    private ConversationBehaviorListener conversationBehaviorListener;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    /** 发出和收到的消息 */
    private final List<Message> messages = new ArrayList<>();
    /** 收到但还未读的消息 */
    private final List<Message> unreadMessages = new ArrayList<>();
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    /** 正在显示的会话（ConversationFragment 在前台时） */
    private Conversation.ConversationType openConversationType;
    private String openTargetId;
    /** The stand-in's own screens (chat, conversation list), redrawn when a message or a name arrives */
    private final List<Runnable> viewers = new ArrayList<>();

    private RongIM() {
    }

    /**
     * Starts the kit afresh: keeps the context (RongContext) and registers a DefaultExtensionModule.
     */
    public static void init(Context context) {
        instance = new RongIM();
        RongContext.init(context);
        RongExtensionManager.init();
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
    }

    /**
     * null until init has run.
     */
    public static RongIM getInstance() {
        return instance;
    }

    /**
     * A non-empty token connects, with the token standing for the user's id: the listener hears
     * CONNECTED and the callback onSuccess(token). An empty token gets onTokenIncorrect.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = instance;
        im.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                im.changeStatus(ConnectionStatus.CONNECTED);
                callback.onSuccess((Object) token);
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        instance.connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        instance.receiveMessageListener = listener;
    }

    /**
     * User info is always cached, whatever cacheUserInfo says.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean cacheUserInfo) {
        instance.userInfoProvider = provider;
    }

    /**
     * Kept only: the stand-in chat screen shows no portraits or messages to click.
     */
    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        instance.conversationBehaviorListener = listener;
    }

    /**
     * The stand-in's only sender: hands the message to the app as if the service had brought it.
     * The message's targetId is the sender. While not connected the message is dropped. Otherwise
     * the receive listener hears it and, unless its conversation is on screen, it counts as unread
     * and the unread observers hear the new count (both posted to the main looper).
     */
    public static void deliver(final Message message) {
        final RongIM im = instance;
        if (im.connectionStatus != ConnectionStatus.CONNECTED) {
            return;
        }
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        im.messages.add(message);
        im.redrawViewers();
        boolean unread = !im.isOpen(message.getConversationType(), message.getTargetId());
        if (unread) {
            im.unreadMessages.add(message);
        }
        im.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (im.receiveMessageListener != null) {
                    im.receiveMessageListener.onReceived(message, 0);
                }
            }
        });
        if (unread) {
            im.postUnreadCounts();
        }
    }

    /**
     * The stand-in's other service-side call: the service ends this client's connection because the
     * same user logged in on another client; the listener hears KICKED_OFFLINE_BY_OTHER_CLIENT.
     */
    public static void kickOffline() {
        final RongIM im = instance;
        im.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                im.changeStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        });
    }

    /**
     * Ends the connection; the listener hears DISCONNECTED.
     */
    public void logout() {
        connectionStatus = ConnectionStatus.DISCONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                changeStatus(ConnectionStatus.DISCONNECTED);
            }
        });
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        redrawViewers();
    }

    /**
     * The cached info, else the provider's answer (cached when not null). The app's providers
     * answer null and bring the info later through refreshUserInfoCache.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userInfoCache.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null) {
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    /**
     * Opens rong://&lt;package&gt;/conversation/private?targetId=…&amp;title=… with ACTION_VIEW.
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * Opens rong://&lt;package&gt;/conversation/customer_service?targetId=…&amp;title=… with ACTION_VIEW.
     */
    public void startCustomerServiceChat(Context context, String kefuId, String title, CSCustomServiceInfo customServiceInfo) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, kefuId, title);
    }

    /**
     * Opens rong://&lt;package&gt;/conversationlist?&lt;type&gt;=…&amp;… with ACTION_VIEW: a query
     * parameter for each type name in the map (its value is whether the type's chats are grouped).
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * Registers the observer and tells it the current count; the stand-in keeps it until the next init.
     */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     final Conversation.ConversationType... conversationTypes) {
        unreadObservers.put(observer, conversationTypes);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onCountChanged(countUnread(conversationTypes));
            }
        });
    }

    /**
     * No-op: the stand-in chat screen has no unread-message icon.
     */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /**
     * Keeps the message; the callback, when given, hears onAttached and onSuccess.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        messages.add(message);
        redrawViewers();
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(message);
                callback.onSuccess(message);
            }
        });
    }

    /**
     * The messages sent and delivered so far, oldest first: the store the stand-in's chat screen
     * and conversation list show, and that tests read for the doctor's side.
     */
    public static List<Message> messages() {
        return new ArrayList<>(instance.messages);
    }

    /**
     * For the stand-in's ConversationFragment (the app does not call it): the conversation now on
     * screen, or null when none. Its messages count as read.
     */
    public void setOpenConversation(Conversation.ConversationType conversationType, String targetId) {
        openConversationType = conversationType;
        openTargetId = targetId;
        boolean changed = false;
        Iterator<Message> iterator = unreadMessages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (isOpen(message.getConversationType(), message.getTargetId())) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            postUnreadCounts();
        }
    }

    /**
     * For the stand-in's conversation list: how many messages of this conversation are unread.
     */
    public int getUnreadCount(Conversation.ConversationType conversationType, String targetId) {
        int count = 0;
        for (Message message : unreadMessages) {
            if (message.getConversationType() == conversationType && TextUtils.equals(message.getTargetId(), targetId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * For the stand-in's screens: the viewer runs on the main thread whenever a message is sent or
     * delivered or a user's info is refreshed, until it is removed.
     */
    public void addViewer(Runnable viewer) {
        viewers.add(viewer);
    }

    public void removeViewer(Runnable viewer) {
        viewers.remove(viewer);
    }

    private void redrawViewers() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable viewer : new ArrayList<>(viewers)) {
                    viewer.run();
                }
            }
        });
    }

    private boolean isOpen(Conversation.ConversationType conversationType, String targetId) {
        return conversationType == openConversationType && TextUtils.equals(targetId, openTargetId);
    }

    private void changeStatus(ConnectionStatus status) {
        connectionStatus = status;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private int countUnread(Conversation.ConversationType[] conversationTypes) {
        List<Conversation.ConversationType> types = Arrays.asList(conversationTypes);
        int count = 0;
        for (Message message : unreadMessages) {
            if (types.contains(message.getConversationType())) {
                count++;
            }
        }
        return count;
    }

    private void postUnreadCounts() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : unreadObservers.entrySet()) {
                    entry.getKey().onCountChanged(countUnread(entry.getValue()));
                }
            }
        });
    }

    /**
     * Opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=…&amp;title=… with ACTION_VIEW.
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Gives the name and avatar of a user id the kit does not know yet.
     */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /**
     * Click hooks of the chat screen; true means handled.
     */
    public interface ConversationBehaviorListener {

        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }
}
