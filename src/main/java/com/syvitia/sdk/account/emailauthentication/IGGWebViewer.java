/*
 * A Dialog that builds its layout in code: a full-size WebView with JavaScript on, and a close
 * icon pinned to the top end corner above it. Settings made before the dialog is created are kept
 * in fields and applied in onCreate. Settings made afterwards act on the live views at once. Every
 * way of dismissing goes through the single dismiss listener registered in the constructor.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvitia.sdk.IGGURLHelper;

/**
 * A dialog showing one web page, with a close icon in its top right corner. Closing it, by the
 * icon or by going back, tells the listener.
 */
public class IGGWebViewer extends Dialog {

	public interface IGGWebViewerListener {
		public void onClose();
	}

	private WebView webView;
	private ImageView closeIcon;
	private String url;
	private int closeIconVisible = View.VISIBLE;
	private int closeIconResId;
	private IGGWebViewerListener listener;

	public IGGWebViewer(Context context) {
		super(context);
		// The listener field is read when the dismissal happens, so a listener set after
		// construction is still called. With no listener set, dismissal does nothing more.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(getContext());
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the viewer, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		closeIcon = new ImageView(getContext());
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(closeIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Applies icon settings made before onCreate; at that time applyCloseIcon returned early
		// because closeIcon was still null.
		applyCloseIcon();
		// A url set before creation was only stored, so it is loaded here once the WebView exists.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	public void setUrl(String url) {
		// The url is routed through IGGURLHelper before it is stored, so this load and the one in
		// onCreate both use the routed form.
		this.url = IGGURLHelper.route(url);
		// Before onCreate the WebView is null, so the load waits until onCreate runs.
		if (webView != null) {
			webView.loadUrl(this.url);
		}
	}

	/**
	 * @param closeIconVisible View.VISIBLE, View.INVISIBLE or View.GONE
	 */
	public void setCloseIconVisible(int closeIconVisible) {
		this.closeIconVisible = closeIconVisible;
		applyCloseIcon();
	}

	/**
	 * @param closeIconResId drawable of the close icon; 0 keeps the platform's close icon
	 */
	public void setCloseIconResId(int closeIconResId) {
		this.closeIconResId = closeIconResId;
		applyCloseIcon();
	}

	public void setIGGWebViewerListener(IGGWebViewerListener listener) {
		this.listener = listener;
	}

	private void applyCloseIcon() {
		// Setters may run before onCreate; the stored values are applied when onCreate calls this
		// method.
		if (closeIcon == null) {
			return;
		}
		// 0, the field's default, selects the platform's close drawable.
		closeIcon.setImageResource(closeIconResId != 0 ? closeIconResId : android.R.drawable.ic_menu_close_clear_cancel);
		closeIcon.setVisibility(closeIconVisible);
	}
}
