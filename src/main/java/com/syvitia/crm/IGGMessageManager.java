/*
 * Keeps support-center state fetched from the server and hands it to listeners registered per
 * message type. init must run first: it creates the listener map and the state cache, subscribes
 * to CRM push messages, starts an initial state load, and starts a background handler thread that
 * fetches state every 30 seconds. Fetched state is cached by type and passed on to listeners.
 * Polling and updateCRMState notify only listeners whose id is 0. A pushed message whose code lies
 * between 101 and 200 reaches listeners whose id equals the message id, and those with id 0.
 * Static methods start and stop the GCM, ADM and GeTui push services on their own.
 */
package com.syvitia.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.message.LoadInitMessageState;
import com.syvitia.crm.ext.message.MessageType;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.message.response.GetAppStatesCallback;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.PushCommonMessageInfo;
import com.syvitia.sdk.push.IGGADMPushNotification;
import com.syvitia.sdk.push.IGGBasePushNotification;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGGeTuiPushNotification;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.push.IGGPushNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGMessageManager {

    /**
     * Base for external listeners: setId does nothing and getId returns 0, so a subclass that does
     * not override them counts as an untargeted listener and receives every support broadcast.
     */
    public static abstract class IGGCRMExternalMessageListener implements IGGCRMMessageListener {
        @Override
        public void setId() {

        }

        @Override
        public int getId() {
            return 0;
        }
    }

    /**
     * getId decides which dispatches reach a listener: 0 matches broadcasts and pushes, and any
     * other value matches only pushed messages carrying that id.
     */
    public interface IGGCRMMessageListener {
        void onMessageReceive(boolean isUpdate, PushCommonMessageInfo commonMessage, Message crmMessage, Support support);
        void setId();
        int getId();
    }

    private static final String TAG = "IGGCRMMessageManager";
    private static IGGMessageManager iggCRMMessageManager;
    /**
     * Polling interval in milliseconds, 30 × 1000 = 30,000 ms, used both for the first run and for
     * each rerun.
     */
    private static final int LOOP_PERIOD = 30 * 1000;
    private static final String LOOP_THREAD_NAME = "loop_get_badge";
    /*support type*/
    private static final int SUPPORT_TYPE_START = 101;/* 开始 */
    /**
     * Together with SUPPORT_TYPE_START this bounds the inclusive range 101..200 of push codes
     * treated as support messages; codes 100 or 201 are dropped.
     */
    private static final int SUPPORT_TYPE_END = 200;/* 结束 */

    /**
     * Set only at the end of init and cleared by stop; the public subscribe, unsubscribe and
     * getMessages methods throw a RuntimeException while it is false.
     */
    private boolean isInit;
    /**
     * Tracks the initial load: Loading when it starts, Finish on any non-null response, Error on a
     * null response or a failure.
     */
    private LoadInitMessageState loadInitMessageState = LoadInitMessageState.Free;
    private Map<MessageType, List<IGGCRMMessageListener>> allMessageTypesListeners;
    private Handler loopGetBadgeMessageHandler;
    private HandlerThread loopGetBadgeMessageHandlerThread;
    private Runnable loopGetBadgeMessageTask;
    /**
     * Cache keyed by message type; the code here only ever writes the SUPPORT key.
     */
    private Map<MessageType, State> tmpCRMStates; //临时缓存的服务器状态信息

    private IGGMessageManager() {
    }

    /**
     * Creates the single instance lazily, checking again under the class lock so that two threads
     * racing on the first call build only one.
     */
    public static IGGMessageManager sharedMessageManager() {
        if (iggCRMMessageManager == null) {
            synchronized (IGGMessageManager.class) {
                if (iggCRMMessageManager == null) {
                    iggCRMMessageManager = new IGGMessageManager();
                }
            }
        }
        return iggCRMMessageManager;
    }

    /**
     * The order of steps matters: the loop task refers to the handler, which is assigned only
     * after the thread has started, and the task first runs 30 s after posting, by which time the
     * handler exists.
     */
    public void init() {
        allMessageTypesListeners = new HashMap<>();
        tmpCRMStates = new HashMap<>();
        loopGetBadgeMessageHandlerThread = new HandlerThread(LOOP_THREAD_NAME);
        loopGetBadgeMessageTask = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself after each fetch, so fetches run on the handler thread
                // with a 30 s gap until stop removes the pending post.
                getCRMState();
                loopGetBadgeMessageHandler.postDelayed(loopGetBadgeMessageTask, LOOP_PERIOD);
            }
        };
        //监听CRM消息推送
        IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.CRM, new IGGNotificationMessageCenter.IGGPushMesageListener() {
            @Override
            public void handleMessage(PushCommonMessageInfo commonMessageInfo, String message) {
                IGGLogUtils.printInfo(TAG, "message:" + message);
                handleCRMMessages(commonMessageInfo, message);
            }
        });
        // The initial load starts before polling starts; its result arrives through the callback
        // whenever the request completes.
        loadStateForInit();
        // The thread must be started before getLooper is called, or no looper is ready for the
        // handler.
        loopGetBadgeMessageHandlerThread.start();
        loopGetBadgeMessageHandler = new Handler(loopGetBadgeMessageHandlerThread.getLooper());
        loopGetBadgeMessageHandler.postDelayed(loopGetBadgeMessageTask, LOOP_PERIOD);
        isInit = true;
    }

    /**
     * Polling fetch: caches any non-null state under SUPPORT, even one with no support part, then
     * broadcasts it with isUpdate false; failures are ignored and the next poll tries again.
     */
    private void getCRMState() {
         getMessages(new GetAppStatesCallback() {
            @Override
            public void onResponse(State state) {
                if (state != null) {
                    cacheAppStates(MessageType.SUPPORT, state);
                    dispatchMessages(state, allMessageTypesListeners, false);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Passes only the support part, with null push info and null message, to SUPPORT listeners
     * whose id is 0; it does nothing when the state has no support part or no such listeners
     * exist.
     */
    private void dispatchMessages(State state, Map<MessageType, List<IGGCRMMessageListener>> allMessageTypesListeners, boolean isUpdate) {
        if (state.getSupport() != null) {
            List<IGGCRMMessageListener> messageListeners = allMessageTypesListeners.get(MessageType.SUPPORT);
            if (messageListeners != null && messageListeners.size() > 0) {
                for (IGGCRMMessageListener crmMessageListener : messageListeners) {
                    if (crmMessageListener.getId() == 0) { //未指定Id的监听者
                        crmMessageListener.onMessageReceive(isUpdate, null, null ,state.getSupport());
                    }
                }
            }
        }
    }

    /**
     * Clears listeners, cancels the pending poll and quits the thread; a later init builds a new
     * thread, because a thread that has already run cannot be started again.
     */
    public void stop() {
        allMessageTypesListeners.clear();
        loopGetBadgeMessageHandler.removeCallbacks(loopGetBadgeMessageTask);
        loopGetBadgeMessageHandlerThread.quit();
        isInit = false;
    }

    /**
     * The list for a type is created on its first subscription; adding the same listener twice
     * stores it twice, so it is notified twice per dispatch.
     */
    public void subscribeMessage(MessageType messageType, IGGCRMExternalMessageListener externalMessageListener) {
        if (!isInit) {
            throw new RuntimeException("IGGCRMMessageManager is not init, please init it before you use it.");
        }
        if (allMessageTypesListeners.get(messageType) == null) {
            allMessageTypesListeners.put(messageType, new ArrayList<IGGCRMMessageListener>());
        }
        List<IGGCRMMessageListener> messageListeners = allMessageTypesListeners.get(messageType);
        messageListeners.add(externalMessageListener);
    }

    /**
     * Removes the first matching occurrence only; an unknown type or a listener that was never
     * added is ignored.
     */
    public void unsubscribeMessage(MessageType messageType, IGGCRMExternalMessageListener externalMessageListener) {
        if (!isInit) {
            throw new RuntimeException("IGGCRMMessageManager is not init, please init it before you use it.");
        }
        List<IGGCRMMessageListener> messageListeners = allMessageTypesListeners.get(messageType);
        if (messageListeners != null) {
            messageListeners.remove(externalMessageListener);
        }
    }

    /**
     * With a cached state that has a support part, it answers at once from the cache with isUpdate
     * true and makes no request. Otherwise it asks the server, and the listener is called only if
     * the response carries support data, and never on failure.
     */
    public void getMessages(final MessageType messageType, final IGGCRMExternalMessageListener messageListener) {
        if (!isInit) {
            throw new RuntimeException("IGGCRMMessageManager is not init, please init it before you use it.");
        }
        State state = tmpCRMStates.get(messageType);
        if (state == null || state.getSupport() == null) {
            getMessageFromServerIfNotCache(messageListener);
        } else {
            messageListener.onMessageReceive(true, null, null, state.getSupport());
        }
    }

    /**
     * Caches and delivers only when the response has a support part, so a null state or a state
     * with no support part leaves the listener uncalled.
     */
    private void getMessageFromServerIfNotCache(final IGGCRMExternalMessageListener messageListener) {
        getMessages(new GetAppStatesCallback() {
            @Override
            public void onResponse(State state) {
                if(state != null) {
                    if(state.getSupport() != null) {
                        cacheAppStates(MessageType.SUPPORT, state);
                        messageListener.onMessageReceive(true, null, null ,state.getSupport());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Unlike the other fetches, a non-null state with no support part still ends in Finish, though
     * nothing is cached.
     */
    private void loadStateForInit() {
        loadInitMessageState = LoadInitMessageState.Loading;
        getMessages(new GetAppStatesCallback() {
            @Override
            public void onResponse(State state) {
                if (state != null) {
                    if (state.getSupport() != null) {
                        cacheAppStates(MessageType.SUPPORT, state);
                    }
                    loadInitMessageState = LoadInitMessageState.Finish;
                } else {
                    loadInitMessageState = LoadInitMessageState.Error;
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadInitMessageState = LoadInitMessageState.Error;
            }
        });
    }

    /**
     * Forces a refresh outside the poll: it caches only when support data is present and
     * broadcasts with isUpdate true so listeners can tell it apart from polling.
     */
    public void updateCRMState(){
        getMessages(new GetAppStatesCallback() {
            @Override
            public void onResponse(State state) {
                if (state != null) {
                    if (state.getSupport() != null) {
                        cacheAppStates(MessageType.SUPPORT, state);
                        dispatchMessages(state, allMessageTypesListeners, true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Every fetch in this class goes through this one request service; which thread runs the
     * callbacks depends on that service.
     */
    private void getMessages(GetAppStatesCallback getAppStatesCallback) {
        IGGRequestServiceManager.sharedInstance().getAppStatesRequestService().requestAppStates(getAppStatesCallback);
    }

    /**
     * Cache writes are serialized on the manager instance, because callbacks from different
     * requests may write it.
     */
    private synchronized void cacheAppStates(MessageType messageType, State state) {
        tmpCRMStates.put(messageType, state);
    }

    /**
     * True when the code lies in 101..200 and at least one SUPPORT listener has an id equal to
     * sourceId. Example: code 150 with id 7 and a listener with id 7 gives true; code 99 gives
     * false without reading any listener.
     */
    private boolean isMessageListener(int sourceType, int sourceId) {
        boolean isMessageListener = false;
        if (sourceType < SUPPORT_TYPE_START || sourceType > SUPPORT_TYPE_END) {
            return isMessageListener;
        }
        List<IGGCRMMessageListener> messageListeners = allMessageTypesListeners.get(MessageType.SUPPORT);
        if (messageListeners != null && messageListeners.size() > 0) {
            for (IGGCRMMessageListener crmMessageListener : messageListeners) {
                if (crmMessageListener.getId() == sourceId) {
                    isMessageListener = true;
                }
            }
        }
        return isMessageListener;
    }

    /**
     * Parses the pushed JSON into a Message; malformed JSON is printed and dropped without
     * notifying anyone.
     */
    private void handleCRMMessages(final PushCommonMessageInfo commonMessage, String rawCRMMessage) {
        Gson gson = new Gson();
        Message tmpMessage;
        try {
             tmpMessage = gson.fromJson(rawCRMMessage, Message.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        final Message crmMessage = tmpMessage;
        // The code selects the message category and the id selects the target listener.
        final int sourceType = crmMessage.getCode();
        final int sourceId = crmMessage.getId();
        if (sourceType < SUPPORT_TYPE_START || sourceType > SUPPORT_TYPE_END) {
            return;
        }
        // Nothing is fetched when no SUPPORT listener is registered.
        final List<IGGCRMMessageListener> messageListeners = allMessageTypesListeners.get(MessageType.SUPPORT);
        if (messageListeners != null && messageListeners.size() > 0) {
            // Fetches fresh state instead of using the cache, so listeners get support data
            // current with the push; this response is not cached.
            getMessages(new GetAppStatesCallback() {
                @Override
                public void onResponse(State state) {
                    if (state == null) {
                        return;
                    }
                    // If sourceId is 0, a listener with id 0 passes both checks and is called
                    // twice; with sourceId 7, a listener with id 7 is called once and listeners
                    // with id 0 once each.
                    for (IGGCRMMessageListener crmMessageListener : messageListeners) {
                        if (crmMessageListener.getId() == sourceId) {
                            crmMessageListener.onMessageReceive(true, commonMessage, crmMessage, state.getSupport());
                        }
                        if (crmMessageListener.getId() == 0) {
                            crmMessageListener.onMessageReceive(true, commonMessage, crmMessage, state.getSupport());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }



    /**
     * The start methods in this class call only onRegisterFinish.
     */
    public static interface PushServerRegisterCallback {
        public void onRegisterFinish();

        public void onRegisterFail();
    }

    /**
     * Call this method when you want to use GCM push service for receiving
     * message. e.g. when the user login the game or game Activity start.
     *
     * @param iggID the IGG ID
     * @throws NullPointerException if the <b>iggID</b> or <b>pushServerRegisterCallback</b> is null or empty.
     * @see IGGMessageManager.PushServerRegisterCallback
     */
    public static final void startGCMPushServer(
            final String iggID, final PushServerRegisterCallback pushServerRegisterCallback) {
        // An empty id is rejected the same way as null, with a NullPointerException.
        if (TextUtils.isEmpty(iggID) || pushServerRegisterCallback == null) {
            throw new NullPointerException("param not be null or empty!");
        }
        // When GCM is not supported, nothing is initialized and the callback is never called.
        if (IGGGCMPushNotification.sharedInstance().isSupported()) {
            // The generic push singleton is cast to the GCM type, so it must be the GCM
            // implementation whenever GCM is supported.
            IGGGCMPushNotification gcmPushNotification =
                    (IGGGCMPushNotification) IGGPushNotification.sharedInstance();
            gcmPushNotification.initialize(iggID);

            gcmPushNotification.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The state extra, 0 when absent, is only logged; onRegisterFinish runs on
                    // every broadcast this receiver gets, whatever the value.
                    int newMessage = intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0);

                    IGGLogUtils.printInfo("newMessage:" + newMessage);


                    pushServerRegisterCallback.onRegisterFinish();
                }
            });
        }
    }

    /**
     * Call this method when you want to stop GCM push service.
     */
    public static final void stopGCMPushServer() {
        // Stops through the generic push singleton, not through the GCM singleton used for the
        // support check.
        IGGPushNotification.sharedInstance().uninitialize();
    }

    /**
     * Call this method when you want to use ADM push service for receiving
     * message. e.g. when the user login the game or game Activity start.
     *
     * @param iggID the IGG ID
     * @throws NullPointerException if the <b>iggID</b> or <b>pushServerRegisterCallback</b> is null or empty.
     * @see IGGMessageManager.PushServerRegisterCallback
     */
    public static final void startADMPushServer(
            final String iggID, final PushServerRegisterCallback pushServerRegisterCallback) {
        if (TextUtils.isEmpty(iggID) || pushServerRegisterCallback == null) {
            throw new NullPointerException("param not be null or empty!");
        }
        // When ADM is not supported, nothing is initialized and the callback is never called.
        if (IGGADMPushNotification.sharedInstance().isSupported()) {
            IGGADMPushNotification admPushNotification = IGGADMPushNotification.sharedInstance();
            admPushNotification.initialize(iggID);

            admPushNotification.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // As with GCM, the state value is only logged and each broadcast calls
                    // onRegisterFinish.
                    int newMessage = intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0);

                    IGGLogUtils.printInfo("newMessage:" + newMessage);


                    pushServerRegisterCallback.onRegisterFinish();
                }
            });
        }
    }

    /**
     * Call this method when you want to stop ADM push service.
     */
    public static final void stopADMPushServer() {
        IGGADMPushNotification.sharedInstance().uninitialize();
    }

    /**
     * Call this method when you want to use GeTui push service for receiving
     * message. e.g. when the user login the game or game Activity start.
     *
     * @param iggID the IGG ID
     * @throws NullPointerException
     *             - if the <b>iggID</b> or <b>pushServerRegisterCallback</b> is null or empty.
     */
    public static final void startGeTuiPushServer(
            final String iggID, final PushServerRegisterCallback pushServerRegisterCallback) {
        if (TextUtils.isEmpty(iggID) || pushServerRegisterCallback == null) {
            throw new NullPointerException("param not be null or empty!");
        }

        // No support check is made, and the callback runs synchronously right after initialize
        // rather than on a registration broadcast.
        IGGGeTuiPushNotification.sharedInstance().initialize(iggID);
        pushServerRegisterCallback.onRegisterFinish();
    }

    /**
     * Call this method when you want to stop GeTui push service.
     */
    public static final void stopGeTuiPushServer() {
        IGGGeTuiPushNotification.sharedInstance().uninitialize();
    }
}
