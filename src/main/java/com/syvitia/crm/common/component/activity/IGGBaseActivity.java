/*
 * Fragment-capable base activity with two helpers that start another activity by its class, either
 * with a bare intent or with a bundle of extras added to the intent.
 */
package com.syvitia.crm.common.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class IGGBaseActivity extends FragmentActivity {

	public void gotoActivityWithNullData(Class<? extends Activity> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}

	public void gotoActivityWithData(Class<? extends Activity> activity, Bundle values) {
		Intent intent = new Intent(this, activity);
		intent.putExtras(values);
		startActivity(intent);
	}

}
