package com.lorbevio.sdk.facebook;

/**
 * Told whether a Facebook app invite was sent.
 */
public interface FacebookInviteListener {
    void onFacebookInviteFinished(Boolean success);
}
