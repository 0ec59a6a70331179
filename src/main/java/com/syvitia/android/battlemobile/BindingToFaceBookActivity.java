/*
 * Links the current game account to a Facebook account and reports the outcome to the game through
 * the static AppActivity set by init. onCreate reads the callback id, registers the Facebook login
 * callback, and then binds at once if there is a current unexpired access token. Otherwise it
 * starts a Facebook login with the public_profile permission. A login result comes back through
 * onActivityResult to the CallbackManager, and onSuccess then runs a Graph "me" request, stores
 * the token and id, logs out of Facebook and binds with the token. Every completed path sends
 * either JSON or a numeric state to the game and finishes the activity.
 */
package com.syvitia.android.battlemobile;

import android.app.Activity;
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
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountBind.BindListener;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class BindingToFaceBookActivity extends Activity {
    public static final String TAG = "iggsdk";
    /**
     * Set only by init, and every result path calls it, so init must run before this activity
     * starts.
     */
    private static AppActivity GameInstance;
    /**
     * Created in bindToFaceBook and used by onActivityResult, so it must exist before the login
     * screen returns.
     */
    private CallbackManager callbackManager;
    /**
     * Filled from the Graph response. It stays empty on the direct-token path in onCreate, so that
     * path sends an empty name.
     */
    String pname = "";

    public static void init(AppActivity activity){
        GameInstance = activity;
    }
    /**
     * Lua callback id from the launching intent, 0 when the extra is missing. It is sent back with
     * every result.
     */
    int callback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        callback = getIntent().getIntExtra("callback", 0);

        // The login callback is registered before any login starts, so the result of
        // logInWithReadPermissions below can reach onSuccess, onCancel or onError.
        bindToFaceBook();
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A cached token that has not expired skips the login screen and binds directly.
        if (accessToken != null && !accessToken.isExpired()){
            Log.e(TAG, "accessToken is valid");
            // The user id is read from the same current token and is sent back as pid.
            final String pid = AccessToken.getCurrentAccessToken().getUserId();
            new IGGAccountBind().facebookBind(accessToken.getToken(),
                    new BindListener() {
                        @Override
                        public void onBindFinished(IGGException e, boolean isBinded, boolean isBindedByOthers, boolean isCancelled) {
                            // On success the game gets iggid from the current session, pid and
                            // pname as JSON, and then the screen closes.
                            if (isBinded) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("iggid", IGGAccountSession.currentSession.getIGGId());
                                    obj.put("pid", pid);
                                    obj.put("pname", pname);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                GameInstance.callBackLua(callback, obj);
                                finish();
                            } else {
                                // A cancelled bind returns without any callback and leaves the
                                // activity open.
                                if (isCancelled) {
                                    return;
                                }
                                // State 1 means the Facebook account is bound by another account,
                                // and state 2 covers any other bind failure.
                                if (isBindedByOthers) {
                                    GameInstance.callBackState(callback, 1);
                                } else {
                                    GameInstance.callBackState(callback, 2);
                                }
                                finish();
                            }
                        }
                    });
        }else {
            // With no usable token, the login result arrives through onActivityResult and then
            // through the callback registered in bindToFaceBook.
            LoginManager.getInstance().logInWithReadPermissions(this,  Arrays.asList("public_profile"));
        }
    }
    /**
     * Registers the login handler. onSuccess chains a Graph request and then the bind, so the bind
     * starts only after the profile has been read.
     */
    private void bindToFaceBook() {

        callbackManager = CallbackManager.Factory.create();
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token and user id are captured in locals here because the Graph
                        // callback uses them after LoginManager.logOut below.
                        String platform_token = loginResult.getAccessToken().getToken();

                        final String platform_uid = loginResult.getAccessToken().getUserId();
                        Log.e(TAG, "fb pid: " + platform_uid);

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A Graph error ends with state 3 and a non-200 HTTP code
                                        // ends with state 4. Any exception in this block, such as
                                        // a missing id or name field, also gives state 3.
                                        try {
                                            if(response.getError() != null) {
                                                // 处理错误
                                                GameInstance.callBackState(callback, 3);
                                                GameInstance.showToast("Binding failed, please retry code 3");
                                                finish();

                                            } else if(response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                // getString throws when id or name is absent, which
                                                // lands in the catch below with state 3.
                                                String fb_user_id = object.getString("id");
                                                pname = object.getString("name");
                                                Log.e(TAG, "fb id: "	+ object.getString("id") + "name: " + object.getString("name"));

                                                // The token and Facebook user id are saved under
                                                // FACEBOOK_ACCOUNT_FILE before binding, whatever the
                                                // bind then returns.
                                                LocalStorage facebook_account_file_storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
                                                facebook_account_file_storage.writeString("facebook_token", platform_token);
                                                facebook_account_file_storage.writeString("facebook_user_id", fb_user_id);

                                                // Logging out clears the current Facebook token, so
                                                // a later run of this screen takes the login path
                                                // again.
                                                LoginManager.getInstance().logOut();

                                                // Uses the same result mapping as the direct path in
                                                // onCreate, with toasts added: JSON on success,
                                                // state 1 or 2 on failure, and nothing on cancel.
                                                new IGGAccountBind().facebookBind(platform_token, new BindListener() {
                                                            @Override
                                                            public void onBindFinished(IGGException e, boolean isBinded, boolean isBindedByOthers, boolean isCancelled) {
                                                                if (isBinded) {
                                                                    GameInstance.showToast("Binding successful");
                                                                    JSONObject obj = new JSONObject();
                                                                    try {
                                                                        obj.put("iggid", IGGAccountSession.currentSession.getIGGId());
                                                                        obj.put("pid", platform_uid);
                                                                        obj.put("pname", pname);
                                                                    } catch (Exception e2) {
                                                                        e2.printStackTrace();
                                                                    }
                                                                    GameInstance.callBackLua(callback, obj);
                                                                    finish();
                                                                } else {
                                                                    if (isCancelled) {
                                                                        return;
                                                                    }
                                                                    if (isBindedByOthers) {
                                                                        GameInstance.callBackState(callback, 1);
                                                                        GameInstance.showToast("Binding failed, your Facebook account has bound with another account");
                                                                    } else {
                                                                        GameInstance.callBackState(callback, 2);
                                                                        GameInstance.showToast("Binding failed, please retry");
                                                                    }
                                                                    finish();
                                                                }
                                                            }
                                                        }
                                                );

                                            } else {
                                                GameInstance.showToast("Binding failed, please retry code 4");
                                                GameInstance.callBackState(callback, 4);
                                                finish();
                                            }
                                        } catch(Exception e){
                                            GameInstance.callBackState(callback, 3);
                                            finish();
                                        }
                                    }
                                });
                        // Runs the Graph request asynchronously, and its callback carries the rest
                        // of the flow.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login closes the screen without telling the game.
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Login errors report state 5.
                        GameInstance.callBackState(callback, 5);
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult requestCode"
                + requestCode + "resultCode" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook login result to the CallbackManager, which invokes the callback
        // registered in bindToFaceBook.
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
