/*
 * Shows one guide item passed in the launching intent and lets the user close the page or share
 * the item. onCreate binds the views and their click listeners, then calls loadItem to fill the
 * text and choose between a video view and a network-loaded image, then calls loadFonts. onClick
 * dispatches taps by view id to playback, closing or one of three share targets. Every action
 * reads mGuideModel, so each depends on loadItem having run. attachBaseContext forces the Arabic
 * locale before any resource is read.
 */
package com.elnotec.lade.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.GuideType;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.GuideModels;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.List;
import java.util.Locale;

public class GuideItemDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Deserialized in loadItem and read by playback and by all three share actions.
     */
    GuideModels mGuideModel;

    TextView itemTitle, guideTitle, guideDate, guideDescription, shareTextView;
    ImageView shareViaTwitter, shareViaGoogle, guideImageView, closePage, shareViaFacebook,playIconImageView;
    CardView shareGuideCardview;

    DateTimeUtils mDateTimeUtils;

    RelativeLayout close;
    VideoView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_item_details);

        // The singleton is initialized here when it is null, because the guide-type and user-type
        // checks below dereference it.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(this);
        }

        // The SDK must be initialized before ShareDialog.show is called from onClick.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mDateTimeUtils = new DateTimeUtils();

        shareGuideCardview = (CardView) findViewById(R.id.shareGuideCardview);
        itemTitle = (TextView) findViewById(R.id.itemTitle);
        guideTitle = (TextView) findViewById(R.id.guideTitle);
        guideDate = (TextView) findViewById(R.id.guideDate);
        guideDescription = (TextView) findViewById(R.id.guideDescription);
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        videoView = (VideoView) findViewById(R.id.videoView);

        shareViaTwitter = (ImageView) findViewById(R.id.shareViaTwitter);
        shareViaTwitter.setOnClickListener(this);

        shareViaGoogle = (ImageView) findViewById(R.id.shareViaGoogle);
        shareViaGoogle.setOnClickListener(this);

        guideImageView = (ImageView) findViewById(R.id.guideImageView);

        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        shareViaFacebook = (ImageView) findViewById(R.id.shareViaFacebook);
        shareViaFacebook.setOnClickListener(this);

        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        playIconImageView = (ImageView) findViewById(R.id.playIconImageView);
        playIconImageView.setOnClickListener(this);

        // Hides the play icon unless the guide type stored globally by the list screen is Video;
        // loadItem can make it visible again when the item itself is a video.
        if(GlobalDataSingleton.instance.getGuideType() != GuideType.Video) {
            playIconImageView.setVisibility(View.GONE);
        }


        // Only citizens see the share card; every other user type gets it removed from layout.
        if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
            shareGuideCardview.setVisibility(View.VISIBLE);
        } else {
            shareGuideCardview.setVisibility(View.GONE);
        }

        // loadItem writes into the views bound above, so it must run after them; loadFonts then
        // restyles the filled views.
        loadItem();
        loadFonts();


    }

    private void loadItem() {
        // The launching intent must carry a GuideModels under "guideItem"; without it the field
        // reads below throw.
        mGuideModel = (GuideModels) getIntent().getSerializableExtra("guideItem");
        itemTitle.setText(mGuideModel.GuideTitle);
        guideTitle.setText(mGuideModel.GuideTitle);
        // Location and converted date are joined by a single space into one line.
        guideDate.setText(mGuideModel.GuideLocation + " " + mDateTimeUtils.converNewsData(mGuideModel.GuideDate));
        guideDescription.setText(mGuideModel.GuideDesc);
        // Video items show the play icon and the video view, and nothing plays until the icon is
        // tapped; all other types treat GuideLink as an image URL.
        if(mGuideModel.GuideType == GuideType.Video){
            playIconImageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
        } else {
            guideImageView.setVisibility(View.VISIBLE);
            try {
                // When the image is not cached, Volley's ImageLoader first calls onResponse with a
                // null bitmap, so the placeholder shows until a second call delivers the bitmap.
                StandardNetworkVolleySingleton.getInstance(this).getImageLoader().get(mGuideModel.GuideLink, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                        if (response.getBitmap() != null) {
                            guideImageView.setImageBitmap(response.getBitmap());
                        } else {
                            guideImageView.setImageResource(R.drawable.photo_place_holder_gray);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or decode failure leaves the gray placeholder in place.
                        guideImageView.setImageResource(R.drawable.photo_place_holder_gray);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown synchronously by the loader call also fall back to the
                // placeholder.
                guideImageView.setImageResource(R.drawable.photo_place_holder_gray);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces Arabic as the default and configured locale; from API 26 up the base is replaced
        // by a context built from the new configuration, while on N and below the original base is
        // attached and its resources updated in place.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(configuration));
                return;
            }
        } else {
            configuration.locale = locale;
        }

        super.attachBaseContext(newBase);
        // getResources only works once super.attachBaseContext has run, which is why the update
        // comes after it.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void loadFonts() {
        // Titles and the share label use the bold face; date and description use the light face.
        itemTitle.setTypeface(Utils.getInstance().geSSBold(this));
        guideTitle.setTypeface(Utils.getInstance().geSSBold(this));
        guideDate.setTypeface(Utils.getInstance().geSSLight(this));
        guideDescription.setTypeface(Utils.getInstance().geSSLight(this));
        shareTextView.setTypeface(Utils.getInstance().geSSBold(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close controls just finish the activity.
            case R.id.close:
                finish();
                break;
            case R.id.closePage:
                finish();
                break;
            case R.id.playIconImageView:

                // The icon stays hidden during playback, and the completion listener restores it
                // so the video can be replayed; if setup throws, the error is logged and the icon
                // remains hidden.
                playIconImageView.setVisibility(View.GONE);

                try {

                    // GuideLink is streamed directly as the video URI.
                    Uri video = Uri.parse(mGuideModel.GuideLink);
                    videoView.setVideoURI(video);
                    videoView.requestFocus();
                    videoView.start();

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            playIconImageView.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                    Log.e("Error", "Error at...", e);
                }
                break;
            case R.id.shareViaFacebook:
                // The shared link is a preview page keyed by GuideID, unlike the other two
                // targets, which share the description text.
                try {

                    // Create a dialog for facebook sharing
                    ShareLinkContent shareContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://portal.example/v1/dashboard/newsPreview.php?id=" + mGuideModel.GuideID))
                            .build();
                    ShareDialog.show(this, shareContent);
                } catch (Exception e) {
                    Log.e("LADE", "FB shared error at...", e);
                }
                break;
            case R.id.shareViaGoogle:
                shareViaGoogle();
                break;
            case R.id.shareViaTwitter:
                shareViaTwitter();
                break;
        }
    }

    // share the guide description to google+
    private void shareViaGoogle() {
        // Builds a plain-text share intent carrying the guide description.
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(mGuideModel.GuideDesc)
                .getIntent();

        // Started with request code 0.
        startActivityForResult(shareIntent, 0);
    }

    // share the guide description through the twitter app, if installed
    private void shareViaTwitter() {
        try {


            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, mGuideModel.GuideDesc);
            tweetIntent.setType("text/plain");

            PackageManager packManager = getPackageManager();
            // Lists the activities that accept a plain-text SEND intent; MATCH_DEFAULT_ONLY keeps
            // only those that handle the default category.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean resolved = false;
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // The first match whose package begins with this prefix is pinned explicitly with
                // setClassName, so no chooser appears.
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    tweetIntent.setClassName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }

            // If no matching app was found, a toast is shown instead of starting the intent.
            if (resolved) {
                startActivity(tweetIntent);
            } else {
                Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("LADE", "Error at...", e);
        }
    }


}
