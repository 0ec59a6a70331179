/*
 * Chains two asynchronous steps. First, IGGPassportLoginManager gets a passport token through its
 * own activity. Then IGGLogin logs in with that token as a third-party profile. If that login
 * fails with underlying code 42203, it is retried once as create-and-login with the same profile.
 * The caller's listener gets a null session on each early failure, and otherwise gets the result
 * of the final login call.
 */
package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * Logs in with an IGG passport: the passport page gives a token, which logs in as the
 * "iggaccount" third-party platform (making the game account on the passport's first login). The host activity must pass its results to onActivityResult.
 */
public class IGGAccountAuthentication {

    /**
     * Request code used to start the passport activity; the manager ignores results that carry any
     * other code.
     */
    private static final int REQUEST_CODE = 16642;

    /**
     * One manager per instance, so the behavior and audit flag set here apply to every later
     * login. onActivityResult must reach the same instance that started the login.
     */
    private final IGGPassportLoginManager loginManager = new IGGPassportLoginManager();

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        loginManager.setBehavior(behavior);
    }

    /**
     * Opens the passport page in its for_audting form.
     */
    public void setGameAudting(boolean gameAudting) {
        loginManager.setGameAudting(gameAudting);
    }

    public void login(Activity activity, final IGGLoginListener listener) {
        loginManager.login(REQUEST_CODE, activity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult result) {
                // Errors from the passport step are passed on unchanged, for example 114102 when
                // the page is left without a result.
                if (error.isOccurred()) {
                    listener.onLoginFinished(error, null);
                    return;
                }
                // A successful page result with an empty token arrives as a null result. It is
                // reported as 114101, with the same code as its underlying exception.
                if (result == null) {
                    listener.onLoginFinished(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
                    return;
                }
                // Kept final because the 42203 retry in the inner listener reuses this profile
                // unchanged.
                final IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
                profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
                profile.setToken(result.getToken());
                // The same IGGLogin instance serves both the first attempt and the retry.
                final IGGLogin iggLogin = new IGGLogin();
                iggLogin.loginWithThirdPartyAccount(profile, new IGGLoginListener() {
                    @Override
                    public void onLoginFinished(IGGException error, IGGAccountSession session) {
                        // A passport not yet used in this game gets its account on first login.
                        if (error.isOccurred() && "42203".equals(error.getUnderlyingException().getCode())) {
                            // The caller's listener is handed over directly, so the retry's result
                            // goes straight to the caller.
                            iggLogin.createAndLoginWithThirdPartyAuthorization(profile, listener);
                        } else {
                            listener.onLoginFinished(error, session);
                        }
                    }

                    // Left empty: expiry of a restored session is not forwarded to the caller's
                    // listener in this flow.
                    @Override
                    public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
                    }
                });
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the passport result
     * never reaches the login listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
}
