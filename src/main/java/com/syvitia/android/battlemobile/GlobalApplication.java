/*
 * Application class that, after the SDK base setup, loads the platform AsyncTask class and the SDK
 * AsyncTask class at startup. A failed load is only printed.
 */
package com.syvitia.android.battlemobile;

import android.content.Context;

import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

public class GlobalApplication extends SDKMultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		try {
			Class.forName("com.syvitia.util.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
