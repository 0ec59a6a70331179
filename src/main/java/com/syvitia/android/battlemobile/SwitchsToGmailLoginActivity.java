/*
 * Switches the game's login to a chosen Google account without showing any screen of its own, and
 * reports the result back through the AppActivity stored by init. The starting Intent carries the
 * email and a callback handle. onCreate shows the progress dialog and starts the login. The
 * listener then closes the dialog, sends either a state code or a JSON object to the callback, and
 * finishes the activity. init must run before this activity starts, since every step uses the
 * static GameInstance.
 */
package com.syvitia.android.battlemobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class SwitchsToGmailLoginActivity extends BaseActivity {
    public static final String TAG = "iggsdk";
    /**
     * Handle passed back unchanged with every result so the caller can match it; 0 when the Intent
     * has no "callback" extra.
     */
    int callback;
    /**
     * Shared by every instance and set only by init; a null here fails at the first use in
     * onCreate.
     */
    private static AppActivity GameInstance;
    String emailSelected;
    public static void init(AppActivity gInstance) {
        GameInstance=gInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        emailSelected = getIntent().getStringExtra("emailSelected");
        callback = getIntent().getIntExtra("callback", 0);
        Log.e(TAG,"SwitchsToLoginDemoActivity emailSelected: "+emailSelected);
        // The dialog stays up until the login listener, or a cancelled auth recovery in
        // onActivityResult, closes it.
        GameInstance.showProgressDialog();
        performSpecificLogin();

    }



    /**
     * Called from onCreate and again from onActivityResult after a successful auth-error recovery.
     * Results map to codes: 3 for an error from the account library, 2 for no session on a
     * different account, and 1 for a session that is not valid. A valid session sends a JSON
     * object instead.
     */
    private void performSpecificLogin() {
        new IGGAccountLogin().loginWithGooglePlay(emailSelected, this, new IGGAccountLogin.SwitchLoginListener() {
            @Override
            public void onSwitchLoginFinished(IGGException exception, IGGAccountSession session, boolean isSameAccount) {

                GameInstance.cancelProgressDialog();
                if (exception.isOccurred()) {
                    GameInstance.showToast("Failed to switch the same google account! code 3");
                    GameInstance.callBackState(callback,3);
                    finish();
                } else if (session == null && !isSameAccount) {
                    GameInstance.showToast("Failed to switch the same google account! code 2");
                    GameInstance.callBackState(callback,2);
                    finish();
                } else {
                    // Runs before the validity check, so it happens on both the success path and
                    // the code 1 path.
                    GameInstance.unregisterGcm();
                    if (session.isValid()) {
                        GameInstance.showToast("Login successfully after switching account, Accesskey changed");
                        JSONObject jsonObject=new JSONObject();
                        try{
                            // The iggid is read from the library's current session rather than
                            // from the session argument, and pid and pname both hold the chosen
                            // email.
                            jsonObject.put("iggid",IGGAccountSession.currentSession.getIGGId());
                            jsonObject.put("pid",emailSelected);
                            jsonObject.put("pname", emailSelected);
                        }catch(Exception e){}
                        GameInstance.callBackLua(callback,jsonObject);
                        finish();
                    } else {
                        GameInstance.showToast("Failed to switch google account! code 1");
                        GameInstance.callBackState(callback,1);
                        finish();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"onActivityResult===="+requestCode+"====="+resultCode);
        // OK retries the login, and cancel reports code 2. Any other request or result code
        // leaves the activity open.
        if(requestCode==IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
            if (resultCode == RESULT_OK) {
                performSpecificLogin();
            }
            if(resultCode==RESULT_CANCELED){
                GameInstance.callBackState(callback,2);
                GameInstance.cancelProgressDialog();
                finish();

            }
        }
    }
}
