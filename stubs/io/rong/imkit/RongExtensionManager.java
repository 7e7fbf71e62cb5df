/*
 * Plain stand-in for the RongCloud IM kit (a cloud service that can't be had here):
 * the registry of extension modules.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static RongExtensionManager instance = new RongExtensionManager();

    private final List<IExtensionModule> extensionModules = new ArrayList<>();

    private RongExtensionManager() {
    }

    /**
     * Starts an empty registry; called by RongIM.init.
     */
    static void init() {
        instance = new RongExtensionManager();
    }

    public static RongExtensionManager getInstance() {
        return instance;
    }

    public List<IExtensionModule> getExtensionModules() {
        return extensionModules;
    }

    public void registerExtensionModule(IExtensionModule extensionModule) {
        extensionModules.add(extensionModule);
    }

    public void unregisterExtensionModule(IExtensionModule extensionModule) {
        extensionModules.remove(extensionModule);
    }
}
