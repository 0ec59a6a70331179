// Stand-in for the Facebook SDK's login (com.facebook.login, not the real one). The login screen is
// not shown: its result comes back at once through the activity's onActivityResult (request code
// CallbackManagerImpl.LOGIN_REQUEST_CODE) to the CallbackManager the activity forwards to. With no
// current access token, and none logged out of here before, nobody is signed in on this device and
// the login ends in an error; otherwise that user grants the asked permissions and the login
// succeeds with the user's renewed token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    /** The token a finished login sets as current once its result reaches a callback. */
    private volatile AccessToken pendingToken;
    /** The user logged out of the app, who stays signed in on the device (its Facebook app). */
    private volatile AccessToken deviceUser;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && pendingToken != null) {
                            AccessToken.setCurrentAccessToken(pendingToken);
                            pendingToken = null;
                            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                            return true;
                        }
                        CallbackManagerImpl.deliverFailure(data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            deviceUser = AccessToken.getCurrentAccessToken();
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken() != null
                ? AccessToken.getCurrentAccessToken() : deviceUser;
        if (current == null) {
            pendingToken = null;
            CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED,
                    CallbackManagerImpl.errorResult("No Facebook account is signed in on this device"));
            return;
        }
        Set<String> granted = new HashSet<String>(current.getPermissions());
        if (permissions != null) {
            granted.addAll(permissions);
        }
        pendingToken = new AccessToken(current.getToken(), current.getApplicationId(), current.getUserId(), granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent());
    }
}
