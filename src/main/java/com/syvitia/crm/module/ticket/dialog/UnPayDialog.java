/*
 * Confirmation dialog shown when the pay-order dialog is closed with orders still unpaid. The
 * confirm view only dismisses it, while the cancel view runs whatever listener the caller set.
 * setCancelOnClickListener must be called before show(), because onCreate attaches that listener
 * to the view once, on the first show.
 */
package com.syvitia.crm.module.ticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.crm.R;

public class UnPayDialog extends Dialog implements View.OnClickListener {
	public UnPayDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UnPayDialog(Context context, int theme) {
		super(context, theme);
	}

	public UnPayDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ok = (TextView) findViewById(R.id.tv_confirm);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		ok.setOnClickListener(this);
		// The field is read only here, so a listener set after the first show never reaches the
		// cancel view.
		cancel.setOnClickListener(cancelOnClickListener);
	}

	public void setCancelOnClickListener(
			android.view.View.OnClickListener cancelOnClickListener) {
		this.cancelOnClickListener = cancelOnClickListener;
	}

	private View.OnClickListener cancelOnClickListener;

	private TextView ok;
	private TextView cancel;

	public static UnPayDialog createUnPayDialog(Context context) {
		UnPayDialog unPayDialog = new UnPayDialog(context,
				R.style.unpay_tip_dialog);
		unPayDialog.setContentView(R.layout.unpay_tip);
		// Back and outside taps cannot close it, leaving the confirm and cancel views as the only
		// ways out.
		unPayDialog.setCancelable(false);
		return unPayDialog;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_confirm) {
			dismiss();
		}
	}
}
