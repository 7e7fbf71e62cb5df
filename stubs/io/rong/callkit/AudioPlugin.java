/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the "+" panel entry of the call kit for a voice call.
 */
package io.rong.callkit;

import io.rong.imkit.plugin.IPluginModule;

public class AudioPlugin implements IPluginModule {
}
