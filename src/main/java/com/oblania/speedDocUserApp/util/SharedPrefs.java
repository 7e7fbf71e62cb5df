/*
 * Typed put/get/clear wrappers around one private preferences file. The file is opened on the
 * first call to any of them and cached in a static field. Both put and get choose the storage type
 * from the runtime class of the value passed, so a key must always be written and read with the
 * same type.
 */
package com.oblania.speedDocUserApp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.oblania.speedDocUserApp.app.MyApplication;

import java.util.Set;

/**
 * shared preferences 工具类
 */
public class SharedPrefs {
    private static SharedPreferences sharedPrefs;
    private static String prefsName = "SpeedDoctorPatient";
    /**
     * This is captured once, when the class is first loaded, so MyApplication.getContext() must
     * already return a context by then.
     */
    private static Context appContext = MyApplication.getContext();

    /**
     * 将data对象的值储存在sharedPrefs中
     * @param key 对应sharedPrefs中data的键值
     * @param data 要储存的值
     * @param <T> 类型
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static <T> void put(String key, T data) {
        // This lazy open is repeated at the start of put, get and clear, so any of them can be the
        // first call.
        if(sharedPrefs == null)
            sharedPrefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        if (data instanceof Boolean) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a get right after put sees the new value.
            sharedPrefs.edit().putBoolean(key, (Boolean) data).apply();
        } else if (data instanceof String) {
            sharedPrefs.edit().putString(key, (String) data).apply();
        } else if (data instanceof Integer) {
            sharedPrefs.edit().putInt(key, (Integer) data).apply();
        } else if (data instanceof Long) {
            sharedPrefs.edit().putLong(key, (Long) data).apply();
        } else if (data instanceof Float) {
            sharedPrefs.edit().putFloat(key, (Float) data).apply();
        } else if (data instanceof Set) {
            // Any other type, including null data, matches no branch, so nothing is stored.
            sharedPrefs.edit().putStringSet(key, (Set) data).apply();
        }
    }

    /**
     * 通过sharedPrefs获取对应键值的 data类型值，需要自己强制转化
     * @param key 对应sharedPrefs中data的键值
     * @param data 要获取的类型实例
     * @param <T> 类型
     * @return 储存的值，需要自己强转，类型不对应会抛异常
     */
    public static <T> Object get(String key, T data) {
        if(sharedPrefs == null)
            sharedPrefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        Object result = null;

        // The argument is both the type selector and the default. For example, get("count", 0)
        // returns the stored int, or 0 if the key is absent. Null or an unsupported type returns
        // null.
        if (data instanceof Boolean) {
            result = sharedPrefs.getBoolean(key, (Boolean) data);
        } else if (data instanceof String) {
            result = sharedPrefs.getString(key, (String) data);
        } else if (data instanceof Integer) {
            result = sharedPrefs.getInt(key, (Integer) data);
        } else if (data instanceof Long) {
            result = sharedPrefs.getLong(key, (Long) data);
        } else if (data instanceof Float) {
            result = sharedPrefs.getFloat(key, (Float) data);
        } else if (data instanceof Set) {
            result = sharedPrefs.getStringSet(key, (Set) data);
        }

        return result;
    }

    /**
     * 删掉sharedPrefs中所有内容
     */
    public static void clear() {
        if(sharedPrefs == null)
            sharedPrefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // This removes every key in the file, not only the keys written through put.
        sharedPrefs.edit().clear().apply();
    }
}
