/*
 * Handles a push-message broadcast. When the m_line extra contains the character 2, it reports
 * message m_qid as opened by requesting a routed push-service URL on a background thread. In every
 * case it then opens the game's main activity in a new task.
 */
package com.syvitia.android.battlemobile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent	 intent) {
		String m_qid = intent.getStringExtra("m_qid");
		if(m_qid!= null){
		  Log.v("iggsdk:MyReceiver","the m_qid is"+" " + m_qid);
		}
		String  m_line= intent.getStringExtra("m_line");
		if(m_line!= null){
			Log.v("iggsdk:MyReceiver","the m_line is"+" " + m_line);
		}
		String url = "";
		// contains matches any value that has a 2 in it, such as 12 or 20, not only 2 itself. A
		// missing m_line skips the report.
		if(m_line != null && m_line.contains("2")){
			url = "http://push.example/api/set_msg_opened.php?qid="+m_qid+"&q_status=4";
			Log.v("iggsdk:MyReceiver","onReceive url is"+" "+url);
			final String target = IGGURLHelper.route(url);
			// Network calls cannot run on the main thread, so the request runs on a new thread.
			// Failures are only logged, and the receiver does not wait for the answer.
			new Thread() {
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
						Log.v("iggsdk:MyReceiver","set opened answered " + connection.getResponseCode());
						connection.disconnect();
					} catch (IOException e) {
						Log.w("iggsdk:MyReceiver","set opened failed", e);
					}
				};
			}.start();
		}else{
			Log.v("iggsdk:MyReceiver","onReceive url is"+" false");
		}

		// Always opens the game's activity, whatever the extras held.
		ComponentName comp = new ComponentName(context, AppActivity.class);
		Intent intentMain = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		// A new task is needed because the receiver's context is not an activity.
		intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentMain);
	}

}
