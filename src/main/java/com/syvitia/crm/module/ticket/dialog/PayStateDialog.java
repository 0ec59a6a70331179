/*
 * Shows one of three panels, in progress, success or failure, for a purchase started from
 * PayOrderDialog. Instances come only from createPayStateDialog, since every constructor is
 * private. The show*State methods use views found in onCreate, so show() has to be called before
 * any of them.
 */
package com.syvitia.crm.module.ticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvitia.crm.R;

public class PayStateDialog extends Dialog {
	private PayStateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private PayStateDialog(Context context, int theme) {
		super(context, theme);
	}

	private PayStateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = (RelativeLayout) findViewById(R.id.rl_progress);
		success = (RelativeLayout) findViewById(R.id.rl_success);
		fail = (RelativeLayout) findViewById(R.id.rl_fail);

	}

	public static PayStateDialog createPayStateDialog(Context context) {
		PayStateDialog payStateDialog = new PayStateDialog(context,
				R.style.pay_state_dialog);
		payStateDialog.setContentView(R.layout.pay_state);
		return payStateDialog;
	}

	private RelativeLayout progress;
	private RelativeLayout success;
	private RelativeLayout fail;
	/**
	 * Each state method shows exactly one panel and hides the other two; only the progress state
	 * blocks cancelling, so the user can close the dialog once a result arrives.
	 */
	public void showProgressState(){
		setCancelable(false);
		progress.setVisibility(View.VISIBLE);
		success.setVisibility(View.GONE);
		fail.setVisibility(View.GONE);
	}
	public void showSuccessState(){
		setCancelable(true);
		progress.setVisibility(View.GONE);
		success.setVisibility(View.VISIBLE);
		fail.setVisibility(View.GONE);
	}
	public void showFailState(){
		setCancelable(true);
		progress.setVisibility(View.GONE);
		success.setVisibility(View.GONE);
		fail.setVisibility(View.VISIBLE);
	}
}
