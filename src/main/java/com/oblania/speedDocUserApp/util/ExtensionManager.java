/*
 * Switches the video plugin on or off in RongCloud's chat input by swapping the registered
 * extension module. setVideoPluginEnabled finds the first registered DefaultExtensionModule, and a
 * CustomExtensionModule also matches because it is a subclass. It replaces that module with a new
 * CustomExtensionModule carrying the requested flag. It skips the swap if the module found is
 * already a CustomExtensionModule with that flag.
 */
package com.oblania.speedDocUserApp.util;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Rong Extension 管理类
 */
public class ExtensionManager {

    private ExtensionManager() {
    }

    private static class ExtensionManagerHolder {
        private static ExtensionManager INSTANCE = new ExtensionManager();
    }

    public static ExtensionManager getInstance() {
        return ExtensionManagerHolder.INSTANCE;
    }

    public void setVideoPluginEnabled(boolean enabled) {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        // If there is no module list, or no DefaultExtensionModule in it, the call does nothing.
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
        }
        if (defaultModule != null) {
            if (defaultModule instanceof CustomExtensionModule) {
                boolean enabledNow = ((CustomExtensionModule) defaultModule).isVideoPluginEnabled();
                if (enabledNow != enabled) {
                    replaceExtensionModule(defaultModule, enabled);
                }
            } else {
                // A plain default module is always replaced, even when enabled is false, so the
                // custom plugin set takes over.
                replaceExtensionModule(defaultModule, enabled);
            }
        }
    }

    private void replaceExtensionModule(IExtensionModule defaultModule, boolean videoPluginEnabled) {
        CustomExtensionModule customExtensionModule = new CustomExtensionModule(videoPluginEnabled);
        // The private-chat plugin list is built once here, so getPluginModuleList on the new
        // module does not return null before the SDK first asks for plugins.
        customExtensionModule.getPluginModules(Conversation.ConversationType.PRIVATE);
        // The old module is unregistered before the new one is registered, so only one of them is
        // in the list at a time.
        RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
        RongExtensionManager.getInstance().registerExtensionModule(customExtensionModule);
    }
}
