/*
 * Opens a change-password web page in a web-viewer dialog and forwards its close event to an
 * optional listener. The page address carries the proxy's access key, game id and language.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordModificationDialog {
	
	private static final String TAG = "EmailPasswordModification";
	
	/**
	 * The page address is read from this proxy at each show(), so setCompatProxy must run before
	 * show() to take effect.
	 */
	private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordModificationDefaultCompatProxy();
	private IGGWebViewer webViewer;
	
	private Context context;
	private int closeIconVisible;
	private int closeIconResId;
	private IGGEmailPasswordDialogListener listener;
	
	public IGGEmailPasswordModificationDialog(Context context) {
		this.context = context;
	}
	
	public void setCompatProxy(
			IGGEmailPasswordDialogCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}

	public void setListener(IGGEmailPasswordDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Stored and handed to the viewer at the next show(); a dialog already showing does not
	 * change.
	 */
	public void setCloseIconVisible(int closeIconVisible) {
		this.closeIconVisible = closeIconVisible;
	}
	
	public void setCloseIconResId(int closeIconResId) {
		this.closeIconResId = closeIconResId;
	}

	public void show() {
		// Each call builds a new viewer, and the field then points only at the latest one.
		webViewer= new IGGWebViewer(context);
		webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewer.setCancelable(true);
		webViewer.setUrl("https://passport.example/game/change_password.php?signed_key=" + compatProxy.getAccessKey() + "&gameid=" + compatProxy.getGameId() + "&lang=" + compatProxy.getLang());
		webViewer.setCloseIconVisible(closeIconVisible);
		webViewer.setCloseIconResId(closeIconResId);
		webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
			@Override
			public void onClose() {
				// The listener is optional; without it, closing the viewer does nothing further.
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		webViewer.show();
	}
	
	public void close() {
		// Only dismisses when a viewer exists and is showing, so calling it before show() or twice
		// does nothing.
		if(webViewer != null && webViewer.isShowing()) {
			webViewer.dismiss();
		}
	}
}
