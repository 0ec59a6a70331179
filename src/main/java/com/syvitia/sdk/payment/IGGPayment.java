/*
 * Runs in-app purchases through IabHelper and reports each purchase to a payment gateway before
 * consuming it, keeping the caller informed through IGGPurchaseListener. initialize() must come
 * first: it creates the main-thread handler and the helper, and setup continues in
 * onIabSetupFinished, which registers a purchases-updated receiver and queries the inventory.
 * Unconsumed purchases go one at a time through verifyConsumeFinished, the gateway callback
 * onIGGPurchaseSubmittalFinished, consumeAsync and onConsumeFinished, which starts the next. pay()
 * and fraudPay() either resubmit an unconsumed purchase of the same SKU or launch a new purchase
 * flow. The shared isLocked flag keeps a second purchase or inventory refresh from starting while
 * one is in that chain.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.payment.IabBroadcastReceiver;
import com.google.payment.IabHelper;
import com.google.payment.IabResult;
import com.google.payment.Inventory;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>IGGPayment</code> class represents the IGGPayment SDK interface.
 */
public class IGGPayment implements 	IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        IGGPaymentGateway.SubmittalFinishedListener,
        IabBroadcastReceiver.IabBroadcastListener
{

    public final static String  FRAUD_REPAY_ORDER_TYPE = "5";
    final static String TAG = "IGGPayment";
    public final static String  NORMAL_ORDER_TYPE = "1";
    private IabHelper helper = null;
    /**
     * Set only after billing setup succeeds; startPay returns without any callback while it is
     * false.
     */
    private boolean isAvailable = false;
    /**
     * Purchases the store reports as owned but not yet consumed. Filled by the inventory query,
     * added to after a new purchase and cleared one entry at a time by onConsumeFinished, so a
     * purchase whose gateway submittal failed stays here for a later retry.
     */
    private List<Purchase> ownedPurchase = null;
    public final static int PURCHASE_QUEST_CODE = 53714;
    public static final int SHOW_DILIVER_GOOGS_WAITING = 53710;
    static final int PURCHASE_START_CONSUME = 53715;
    static final int PURCHASE_DONE_UPDATE_UI = 53716;
    static final int SHOW_MSG_TOAST = 53717;
    static final int SHOW_WAITING_BOX = 53718;
    static final int START_POST_THREAD = 53719;
    /**
     * Created in initialize(); showMsg and showWatingBox post to it, so they need initialize() to
     * have run first.
     */
    private IABHandler hander = null;
    private Activity activity = null;
    private String gameId;
    /**
     * True from the start of a purchase or submittal until its consume finishes or fails; startPay
     * and receivedBroadcast return early while it is set.
     */
    private boolean isLocked = false;
    private String iggId;
    /**
     * Passed both to the helper and to the gateway with every submittal.
     */
    IGGSDKConstant.PaymentType paymentType;
    /**
     * Chooses the order type written into the payload by startPay; set by pay() or fraudPay() just
     * before each purchase.
     */
    private IGGSDKConstant.OrderType   payType;
    /**
     * Only written into the payload for fraud-repay orders; pay() resets it to an empty string.
     */
    private String        rmId;
    private IGGPurchaseListener purchaseListener;
    /**
     * The item list and its SKU ids from the latest loadItems call; both are replaced on every
     * successful response.
     */
    ArrayList<IGGGameItem> items;
    ArrayList<String> list  ;
    /**
     * Bit mask of the limitation flags below, set by loadItems. Bits are only ORed in, so a flag
     * from an earlier load stays set.
     */
    private int purchaseLimit = 0;

    /**
     * Bit values for purchaseLimit; Both is User | Device, 1 | 2 = 3.
     */
    public static final int IGGPaymentPurchaseLimitationNone   = 0;
    public static final int IGGPaymentPurchaseLimitationUser   = 1;
    public static final int IGGPaymentPurchaseLimitationDevice = 2;
    public static final int IGGPaymentPurchaseLimitationBoth   = 3;

    /**
     * <code>IGGPurchaseFailureType</code> Represents IGGPurchase failure type
     */
    public enum IGGPurchaseFailureType {

        /**
         * IAB setup problem
         */
        IAB_SETUP,

        /**
         * IAB purchase failed
         */
        IAB_PURCHASE,

        /**
         * IGG gateway failed
         */
        IGG_GATEWAY,

        /**
         * IAB prompt cancelled
         */
        IAB_CANCELED
    }

    /**
     * Represents purchase listener.
     */
    public interface IGGPurchaseListener {

        /**
         * Called after checking for the last order and before the start of purchase,
         * if success = true, purchases can be made,
         * false: the last order check failed
         *
         * @param success      purchase preparing successfully
         * @param errorMessage IGGPayment preparing errorMessage
         */
        public void onIGGPurchasePreparingFinished(boolean success, String errorMessage);


        /**
         * Called when a purchase cannot be started because another operation is in progress.
         *
         * @param result
         */
        public void onIGGPurchaseStartingFinished(boolean result);


        /**
         * interface of  purchase succeed
         *
         * @param result
         * @param accpeted whether the IGG gateway accepted the purchase
         */
        public void onIGGPurchaseFinished(Purchase result, Boolean accpeted);


        /**
         * Purchase failure callback interface
         *
         * @param failureType What type of error occurs
         *                    IAB_CANCELED The user cancelled the purchase
         *                    IAB_PURCHASE Google purchase in a failed state
         *                    IGG_GATEWAY The igg server failed to receive a purchase
         * @param result
         */
        public void onIGGPurchaseFailed(IGGPurchaseFailureType failureType,
                                        Purchase result);
    }

    /**
     * Represents product list listener.
     */
    public interface PaymentItemsListener {

        /**
         * interface of loading IGG payment items finished.
         *
         * @param result
         * @param items
         */
        void onPaymentItemsLoadFinished(IGGError result,
                                        List<IGGGameItem> items);

    }

    /**
     * Creates a payment instance using Google Play.
     *
     * @param activity
     * @param gameId
     * @param iggId
     */
    public IGGPayment(Activity activity, String gameId, String iggId) {
        // Always uses Google Play as the payment type.
        this.gameId = gameId;
        this.iggId = iggId;
        this.activity = activity;
        paymentType 	= IGGSDKConstant.PaymentType.GOOGLE_PLAY;
    }

    /**
     * Creates a payment instance for the given payment type.
     *
     * @param activity
     * @param paymentType
     * @param gameId
     * @param iggId
     */
    public IGGPayment(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId) {
        // paymentType is kept as given; initialize() maps any value other than BAZAAR to a Google
        // Play helper.
        this.gameId = gameId;
        this.iggId = iggId;
        this.paymentType = paymentType;
        this.activity = activity;
    }


    /**
     * Initialize the payment
     *
     * @param listener IGGPurchaseListener
     */
    public void initialize(IGGPurchaseListener listener) {
        Log.d(TAG, "in initPayHelper");
        // The handler runs on the main looper, so messages posted from billing or network
        // callbacks are handled on the UI thread.
        hander = new IABHandler(Looper.getMainLooper());
        ownedPurchase = new ArrayList<Purchase>();
        this.purchaseListener = listener;
        Log.d(TAG, IGGSDK.sharedInstance().getPaymentKey());
        helper = new IabHelper(this.activity,IGGSDK.sharedInstance().getPaymentKey());
        // Only BAZAAR is passed through; every other value, null included, gives the helper the
        // Google Play type.
        if(paymentType == IGGSDKConstant.PaymentType.BAZAAR) {
            helper.setPaymentType(IGGSDKConstant.PaymentType.BAZAAR);
        }else {
            helper.setPaymentType(IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        }

        helper.enableDebugLogging(true);
        Log.d(TAG, "Try to Starting IAP setup.");
        // Setup is asynchronous; its result arrives in onIabSetupFinished, which reports readiness
        // through onIGGPurchasePreparingFinished.
        helper.startSetup(this);
        Log.d(TAG, "out initPayHelper");
    }

    /**
     * Release resources
     */
    public void finalize() {
        // Unregisters from the application context, the same context the receiver was registered
        // on in onIabSetupFinished.
        if (mBroadcastReceiver != null) {
            IGGSDK.sharedInstance().getApplication().unregisterReceiver(mBroadcastReceiver);
        }
        Log.d(TAG, "Destroying helper.");
        if (helper != null) {
            // Nulling the helper makes the billing callbacks that check helper == null return
            // early if they arrive after disposal.
            helper.disposeWhenFinished();
            helper = null;
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Return IABHelper
     */
    public IabHelper getIABHelper() {
        return this.helper;
    }

    /**
     * Loading product information
     */
    public void loadItems(PaymentItemsListener listener) {
        // Uses the "android" channel and skips store prices.
        this.loadItems("android",listener);
    }

    /**
     * Loads the items of the given channel without Google Play prices.
     *
     * @param channel
     * @param listener
     */
    public void loadItems(String channel, PaymentItemsListener listener) {
        this.loadItems(channel, false, listener);
    }

    /**
     * @param   channel  channel name
     * @param   ifGetGooglePlayPrice if true, this function will return full item list including
     *          Google play's price of each item
     * @param   listener  Listener
     */

    public void loadItems(final String channel, final boolean ifGetGooglePlayPrice, final PaymentItemsListener listener) {
        IGGPaymentService paymentService = new IGGPaymentService();
        paymentService.loadItems(iggId, channel, new IGGPaymentService.PaymentItemsListener() {

            @Override
            public void onPaymentItemsLoadFinished(IGGException exError, String responseString) {
                // Converts the service exception into an IGGError, so a transport failure reaches
                // the listener with a null item list.
                IGGError error = exError.isOccurred() ? IGGError.businessError(new Exception(exError.toString())) : IGGError.noneError();
                if (error.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(error, null);
                } else {
                    items = new ArrayList<IGGGameItem>();
                    list =new ArrayList<String>();
                    try {
                        Log.e(TAG, "responseString=>" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The response must hold an error object whose code is 0; any other code
                        // reports a business error with a null list.
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        int errCode = jsonError.getInt("code");
                        if (errCode != 0) {
                            listener.onPaymentItemsLoadFinished(IGGError.businessError(new Exception()), null);
                            return;
                        }

                        JSONObject data = jsonObject.getJSONObject("data");
                        // The user and device flags set bits 1 and 2; with both true,
                        // purchaseLimit becomes 1 | 2 = 3, the Both value.
                        Boolean ifLimit = data.getBoolean("user_limit");
                        Log.i(TAG, "ifLimit=>" + ifLimit);
                        if (ifLimit) {
                            purchaseLimit = purchaseLimit | IGGPaymentPurchaseLimitationUser;
                        }
                        Boolean ifDeviceLimit = data.getBoolean("device_limit");
                        Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);
                        if (ifDeviceLimit) {
                            purchaseLimit = purchaseLimit | IGGPaymentPurchaseLimitationDevice;
                        }

                        // card_data holds a JSON array as a string, so it is parsed a second time
                        // before each element is turned into an item.
                        String card_data = data.getString("card_data");
                        JSONArray cards = new JSONArray(card_data);
                        for (int i = 0; i < cards.length(); i++) {
                            IGGGameItem item = IGGGameItem.createFromJSON(cards.getJSONObject(i));
                            items.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
                        return;
                    }
                    // Collects each item id as a string to serve as the SKU list for the store
                    // query.
                    for (int i = 0; i < items.size(); i++) {
                        IGGGameItem item = items.get(i);
                        Log.e(TAG, "item.getId:" + item.getId());
                        list.add(String.valueOf(item.getId()));
                    }
                    if (ifGetGooglePlayPrice) {
                        if (list !=null) {
                            // The listener goes to the helper with the SKUs and items, so in this
                            // branch the result comes from that query rather than being reported
                            // here.
                            helper.queryInventoryAsync(list,items,listener);
                        } else {
                            listener.onPaymentItemsLoadFinished(error, items);
                        }
                    } else {
                        listener.onPaymentItemsLoadFinished(error, items);
                    }
                }
            }
        });

    }


    public void fraudPay(String productId, String rmId) {

        this.payType = IGGSDKConstant.OrderType.FRAUD_REPAY;
        this.rmId = rmId;
        this.startPay(productId);
    }

    /**
     * Payment api
     */
    public void pay(String prudctID) {
        this.payType = IGGSDKConstant.OrderType.NORMAL;
        this.rmId = "";
        this.startPay(prudctID);
    }

    /**
     * Starts the purchase of the given product.
     *
     * @param prudctID product id
     */
    private void startPay(String prudctID) {
        // A purchase already in progress makes this call return silently.
        Log.d(TAG, "isLocked" + isLocked);
        if (isLocked)
            return;
        Log.d(TAG, "in pay prudctID = " + prudctID);
        if (!isAvailable) {
            Log.e(TAG, "Please google play Payment initialized successfully, then initiate purchase");
            return;
        }
        isLocked = true;
        boolean bFound = false;
        Purchase temp = null;
        // Searches the unconsumed purchases for this SKU; a match is sent to the gateway again
        // instead of being bought a second time.
        Iterator<Purchase> iter = ownedPurchase.iterator();
        while (iter.hasNext()) {
            temp = iter.next();
            Log.e(TAG, "The last  unconsumed product ID:" + temp.getSku());
            if (temp.getSku().equals(prudctID)) {
                bFound = true;
                break;
            }
        }
        if (bFound) {
            Log.d(TAG, "you have by the item just post to igg" + prudctID);
            this.showWatingBox(true);
            verifyConsumeFinished(temp);
        } else {
            Log.d(TAG, "try to buy flow " + prudctID);

            // Each early return here clears the lock taken above so a later call can proceed.
            if (helper == null) {
                isLocked = false;
                Log.e(TAG, "There is reasons: Payment initialization failed");
                Log.d(TAG, "out pay");
                return;
            }
            // Only this busy case is reported to the caller, through
            // onIGGPurchaseStartingFinished(false).
            if (helper.isAsyncInProgress()) {
                isLocked = false;
                Log.e(TAG, "There is  reasons: Last orders are consuming,please wait retry");
                purchaseListener.onIGGPurchaseStartingFinished(false);
                return;
            }

            // Character and server ids are added only when the game delegate supplies non-null
            // values; the order type and rmId follow the path chosen in pay() or fraudPay().
            IGGPaymentPayload payload;
            try {
                payload = new IGGPaymentPayload();
                IGGGameDelegate gameDelegate = IGGSDK.sharedInstance().getGameDelegate();
                IGGCharacter character = null;
                if (gameDelegate != null) {
                    character = gameDelegate.getCharacter();
                }
                if (character != null && character.getCharId() != null) {
                    payload.setCharacterId(character.getCharId());
                }
                IGGServerInfo serverInfo = null;
                if (gameDelegate != null) {
                    serverInfo = gameDelegate.getServerInfo();
                }
                if (serverInfo != null && serverInfo.getServerId() != null) {
                    payload.setServerId(serverInfo.getServerId());
                }
                payload.setIggId(iggId);
                if ( this.payType == IGGSDKConstant.OrderType.FRAUD_REPAY) {
                    payload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
                    payload.setRmId(rmId);
                } else {
                    payload.setOrderType(NORMAL_ORDER_TYPE);
                }
                // The serialized payload travels with the purchase; the outcome arrives in
                // onIabPurchaseFinished on this object.
                helper.launchPurchaseFlow(this.activity, prudctID, PURCHASE_QUEST_CODE, this, payload.serialize());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
                purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, null);
                isLocked = false;
            }
        }
        Log.d(TAG, "out pay");

    }

    //IABBroadCast listener
    IabBroadcastReceiver mBroadcastReceiver;

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // While a purchase is being submitted or consumed, the refresh is skipped, so that purchase
        // is not submitted twice.
        if (isLocked)
            return;
        // If another helper operation is running, the refresh is only logged and not retried.
        try {
            helper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "**** TrivialDrive Error: Error querying inventory. Another async operation in progress.");
        }
    }

    //end of IABBroadCast
    // IabHelper.OnIabSetupFinishedListener
    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "in onIabSetupFinished");
        // Locked during the startup inventory check so a purchase cannot start before owned
        // purchases are known and submitted.
        isLocked = true;
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.e(TAG, "Problem setting up in-app billing: " + result);
            showMsg("Problem setting up in-app billing: " + result);
            isLocked = false;

            Log.e(TAG, "Payment initialization failed,Please check install a new version of Google Play and make sure your system version largers than 2.2 please and  whether the network is limited and whether this configuration google play account");
            // Setup failure is reported as a failed preparation and leaves isAvailable false, so
            // later pay calls return without effect.
            purchaseListener.onIGGPurchasePreparingFinished(false, "Run function onIabSetupFinished() fails."+"Problem setting up in-app billing: " + result);
            return;
        }
        // Hooray, IAB is fully set up!
        if (helper == null) {
            return;
        }
        // Dynamically register for broadcast messages about updated purchases,
        // after IabHelper is set up and before the first inventory query.
        mBroadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        IGGSDK.sharedInstance().getApplication().registerReceiver(mBroadcastReceiver, broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");
        // Marked available before the query, so pay works even if the query below throws; that
        // throw releases the lock but sends no preparation callback.
        isAvailable = true;
        try {
            helper.queryInventoryAsync(this);
        } catch (Exception e) {
            isLocked = false;
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
        Log.d(TAG, "out onIabSetupFinished");
    }

    // @Listener:IabHelper.QueryInventoryFinishedListener
    //query owned product of the game
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "in QueryInventoryFinishedListener");
        if (helper == null) return;
        // Is it a failure?
        if (result.isFailure()) {
            Log.e(TAG, "Failed to query inventory: " + result);
            showMsg("Failed to query inventory: " + result);
            isLocked = false;
            Log.e(TAG, "Last items consumed failure,Please Check whether the network is limited");
            purchaseListener.onIGGPurchasePreparingFinished(false, "Run function onQueryInventoryFinished() fails."+ "Problem setting up in-app billing: "
                    + result.toString());
            return;
        }
        // Replaces the list with every purchase the store reports. Only the first is submitted
        // now; the rest follow one by one from onConsumeFinished. For purchases A and B, A is
        // submitted and consumed, then B.
        ownedPurchase = inventory.getAllPurchases();
        if (ownedPurchase.size() > 0) {
            Purchase p = ownedPurchase.get(0);
            this.verifyConsumeFinished(p);

        } else {
            // With nothing to resubmit, the lock taken in onIabSetupFinished is released here.
            isLocked = false;
        }
        // Preparation is reported as successful even while the first owned purchase is still being
        // submitted.
        this.purchaseListener.onIGGPurchasePreparingFinished(true, null);
        Log.d(TAG, "out QueryInventoryFinishedListener");

    }

   public void onQueryInventoryFinished(IabResult result, Inventory inventory, PaymentItemsListener listener) {
   }


    /**
     * A null purchase is ignored. The gateway reports to onIGGPurchaseSubmittalFinished; if submit
     * throws, the lock is released and no listener is called.
     */
    public void verifyConsumeFinished(Purchase p) {
        if (p != null) {
            try {
                isLocked = true;
                IGGPaymentGateway gateway = new IGGPaymentGateway();
                gateway.submit(paymentType,p,gameId,iggId,this);
            } catch (Exception e) {
                isLocked = false;
                Log.e(TAG, e.getMessage());
            }
        } else return;
    }
    //End  IabHelper.QueryInventoryFinishedListener

    //Start  IabHelper.OnIabPurchaseFinishedListener
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // if we were disposed of in the meantime, quit.
        if (helper == null)
            return;
        // A failed or cancelled purchase clears the lock and reports the failure type, with no
        // gateway submittal.
        if (result.isFailure()) {
            Log.e(TAG, "Error purchasing: " + result);
            isLocked = false;
            // -1005: the user cancelled the purchase
            if(result.getResponse() == -1005)
                purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_CANCELED, info);
            else
                purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, info);
            return;
        } else {
            Log.d(TAG, "Purchase successful try to post to igg");

            // Recorded as owned before submitting, so if the gateway fails, the next pay for this
            // SKU resubmits it instead of buying again.
            ownedPurchase.add(info);
            this.showWatingBox(true);
            verifyConsumeFinished(info);
            Log.d(TAG, "out OnIabPurchaseFinishedListener");
        }

    }

    /**
     * Called when the purchase has been submitted to the IGG gateway.
     * On success the purchase is consumed.
     *
     * @param   success whether the submittal succeeded
     * @param   consumed whether the gateway accepted the purchase
     * @param   info Purchase
     */
    @Override
    public void onIGGPurchaseSubmittalFinished(boolean success, boolean consumed,Purchase info) {
        // Consumption follows any successful submittal, whether or not the gateway accepted it;
        // the accepted flag only reaches the listener. The lock stays set until onConsumeFinished.
        this.showWatingBox(false);
        if (success) {
            Log.d(TAG, "IABHandler.sendMessage PURCHASE_START_CONSUME");
            if(consumed)
                this.purchaseListener.onIGGPurchaseFinished(info, true);
            else
                this.purchaseListener.onIGGPurchaseFinished(info,false);
           try {
               Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished= accepted=="+isLocked);
               // Consumption reports back to onConsumeFinished on this object.
               helper.consumeAsync(info,this);
           } catch(Exception e) {
               e.printStackTrace();
               Log.e(TAG, "Error consuming gas. Another async operation in progress.");
               isLocked = false;
           }
        } else {
            // On gateway failure the purchase stays unconsumed and in ownedPurchase, so a later
            // pay or inventory query can submit it again.
            isLocked = false;
            Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished==="+isLocked);
            this.purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, info);
        }
    }
    //End  IabHelper.OnIabPurchaseFinishedListener

    //Start  IabHelper.OnConsumeFinishedListener
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (helper == null) return;
        if (result.isSuccess()) {
            // Removes the consumed purchase, then submits the next remaining one, which takes the
            // lock again.
            this.ownedPurchase.remove(purchase);
            isLocked = false;
            int endUnconsumeCount = ownedPurchase.size();
            if(endUnconsumeCount > 0) {
                this.verifyConsumeFinished(ownedPurchase.get(0));
            }
            Log.d(TAG, "Purchase successful.");
        } else {
            // A failed consume leaves the purchase in ownedPurchase for a later retry.
            isLocked = false;
            Log.d(TAG, "onConsumeFinished consume failed");
        }
        Log.d(TAG, "out OnConsumeFinishedListener");
    }
    //end of IabHelper.OnConsumeFinishedListener


    //starte of Actual Processing of purchase complete
    private class IABHandler extends Handler {
        public IABHandler( Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("IABHandler", "in handleMessage");
            // Dispatches on msg.what; the waiting-box message carries 1 for show and 0 for hide in
            // arg1, and each case only logs.
            switch (msg.what) {
                case SHOW_MSG_TOAST: {
                    Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");
                    break;

                }
                case SHOW_WAITING_BOX: {
                    Log.d("IABHandler", "SHOW_WAITING_BOX");
                    switch (msg.arg1) {
                        case 0:
                            //hide
                            Log.i("IABHandler", "hide");
                            break;
                        case 1:
                            Log.i("IABHandler", "show");
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
            Log.d("IABHandler", "out handleMessage");
        }
    }

    //end  Actual Processing of purchase complete//

    /**
     * show messsage by handler
     */
    public void showMsg(String content) {
        // Posts to the main-thread handler; hander is null until initialize() has run.
        Message msg = new Message();
        msg.what = SHOW_MSG_TOAST;
        msg.obj = content;
        hander.sendMessage(msg);
    }

    /**
     * show messsage defined in string.xml by text id
     */

    public void showMsgById(int resId) {
        Message msg = new Message();
        msg.what = SHOW_MSG_TOAST;
        msg.obj = "";
        // Falls back to an empty string when no activity is available to resolve the resource.
        if(this.activity !=null)
            msg.obj = this.activity.getString(resId);
        hander.sendMessage(msg);
    }

    /**
     * Show or hide waitting box
     */
    public void showWatingBox(boolean show) {
        Message msg = new Message();
        msg.what = SHOW_WAITING_BOX;
        // Encodes the flag as arg1, 1 to show and 0 to hide, which the handler's inner switch
        // reads.
        if (true == show) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        hander.sendMessage(msg);
    }

    /**
     *Get gameId(May be non defined,call it carefully)
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * Set gameId
     *@param gameId.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Get igg id
     */
    public String getIggId() {
        return iggId;
    }

    /**
     * Set igg id
     *@param iggId
     */
    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    /**
     * Get products purchase limitation
     *@return - Returns purchase limitation.
     */
    public int getPurchaseLimit() {
        // Returns the bit mask from loadItems; test bits against the limitation constants, e.g. 3
        // means both user and device limits.
        return purchaseLimit;
    }

}
