/*
 * Shows an untitled empty screen, logs in as a device guest and reports the outcome to a Lua
 * callback, then closes itself. The host calls init to set the static AppActivity before starting
 * this activity with an int "callback" extra. onCreate reads that extra and starts the guest login
 * at once. Each listener branch reports either a state code or a JSON description of the session,
 * then finishes the activity.
 */
package com.syvitia.android.battlemobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class SwitchsToDeviceLoginActivity extends BaseActivity {
    /**
     * Static, so it must be set through init before the activity is created; every callback below
     * goes through it.
     */
    private static AppActivity GameInstance = null;

    public static final String TAG = "iggsdk";

    int callback;
    String emailSelected;

    public static void init(AppActivity gameInstance) {
        GameInstance = gameInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);

        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no "callback" extra.
        callback = intent.getIntExtra("callback", 0);

        loginByGuest();
    }

    /**
     * The progress dialog is shown before the asynchronous login, and each listener callback
     * cancels it before reporting anything.
     */
    private void loginByGuest() {

        try {
            //Show progress
            GameInstance.showProgressDialog();

            //Guest
            IGGDeviceGuest deviceGuest = new IGGDeviceGuest();

            //Login by Guest
            IGGAccountLogin iggAccountLogin = new IGGAccountLogin();

            iggAccountLogin.loginAsGuest(deviceGuest, new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException error, IGGAccountSession session) {
                    GameInstance.cancelProgressDialog();
                    //Login failure
                    if (error.isOccurred()) {
                        // A login error and an expired local session both report state 3. A null
                        // session reports 2 and an invalid session reports 1.
                        GameInstance.callBackState(callback, 3);
                        finish();
                        return;
                    }

                    //No session returned
                    if (session == null) {
                        GameInstance.callBackState(callback, 2);
                        finish();
                        return;
                    }

                    // Runs only once a session has been returned, before its validity is checked.
                    GameInstance.unregisterGcm();

                    //Handle session
                    if (session.isValid()) {
                        JSONObject jsonSwitchResult = new JSONObject();
                        {
                            try {
                                jsonSwitchResult.put("iggid", session.getIGGId());
                                // loginType is sent as the enum ordinal, so the Lua side depends
                                // on the declaration order of IGGLoginType.
                                jsonSwitchResult.put("loginType", session.getLoginType().ordinal());
                                // pid is added only for Google Play, where it is the "email" entry
                                // of the session extras, and for Facebook, where it is the
                                // third-party platform id; other login types send no pid.
                                jsonSwitchResult.put("iggkey", session.getAccesskey());
                                //google
                                if (session.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY)
                                    jsonSwitchResult.put("pid", session.getExtra().get("email"));
                                //facebook
                                else if (session.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK)
                                    jsonSwitchResult.put("pid", session.getThirdPlatformId());

                                GameInstance.callBackLua(callback, jsonSwitchResult);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        GameInstance.callBackState(callback, 1);
                    }

                    finish();
                }

                @Override
                public void onLocalSessionExpired(boolean local, IGGAccountSession results) {
                    GameInstance.cancelProgressDialog();
                    GameInstance.callBackState(callback, 3);
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
