package com.oblania.speedDocUserApp;

/** 用于指示与应用程序相关的一些全局配置*/
public final class AppConfig{

    /** 应用程序ID*/
    public static final String APPLICATION_ID = "com.oblania.speedDocUserApp";

    /** Build配置类型*/
    public static final String BUILD_TYPE = "release";

    /** Build配置风格*/
    public static final String FLAVOR = "";

    /** 版本号*/
    public static final int VERSION_CODE = 8;

    /** 版本名*/
    public static final String VERSION_NAME = "1.0.8";

    /** 调试状态指示*/
    public static final boolean DEBUG = false;
}
