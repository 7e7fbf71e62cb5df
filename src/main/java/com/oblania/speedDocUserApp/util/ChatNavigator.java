package com.oblania.speedDocUserApp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

/**
 * 聊天页面启动
 */
public class ChatNavigator {

    private ChatNavigator() {

    }

    private static class ChatNavigatorHolder {
        private static ChatNavigator INSTANCE = new ChatNavigator();
    }

    public static ChatNavigator getInstance() {
        return ChatNavigatorHolder.INSTANCE;
    }

    /**
     * 启动聊天
     *
     * @param context  context
     * @param targetId 目标的 id
     * @param title    标题
     */
    public void startPrivateChat(Context context, String targetId, String title, String data) {
        startPrivateChatWithType(context, targetId, title, data, "");
    }

    public void startPrivateChatWithType(Context context, String targetId, String title, String data, String type) {
        if (!targetId.contains("")){
            targetId=""+targetId;
        }
        // A null context, or a null or empty targetId, throws IllegalArgumentException before the
        // SDK check runs.
        if (context == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        }

        // The SDK check comes after the argument checks. A null RongContext instance throws
        // ExceptionInInitializerError.
        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .appendQueryParameter("data", data)
                .appendQueryParameter("type", type)
                .build();
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

}
