/*
 * Opens a URL in an external viewer through the Cocos2d-x activity saved by setContext, which must
 * be called before openBrowser.
 */
package com.syvitia.android.battlemobile.tool;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ViewUtil {
	private static  Cocos2dxActivity context;

	public static void setContext(Cocos2dxActivity context1){
		context=context1;
	}

	public static void openBrowser( final String url){
		Log.d("iggsdk:", "打开浏览器："+url);
		// Posting to the UI thread lets callers on other threads start the view intent; the URL is
		// logged both before and inside the post.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("iggsdk:", "打开浏览器："+url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			}
		});
	}
	public static void openBrowserAndExitGame(String url){
	}
}
