/*
 * Base for scenes that launch the diagnosis activity and control it by broadcast. startActivity
 * asks the subclass for a bundle, adds the delegate's id, version and file lists, and starts the
 * activity in a new task. hide and close send fixed broadcast actions.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class IGGSence {
	
	private Context context;
	
	private IGGSenceDelegate delegate;
	
	public IGGSence(Context context,IGGSenceDelegate delegate)
	{
		this.context =context;
		this.delegate = delegate;
	}
	
	public void hide()
	{
		// The broadcast carries no extras, so the action alone tells the receiver what to do.
		Intent intent = new Intent();
		intent.setAction("Action_Hide_NetworkCheckActivity");
		context.sendBroadcast(intent);
	}
	
	public void close()
	{
		Intent intent = new Intent();
		intent.setAction("Action_Close_NetworkCheckActivity");
		context.sendBroadcast(intent);
	}
	
	
	public abstract void open();
	
	
	public  abstract void back();
	
	
	public abstract Bundle generateCommonParamBundle();
	
	protected void startActivity()
	{
		Intent intent = new Intent();
		Bundle bundle = generateCommonParamBundle();
		// A subclass may return null, so an empty bundle is used and the delegate fields can still
		// be added.
		if(bundle == null)
		{
			bundle = new Bundle();
		}
		if(delegate != null)
		{
			bundle.putString("igg_id", delegate.getIGGID());
			bundle.putString("game_id", delegate.getGameID());
			bundle.putString("version", delegate.getVersion());
			bundle.putStringArrayList("screenshots", delegate.getScreenshots());
			bundle.putStringArrayList("logs", delegate.getLogs());
			bundle.putStringArrayList("others", delegate.getOthers());
		}
		intent.putExtras(bundle);
		// Starting an activity from a context that is not an Activity requires a new task, and the
		// context here may be any Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, IGGDiagnosisActivity.class);
		context.startActivity(intent);
	}
	
	
	
	
	public interface IGGSenceDelegate{
		String getIGGID();
		String getGameID();
		String getVersion();
		ArrayList<String> getScreenshots();
		ArrayList<String> getLogs();
		ArrayList<String> getOthers();
	}
}
