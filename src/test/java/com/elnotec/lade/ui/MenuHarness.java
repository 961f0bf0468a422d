package com.elnotec.lade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Signup;
import com.elnotec.lade.ui.activities.Splash;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** The menu's screens in the tests: a new citizen, the screen a menu entry opens, laid-out lists, dialogs, the stand-in's API. */
abstract class MenuHarness extends AppHarness {

    /** Signs a new citizen up through the start screen's citizen choice; returns the main menu. */
    static MainMenu newCitizen() {
        Splash splash = startApp(null);
        click(splash, R.id.citizenTextView);
        Signup screen = next(splash, Signup.class);
        type(screen, R.id.nameEditTextView, "Rana Test");
        type(screen, R.id.emailEditTextView, "c" + System.nanoTime() + "@lade.example");
        type(screen, R.id.passwordEditTextView, "secret1");
        type(screen, R.id.confirmPasswordEditTextView, "secret1");
        click(screen, R.id.signUpTextView);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, MainMenu.class);
    }

    /** Taps a menu entry and builds the screen it starts. */
    static <T extends Activity> T open(MainMenu menu, int id, Class<T> screen) {
        click(menu, id);
        return next(menu, screen);
    }

    /** The list once its adapter holds the given number of rows, laid out so that the rows exist. */
    static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The AlertDialog shown last, once there is one on screen (the progress dialogs are not AlertDialogs of the support library). */
    static AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LADE", 0);
    }

    /** Calls the stand-in's endpoint with the stored session added to the body; returns its whole answer. */
    static JSONObject api(String name, String body) {
        try {
            JSONObject in = new JSONObject(body);
            in.put("userID", prefs().getString("userID", "")).put("token", prefs().getString("userToken", ""));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/apis/" + name + ".php").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(in.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
