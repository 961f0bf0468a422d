/*
 * Tests the profile screen, opened from the drawer of a newly signed-up citizen: editing the
 * details, changing the password, and the errors reported on save. Each result is checked on the
 * screen, again on a reopened screen, and against the server through post or postAsUser. The
 * profile helper signs up with the password "pass123", which the password tests use as the old
 * password.
 */
package com.elnotec.lade.ui;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Profile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.elnotec.lade.ui.AccountTest.str;
import static com.elnotec.lade.ui.AccountTest.through;
import static com.elnotec.lade.ui.MainMenuTest.assertReturnedToTheChoice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: edit the details, change the password. */
public class ProfileTest extends AppHarness {

    @Test
    public void editedDetailsAreSavedAndShown() {
        MainMenu menu = signUpCitizen("Rami Aoun", newEmail(), "pass123");
        waitForDialogs();
        Profile p = open(menu, R.id.profileTextView, Profile.class);
        // The first-name field shows the first word of the sign-up name, "Rami" from "Rami Aoun".
        assertEquals("Rami", text(p, R.id.fNameTextView));
        // Edit mode has to be on before the edit fields accept the typed values.
        click(p, R.id.editInfoTextView);
        type(p, R.id.fNameEditTextView, "Maya");
        type(p, R.id.lNameEditTextView, "Khalil");
        type(p, R.id.phoneNumberEditTextView, "70999888");
        click(p, R.id.saveChangesTextView);
        waitFor(() -> text(p, R.id.fNameTextView).equals("Maya"));
        assertEquals("Khalil", text(p, R.id.lNameTextView));
        assertEquals("70999888", text(p, R.id.phoneNumberTextView));
        // Reopening the screen and querying the server show that the change was saved, not only
        // displayed.
        assertEquals("70999888", text(open(menu, R.id.profileTextView, Profile.class), R.id.phoneNumberTextView));
        assertEquals("70999888", postAsUser("getProfileInfo", "type", "1").optJSONObject("data").optString("phone"));
    }

    @Test
    public void passwordChangeTakesTheNewPassword() {
        String email = newEmail();
        Profile p = profile(email);
        click(p, R.id.editInfoTextView);
        click(p, R.id.changePasswordTextView);
        type(p, R.id.oldPasswordEditText, "pass123");
        type(p, R.id.newPasswordEditText, "new4567");
        click(p, R.id.commitChangePasswordTextView);
        // Any toast marks the request as answered; signing in with the new password then proves
        // the server took it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(200, post("signin", "email", email, "password", "new4567", "type", "1").optInt("statusCode"));
    }

    @Test
    public void passwordChangeNeedsBothFieldsAndTheRightOldPassword() {
        Profile p = profile(newEmail());
        click(p, R.id.editInfoTextView);
        click(p, R.id.changePasswordTextView);
        // With the old password left empty, the screen only toasts fillEmptyFields.
        type(p, R.id.newPasswordEditText, "new4567");
        click(p, R.id.commitChangePasswordTextView);
        assertEquals(str(R.string.fillEmptyFields), ShadowToast.getTextOfLatestToast());
        // The server's refusal of a wrong old password is fetched directly, so the alert can be
        // matched against its exact text.
        String refusal = postAsUser("changePassword", "type", "1", "oldPassword", "wrong", "password", "x").optString("message");
        type(p, R.id.oldPasswordEditText, "wrong");
        click(p, R.id.commitChangePasswordTextView);
        waitFor(() -> refusal.equals(alertText()));
    }

    @Test
    public void savingWithoutTheServerOrWithAStaleSessionIsReported() {
        Profile p = profile(newEmail());
        // With no server answer, saving shows connError, and confirming it leaves the user on the
        // screen.
        through(null, () -> {
            click(p, R.id.saveChangesTextView);
            waitFor(() -> str(R.string.connError).equals(alertText()));
        });
        confirm();
        assertNull(shadowOf(p).getNextStartedActivity());

        // Signing in again from outside the app makes the app's stored session stale; the message
        // postAsUser then receives is the one the screen must show.
        post("signin", "email", prefs().getString("email", ""), "password", "pass123", "type", "1");
        String message = postAsUser("getProfileInfo", "type", "1").optString("message");
        click(p, R.id.saveChangesTextView);
        waitFor(() -> message.equals(alertText()));
        confirm();
        // Confirming the stale-session alert logs out and returns to the account choice.
        assertReturnedToTheChoice(shadowOf(p).getNextStartedActivity());
    }

    /** A new citizen's profile screen, opened from the drawer. */
    static Profile profile(String email) {
        MainMenu menu = signUpCitizen("Rami Aoun", email, "pass123");
        waitForDialogs();
        return open(menu, R.id.profileTextView, Profile.class);
    }
}
