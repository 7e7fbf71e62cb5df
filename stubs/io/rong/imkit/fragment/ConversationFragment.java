/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the chat screen. The kit's chat screen is not rebuilt: this fragment shows an empty view and,
 * while in the foreground, marks its conversation's messages read. The conversation comes from
 * the host activity's rong://<package>/conversation/<type>?targetId=… link.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;

    public ConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().setOpenConversation(conversationType, targetId);
    }

    @Override
    public void onPause() {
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
}
