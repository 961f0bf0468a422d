// Stand-in for the Facebook SDK's ShareDialog (com.facebook.android:facebook-share).
// Why: the real SDK needs a Facebook app id and Facebook's servers. show() hands the link on to the device's share:
// an ACTION_SEND text/plain intent with the URL in EXTRA_TEXT, started through the chooser (Intent.EXTRA_INTENT).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (shareContent.getContentUrl() != null) {
            send.putExtra(Intent.EXTRA_TEXT, shareContent.getContentUrl().toString());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
