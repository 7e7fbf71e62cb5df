/*
 * Replaces RongCloud's default extension module to choose which plugins appear in the chat input
 * panel. Group, discussion and private conversations get the image plugin, plus the video plugin
 * when videoPluginEnabled is set. Every other conversation type gets only the image plugin. The
 * list built most recently is kept for getPluginModuleList.
 */
package com.oblania.speedDocUserApp.util;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义扩展模块
 */
public class CustomExtensionModule extends DefaultExtensionModule {

    /**
     * The flag is read each time getPluginModules runs, so changing it only affects lists built
     * afterwards.
     */
    private boolean videoPluginEnabled;
    private List<IPluginModule> pluginModules;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    public CustomExtensionModule(boolean videoPluginEnabled) {
        this.videoPluginEnabled = videoPluginEnabled;
    }

    public boolean isVideoPluginEnabled() {
        return videoPluginEnabled;
    }

    public void setVideoPluginEnabled(boolean videoPluginEnabled) {
        this.videoPluginEnabled = videoPluginEnabled;
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Each call builds a new list and replaces the stored one.
        pluginModules = new ArrayList<>();
        IPluginModule imagePlugin = new ImagePlugin();//图片
        IPluginModule audioPlugin = new AudioPlugin();
        VideoPlugin videoPlugin = new VideoPlugin();
        IPluginModule filePlugin = new FilePlugin();//文件分享
        // Enum equals compares identity. A null conversationType throws NullPointerException here.
        if (conversationType.equals(Conversation.ConversationType.GROUP)
                || conversationType.equals(Conversation.ConversationType.DISCUSSION)
                || conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            pluginModules.add(imagePlugin);
            if (videoPluginEnabled) {
                pluginModules.add(videoPlugin);
            }
        } else {
            pluginModules.add(imagePlugin);
        }
        return pluginModules;
    }

    public List<IPluginModule> getPluginModuleList() {
        // Returns null until getPluginModules has run at least once.
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }

}
