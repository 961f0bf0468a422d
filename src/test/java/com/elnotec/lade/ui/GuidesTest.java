/*
 * Drives the guides screen of the main menu against the server the harness posts to. Each test
 * fetches the guide list itself with postAsUser, opens the screen from the menu, and waits until
 * the list holds exactly that many rows. tap finds a guide by its GuideType in the sent array,
 * checks that the row at the same index shows that guide's title, clicks it and returns the intent
 * that was started; details then builds GuideItemDetails from that intent. The photo test covers
 * the three share buttons; the video test covers the video views, thumbnail binding across rebinds
 * and a tap on an outdated row.
 */
package com.elnotec.lade.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import com.elnotec.lade.R;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;
import com.elnotec.lade.ui.activities.GuideItemDetails;
import com.elnotec.lade.ui.activities.Guides;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.adapters.GuideAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuidesTest extends MenuHarness {

    /** The user's guides list with the server's guides; returns the screen. */
    static Guides guides(MainMenu menu, JSONArray sent) {
        // open taps the menu entry with this id and returns the activity of the given class; rows
        // then waits for the adapter to hold exactly sent.length() items and lays the list out, so
        // that the row lookups that follow find bound view holders.
        Guides screen = open(menu, R.id.electionGuideRelativeLayout, Guides.class);
        rows(screen, R.id.guideRecyclerView, sent.length());
        return screen;
    }

    /** Taps the list's row of the guide of the given type; returns the activity that started. */
    static Intent tap(Guides screen, JSONArray sent, String type) throws Exception {
        // The index i of the first entry with a matching GuideType is used as the adapter
        // position, so rows are taken to follow the order of the sent array; the title check below
        // guards that. A type that appears nowhere reaches the AssertionError.
        for (int i = 0; i < sent.length(); i++)
            if (sent.getJSONObject(i).getString("GuideType").equals(type)) {
                RecyclerView list = screen.findViewById(R.id.guideRecyclerView);
                assertEquals(sent.getJSONObject(i).getString("GuideTitle"), text(row(list, i), R.id.guideTitle));
                row(list, i).performClick();
                // getNextStartedActivity pops the intent the click started, or null if there was
                // none. It is returned unchecked, so the caller decides whether to expect an
                // external view intent or the details screen.
                return shadowOf(screen).getNextStartedActivity();
            }
        throw new AssertionError("no " + type + " guide");
    }

    static GuideItemDetails details(Intent started) {
        // Fails unless the tap started GuideItemDetails; a PDF row starts a view intent instead.
        assertEquals(GuideItemDetails.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, so the details screen
        // reads the same extras a real launch would give it.
        return org.robolectric.Robolectric.buildActivity(GuideItemDetails.class, started).setup().get();
    }

    @Test
    public void citizenOpensAPhotoGuideAndSharesIt() throws Exception {
        MainMenu menu = signUpCitizen();
        // The guide list is fetched with the same type the screen uses, so the screen can be
        // compared against exactly the data it was given.
        JSONArray sent = postAsUser("getNews", "type", "1").getJSONArray("data");
        Guides screen = guides(menu, sent);
        assertEquals(screen.getString(R.string.citizenGuide), text(screen, R.id.pageTitleTextView));

        // A PDF guide goes to an external viewer: the intent is ACTION_VIEW on a link ending in
        // .pdf, and no details screen is opened.
        Intent pdf = tap(screen, sent, "PDF");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith(".pdf"));

        // The test relies on the first sent guide being the Photo one, because tap looks it up by
        // type while the assertions read index 0.
        JSONObject photo = sent.getJSONObject(0);
        GuideItemDetails item = details(tap(screen, sent, "Photo"));
        assertEquals(photo.getString("GuideDesc"), text(item, R.id.guideDescription));
        // A photo guide hides the play icon and shows the share card; the observer test checks the
        // opposite for a video.
        assertEquals(View.GONE, item.findViewById(R.id.playIconImageView).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.shareGuideCardview).getVisibility());

        // The shareViaFacebook button goes through a chooser; the send intent wrapped inside it
        // carries text ending in id= followed by the guide's GuideID.
        click(item, R.id.shareViaFacebook);
        Intent chooser = shadowOf(item).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + photo.getString("GuideID")));

        // The shareViaGoogle button sends the description as a plain ACTION_SEND, with no chooser.
        click(item, R.id.shareViaGoogle);
        Intent plus = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertEquals(photo.getString("GuideDesc"), plus.getStringExtra(Intent.EXTRA_TEXT));

        // While nothing resolves a text/plain send, the shareViaTwitter click starts nothing. Once
        // a resolver is registered under that package and composer class, the same click starts it
        // directly with the description as its text. Exactly one toast is shown across all of the
        // test's clicks.
        click(item, R.id.shareViaTwitter);
        assertNull(shadowOf(item).getNextStartedActivity());
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(item.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        click(item, R.id.shareViaTwitter);
        Intent tweet = shadowOf(item).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals(photo.getString("GuideDesc"), tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void observerGuidesPlayVideosAndOfferNoShares() throws Exception {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        JSONArray sent = postAsUser("getNews", "type", "2").getJSONArray("data");
        Guides screen = guides(menu, sent);
        assertEquals(screen.getString(R.string.observerGuide), text(screen, R.id.pageTitleTextView));
        GuideItemDetails item = details(tap(screen, sent, "Video"));
        assertEquals(View.VISIBLE, item.findViewById(R.id.playIconImageView).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.shareGuideCardview).getVisibility());

        // the photo row bound to another photo guide and back keeps its own thumbnail, not the one that came late
        JSONObject photo = sent.getJSONObject(0);
        // Same guide with a query suffix added to its link, so the image loader treats it as a
        // separate cache entry.
        String other = photo.getString("GuideLink") + "?2";
        ImageLoader loader = StandardNetworkVolleySingleton.getInstance(screen).getImageLoader();
        // Waits until the unscaled thumbnail for the original link is cached, then settles so the
        // row is showing it.
        waitFor(() -> loader.isCached(photo.optString("GuideLink"), 0, 0));
        ObserveTest.settle(); // the row has its thumbnail
        GuideAdapter adapter = (GuideAdapter) ((RecyclerView) screen.findViewById(R.id.guideRecyclerView)).getAdapter();
        // Rebinds the single row to a copy that uses the other link, which starts a request for
        // it, then immediately back to the original guide while that request is still pending.
        adapter.setData(RequestParser.parseNewsRequest(screen, new JSONArray().put(new JSONObject(photo.toString()).put("GuideLink", other))));
        rows(screen, R.id.guideRecyclerView, 1);
        adapter.setData(RequestParser.parseNewsRequest(screen, new JSONArray().put(photo)));
        ImageView thumb = row(rows(screen, R.id.guideRecyclerView, 1), 0).findViewById(R.id.thumbnailImageView);
        // The bitmap the row shows after going back to its own link; it must still be this same
        // object once the other link's image has arrived.
        Bitmap own = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // A second request for the other link waits alongside the row's pending one, if there is
        // one, so once the link is cached any late response meant for the row has been delivered.
        loader.get(other, ImageLoader.getImageListener(new ImageView(screen), 0, 0)); // waits with the row's request, if any
        waitFor(() -> loader.isCached(other, 0, 0));
        // 300 ms of main-looper time lets any result the image loader has posted run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(own, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        // a tap on the row after the list was replaced, before it is laid out again, does nothing
        adapter.setData(RequestParser.parseNewsRequest(screen, sent));
        ((View) thumb.getParent()).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
