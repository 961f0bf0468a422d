/*
 * Drives the sign-up and login screens against the local stub server and checks their field checks
 * and how they handle refusals and failed or odd replies. Each refusal text is first fetched by
 * posting the same request straight to the server, so the dialog is compared with whatever message
 * the server gives. through() sends all HTTP through a throwaway proxy that returns a body the
 * test picks or drops the connection. It swaps the JVM-wide ProxySelector, so the action must
 * finish inside it.
 */
package com.elnotec.lade.ui;

import android.view.View;
import android.widget.EditText;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Signup;
import com.elnotec.lade.ui.activities.login;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, log-in and forgot password, with their checks and error branches. */
public class AccountTest extends AppHarness {

    @Test
    public void citizenSignUpOpensTheMainMenuLoggedIn() {
        String email = newEmail();
        MainMenu menu = signUpCitizen("Rami Aoun", email, "pass123");
        // A citizen's main menu hides the observe-elections entry.
        assertEquals(View.GONE, menu.findViewById(R.id.observeElectionsRelativeLayout).getVisibility());
        assertEquals(email, prefs().getString("email", ""));
        // The sign-up's progress dialog must be gone before the direct sign-in below, whose 200
        // shows that the account exists with this password.
        waitForDialogs();
        assertEquals(200, post("signin", "email", email, "password", "pass123", "type", "1").optInt("statusCode"));
    }

    @Test
    public void signUpChecksItsFieldsAndShowsTheServersRefusal() {
        // An empty email together with a one-letter password: the email field's error is the one
        // shown.
        Signup s = signUpScreen("Rami Aoun", "", "a", "a");
        assertEquals(str(R.string.fillEmptyFields), error(s, R.id.emailEditTextView));
        type(s, R.id.emailEditTextView, "not-an-email");
        click(s, R.id.signUpTextView);
        assertEquals(str(R.string.invalidEmail), error(s, R.id.emailEditTextView));
        type(s, R.id.emailEditTextView, newEmail());
        type(s, R.id.passwordEditTextView, "");
        click(s, R.id.signUpTextView);
        // An empty password is reported by a toast, not by a field error.
        assertEquals(str(R.string.fillEmptyFields), ShadowToast.getTextOfLatestToast());
        type(s, R.id.passwordEditTextView, "b");
        click(s, R.id.signUpTextView);
        // Password b against the confirmation a gives invalidPassword. With the matching a further
        // down, the form passes the local checks and reaches the server.
        assertEquals(str(R.string.invalidPassword), ShadowToast.getTextOfLatestToast());
        // No dialog so far means none of the attempts above sent a request.
        assertNull(ShadowDialog.getLatestDialog());

        String taken = newEmail();
        // The first sign-up takes the address; the second returns the refusal text the screen is
        // expected to show.
        post("signup", "email", taken, "password", "x1");
        String refusal = post("signup", "email", taken, "password", "x1").optString("message");
        type(s, R.id.emailEditTextView, taken);
        type(s, R.id.passwordEditTextView, "a");
        click(s, R.id.signUpTextView);
        waitFor(() -> refusal.equals(alertText()));
        // After a refusal, the screen stays on sign-up.
        assertNull(shadowOf(s).getNextStartedActivity());

        type(s, R.id.emailEditTextView, newEmail());
        // A 200 reply whose data object is empty must not open the main menu.
        through("{\"statusCode\":200,\"data\":{}}", () -> {
            click(s, R.id.signUpTextView);
            waitForDialogs();
        });
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersRefusal() {
        login l = loginScreen();
        // With both fields empty the email field gets the error; once the email is typed, the
        // password field gets it.
        click(l, R.id.loginTextView);
        assertEquals(str(R.string.fillEmptyFields), error(l, R.id.emailEditTextView));
        type(l, R.id.emailEditTextView, "fixed@lade.example");
        click(l, R.id.loginTextView);
        assertEquals(str(R.string.fillEmptyFields), error(l, R.id.passwordEditTextView));
        // With both fields filled, this shorter address fails the email check before any request
        // is made.
        type(l, R.id.emailEditTextView, "fixed@lade");
        type(l, R.id.passwordEditTextView, "wrong");
        click(l, R.id.loginTextView);
        assertEquals(str(R.string.invalidEmail), error(l, R.id.emailEditTextView));
        assertNull(ShadowDialog.getLatestDialog());

        // Fetches the refusal for this address and the wrong password directly, to compare it with
        // the dialog.
        String refusal = post("signin", "email", "fixed@lade.example", "password", "wrong", "type", "2").optString("message");
        type(l, R.id.emailEditTextView, "fixed@lade.example");
        click(l, R.id.loginTextView);
        waitFor(() -> refusal.equals(alertText()));
        assertNull(shadowOf(l).getNextStartedActivity());
        // The loggedIN flag stays false after a refusal.
        assertFalse(prefs().getBoolean("loggedIN", false));
    }

    @Test
    public void logInTakesNoBodyButTheEnvelopeForSuccess() {
        login l = loginScreen();
        type(l, R.id.emailEditTextView, "fixed@lade.example");
        type(l, R.id.passwordEditTextView, "fixed123");
        // The data object has no statusCode beside it, and the test expects the screen to start
        // nothing and leave loggedIN false.
        through("{\"data\":{\"id\":\"1\",\"token\":\"abc\",\"type\":\"2\"}}", () -> {
            click(l, R.id.loginTextView);
            waitForDialogs();
        });
        assertNull(shadowOf(l).getNextStartedActivity());
        assertFalse(prefs().getBoolean("loggedIN", false));
    }

    @Test
    public void forgotPasswordSendsTheResetLink() {
        login l = loginScreen();
        type(l, R.id.emailEditTextView, "mobile@lade.example");
        click(l, R.id.forgotPasswordTextView);
        // Success shows only as the resetPassword toast, which is awaited because the answer
        // arrives later.
        waitFor(() -> str(R.string.resetPassword).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordShowsEachKindOfFailure() {
        login l = loginScreen();
        // The empty field is caught first, then the malformed address, and neither opens a dialog.
        click(l, R.id.forgotPasswordTextView);
        assertEquals(str(R.string.fillEmptyFields), error(l, R.id.emailEditTextView));
        type(l, R.id.emailEditTextView, "nobody");
        click(l, R.id.forgotPasswordTextView);
        assertEquals(str(R.string.invalidEmail), error(l, R.id.emailEditTextView));
        assertNull(ShadowDialog.getLatestDialog());

        String unknown = "nobody@lade.example";
        String refusal = post("forgotPassword", "email", unknown, "type", "2").optString("message");
        type(l, R.id.emailEditTextView, unknown);
        click(l, R.id.forgotPasswordTextView);
        waitFor(() -> refusal.equals(alertText()));
        // A null body makes the proxy drop the connection, and the screen must report that as
        // connError.
        through(null, () -> {
            click(l, R.id.forgotPasswordTextView);
            waitFor(() -> str(R.string.connError).equals(alertText()));
        });
        // A 200 reply that is not JSON must give unexpectedError instead.
        through("<html>maintenance</html>", () -> {
            click(l, R.id.forgotPasswordTextView);
            waitFor(() -> str(R.string.unexpectedError).equals(alertText()));
        });
        // None of these failures may show a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers, also used by the other screens' tests

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns null when the field has no error, so assertions can compare with null.
     */
    static String error(android.app.Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Runs the action with every HTTP request going to a local proxy that answers 200 with the given body, or, for
     * null, drops each connection unanswered (a transport failure).
     */
    static void through(String body, Runnable action) {
        HttpServer fake;
        try {
            fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // When a handler throws an IOException, the JDK server closes the exchange without a
            // response, and the client sees a transport failure.
            if (body == null) throw new java.io.IOException("dropped");
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The exact byte length sets a fixed Content-Length, and close() ends the exchange.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        // An HTTP proxy receives the full URL, so every host and path the app asks for reaches the
        // single context above.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, fake.getAddress());
        ProxySelector old = ProxySelector.getDefault();
        // The default selector is JVM-wide, so every request made through it goes to the proxy;
        // post() in the harness avoids this by passing Proxy.NO_PROXY.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            // Restored in finally, so a failed assertion inside the action does not leave later
            // tests routed to a stopped proxy.
            ProxySelector.setDefault(old);
            fake.stop(0);
        }
    }
}
