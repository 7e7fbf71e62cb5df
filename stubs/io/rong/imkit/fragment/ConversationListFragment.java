/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the conversation list. A row for each conversation of the types the host activity's
 * rong://<package>/conversationlist?<type>=… link names, newest first: the peer's name, the
 * unread count and the last shown message's text, from the stand-in's message store. A tap opens
 * the conversation. It redraws when a message or a name arrives.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConversationListFragment extends Fragment {

    private final List<Conversation.ConversationType> types = new ArrayList<>();
    /** The last shown message of each conversation, newest first */
    private ArrayAdapter<Message> adapter;
    /** The peer's name of each listed conversation, asked of the kit once a redraw */
    private final Map<String, String> names = new HashMap<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            showConversations();
        }
    };

    public ConversationListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String type : getActivity().getIntent().getData().getQueryParameterNames()) {
            // Only the query parameter names are read, so every conversation gets its own row; the
            // kit also reads each value, where "true" folds all of that type's conversations into
            // one row. A name outside this stub's four types makes valueOf throw.
            types.add(Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US)));
        }
    }

    /**
     * A list of two-line rows: the name with its unread count, then the text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<Message>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                int unread = RongIM.getInstance().getUnreadCount(message.getConversationType(), message.getTargetId());
                String name = names.get(message.getTargetId());
                ((TextView) row.findViewById(android.R.id.text1)).setText(unread > 0 ? name + "  未读 " + unread : name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(ConversationFragment.textOf(message.getContent()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position);
                RongIM.getInstance().startConversation(context, message.getConversationType(), message.getTargetId(),
                        names.get(message.getTargetId()));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addViewer(redraw);
        showConversations();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeViewer(redraw);
        super.onPause();
    }

    private void showConversations() {
        List<Message> messages = RongIM.messages();
        Set<String> listed = new HashSet<>();
        adapter.clear();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (types.contains(message.getConversationType()) && ConversationFragment.textOf(message.getContent()) != null
                    && listed.add(message.getConversationType() + "/" + message.getTargetId())) {
                names.put(message.getTargetId(), ConversationFragment.nameOf(message.getTargetId()));
                adapter.add(message);
            }
        }
    }
}
