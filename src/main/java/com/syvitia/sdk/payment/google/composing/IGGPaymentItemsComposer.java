/*
 * Fills Google Play price and currency code into game items by querying SKU details through an
 * IabHelper. compose uses the composing flag to block overlapping runs: a call made while one is
 * in progress returns without ever calling its listener. The first run sets up the helper with
 * initHelper and then queries. Later runs skip setup because setupDone stays true after a success.
 * A run ends when notifyListener is called from the setup or query callback, which also clears
 * composing.
 */
package com.syvitia.sdk.payment.google.composing;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IabHelperFactory;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.google.IabResultConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPaymentItemsComposer {
	private static final String TAG = "IGGPaymentItemsComposer";

	private IabHelper iabHelper = null;

	/**
	 * Set only after a successful setup; a failed setup leaves it false, so the next compose runs
	 * setup again.
	 */
	private AtomicBoolean setupDone = new AtomicBoolean(false);
	private AtomicBoolean composing = new AtomicBoolean(false);

	private Context context = null;
	private IabResultConverter errorMapper = new IabResultConverter();

	private IGGSDKConstant.PaymentType paymentType;

	public IGGPaymentItemsComposer(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	public void compose(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> inAppItems, final ComposeListener listener) {
		// An overlapping request is dropped silently; its listener is never called.
		if (!composing.compareAndSet(false, true)) {
			return;
		}

		if (!setupDone.get()) {
			initHelper(subItems, inAppItems, listener);
		} else {
			querySkuDetails(subItems, inAppItems,listener);
		}
	}

	private void initHelper(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> inAppItems, final ComposeListener listener) {
		// Any earlier helper is disposed before a new one replaces it.
		destroy();
		iabHelper = IabHelperFactory.create(context,paymentType);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A null result counts as failure; the items are handed back unpriced along with
				// the mapped error.
				if (result == null || !result.isSuccess()) {
					Log.i(TAG, "init IabHelper fail and retry for next request. ");

					notifyListener(listener, errorMapper.toIGGException(result), subItems, inAppItems);
				} else {
					setupDone.set(true);

					querySkuDetails(subItems, inAppItems, listener);
				}
			}
		});
	}

	private void querySkuDetails(final ArrayList<IGGGameItem> subItems,final ArrayList<IGGGameItem> inAppItems, final ComposeListener listener) {
		// Item IDs are turned into strings and used directly as SKU names, with in-app and
		// subscription IDs kept in separate lists.
		final ArrayList<String> skuList = new ArrayList<String>();
		final ArrayList<String> skuSubList = new ArrayList<String>();
		if(subItems != null){
			for (int i = 0; i < subItems.size(); i++) {
				IGGGameItem item	= subItems.get(i);
				Log.i(TAG, "Sub item ID:" + item.getId());
				skuSubList.add(String.valueOf(item.getId()));
			}
		}
		if(inAppItems != null){
			for (int i = 0; i < inAppItems.size(); i++) {
				IGGGameItem item	= inAppItems.get(i);
				Log.i(TAG, "InApp item ID:" + item.getId());
				skuList.add(String.valueOf(item.getId()));
			}
		}

		iabHelper.getSkuDetails(skuList,skuSubList,new IabHelper.QuerySkuDetailsFinishedListener() {
			@Override
			public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> inventory) {
				// Only a null inventory counts as failure; an empty list still counts as success,
				// and the items are left unpriced.
				if (inventory == null) {
					notifyListener(listener, errorMapper.toIGGException(result), subItems, inAppItems);
				} else {
					for(SkuDetails sku : inventory){

						Log.i(TAG, "SkuDetails ID： " + sku.getSku());
						Log.i(TAG, "SkuDetails Price： " + sku.getPrice());
						Log.i(TAG, "SkuDetails Price： " + sku.toString());
						// Each SKU is checked against both lists because the inventory does not
						// say which list it came from.
						applySkuDetails(sku, inAppItems);
						applySkuDetails(sku, subItems);
					}
					notifyListener(listener, IGGException.noneException(), subItems, inAppItems);
				}
			}
		});
	}

	/**
	 * Changes the items in place; every item whose string ID equals the SKU gets the price and
	 * currency code, including duplicates.
	 */
	private void applySkuDetails(SkuDetails skuDetails, ArrayList<IGGGameItem> items){
		if(items != null){
			for (int j = 0; j < items.size(); j++) {
				IGGGameItem item	 = items.get(j);

				if(String.valueOf(item.getId()).equals(skuDetails.getSku())){
					item.getPurchase().setGooglePlayCurrencyPrice(skuDetails.getPrice());
					item.getPurchase().setGooglePlayPriceCurrencyCode(skuDetails.getmCurrencyCode());
				}else {
					Log.i(TAG, "item id:" + item.getId() + " ?== Sku:" + skuDetails.getSku());
				}
			}
		}
	}

	private void notifyListener(ComposeListener listener, IGGException status, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
		listener.onComposeFinished(status, subItems, inAppItems);

		// The flag is cleared only after the listener returns, so a compose call made from inside
		// the listener is dropped.
		composing.compareAndSet(true, false);
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public static interface ComposeListener {
		public void onComposeFinished(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems);
	}
}
