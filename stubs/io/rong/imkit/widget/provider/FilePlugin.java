/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the "+" panel entry for sending a file.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.plugin.IPluginModule;

/**
 * Empty body, unlike the SDK's working plugin.
 */
public class FilePlugin implements IPluginModule {
}
