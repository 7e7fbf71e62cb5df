/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * an entry of the chat's "+" panel.
 */
package io.rong.imkit.plugin;

/**
 * Empty, unlike the SDK's interface, which has title, icon and click methods.
 */
public interface IPluginModule {
}
