/*
 * Lets the player pick a Google account and forwards the choice to the bind or switch screen.
 * onCreate reads callback and type from the intent and opens the account picker. onActivityResult
 * takes the chosen name and, if the game activity from init is still alive, starts
 * BindingToNewGooleActivity for type 0 or SwitchsToGmailLoginActivity for any other type, passing
 * the email and callback. Every result path finishes this screen.
 */
package com.syvitia.android.battlemobile;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.syvitia.sdk.IGGSDK;

public class GooglePlayAccount extends BaseActivity {
	public static final String TAG = "iggsdk";
	private static AppActivity GameInstance;
	public static void init(AppActivity activity) {
		GameInstance = activity;
	}
	String mAccountName;
	int callback;
	/**
	 * 0 selects binding and any other value selects switching. A missing extra defaults to 0.
	 */
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		callback = this.getIntent().getIntExtra("callback", 0);
		type = this.getIntent().getIntExtra("type", 0);
		showAccount();
	}

	private void showAccount() {
		Log.i(TAG, "SwitchsGooglePlayDemoActivity getDeviceRegisterId :"
				+ IGGSDK.sharedInstance().getDeviceRegisterId());
		// Only com.google accounts are listed, and the picker is shown even when there is just one
		// account.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
		intent.putExtra("overrideTheme", 1);
		startActivityForResult(intent, REQ_SIGN_IN_REQUIRED);
	}
	/**
	 * The request code used to launch the sign in screen.
	 */
	private static final int REQ_SIGN_IN_REQUIRED = 55664;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == RESULT_OK) {
			mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			Log.i("onActivityResult","mAccountName=>"+mAccountName);
			// The game activity can be gone by the time the picker returns, and in that case
			// nothing is started.
			if(GameInstance == null || GameInstance.isFinishing()){
				Log.i("onActivityResult","activity is null");
				return;
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (GameInstance.isDestroyed()) {
					Log.i("onActivityResult","activity is isDestroyed");
					return;
				}
			}
			try {
				Intent intent_new_account = new Intent();
				if(type == 0){
					intent_new_account.setClass(GameInstance, BindingToNewGooleActivity.class);
				}else{
					intent_new_account.setClass(GameInstance, SwitchsToGmailLoginActivity.class);
				}
				intent_new_account.putExtra("emailSelected", mAccountName);
				intent_new_account.putExtra("callback", callback);
				startResultActivity(intent_new_account);
			} catch (Exception e) {
				Log.i("onActivityResult","Exception");
				e.printStackTrace();
			}
			finish();

		} else if (requestCode == REQUEST_CODE  && resultCode == RESULT_REST_PSD){
			// Passes a password reset and its data back to whoever started this screen.
			setResult(RESULT_REST_PSD, data);
			finish();
		} else {
			finish();
		}
	}
}
