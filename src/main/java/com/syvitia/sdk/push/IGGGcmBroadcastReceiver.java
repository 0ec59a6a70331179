package com.syvitia.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands each one as work to
 * the game's subclass of IGGGCMIntentService, which the game names &lt;package&gt;.GCMIntentService.
 */
public class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {

	private static final String	TAG		= "IGGGcmBroadcastReceiver";
	/**
	 * JobIntentService needs the same job id for every work item of one service.
	 */
	private static final int	JOB_ID	= 10111;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService");
		Log.d(TAG, "GCM message for " + service.getClassName());
		JobIntentService.enqueueWork(context, service, JOB_ID, intent);
	}
}
