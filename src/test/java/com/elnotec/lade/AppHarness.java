package com.elnotec.lade;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.ui.activities.login;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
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

    /** Logs in through the start screen's observer choice and the login screen; returns the main menu. */
    protected static MainMenu logIn(String email, String password) {
        Splash splash = startApp(null);
        click(splash, R.id.observerTextView);
        login screen = next(splash, login.class);
        type(screen, R.id.emailEditTextView, email);
        type(screen, R.id.passwordEditTextView, password);
        click(screen, R.id.loginTextView);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, MainMenu.class);
    }
}
