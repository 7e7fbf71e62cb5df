/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the "+" panel entry of the call kit for a video call.
 */
package io.rong.callkit;

import io.rong.imkit.plugin.IPluginModule;

public class VideoPlugin implements IPluginModule {

    /** 为 false 时不发起视频通话（购买的时间已用完）；the stand-in has no call screen to start. */
    private boolean videoCall = true;

    public void setIsVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }
}
