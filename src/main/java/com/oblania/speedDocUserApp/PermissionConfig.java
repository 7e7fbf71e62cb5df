package com.oblania.speedDocUserApp;

/** 用于指定与应用程序相关的权限资源*/
public final class PermissionConfig {
    /** 极光推送权限资源*/
    public static final class JpushPermission {

        /** 极光推送权限*/
        public static final String JPUSH_MESSAGE_PERMISSION = AppConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
    }
}
