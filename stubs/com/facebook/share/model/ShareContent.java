// Stand-in for the Facebook SDK's sharing (com.facebook.share.model, not the real one): what any
// share carries.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;
    private final String ref;

    protected ShareContent(Uri contentUrl, String ref) {
        this.contentUrl = contentUrl;
        this.ref = ref;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getRef() {
        return ref;
    }
}
