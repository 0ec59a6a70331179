/*
 * Process-wide single Toast wrapper: one Toast is made from the first context passed, and each
 * show call replaces its text and shows it again.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.widget.Toast;

public class IGGToast {

	private Toast toast;
	private static IGGToast instance;

	private IGGToast(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Single instance.
	 * 
	 * @param context
	 * @return
	 */
	public static IGGToast sharedInstance(Context context) {
		if (null == instance) {
			synchronized (IGGToast.class) {
				if (null == instance) {
					// Later contexts are ignored once the instance exists.
					instance = new IGGToast(context);
				}
			}
		}

		return instance;
	}

	public void show(String str) {
		toast.setText(str);
		toast.show();
	}

	public void show(int resId) {
		toast.setText(resId);
		toast.show();
	}
}
