package com.valrara.thin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.net.callback.RequestManager;
import com.valrara.thin.server.ThinServer;
import com.valrara.thin.widget.ViewableTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once and points the app at it; drives the start path; waits for the main looper. */
public final class TestSupport {
    private static ThinServer server;

    private TestSupport() {
    }

    public static synchronized ThinServer server() {
        if (server == null) {
            server = ThinServer.start(0);
            System.setProperty("thin.server", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most a minute (a busy machine answers slowly). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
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

    /** Waits as await does, with the clock moving on, so that delayed posts (a loader's 300 ms throttle) run too. */
    public static void awaitRunning(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits as await does until every request the app sent has had its reply handled (none left in its queue). */
    public static void awaitReplies() {
        try {
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue.get(null));
            await(() -> {
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next Intent that started the screen cls (other starts, such as the Bluetooth request, are passed over). */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        awaitRunning(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Builds the screen cls that the activity started, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Builds the screen that the activity started next, as Android would (starts of no screen passed over). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        awaitRunning(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(started[0].getComponent().getClassName()), started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the home tab's banner once it shows (the starts before it, such as the Bluetooth request, cleared). */
    public static void tapBanner(MainActivity main) {
        tapBanner(main, main.getWindow().getDecorView());
    }

    /** Taps the banner within the view (such as a tab's list) once it shows, as tapBanner(main) does. */
    public static void tapBanner(Activity from, View within) {
        View[] banner = new View[1];
        await(() -> (banner[0] = within.findViewById(R.id.banner_image)) != null && banner[0].getVisibility() == View.VISIBLE);
        shadowOf(from).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        banner[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A table of the server stand-in's store, as its administrator sees it. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> table(String name) {
        try {
            Field db = server().getClass().getDeclaredField("db");
            db.setAccessible(true);
            Object store = db.get(server());
            Method t = store.getClass().getDeclaredMethod("t", String.class);
            t.setAccessible(true);
            return (List<Map<String, Object>>) t.invoke(store, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The seed's single settings (release, config ...), as an administrator sets them. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> seed() {
        try {
            Field db = server().getClass().getDeclaredField("db");
            db.setAccessible(true);
            Object store = db.get(server());
            Field seed = store.getClass().getDeclaredField("seed");
            seed.setAccessible(true);
            return (Map<String, Object>) seed.get(store);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A record of the server stand-in's store (its Row type) with the fields given. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> row(Map<String, Object> fields) {
        try {
            Constructor<?> c = Class.forName("com.valrara.thin.server.Row").getDeclaredConstructor();
            c.setAccessible(true);
            Map<String, Object> r = (Map<String, Object>) c.newInstance();
            r.putAll(fields);
            return r;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs form params to the server stand-in, as a fixture does; returns the reply's text. */
    public static String post(String path, String... keyValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/api/v1/" + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the server stand-in, as the register screen leaves it (the password sent as its MD5). */
    public static void register(String phone, String password, String nickname) {
        post("user/register", "phone", phone, "password", md5(password), "nickname", nickname);
    }

    /** Starts SplashActivity for login, accepts the privacy dialog on a first run, with every permission granted. */
    public static SplashActivity startForLogin() {
        grantDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("login", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
        await(() -> splash.findViewById(R.id.login_btn) != null);
        return splash;
    }

    /** The device's own id, which a real device always has, and every permission the start asks for, granted. */
    public static void grantDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs in through LoginFragment and returns the screen that the login starts. */
    public static Intent login(Activity splash, String phone, String password) {
        ((EditText) splash.findViewById(R.id.et_phone)).setText(phone);
        ((ViewableTextView) splash.findViewById(R.id.et_password)).setText(password);
        splash.findViewById(R.id.login_btn).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null || splash.isFinishing());
        return started[0];
    }

    /** The app's start as a user goes through it: an account registered, logged in, the home tab open. */
    public static MainActivity loginToHome(String phone, String password) {
        register(phone, password, "user" + phone.substring(7));
        Intent main = login(startForLogin(), phone, password);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
