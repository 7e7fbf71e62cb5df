/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the "+" panel entry for sending a picture.
 */
package io.rong.imkit.plugin;

/**
 * Empty body, unlike the SDK's working plugin.
 */
public class ImagePlugin implements IPluginModule {
}
