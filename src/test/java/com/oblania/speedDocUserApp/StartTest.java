/*
 * Drives the app's launch paths through AppTest's helpers. Each test starts an activity and runs
 * the looper forward with idleFor. It then takes the next launched intent from started() and
 * checks what SharedPrefs holds. RongIM's connection status, kickOffline and deliver let the tests
 * connect the chat, force a logout elsewhere and push an unread message. Tests that begin with
 * loggedIn() expect the splash screen to treat the user as signed in.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblania.speedDocUserApp.activity.GuideActivity;
import com.oblania.speedDocUserApp.activity.LoginActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.ReLoginActivity;
import com.oblania.speedDocUserApp.activity.SplashActivity;
import com.oblania.speedDocUserApp.fragment.BookingListFragment;
import com.oblania.speedDocUserApp.fragment.FindDoctorFragment;
import com.oblania.speedDocUserApp.fragment.MineFragment;
import com.oblania.speedDocUserApp.util.SharedPrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 1, 2, 7 and 8: the start, the guide, a forced re-login and the home tabs. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideWhichLeadsToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        // The splash screen moves on only after a delay, so the looper is run forward before the
        // next launch is checked.
        idleFor(1000);
        assertEquals(GuideActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = start(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2, false);
        // The pager was sent to index 2, the third page, with no animation; this short idle lets
        // that page settle before its button's visibility is read.
        idleFor(10);
        View experience = guide.findViewById(R.id.activity_splash_immediately_experience);
        assertEquals(View.VISIBLE, experience.getVisibility());
        experience.performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // The default true given to get means a missing key would fail this check, so the flag
        // must really be written as false.
        assertFalse((Boolean) SharedPrefs.get("isFirst", true));
    }

    @Test
    public void aRecentLoginGoesToMainAndConnectsTheChat() {
        loggedIn();
        start(SplashActivity.class);
        idleFor(3000);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void aLoginOlderThanAWeekGoesToLogin() {
        loggedIn();
        // 8 * 24 * 3600 * 1000L = 691,200,000 ms, eight days back, which is past the week limit;
        // the trailing 1000L makes the product a long.
        SharedPrefs.put("loginTime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        start(SplashActivity.class);
        idleFor(3000);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // A second read that gives null shows the splash launched login and nothing else.
        assertNull(started());

        // A recent login whose chat token the chat refuses goes to login too, and only there.
        SharedPrefs.put("loginTime", System.currentTimeMillis());
        SharedPrefs.put("rongyunToken", "");
        start(SplashActivity.class);
        idleFor(3000);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());
    }

    @Test
    public void beingLoggedInElsewhereOpensReLogin() {
        loggedIn();
        start(SplashActivity.class);
        idleFor(3000);
        // Takes main's launch off the queue so that the next started() sees only what the kick-off
        // opens.
        started();
        RongIM.kickOffline();
        idleFor(10);
        Intent relogin = started();
        assertEquals(ReLoginActivity.class.getName(), relogin.getComponent().getClassName());
        // The default 1 would be returned for a missing key, so reading 0 proves the kick-off
        // wrote loginTime back to 0.
        assertEquals(0L, SharedPrefs.get("loginTime", 1L));

        start(ReLoginActivity.class, relogin).findViewById(R.id.activity_re_login_exit_login).performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // getIntExtra gives 0 when the extra is absent, so this only passes if the exit button
        // really put intentType on the intent.
        assertEquals(84, login.getIntExtra("intentType", 0));
    }

    @Test
    public void mainShowsTheTabsAndTheUnreadBadge() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        // Clicking the third and then the second tab makes main create those fragments, so
        // together with the first tab all three should exist.
        main.findViewById(R.id.main_activity_linear3).performClick();
        main.findViewById(R.id.main_activity_linear2).performClick();
        idleFor(10);
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tabs.add(fragment.getClass());
        }
        // containsAll ignores order and any extra fragments the manager also holds.
        assertTrue(tabs.containsAll(Arrays.asList(FindDoctorFragment.class, BookingListFragment.class, MineFragment.class)));

        RongIM.connect("rongyun-1001", new io.rong.imlib.RongIMClient.ConnectCallback() {
            @Override public void onTokenIncorrect() { }
            @Override public void onSuccess(String userId) { }
            @Override public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) { }
        });
        // Waits for a live connection before delivering, so the unread count is taken from a
        // connected chat.
        waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        RongIM.deliver(Message.obtain("2001", Conversation.ConversationType.PRIVATE, InformationNotificationMessage.obtain("你好")));
        TextView badge = main.findViewById(R.id.main_activity_message_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // One delivered message from user 2001 should show a badge reading 1.
        assertEquals("1", badge.getText().toString());

        // The first Back press only shows the R.string.back toast and keeps main open; a second
        // press straight after finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.back), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
