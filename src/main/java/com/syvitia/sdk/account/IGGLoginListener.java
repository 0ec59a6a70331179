package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/**
 * Two-argument login result, used by the restore, guest and third-party logins.
 */
public interface IGGLoginListener {
    /**
     * @param error   none on success
     * @param session the new current session, or the invalidated/null session on failure
     */
    void onLoginFinished(IGGException error, IGGAccountSession session);

    /**
     * @param isLocalCacheHitThirdPlatformFailed true when the restored session has expired
     * @param session                            the restored session
     */
    void onLocalSessionExpired(boolean isLocalCacheHitThirdPlatformFailed, IGGAccountSession session);
}
