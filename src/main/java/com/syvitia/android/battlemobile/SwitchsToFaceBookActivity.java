/*
 * Switches the game account to a Facebook login and reports the result to a Lua callback, then
 * closes. onCreate reads the "callback" extra, registers the Facebook login callback, then takes
 * one of two paths. With a current unexpired access token it logs in to the account directly with
 * that token. Otherwise it opens the Facebook read-permission login, and the callback fetches the
 * profile with a Graph request, stores token, id and name, logs out of the Facebook SDK and logs
 * in with that id and token. Both paths report either a JSON object with iggid, pid and pname or a
 * state code, then finish.
 */
package com.syvitia.android.battlemobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class SwitchsToFaceBookActivity extends BaseActivity {
    /**
     * Static, so init must have been called before this activity starts.
     */
    private static AppActivity GameInstance = null;

    public static final String TAG = "iggsdk";

    /**
     * Lua callback id from the launching intent; 0 when the extra is absent.
     */
    int callback;
    private CallbackManager callbackManager;
    /**
     * Facebook display name, set only on the Graph request path. On the direct-token path of a
     * fresh activity it is null, and JSONObject.put with a null value leaves "pname" out of the
     * result.
     */
    String pname;

    public static void init(AppActivity gameInstance) {
        GameInstance = gameInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        callback = intent.getIntExtra("callback", 0);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);

        // Registers the callback before either login path begins, so a result that arrives later
        // through onActivityResult has a handler.
        loginFacebook();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A current token that has not expired skips the Facebook login UI. Otherwise the else
        // branch opens that UI, and its result reaches the callback registered in loginFacebook.
        if (accessToken != null && !accessToken.isExpired()) {
            final String pid = AccessToken.getCurrentAccessToken().getUserId();
            // Kept as the dialog path keeps them, for the next start's auto-login.
            LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
            storage.writeString("facebook_token", accessToken.getToken());
            storage.writeString("facebook_user_id", pid);

            IGGAccountLogin accountLogin = new IGGAccountLogin();
            // On this path a login error reports state 4, a missing session 2 and an invalid
            // session 1. onLocalSessionExpired reports nothing and does not finish the activity.
            IGGLoginListener loginListener = new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException error, IGGAccountSession session) {

                   //Login failure
                    if (error.isOccurred()) {
                        GameInstance.showToast("Failed to switch facebook account! 3");
                        GameInstance.callBackState(callback, 4);
                        finish();
                        return;
                    }

                    //No session returned
                    if (session == null) {
                        GameInstance.showToast("Failed to switch facebook account!");
                        GameInstance.callBackState(callback, 2);
                        finish();
                        return;
                    }

                    GameInstance.unregisterGcm();
                    Log.e("iggsdk", "Back to IndexActivity");

                    //Handle session
                    if (session.isValid()) {
                        GameInstance.showToast("Login successfully after switching facebook account(" + session.getIGGId() + "), Accesskey changed");

                        JSONObject jsonSwitchResult = new JSONObject();
                        {
                            try {
                                // iggid comes from the current session rather than from the
                                // session passed to this callback.
                                jsonSwitchResult.put("iggid", IGGAccountSession.currentSession.getIGGId());

                                jsonSwitchResult.put("pid", pid);
                                jsonSwitchResult.put("pname", pname);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        GameInstance.callBackLua(callback, jsonSwitchResult);
                        finish();
                    } else {
                        GameInstance.callBackState(callback, 1);
                        GameInstance.showToast("switch to facebooks failed, please retry code 1");
                        finish();
                    }
                }

                @Override
                public void onLocalSessionExpired(boolean local, IGGAccountSession results) {
                }
            };

            //Login
            accountLogin.loginWithFacebook(pid, accessToken.getToken(), loginListener);
        }else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }

    /**
     * Creates the CallbackManager that onActivityResult forwards to, and handles the Facebook
     * login result. Success continues with a profile request; cancel finishes without reporting to
     * Lua; an error reports state 5.
     */
    private void loginFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is captured here because the Graph callback below runs later and after
                // logOut, yet still needs it for storage and the account login.
                final String token = loginResult.getAccessToken().getToken();
                Log.e("iggsdk", "token received");

                // Request the user's profile
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, GraphResponse response) {

                                try {

                                    // A Graph error reports state 1. A reply whose HTTP status is
                                    // not 200 reports state 4 in the else branch below.
                                    if (response.getError() != null) {
                                        GameInstance.callBackState(callback, 1);
                                        SwitchsToFaceBookActivity.this.finish();
                                        return;
                                    }

                                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {

                                        final String pid = object.getString("id");
                                        // Stored in the field so the account-login listener below
                                        // can add it to the result.
                                        pname = object.getString("name");
                                        Log.e("iggsdk", "fb id: " + object.getString("id") + " name: " + object.getString("name"));
                                        // Saves the token, user id and name to the
                                        // "FACEBOOK_ACCOUNT_FILE" local storage before logging in
                                        // to the account.
                                        LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
                                        storage.writeString("facebook_token", token);
                                        storage.writeString("facebook_user_id", pid);
                                        storage.writeString("facebook_user_name", pname);

                                        // Logs out of the Facebook SDK after the values are saved.
                                        // The account login below uses the captured token string,
                                        // not the SDK's current token.
                                        LoginManager.getInstance().logOut();

                                        IGGAccountLogin accountLogin = new IGGAccountLogin();

                                        // On this path a login error reports state 4, a missing
                                        // session 2 and an invalid session 3, whereas the
                                        // direct-token path reports 1 for an invalid session.
                                        IGGLoginListener loginListener = new IGGLoginListener() {
                                            @Override
                                            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                                                if (error.isOccurred()) {
                                                    Log.e(TAG, "error code :" + error.getCode());
                                                    GameInstance.showToast("Failed to switch facebook account()! 4");
                                                    GameInstance.callBackState(callback, 4);
                                                    finish();
                                                    return;
                                                }

                                                //No session returned
                                                if (session == null) {
                                                    GameInstance.showToast("Failed to switch facebook account()!");
                                                    GameInstance.callBackState(callback, 2);
                                                    finish();
                                                    return;
                                                }

                                                GameInstance.unregisterGcm();

                                                //Handle session
                                                if (session.isValid()) {
                                                    GameInstance.showToast("Login successfully after switching facebook account(), Accesskey changed");

                                                    JSONObject jsonSwitchResult = new JSONObject();
                                                    {
                                                        try {
                                                            jsonSwitchResult.put("iggid", IGGAccountSession.currentSession.getIGGId());
                                                            jsonSwitchResult.put("pid", pid);
                                                            jsonSwitchResult.put("pname", pname);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    GameInstance.callBackLua(callback, jsonSwitchResult);
                                                    finish();
                                                } else {
                                                    GameInstance.callBackState(callback, 3);
                                                    GameInstance.showToast("Failed to switch fb account! code 3");
                                                    finish();
                                                }
                                            }
                                            @Override
                                            public void onLocalSessionExpired(boolean local, IGGAccountSession results){
                                            }
                                        };

                                        accountLogin.loginWithFacebook(pid, token, loginListener);
                                    }else {
                                        GameInstance.callBackState(callback, 4);
                                        GameInstance.showToast("Failed to switch fb account! code 4");

                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });

                // The request runs asynchronously; the activity is finished from its callback, not
                // here.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("iggsdk", "e: " + e);
                GameInstance.callBackState(callback, 5);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.e(TAG, "onActivityResult requestCode" + requestCode + "resultCode" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
