package com.elnotec.lade;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Signup;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.ui.activities.login;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the server do for the tests: the server stand-in on a free local port with the app's settings
 * pointed at it (before the app's Constants load), the app started from Splash, and the main looper run while
 * Volley's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final StubServer server = StubServer.start(0);

    static {
        System.setProperty("lade.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("lade.geoUrl", "http://127.0.0.1:" + server.port() + "/json");
    }

    /**
     * Each test is a new process: the screens and requests of the last one no longer get local broadcasts or
     * answers (the app's singletons are dropped, and their request queues stopped).
     */
    @After
    public void endProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{LocalBroadcastManager.class, StandardNetworkVolleySingleton.class, AppSingleton.class}) {
            for (Field instance : singleton.getDeclaredFields()) {
                if (instance.getType() != singleton) continue;
                instance.setAccessible(true);
                Object made = instance.get(null);
                for (Field queue : singleton.getDeclaredFields()) {
                    if (made == null || queue.getType() != RequestQueue.class) continue;
                    queue.setAccessible(true);
                    ((RequestQueue) queue.get(made)).cancelAll(request -> true);
                    ((RequestQueue) queue.get(made)).stop();
                }
                instance.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the action and waits for the "db" broadcast with which the app ends storing stations and centres. */
    protected static void storing(Runnable action) {
        AtomicBoolean stored = new AtomicBoolean();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                stored.set(true);
            }
        }, new IntentFilter("db"));
        action.run();
        waitFor(stored::get);
    }

    /** Starts the app as the launcher does and lets the splash timer run. */
    protected static Splash startApp(Intent intent) {
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return splash;
    }

    /** The activity that the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", started != null);
        assertTrue("started " + started.getComponent(), started.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Taps a view (a menu entry, a choice) and builds the screen it starts. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        return next(from, screen);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LADE", 0);
    }

    /** The device without a network from now on. */
    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static String newEmail() {
        return "c" + System.nanoTime() + "@lade.example";
    }

    /** The login screen, opened from the start screen's observer choice. */
    protected static login loginScreen() {
        return open(startApp(null), R.id.observerTextView, login.class);
    }

    /** Logs in through the start screen's observer choice and the login screen; returns the main menu. */
    protected static MainMenu logIn(String email, String password) {
        login screen = loginScreen();
        type(screen, R.id.emailEditTextView, email);
        type(screen, R.id.passwordEditTextView, password);
        click(screen, R.id.loginTextView);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, MainMenu.class);
    }

    /** Splash → citizen → Signup, the fields filled in (with a phone number) and sign-up tapped. */
    protected static Signup signUpScreen(String name, String email, String password, String again) {
        Signup screen = open(startApp(null), R.id.citizenTextView, Signup.class);
        type(screen, R.id.nameEditTextView, name);
        type(screen, R.id.emailEditTextView, email);
        type(screen, R.id.phoneNumberEditTextView, "70123456");
        type(screen, R.id.passwordEditTextView, password);
        type(screen, R.id.confirmPasswordEditTextView, again);
        click(screen, R.id.signUpTextView);
        return screen;
    }

    /** Signs a new citizen up through the start screen's citizen choice; returns the main menu. */
    protected static MainMenu signUpCitizen(String name, String email, String password) {
        Signup screen = signUpScreen(name, email, password, password);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, MainMenu.class);
    }

    /** A new citizen, "Rana Test" with a new email address, signed up; returns the main menu. */
    protected static MainMenu signUpCitizen() {
        return signUpCitizen("Rana Test", newEmail(), "secret1");
    }

    // ------------------------------------------------------------------ dialogs

    /** The AlertDialog shown last, once there is one on screen (the progress dialogs are not AlertDialogs of the support library). */
    protected static AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the given dialog, which must be on screen. */
    protected static String message(Dialog alert) {
        assertTrue(alert.isShowing());
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the dialog on screen, if any. */
    protected static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    protected static void confirm() {
        dismissWith(android.R.id.button1);
    }

    protected static void dismissWith(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the dialog shown last (the screen's progress dialog) has gone. */
    protected static void waitForDialogs() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ the stand-in's API, called directly

    /** The stand-in's whole answer to a JSON body of the given keys and values. */
    protected static JSONObject post(String api, String... keysAndValues) {
        return post(api, putAll(new JSONObject(), keysAndValues));
    }

    /** The stand-in's whole answer to a body of the given keys and values with the stored session added. */
    protected static JSONObject postAsUser(String api, String... keysAndValues) {
        return postAsUser(api, putAll(new JSONObject(), keysAndValues));
    }

    /** The stand-in's whole answer to the given body with the stored session (userID and token) added to it. */
    protected static JSONObject postAsUser(String api, JSONObject body) {
        return post(api, putAll(body, "userID", prefs().getString("userID", ""), "token", prefs().getString("userToken", "")));
    }

    /** Sends the body to the stand-in's endpoint directly (past any proxy a test has set up); returns its whole answer. */
    protected static JSONObject post(String api, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/apis/" + api + ".php").openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject putAll(JSONObject body, String... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
            return body;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
