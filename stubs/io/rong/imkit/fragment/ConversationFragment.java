/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the chat screen. It lists the text and notice messages of its conversation from the stand-in's
 * message store, oldest first, each behind its sender's name, with a box and a send button below;
 * no emoji, voice, image or plugin panels. While in the foreground it shows new messages at once
 * and marks them read. The conversation comes from the host activity's
 * rong://<package>/conversation/<type>?targetId=… link.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ArrayAdapter<String> adapter;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            showMessages();
        }
    };

    public ConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
    }

    /**
     * The message list (android.R.id.list) above the text box (android.R.id.edit) and the send
     * button (android.R.id.button1).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.getTrimmedLength(text) == 0) {
                    return;
                }
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)),
                        null, null, null);
                input.setText("");
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().setOpenConversation(conversationType, targetId);
        RongIM.getInstance().addViewer(redraw);
        showMessages();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeViewer(redraw);
        RongIM.getInstance().setOpenConversation(null, null);
        super.onPause();
    }

    /**
     * There is no input or plugin panel to close, so Back is never consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Hook for a tap on a "+" panel entry; the stand-in screen has no such panel.
     */
    public void onPluginClicked(IPluginModule pluginModule, int position) {
    }

    /**
     * The text a chat shows for a message: a text message's or a notice's; null for the rest
     * (commands), which are not shown.
     */
    static String textOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        return null;
    }

    /**
     * The peer's name from the kit's user info, or its id while the info has not come.
     */
    static String nameOf(String userId) {
        UserInfo userInfo = RongIM.getInstance().getUserInfo(userId);
        return userInfo != null ? userInfo.getName() : userId;
    }

    private void showMessages() {
        String peer = null;
        adapter.clear();
        for (Message message : RongIM.messages()) {
            String text = textOf(message.getContent());
            if (text != null && message.getConversationType() == conversationType
                    && TextUtils.equals(message.getTargetId(), targetId)) {
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    adapter.add("我：" + text);
                } else {
                    // The peer's info is asked for only once one of its messages shows.
                    if (peer == null) {
                        peer = nameOf(targetId);
                    }
                    adapter.add(peer + "：" + text);
                }
            }
        }
    }
}
