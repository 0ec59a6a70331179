/*
 * Opens a reset-password web page in a web-viewer dialog and passes its close event to an optional
 * listener. Unlike the modification dialog, its address carries only the language and game id.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {

	private static final String TAG = "EmailPasswordRetrieve";
	
	/**
	 * show() reads its values from this proxy, so a replacement must be set before show() is
	 * called.
	 */
	private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
	private IGGWebViewer webViewer;
	
	private Context context;
	private int closeIconVisible;
	private int closeIconResId;
	private IGGEmailPasswordDialogListener listener;
	
	public IGGEmailPasswordRetrieveDialog(Context context) {
		this.context = context;
	}
	
	public void setCompatProxy(
			IGGEmailPasswordDialogCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}
	
	public void setCloseIconVisible(int closeIconVisible) {
		this.closeIconVisible = closeIconVisible;
	}
	
	public void setCloseIconResId(int closeIconResId) {
		this.closeIconResId = closeIconResId;
	}
	
	public void setListener(IGGEmailPasswordDialogListener listener) {
		this.listener = listener;
	}
	
	public void show() {
		// A new viewer is created on each call, and close() acts only on the newest one.
		webViewer= new IGGWebViewer(context);
		webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewer.setCancelable(true);
		webViewer.setUrl("https://passport.example/game/reset_password.php?lang=" + compatProxy.getLang() + "&gameid=" + compatProxy.getGameId());
		webViewer.setCloseIconVisible(closeIconVisible);
		webViewer.setCloseIconResId(closeIconResId);
		webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
			@Override
			public void onClose() {
				// With no listener set, closing the viewer has no further effect.
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		webViewer.show();
	}
	
	public void close() {
		// Does nothing when show() was never called or the viewer is already hidden.
		if(webViewer != null && webViewer.isShowing()) {
			webViewer.dismiss();
		}
	}
	
}
