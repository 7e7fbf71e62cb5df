/*
 * Base class for the Robolectric tests, with a shared server and helpers. Before each test it
 * starts a StandInServer on one port, resets the shared clock, clears SharedPrefs and gives the
 * process the main thread's id; after each test it stops the server. When the speeddoc.server
 * property names a server, no server is started here. The port is fixed by the first start and
 * published as that property, so ApiUrls and http both reach it. Subclasses seed a login with
 * loggedIn or loggedInWithProfile, start screens with start, and pump the main looper with
 * waitFor, settle and idleFor until replies from worker threads have landed.
 */
package com.oblania.speedDocUserApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.oblania.speedDocUserApp.util.ApiUrls;

import com.oblania.speedDocUserApp.util.SharedPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started afresh from its seed for
 * each test on one port, which ApiUrls reads from the speeddoc.server setting. When that setting
 * is given, the app runs against the server it names instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The demo patient of the seed data. */
    protected static final String DEMO_PHONE = "13800000000";
    protected static final String DEMO_TOKEN = "demo-token";

    /**
     * Read once when the class loads, so the property this class sets after the first start does
     * not make later tests count as external.
     */
    private static final boolean external = System.getProperty("speeddoc.server") != null;
    /**
     * Zero until the first start, which returns the port actually used; every later server,
     * including those from serverBack, reuses it so the published base URL stays right.
     */
    private static int port;
    /**
     * Shared by every server of the run; startServer clears its offset, so a test that advances it
     * affects only itself.
     */
    protected static final MovableClock clock = new MovableClock();
    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        // Cleared before the server is built, so the new server starts with no leftover offset
        // from an earlier test.
        clock.offset = Duration.ZERO;
        if (!external) {
            server = new StandInServer(port, clock);
            int started = server.start();
            if (port == 0) {
                port = started;
                System.setProperty("speeddoc.server", "http://127.0.0.1:" + port + "/");
            }
        }
        // SharedPrefs keeps the preferences of the first test's application.
        SharedPrefs.clear();
        // On Android the main thread's id is the process id, which MyApplication.getProcessName
        // relies on; Robolectric gives them apart.
        ShadowProcess.setPid(android.os.Process.myTid());
    }

    @After
    public void stopServer() {
        // The field stays null when the server is external, and then nothing is stopped.
        if (server != null) {
            server.stop();
        }
    }

    /** What LoginActivity stores for the demo patient, logged in just now. */
    protected void loggedIn() {
        // Writes the same keys LoginActivity stores, with loginTime as the current epoch
        // milliseconds so the login reads as just made.
        SharedPrefs.put("isFirst", false);
        SharedPrefs.put("userToken", DEMO_TOKEN);
        SharedPrefs.put("rongyunToken", "rongyun-1001");
        SharedPrefs.put("loginTime", System.currentTimeMillis());
    }

    /** loggedIn(), with the profile LoginActivity stores too, as the server gives it. */
    protected void loggedInWithProfile() {
        loggedIn();
        // A GET of user/info for DEMO_TOKEN; only the reply's data object is kept, turned back
        // into JSON text.
        String reply = http("user/info?token=" + DEMO_TOKEN, null);
        SharedPrefs.put("SpeedDoctorUserData", JsonParser.parseString(reply).getAsJsonObject().get("data").toString());
    }

    /** The stand-in server, stopped for a network failure, back up from its seed on its port: tokens of logins are gone. */
    protected void serverBack() throws IOException {
        // Reuses the static port so the app's base URL still points here; callers stop the
        // previous server first, since this one starts on the same port.
        server = new StandInServer(port, clock);
        server.start();
    }

    /** A new token from logging in: one that the server forgets when it starts again. */
    protected static String loginToken(String phone, String password) {
        // Reads the token from the raw reply with a regex: the greedy .* on both sides spans the
        // whole one-line reply and keeps the last "token" value. With no match, replaceAll returns
        // the reply unchanged. The form values are not URL-encoded.
        return http("user/login", "username=" + phone + "&password=" + password).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
    }

    /** A request to the stand-in server beside the app: a POST of the form when one is given. */
    protected static String http(String path, String form) {
        try {
            // The path is appended to ApiUrls.BASE_URL, so this reaches the same server the app
            // uses.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BASE_URL + path).openConnection();
            // With no form the request stays a GET; setDoOutput(true) makes HttpURLConnection send
            // a POST.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws IOException for an error status, which ends the test as an
            // AssertionError.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Points the intent at the activity class, then setup() creates, starts, resumes and shows
        // it. An intent taken from started() can therefore be replayed here as it is.
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    /** Runs the main looper until the condition holds: replies arrive from the worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 15 s. Each round idles the main looper so posted replies run,
        // then sleeps 10 ms to let worker threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view once it is there: fragments build their pages on a pool thread. */
    protected static <T extends View> T view(Activity activity, int id) {
        // Looked up again after the wait, because the lambda's result is only a boolean.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    protected static void idleFor(long millis) {
        // Moves the paused main looper's clock on by millis and runs the tasks due in that span,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets replies from the server arrive for a while. */
    protected static void settle() {
        // The condition tests only the time, so this pumps the looper for half a second of real
        // time whatever arrives.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the app started last, or null. */
    protected static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // recorded start or null, never the same one twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity the app starts, once it has. */
    protected static Intent nextStarted() {
        Intent[] intent = new Intent[1];
        // A one-element array carries the value out of the lambda, since captured locals must be
        // effectively final.
        waitFor(() -> (intent[0] = started()) != null);
        return intent[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The server's clock, which a test may move on. */
    protected static final class MovableClock extends Clock {
        /**
         * Package-private so startServer can reset it directly.
         */
        Duration offset = Duration.ZERO;

        public void advance(Duration by) {
            offset = offset.plus(by);
        }

        @Override
        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        @Override
        public Clock withZone(ZoneId zone) {
            // Returns itself, so a zone change is ignored and the offset kept.
            return this;
        }

        @Override
        public Instant instant() {
            // System time moved on by the offset; the zone is not used here.
            return Instant.now().plus(offset);
        }
    }
}
