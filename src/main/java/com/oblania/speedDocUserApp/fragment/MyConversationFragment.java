/*
 * Conversation screen that gates the video plugin on a remaining-time flag. When the flag is
 * false, a video plugin click turns off its video-call mode and shows a toast saying purchased
 * time is used up.
 */
package com.oblania.speedDocUserApp.fragment;

import com.oblania.speedDocUserApp.util.ToastUtils;

import io.rong.callkit.VideoPlugin;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;

public class MyConversationFragment extends ConversationFragment {
    /**
     * 是否有剩余时间
     */
    private boolean hasTimeLeft = true;

    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {
        if (pluginModule instanceof VideoPlugin) {
            ((VideoPlugin) pluginModule).setIsVideoCall(hasTimeLeft);
            if (!hasTimeLeft) {
                ToastUtils.showToast(getActivity(), "购买时间已用完");
            }
        }
    }
    /**
     * The flag stays true until a caller sets it.
     */
    public void setHasTimeLeft(boolean hasTimeLeft) {
        this.hasTimeLeft = hasTimeLeft;
    }

}
