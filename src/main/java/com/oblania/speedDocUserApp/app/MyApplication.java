/*
 * Sets up process-wide services when the app starts and exposes the Application, a Handler and an
 * id through static getters. The instance initializer registers share-platform keys before
 * onCreate runs. onCreate then initializes sharing, networking, the Rong IM client and JPush, and
 * attaches a connection listener. When Rong reports that another client kicked this one offline,
 * the listener logs out, calls JPush setAlias, clears the stored login time and opens
 * ReLoginActivity. The static getters return null or zero until onCreate has run.
 */
package com.oblania.speedDocUserApp.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.d.a.b.d;
import com.d.a.m;
import com.d.a.p;
import com.oblania.speedDocUserApp.activity.ReLoginActivity;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;
import java.util.Set;

public class MyApplication extends Application {
	/**
	 * Set in onCreate and static, so callers can reach the Application context without holding
	 * one.
	 */
	private static MyApplication instance;

	/**
	 * Created in onCreate, which runs on the main thread, so the no-argument Handler binds to the
	 * main Looper. It is null before onCreate.
	 */
	private static Handler handler;
	private static int processId;

    {
        // Instance initializer: it runs during construction, before onCreate, so these keys are
        // registered before UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

	private static final String TAG = MyApplication.class.getSimpleName();
	@Override
	public void onCreate() {
		super.onCreate();
        LogUtils.info(TAG, "开始进入应用");

        Config.DEBUG = true;
        UMShareAPI.get(this);
		// Assigned before the initialization calls below, which pass instance rather than this, so
		// they never receive null.
		instance = this;
		processId = android.os.Process.myTid();
		handler = new Handler();

        // 网络框架初始化
        p.a(instance, new p.a_2()
                .a(30 * 1000)
                .b(30 * 1000)
                .a(new d(instance).a(true)));

        m.a(true);
        m.a("NoHttp");

        //融云即时通讯初始化
        RongIM.init(instance);

        //融云链接状态监听
        RongIM.setConnectionStatusListener(new ConnectionListener());

        //极光推送接入
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}


    /**
     * A non-static inner class, so the kick-out handler can call the outer Application's
     * startActivity and read aliasCallback. Only KICKED_OFFLINE_BY_OTHER_CLIENT is acted on; every
     * other status falls to the default branch and is ignored.
     */
    private class ConnectionListener implements RongIMClient.ConnectionStatusListener{

        @SuppressLint("NewApi")
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            switch (connectionStatus){
                case KICKED_OFFLINE_BY_OTHER_CLIENT://被踢
                    // The logout and restart work is posted through ResUtils.runOnUiThread instead
                    // of running on the listener's calling thread.
                    ResUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            RongIM.getInstance().logout();
                            // The result of this alias call arrives asynchronously in
                            // aliasCallback.
                            JPushInterface.setAlias(instance,"",aliasCallback);
                            intent.setClass(instance,ReLoginActivity.class);
                            // Needed because startActivity is called on the Application, not an
                            // Activity; Android rejects starting an activity from a non-Activity
                            // context without NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Resets loginTime to a long 0 before the activity is started.
                            SharedPrefs.put("loginTime",0L);
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives JPush's result for the setAlias call made on kick-out. Code 0 logs success and 6002
     * logs a timeout, both at info level; any other code logs its number as an error. Every branch
     * only logs.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success,out");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s. ");
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

	/**
	 * Returns the Application saved in onCreate, or null if called before onCreate.
	 */
	public static Context getContext() {
		return instance;
	}

	public static Handler getHandler() {
		return handler;
	}
	public static int getProcessId() {
		return processId;
	}

	/**
	 * Scans the running app processes for the entry whose pid equals processId and returns its
	 * name. It returns null when no entry matches. cxt is used only to get the ActivityManager.
	 */
	public static String getProcessName(Context cxt) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == processId) {
				return procInfo.processName;
			}
		}
		return null;
	}
}
