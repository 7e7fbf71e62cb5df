/*
 * Static helpers that resolve resources, convert between dp/sp and pixels, and hand work to the
 * main thread. All of them go through the application-wide Context from MyApplication, so they
 * only work once that context has been set.
 */
package com.oblania.speedDocUserApp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.oblania.speedDocUserApp.app.MyApplication;

public class ResUtils {
    /** 不可实例化 */
    private ResUtils() {
        // Throwing here, rather than just hiding the constructor, also fails reflective
        // instantiation, which keeps the class static-only.
        throw new AssertionError("无法实例化该类");
    }

    /**
     * 获取字符串数组
     * @param resId
     * @return
     */
    public static String[] getStringArray(@ArrayRes int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * 获取颜色
     * @param resId
     * @return
     */
    public static int getColor(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    /**
     * 获取字符 String 值
     * @param id
     * @return
     */
    @NonNull
    public static String getString(@StringRes int id) {
        return getResources().getString(id);
    }

    /**
     * 获取Drawable
     * @param resId
     * @return
     */
    public static Drawable getDrawable(@DrawableRes int resId){
        return getResources().getDrawable(resId);
    }

    /**
     * 返回一个对应当前Context的资源应该有的配置的Resources实例
     * @return
     */
    public static Resources getResources() {
        return getAppContext().getResources();
    }
    /** 获取全局的Context实例 */
    public static Context getAppContext() {
        return MyApplication.getContext();
    }

    /**
     * dp转px
     * @param dpValue
     * @return
     */
    public static int dpToPx(int dpValue) {
        // Adding 0.5 before the int cast rounds positive results half up: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
    /**
     * px转dp
     * @param pxValue
     * @return
     */
    public static int pxToDp(int pxValue) {
        float density = getResources().getDisplayMetrics().density;
        // This is the inverse of dpToPx with the same rounding: 5 px at density 1.5 gives 3.33 +
        // 0.5, which truncates to 3 dp.
        return (int) (pxValue / density + 0.5f);
    }
    /**
     * sp转px
     * @param spValue
     * @return
     */
    public static int spToPx(int spValue) {
        // scaledDensity includes the user's font-size setting, so the same sp value maps to more
        // pixels when system text is enlarged.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
    /**
     * px转sp
     * @param pxValue
     * @return
     */
    public static int pxToSp(int pxValue) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    public static void runOnUiThread(Runnable r){
        // When the calling thread's id equals MyApplication.getProcessId(), r runs immediately and
        // synchronously. Otherwise it is posted to MyApplication's handler and runs later, on that
        // handler's thread.
        if(Process.myTid() == MyApplication.getProcessId())
            r.run();
        else
            MyApplication.getHandler().post(r);
    }
}
