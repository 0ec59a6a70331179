/*
 * Wraps one payment manager in a process-wide singleton that loads the purchasable items, reports
 * their prices to Lua and runs purchases. init stores the AppActivity and, on its first call only,
 * builds the instance and runs Initialize. Initialize creates the payment manager for the current
 * session's IGG id and registers a single purchase listener. The listener's preparing callback
 * either sets paymentReady and loads items, or on failure loads items with Google Play prices
 * turned off. buyProduct stores the Lua callback id in the static s_callback, and every later
 * purchase callback reports to that id, so only one pending purchase is tracked at a time.
 */
package com.syvitia.android.battlemobile;

import android.content.Intent;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.IGGPayment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ProductHelper {

	/**
	 * Static and replaced on every init call, so toasts and Lua callbacks go to the activity
	 * passed most recently.
	 */
	private static AppActivity GameInstance = null;

	public static final String TAG = "iggsdk";

	static ProductHelper s_Instance = null;

	/**
	 * Set only when purchase preparation succeeds; until then buyProduct refuses to start a
	 * purchase.
	 */
	private boolean paymentReady = false;

	//item Info
	static long s_nProductID = 0;

	/**
	 * Lua callback id of the purchase most recently started through buyProduct; -1 until the first
	 * purchase.
	 */
	static int s_callback = -1;

	static String s_strServer = null;
	/**
	 * Maps each item id, as a string, to its loaded item. The whole map is replaced on each
	 * successful load and is null until the first one.
	 */
	HashMap<String, IGGGameItem> products;

	protected IGGPayment paymentManager;

	public class ItemProduct {
		public String id;
        public String strPrice;
	}

	/**
	 * GameInstance is updated on every call, but the singleton is built and initialized only once.
	 * Later calls keep the payment manager built with the first IGG id; ResetIGGID updates it.
	 */
	public static ProductHelper init(AppActivity gameInstance) {
		GameInstance = gameInstance;
		if (s_Instance == null) {
			s_Instance = new ProductHelper();
			s_Instance.Initialize();
		}
		return s_Instance;
	}

	/**
	 * Loads the "android" items asynchronously. On success each item's currency is set to USD and
	 * a new map keyed by id replaces the old one. On error the previous map is kept and a toast is
	 * shown.
	 */
	public void loadProducts(){
		paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> list) {
				if (e.isNone()) {
					Log.e("iggsdk", "loadProducts:  " + list.size());
					products = new HashMap<String, IGGGameItem>();
					for (int i = 0; i < list.size(); i++) {
						IGGGameItem info = list.get(i);
						info.getPurchase().setCurrency(IGGCurrency.Currency.USD);
						products.put(String.valueOf(info.getId()), info);
					}
				} else {

					GameInstance.showToast("get google product error!");
				}
			}

			@Override
			public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {

			}
		});

	}

	/**
	 * Sends Lua a JSON object mapping each item id to a price string. When the Google Play price
	 * is null, the string is the currency display followed by the formatted price; otherwise it is
	 * the Google Play price. A JSON error is only logged, and the object built so far is still
	 * sent below.
	 */
	public void getProductInfo(int callback){
		JSONObject jsonProductListResult = new JSONObject();
		try {

			for (IGGGameItem product : products.values()) {
				if(product.getPurchase().getGooglePlayCurrencyPrice() == null)
					jsonProductListResult.put(String.valueOf(product.getId()), product.getPurchase().getCurrencyDisplay().concat(product.getPurchase().getFormattedPrice()));
				else
					jsonProductListResult.put(String.valueOf(product.getId()), product.getPurchase().getGooglePlayCurrencyPrice());
			}

		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		GameInstance.callBackLua(callback,jsonProductListResult);
	}

	/**
	 * The callback is stored before the readiness check, so both the immediate state 4 report and
	 * the later listener callbacks use it. When the manager is ready, the server id is set on the
	 * activity before pay starts, and the outcome arrives through the listener registered in
	 * Initialize.
	 */
	void buyProduct(String strProductId,String server,int nCallback)
	{
		s_callback = nCallback;
		try {
				if (!paymentReady) {
					GameInstance.showToast("In initialization, please try again later");
					GameInstance.callBackState(s_callback, 4);
					s_nProductID = 0;
					return;
				}

				GameInstance.setGameServerId(server);
				paymentManager.pay(strProductId);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}


	/**
	 * A current account session must exist, because its IGG id is read when the payment manager is
	 * built. The listener registered here handles every later purchase event.
	 */
	void Initialize() {

		paymentManager = new IGGPayment(GameInstance, IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId());

		paymentManager.initialize(new IGGPayment.IGGPurchaseListener() {
			@Override
			public void onIGGPurchasePreparingFinished(IGGException e) {

				// On failure paymentReady stays false, so purchases are refused. Items are still
				// loaded, with Google Play price lookup disabled, so getProductInfo uses the
				// currency display plus the formatted price.
				if (e.isOccurred()) {
					Log.d(TAG, "onIGGPurchasePreparingFinished error: " + e.getCode());
					GameInstance.showToast("Initialization failed, cannot purchase");

					IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(false);
					paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
						@Override
						public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> list) {
							if (e.isNone()) {
								Log.e(TAG, "get product successfully");
								products = new HashMap<String, IGGGameItem>();
								for (int i = 0; i < list.size(); i++) {
									IGGGameItem info = list.get(i);
									info.getPurchase().setCurrency(IGGCurrency.Currency.USD);
									products.put(String.valueOf(info.getId()), info);
								}
							} else {
								GameInstance.showToast("login Failed. Initialization get product failed, please try again later");
							}
						}

						@Override
						public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {

						}
					});
					Log.d(TAG, "onIGGPurchasePreparingFinished error: " + e.getCode());

					GameInstance.showToast("Initialization failed, cannot purchase");
				} else {
					// This is the only place that enables buyProduct; loadProducts then fills the
					// product map.
					paymentReady = true;
					loadProducts();
				}
			}

			@Override
			public void onIGGPurchaseStartingFinished(IGGException e) {
	            try
		            {
			        // An error when a purchase starts reports state 1 to the pending callback and
			        // ends the attempt.
			        if (e.isOccurred()) {

			        GameInstance.showToast("Last order in progress, please try again later");
			        Log.d(TAG, "Last order in progress, please try again later");
				GameInstance.callBackState(s_callback, 1);
				s_nProductID = 0;
				        return;
				    }
		            }
		            catch (Exception ex)
		            {
			            Log.e("iggsdk", ex.getMessage());
		            }
			}

			@Override
			public void onIGGPurchaseFinished(IGGException e, Purchase purchase, IGGPaymentGatewayResult result) {
				// A null result only skips the toast. The Lua callback below runs whatever the
				// delivery state is.
				if(null != result) {
					IGGPaymentDeliveryState deliveryState = result.deliveryState();
					switch (deliveryState)
					{
						case DELIVERED:
						case REQUEST_ACK:
							GameInstance.showToast("Payment succeeded");
							break;
						case PROCESSING:
							GameInstance.showToast("Payment succeeded, Please wait for a goods to be sent");
							break;
						default:
							break;
					}
				}

				try
				{
					Log.d(TAG, "Payment succeeded");
					// Lua receives only the purchased sku, and s_nProductID is cleared, as on
					// every finished or failed purchase.
					JSONObject jsonProductResult = new JSONObject();
					{
						try
						{
							jsonProductResult.put("sku", purchase.getSku());
						}
						catch (Exception ex)
						{
							Log.e(TAG, ex.getMessage());
						}

						GameInstance.callBackLua(s_callback, jsonProductResult);
						s_nProductID = 0;
					}
				}
				catch (Exception ex)
				{
					Log.e(TAG, ex.getMessage());
				}
			}

			@Override
			public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType iggPurchaseFailureType, Purchase purchase) {
				try
				{
					// Each failure type maps to its own state: gateway 2, purchase failure 5,
					// cancel 6. Any other type reports nothing to the callback.
					if (iggPurchaseFailureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {

					GameInstance.showToast("Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
					Log.d(TAG, "Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
					GameInstance.callBackState(s_callback,2);
			    	s_nProductID = 0;

					} else if (iggPurchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
	 		  		   GameInstance.showToast("Failed to make a purchase");
				   Log.d(TAG, "Failed to make a purchase");
				   GameInstance.callBackState(s_callback, 5);
				   s_nProductID = 0;
				} else if (iggPurchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
				   GameInstance.showToast("User cancels the purchase");
				   Log.d(TAG, "User cancels the purchase");
				   GameInstance.callBackState(s_callback, 6);
				   s_nProductID = 0;
				}
				}
				catch (Exception ex)
				{
					Log.e("iggsdk", ex.getMessage());
				}
			}

			@Override
			public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggGameItem) {

			}
		});
	}

	/**
	 * Must be forwarded from the host activity's onActivityResult. It returns early while the
	 * billing helper does not exist and passes the result on only when the payment manager reports
	 * itself available.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			if (paymentManager.getIABHelper() == null) return;

			Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
			if (paymentManager.isAvailable()) {
				if (!paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, intent))
					Log.d(TAG,"the failed verification " );
			}
		} catch (Exception ex) {
			Log.e(TAG, "ProductHelper :" + ex.getMessage());
		}
	}

	/**
	 * Call after the logged-in account changes, since the payment manager keeps the IGG id it was
	 * built with.
	 */
	public void ResetIGGID(){
		paymentManager.setIggId(IGGAccountSession.currentSession.getIGGId());
	}

	public void onBuySuc(String strItem){
		try
		{
			IGGGameItem gameItem = null;
			String itemId = null;
			for(int i =0; i < products.size();i++){
				gameItem = products.get(i);
				itemId = gameItem.getId();
				if(itemId.equals(strItem)){
					gameItem.getPurchase().getGooglePlayCurrencyPrice();

					break;
				}
			}
	  	}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
}
