/*
 * Runs one item load at a time. It fetches cards with IGGPaymentCardsLoader, optionally prices
 * them with IGGPaymentItemsComposer, caches them, and hands the caller one merged list. loading
 * marks a load in progress; once cancelled is set, loadItems refuses. A failure in either stage
 * goes through scheduleRetry, which re-enters startLoad on the Timer. The fetched Result stays in
 * loadedResult, so a retry after a pricing failure skips fetching again. notifyLoadFinished is the
 * exit point, and reset clears per-load state, while lastResult survives for getPurchaseLimit.
 */
package com.syvitia.sdk.payment.google.composing;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.sdk.payment.google.cache.PaymentItemsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ItemsLoadingManager {
	private static final String TAG = "ItemsLoadingManager";

	/**
	 * Failures in the current load, counted by scheduleRetry and set back to 0 by reset.
	 */
	private int									count				= 0;
	private Timer								timer;
	private AtomicBoolean						loading				= new AtomicBoolean(false);
	private AtomicBoolean						cancelled			= new AtomicBoolean(false);
	private IGGPaymentItemsComposer				itemsComposer;
	private IGGPaymentCardsLoader				cardsLoader;
	private IGGPayment.IGGPaymentItemsListener			itemsListener;
	/**
	 * Cleared by reset at the end of each load; lastResult below keeps the last successful fetch
	 * across loads.
	 */
	private IGGPaymentCardsLoader.Result		loadedResult;
	private IGGPaymentCardsLoader.Result 		lastResult;
	private String								gameCode;
	private boolean								googlePlayPriceEnabled;

	public ItemsLoadingManager(Context context,IGGSDKConstant.PaymentType paymentType, String	gameCode, boolean enableGooglePlayPrice) {
		this.gameCode = gameCode;
		this.googlePlayPriceEnabled = enableGooglePlayPrice;
		this.timer = new Timer();
		this.itemsComposer = new IGGPaymentItemsComposer(context,paymentType);
	}

	public boolean loadItems(String IGGID, IGGPayment.IGGPaymentItemsListener listener) {
		// The compareAndSet claims the load; the cancelled check comes after it, so a refused call
		// after cancel still leaves loading set.
		if (!loading.compareAndSet(false, true) || cancelled.get()) {
			Log.w(TAG, "Warning: item is loading or has interrupted.");
			return false;
		}

		itemsListener = listener;
		// A new loader captures the current gameCode, so setGameCode only affects the next load.
		cardsLoader = new IGGPaymentCardsLoader(IGGID, gameCode);
		startLoad();

		return true;
	}

	public boolean cancel() {
		cancelled.set(true);

		try {
			// A cancelled Timer cannot schedule again. Any later schedule call throws, and
			// scheduleRetry then gives up.
			timer.cancel();
		} catch (Exception exception) {
		}

		// While a load is in flight, the state is left alone. The in-flight load then finishes
		// without notifying, because cancelled is set, and reset and destroy run at that point.
		if (loading.get()) {
			return false;
		} else {
			reset();
			itemsComposer.destroy();
			return true;
		}
	}

	public int getPurchaseLimit() {
		// Falls back to the None value until a fetch has succeeded.
		return lastResult != null ? lastResult.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public void setGetGooglePlayPrice(boolean enable) {
		this.googlePlayPriceEnabled = enable;
	}

	private void startLoad() {
		// Timer tasks can fire after reset, so this check keeps them from restarting a finished
		// load.
		if (loading.get()) {
			dispatchLoad();
		}
	}

	private void dispatchLoad() {
		// A non-null loadedResult means the cards were already fetched in this load and only
		// pricing failed, so only pricing is retried.
		if (loadedResult != null) {
			composeAndFinish();
		} else {
			loadCards();
		}
	}

	private void loadCards() {
		if (cardsLoader == null) {
			return;
		}

		cardsLoader.loadItems(new IGGPaymentCardsLoader.IGGPaymentCardsLoadedListener() {
			@Override
			public void onPaymentCardsLoaded(IGGException error, IGGPaymentCardsLoader.Result result) {
				if (error.isOccurred()) {
					Log.e(TAG,"error.isOccurred:" + count);

					// Tips: first time to request fail,then use the cached data.
					if(count == 0){
						if(itemsListener != null){
							PaymentItemsCache cachePayment	= PaymentItemsCache.getInstance();
							// Cached items go out only on the first failure of a load, so the
							// listener may get both this call and a later final result.
							itemsListener.onLoadCachePaymentItemsFinished(cachePayment.getCachedItems());
						}
					}
					// After determining the result of the original request,retry to request.
					if (!scheduleRetry()) {
						// Once retries are exhausted, the fetch error is reported with null lists,
						// which mergeItems turns into an empty list.
						notifyLoadFinished(error, null, null);
					}
				} else {
					loadedResult = result;
					lastResult = result;

					// Cached items
					cacheItems(loadedResult.getIGGGameSubItems(), loadedResult.getIGGGameItems());

					composeAndFinish();
				}
			}
		});
	}

	private void composeAndFinish() {
		final ArrayList<IGGGameItem> inAppItems	= loadedResult.getIGGGameItems();
		final ArrayList<IGGGameItem> subItems	= loadedResult.getIGGGameSubItems();

		if (googlePlayPriceEnabled) {
			// No product data ,then not google play price data.
			boolean hasNotItemData = (inAppItems == null || inAppItems.size() == 0) && (subItems == null || subItems.size() == 0);

			if (!hasNotItemData) {
				itemsComposer.compose(subItems, inAppItems, new IGGPaymentItemsComposer.ComposeListener() {
					@Override
					public void onComposeFinished(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
						if (error.isOccurred()) {
							if (!scheduleRetry()) {
								// Running out of pricing retries still reports success with the
								// unpriced items. For example, on the tenth failure scheduleRetry
								// returns false and this call is made.
								notifyLoadFinished(IGGException.noneException(), subItems, inAppItems);
							}
						} else {
								// Cached items
							cacheItems(subItems, inAppItems);
							notifyLoadFinished(error, subItems, inAppItems);
						}
						Log.i(TAG,"compose end");
					}
				});

				// Returning here keeps the fallback notify below from running while pricing is
				// still pending.
				return;
			}
		}


		// Google Play price disabled or no product data: return the loaded items as they are.
		notifyLoadFinished(IGGException.noneException(), subItems, inAppItems);
	}

	private void cacheItems(List<IGGGameItem> subItems, List<IGGGameItem> items) {
		PaymentItemsCache.getInstance().saveItems(items);
		PaymentItemsCache.getInstance().saveSubItems(subItems);
	}

	private boolean scheduleRetry() {
		// The counter is shared by card-fetch failures and pricing failures. Failures 1–2 retry
		// after 3 s, failures 3–9 retry after 20 s, and failure 10 or a cancelled load gives up.
		count++;

		if (count == 10) {
			return false;
		}

		if (!cancelled.get() && loading.get()) {	// 如果未取消，则重新计划任务
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (!cancelled.get() && loading.get()) {
						startLoad();
					}
				}
			};

			try {
				if (count < 3) {
					timer.schedule(task, 3000L);
				} else {
					timer.schedule(task, 20000L);
				}
				// If schedule throws, for example after timer.cancel(), control falls through to
				// return false, and the caller reports the final result.
				return true;
			} catch (Exception exception) {
			}
		}

		return false;
	}

	private void notifyLoadFinished(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> inAppItems) {
		Log.i(TAG,"onLoadFinished");
		// The listener is called only while this load is still active and not cancelled; reset
		// below runs either way.
		if(itemsListener != null && !cancelled.get() && loading.get()){
			Log.i(TAG,"onLoadFinished--(listener != null)");
			itemsListener.onPaymentItemsLoadFinished(error,mergeItems(subItems, inAppItems));
		}

		reset();
		if (cancelled.get()) {
			// The composer is destroyed only on cancel, so a normal finish keeps its set-up helper
			// for the next load.
			itemsComposer.destroy();
		}
	}

	/**
	 * Returns a new list with subscriptions first; for example, 2 subscription items and 3 in-app
	 * items give 5 entries, with the subscriptions at indexes 0 and 1.
	 */
	private List<IGGGameItem> mergeItems(List<IGGGameItem> subItems, List<IGGGameItem> inAppItems){
		List<IGGGameItem> data		= new ArrayList<IGGGameItem>();
		if (subItems != null && subItems.size() > 0) {
			data.addAll(subItems);
		}
		if (inAppItems != null && inAppItems.size() > 0) {
			data.addAll(inAppItems);
		}
		return data;
	}

	/**
	 * Leaves cancelled, lastResult, googlePlayPriceEnabled and the timer unchanged.
	 */
	private void reset() {
		loading.set(false);
		cardsLoader			= null;
		itemsListener		= null;
		count				= 0;
		loadedResult		= null;
	}
}
