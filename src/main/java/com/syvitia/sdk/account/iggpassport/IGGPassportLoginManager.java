/*
 * Keeps one pending login at a time. login records the request code and listener, builds the page
 * URL and starts IGGPassportLoginActivity. onActivityResult matches the code, clears the listener,
 * and then reports either an error or a token. Because the listener is cleared before it is
 * called, a second result for the same code is ignored. A new login replaces any pending one.
 */
package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.PassportConfig;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Opens the passport sign-in page for a result and turns that result into a passport token. The
 * host activity must pass its results to onActivityResult.
 */
public class IGGPassportLoginManager {

    /**
     * Defaults to LOGIN. setBehavior ignores null, so the scenario is never null when the URL is
     * formatted.
     */
    private IGGPassportLoginBehavior behavior = IGGPassportLoginBehavior.LOGIN;
    private boolean gameAudting;
    private int requestCode;
    private IGGPassportLoginManagerRequestTokenListener listener;

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        if (behavior != null) {
            this.behavior = behavior;
        }
    }

    public void setGameAudting(boolean gameAudting) {
        this.gameAudting = gameAudting;
    }

    public void login(int requestCode, Activity activity, IGGPassportLoginManagerRequestTokenListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
        // The zone id is URL-encoded because ids such as America/New_York contain a slash.
        String timezone = Uri.encode(TimeZone.getDefault().getID());
        // The audit template takes a third argument, the integer 1. Locale.US keeps the formatting
        // the same whatever the device locale is.
        String url = gameAudting
                ? String.format(Locale.US, PassportConfig.getIGGPassportAuthURLWtihAudting(), behavior.getScenario(), timezone, 1)
                : String.format(Locale.US, PassportConfig.getIGGPassportAuthURL(), behavior.getScenario(), timezone);
        Intent intent = new Intent(activity, IGGPassportLoginActivity.class);
        intent.putExtra(IGGPassportLoginActivity.EXTRA_URL, IGGURLHelper.route(url));
        // The result URL is routed the same way as the page URL, so the activity's prefix match
        // compares the two in the same form.
        intent.putExtra(IGGPassportLoginActivity.EXTRA_RESULT_URL, IGGURLHelper.route(PassportConfig.getIGGPassportResultURL()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A token gives a result; a result without a token gives none and no result; going back gives
     * 114102.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results with another request code, and results that arrive when no login is
        // pending.
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        IGGPassportLoginManagerRequestTokenListener listener = this.listener;
        // Cleared before the call, so a repeated result cannot report twice.
        this.listener = null;
        // Any code other than RESULT_OK, including the RESULT_CANCELED that going back produces,
        // becomes 114102 with category 10.
        if (resultCode != Activity.RESULT_OK) {
            listener.onLoginIGGPassportResult(IGGException.exception("114102", "10").underlyingException(IGGException.exception("114102")), null);
            return;
        }
        String token = data == null ? null : data.getStringExtra(IGGPassportLoginActivity.EXTRA_TOKEN);
        // An empty or null token gives a none error and a null result; IGGAccountAuthentication
        // then turns that into 114101.
        listener.onLoginIGGPassportResult(IGGException.noneException(), TextUtils.isEmpty(token) ? null : new IGGPassportTokenResult(token));
    }
}
