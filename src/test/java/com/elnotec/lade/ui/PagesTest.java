/*
 * Checks the three static pages opened from the menu. Each must show its title string and load
 * into its WebView the Content that the server returns for the matching Type. A second test checks
 * that an answer whose data is a string instead of a list still lets the loading dialog close.
 */
package com.elnotec.lade.ui;

import android.webkit.WebView;

import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Pages;

import org.json.JSONArray;
import org.junit.Test;

import static com.elnotec.lade.ui.AccountTest.through;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends MenuHarness {

    @Test
    public void aboutTermsAndPrivacyShowTheServersPages() throws Exception {
        MainMenu menu = signUpCitizen();
        // The same request the screen makes is posted directly, so the expected text is the
        // server's current content.
        JSONArray sent = postAsUser("getPages", "type", "1").getJSONArray("data");
        int[][] entries = {{R.id.aboutTextView, R.string.aboutUs}, {R.id.termsTextView, R.string.termsAndConditions}, {R.id.privacyTextView, R.string.privacyPolicy}};
        String[] types = {"About", "Terms", "Privacy"};
        for (int e = 0; e < entries.length; e++) {
            String content = null;
            for (int i = 0; i < sent.length(); i++)
                if (sent.getJSONObject(i).getString("Type").equals(types[e])) content = sent.getJSONObject(i).getString("Content");
            Pages screen = open(menu, entries[e][0], Pages.class);
            assertEquals(screen.getString(entries[e][1]), text(screen, R.id.pageTitleTextView));
            WebView web = screen.findViewById(R.id.mWebView);
            // The WebView loads asynchronously, so the test waits until some data has been loaded.
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(types[e], shadowOf(web).getLastLoadDataWithBaseURL().data.contains(content));
        }
    }

    @Test
    public void anAnswerWithoutThePagesListStillClosesTheLoadingDialog() {
        MainMenu menu = signUpCitizen();
        waitForDialogs(); // the menu's own answer comes from the server
        // Here data is a string instead of a list; the test passes if waitForDialogs returns.
        through("{\"statusCode\":200,\"message\":\"OK\",\"data\":\"\"}", () -> {
            open(menu, R.id.aboutTextView, Pages.class);
            waitForDialogs();
        });
    }
}
