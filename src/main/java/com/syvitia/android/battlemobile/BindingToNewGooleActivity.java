/*
 * Binds the current game account to the Google Play account whose email arrives in the launching
 * intent, and reports the result to the game through the static AppActivity set by init. onCreate
 * shows the game's progress dialog and calls bindToGoolePlay, whose listener closes the dialog,
 * sends JSON or a state code, and finishes. When the bind is cancelled the activity stays open,
 * and onActivityResult either retries the bind on RESULT_OK or reports state 2 on RESULT_CANCELED.
 */
package com.syvitia.android.battlemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountBind.BindListener;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class BindingToNewGooleActivity extends Activity {
	private static AppActivity GameInstance;
	public static void init(AppActivity activity){
		GameInstance = activity;
	}
	String emailSelected;
	int callback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);
		// The selected email is sent as both pid and pname in the success JSON.
		emailSelected = this.getIntent().getStringExtra("emailSelected");
		callback = getIntent().getIntExtra("callback", 0);
		GameInstance.showProgressDialog();
		bindToGoolePlay();
	}
	
	private void bindToGoolePlay() {
		new IGGAccountBind().bindToGooglePlay(emailSelected,
				this,
				new BindListener() {
					@Override
					public void onBindFinished(IGGException e, boolean isBinded, boolean isBindedByOthers, boolean isCancelled) {
						GameInstance.cancelProgressDialog();
						if (isBinded){
							showToast("Binding successful");
							JSONObject obj = new JSONObject();
							try {
								obj.put("iggid", IGGAccountSession.currentSession.getIGGId());
								obj.put("pid", emailSelected);
								obj.put("pname", emailSelected);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							GameInstance.callBackLua(callback, obj);
							finish();
						}else{
							// The Google authorisation screen is open; onActivityResult binds again or
							// reports the cancel.
							if (isCancelled){
								showToast("First time authority of Google, need to called repeatedly");
								return;
							}
							// State 1 means the account is bound by another account, and state 2
							// covers any other failure.
							if (isBindedByOthers){
								GameInstance.callBackState(callback, 1);
								showToast("Binding failed, your Google Play account has bound with another guest account");
							}	
							else{
								GameInstance.callBackState(callback, 2);
								showToast("Binding failed, please retry");
							}	
							finish();
						}	
						
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// Only the play-services recovery request is handled. Any other request or result code is
		// ignored and leaves the screen open.
		if (requestCode == IGGAccountBind.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			if (resultCode == RESULT_OK) {
				bindToGoolePlay();
			} else if (resultCode == RESULT_CANCELED) {
				GameInstance.callBackState(callback, 2);
				GameInstance.cancelProgressDialog();
				finish();
			}
		}
	}

	/**
	 * A single toast is reused, so a new message replaces the text on screen instead of stacking a
	 * second toast.
	 */
	private Toast toast = null;

	private void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
}
