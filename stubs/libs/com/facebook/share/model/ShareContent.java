// Stand-in for the Facebook SDK's ShareContent (com.facebook.android:facebook-share): base type of ShareDialog.show.
// Why: the real SDK needs a Facebook app id and Facebook's servers.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
