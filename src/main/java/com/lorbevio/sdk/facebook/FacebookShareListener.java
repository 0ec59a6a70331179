package com.lorbevio.sdk.facebook;

/**
 * Told whether a Facebook share was posted.
 */
public interface FacebookShareListener {
    void onFacebookShareFinished(Boolean success);
}
