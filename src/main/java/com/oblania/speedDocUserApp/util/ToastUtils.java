/*
 * Shows short toasts from either literal text or a string resource id. The resource variant
 * resolves the text through ResUtils, so it uses the application's resources rather than the
 * context passed in.
 */
package com.oblania.speedDocUserApp.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast 统一管理类
 *
 */

public class ToastUtils {

    /** 不可实例化 */
    private ToastUtils() {
        throw new AssertionError("无法实例化该类");
    }

    /**
     * 短时间显示Toast
     * @param content 显示的内容
     */
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
    /**
     * 短时间显示Toast
     * @param strId 显示内容的资源id:R.string.xxxxx
     */
    public static void showToastRes(Context context,@StringRes int strId) {
        Toast.makeText(context, ResUtils.getString(strId), Toast.LENGTH_SHORT).show();
    }

}
