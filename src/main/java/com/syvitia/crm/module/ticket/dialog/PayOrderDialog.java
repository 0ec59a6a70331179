/*
 * Lists the orders still to be paid for one repayment record and starts an in-app purchase when
 * the user taps one. Callers use createPayOrderDialog and then show(sum, curr, rmid); those fields
 * must be set before the first show, because onCreate reads them to build the tip text and adapter
 * and to request the order list. onCreate also creates and initializes the payment object and
 * registers it on the host activity. requestPayList fills the shared orders list, onItemClick
 * starts a purchase, and the purchase listener reports back through a PayStateDialog and marks the
 * paid order.
 */
package com.syvitia.crm.module.ticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.payment.Purchase;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.Order;
import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.response.RepaymentCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.OrdersAdapter;
import com.syvitia.sdk.payment.IGGPayment;

import java.util.ArrayList;
import java.util.List;

public class PayOrderDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "PayOrderDialog";
	private Activity activity;

	/**
	 * Record id sent both with the order list request and with each purchase.
	 */
	private int rmid;
	private String curr = "";
	protected IGGPayment paymentManager;
	/**
	 * Index in orders of the order being paid, set just before a purchase starts so
	 * onIGGPurchaseFinished marks the right one.
	 */
	private int currentPayItemPosition = 0;

	/**
	 * Set to true only when payment initialization reports success; until then item taps only show
	 * a wait message.
	 */
	private boolean paymentReady = false;

	/**
	 * Each constructor casts the context to Activity, which the dialog needs for runOnUiThread and
	 * the payment object; any other context makes the cast throw.
	 */
	public PayOrderDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.activity = (Activity) context;
	}

	public PayOrderDialog(Context context, int theme) {
		super(context, theme);
		this.activity = (Activity) context;
	}

	public PayOrderDialog(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tip = (TextView) findViewById(R.id.tv_tip);
		orderItem = (GridView) findViewById(R.id.sahgv_orders);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		loading = (ProgressBar) findViewById(android.R.id.progress);
		retryLoad = (TextView) findViewById(R.id.tv_load_fail_tip);

		retryLoad.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Before the list loads, the unpaid amount in the tip shows as 0.0.
		tip.setText(String.format(
				getContext().getString(R.string.pay_order_tip), sum,
				(float) 0.0, curr));
		orders = new ArrayList<Order>();
		// The adapter is given this same list, so later additions and paid flags only need
		// notifyDataSetChanged.
		ordersAdapter = new OrdersAdapter(getContext(), orders, curr);
		orderItem.setAdapter(ordersAdapter);
		orderItem.setOnItemClickListener(this);

		paymentManager = new IGGPayment(activity, IGGCRM.getIGGCRMDelegate()
				.getGameId(), IGGCRM.getIGGCRMDelegate().getIGGId());
		paymentManager
				.initialize(new IGGPayment.IGGPurchaseListener() {

					@Override
					public void onIGGPurchasePreparingFinished(
							boolean isSuccess, String errorMessage) {
						Log.d(TAG, "onIGGPurchasePreparingFinished with "
								+ Boolean.toString(isSuccess));

						if (!isSuccess) {
							Log.d(TAG,
									"onIGGPurchasePreparingFinished error: "
											+ errorMessage);
							IGGToast.sharedInstance(getContext()).show(
									R.string.pay_init_error_tip);

						} else {

							paymentReady = true;
						}

					}

					@Override
					public void onIGGPurchaseStartingFinished(boolean isSuccess) {

						if (!isSuccess) {
							IGGToast.sharedInstance(getContext()).show(
									R.string.pay_progress_error_tip);
							// payStateDialog is assigned in onItemClick, so these result callbacks
							// expect a purchase started from there.
							payStateDialog.showFailState();
						}
					}

					@Override
					public void onIGGPurchaseFailed(
							IGGPayment.IGGPurchaseFailureType failureType, Purchase purchase) {
						// Checking Gateway server type.
						if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
							// Send purchase result to Google Play Success,
							// But send purchase result to IGG Server failed
							IGGToast.sharedInstance(getContext()).show(
									R.string.purchase_success_but_fail_tip);

						}
						// Checking IAB type.
						else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
							// In-app billing purchase failed
							IGGToast.sharedInstance(getContext()).show(
									R.string.purchase_fail_tip);
						}

						payStateDialog.showFailState();
					}

					@Override
					public void onIGGPurchaseFinished(Purchase purchase,
							Boolean isPreservationData) {
						IGGToast.sharedInstance(getContext()).show(
								R.string.pay_success_tip);

						payStateDialog.showSuccessState();
						// currentPayItemPosition still holds the tapped order; flagging it paid
						// updates its row and is what hasUnPayItem checks.
						orders.get(currentPayItemPosition).setPay(true);
						ordersAdapter.notifyDataSetChanged();
					}
				});
		((IGGContainerActivity)activity).setIGGPayment(paymentManager);
		// Loading starts as soon as the dialog is created, using the rmid set by show(float,
		// String, int).
		requestPayList();
	}

	public static PayOrderDialog createPayOrderDialog(Activity context) {
		PayOrderDialog payOrderDialog = new PayOrderDialog(context,
				R.style.pay_order_dialog);
		payOrderDialog.setContentView(R.layout.pay_order_layout);
		// Back and outside taps cannot close it; only the cancel view or a response without
		// repayment info dismisses it.
		payOrderDialog.setCancelable(false);
		return payOrderDialog;
	}

	/**
	 * onCreate runs only on the first show, so on later calls the new values are stored but the
	 * tip, adapter and list request built there are not redone.
	 */
	public void show(float sum, String curr, int rmid) {
		this.sum = sum;
		this.curr = curr;
		this.rmid = rmid;

		show();
	}

	private TextView tip;
	private GridView orderItem;
	private TextView cancel;
	private ProgressBar loading;
	private TextView retryLoad;

	private List<Order> orders;

	private OrdersAdapter ordersAdapter;

	private float sum;
	private PayStateDialog payStateDialog;

	/**
	 * showProgressBar, hideProgressBar and showRetryLoad each leave exactly one of the spinner,
	 * the orders grid and the retry text visible.
	 */
	private void showProgressBar() {
		loading.setVisibility(View.VISIBLE);
		orderItem.setVisibility(View.INVISIBLE);
		retryLoad.setVisibility(View.GONE);
	}

	private void hideProgressBar() {
		loading.setVisibility(View.INVISIBLE);
		orderItem.setVisibility(View.VISIBLE);
		retryLoad.setVisibility(View.GONE);
	}

	private void showRetryLoad() {
		loading.setVisibility(View.INVISIBLE);
		orderItem.setVisibility(View.INVISIBLE);
		retryLoad.setVisibility(View.VISIBLE);
	}

	/**
	 * True as soon as one order is unpaid; an empty list gives false.
	 */
	private boolean hasUnPayItem() {
		boolean ret = false;
		for (Order order : orders) {
			if (!order.isPay()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		// With an unpaid order, a confirmation dialog is shown and this dialog is still dismissed;
		// that dialog's cancel view shows this one again, while its confirm view only closes
		// itself.
		if (viewId == R.id.tv_cancel) {
			if (hasUnPayItem()) {
				final UnPayDialog unPayDialog = UnPayDialog
						.createUnPayDialog(getContext());
				unPayDialog
						.setCancelOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								unPayDialog.dismiss();
								PayOrderDialog.this.show();
							}
						});
				unPayDialog.show();
			}
			dismiss();
		}
		// Tapping the retry text reloads the list.
		if (viewId == R.id.tv_load_fail_tip) {
			requestPayList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		IGGLogUtils.printInfo("sum:"
				+ String.format(getContext().getString(R.string.sum),
						orders.get(position).getPayItem().getPrice()));
		IGGLogUtils.printInfo("id:"
				+ orders.get(position).getPayItem().getId());
		// Before initialization succeeds a tap only shows a wait message; otherwise a new
		// PayStateDialog opens in its progress state, the position is stored, and the purchase
		// starts with the order's pay item id and rmid as a string.
		if (!paymentReady) {

			IGGToast.sharedInstance(getContext()).show(
					R.string.wait_pay_init_finish);
		} else {
			payStateDialog = PayStateDialog.createPayStateDialog(getContext());
			payStateDialog.show();
			payStateDialog.showProgressState();
			currentPayItemPosition = position;
			paymentManager.fraudPay(orders.get(position).getPayItem().getId(), String
					.valueOf(rmid));
		}
	}

	private void requestPayList() {
		showProgressBar();
		IGGRequestServiceManager
				.sharedInstance()
				.getTicketRequestService()
				.requestVerifyPay(rmid, new RepaymentCallback() {

					@Override
					public void onResponse(
							final RepaymentInfo repaymentInfo,
							final int resultCode) {
						IGGLogUtils.printInfo("resultCode:" + resultCode);
						// A non-null response appends one Order per Android pay item outside
						// runOnUiThread; only the view updates are posted to the UI thread.
						if (repaymentInfo != null) {
							for (PayItem payItem : repaymentInfo.getPaylist()
									.getAndroid()) {
								Order order = new Order();
								order.setPayItem(payItem);
								orders.add(order);
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgressBar();
									// The tip now shows the unpaid amount from the response in
									// place of 0.0.
									tip.setText(String.format(getContext()
											.getString(R.string.pay_order_tip),
											sum, repaymentInfo.getUnpay(), curr));
									ordersAdapter.notifyDataSetChanged();

								}
							});

						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgressBar();

									// Without repayment info the dialog always closes, after a
									// message for result codes 0, 3 or 5 and silently for any
									// other code.
									switch (resultCode) {
									case 0:
										IGGToast.sharedInstance(activity).show(
												R.string.record_not_exist);
										break;
									case 3:
										IGGToast.sharedInstance(activity).show(
												R.string.repayment_completed);
										break;
									case 5:
										IGGToast.sharedInstance(activity).show(
												R.string.repayment_canceled);
										break;

									default:
										break;
									}
									dismiss();

								}
							});
						}

					}

					@Override
					public void onFailure(Exception error) {
						// A failed request replaces the spinner with the retry text, whose click
						// calls requestPayList again.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showRetryLoad();

							}
						});
					}
				});
	}
}
