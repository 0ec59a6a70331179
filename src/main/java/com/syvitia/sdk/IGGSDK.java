package com.syvitia.sdk;

import android.Manifest;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.push.IGGPushStorageService;
import com.syvitia.util.PermissionsChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the settings the game gives the SDK (game id, keys, data centre, application, game
 * delegate) and the device register id. Observers added with addValueObservor hear of a change of
 * the game id, which push registration sends.
 */
public class IGGSDK {

    private static final String TAG = "IGGSDK";
    public static final String VALUE_KEY_GAME_ID = "gameId";

    private static final IGGSDK instance = new IGGSDK();

    private IGGGameDelegate gameDelegate;
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    private String gameId = "";
    private String secretKey = "";
    private String enhancedSecretKey = "";
    private String paymentKey = "";
    private String gcmSenderId = "";
    private IGGSDKConstant.IGGIDC regionalCenter = IGGSDKConstant.IGGIDC.SND;
    private IGGSDKConstant.IGGIDC dataCenter = IGGSDKConstant.IGGIDC.SND;
    private boolean chinaMainland = false;
    private boolean useExternalStorage = false;
    private Application application;
    private IGGDeviceIdInfo deviceRegisterId = new IGGDeviceIdInfo();
    private final List<IGGSDKObservior> valueObservors = new CopyOnWriteArrayList<IGGSDKObservior>();

    public static IGGSDK sharedInstance() {
        return instance;
    }

    private IGGSDK() {
    }

    /**
     * Loads the device register id kept from earlier runs (empty when there is none yet; the first
     * guest login makes one), then calls the listener.
     */
    public void initialize(IGGSDKinitFinishListener listener) {
        IGGDeviceStorage storage = new IGGDeviceStorage(application);
        deviceRegisterId = IGGDeviceIdInfo.fromJson(storage.currentDeviceUID());
        Log.i(TAG, "initialized, game id " + gameId + ", device register id " + deviceRegisterId);
        if (listener != null) {
            listener.finish();
        }
    }

    public void addValueObservor(IGGSDKObservior observor) {
        valueObservors.add(observor);
    }

    private void notifyValueChanged(String key, String newValue) {
        for (IGGSDKObservior observor : valueObservors) {
            observor.SDKValueChanged(key, newValue);
        }
    }

    public void setGameId(String gameId) {
        boolean changed = !TextUtils.equals(this.gameId, gameId);
        this.gameId = gameId;
        if (changed) {
            notifyValueChanged(VALUE_KEY_GAME_ID, gameId);
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGCMSenderId() {
        return gcmSenderId;
    }

    /**
     * Stores whether the game handles push messages itself; the push message centre reads it.
     */
    public void setPushMessageCustomHandle(Application application, boolean customHandle) {
        new IGGPushStorageService(application).setCustomHandleMessageFlag(customHandle);
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * UMS requests go over https.
     */
    public boolean isUMSTransportSecurityEnabled() {
        return true;
    }

    public IGGSDKConstant.DeviceIdStrategy getDeviceIdStrategy() {
        return IGGSDKConstant.DeviceIdStrategy.STANDARD;
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    /**
     * Runs the task once the app holds external-storage write permission. The game's activity
     * asks for it at start; if it is still missing, the task is dropped.
     */
    public IGGDevicePermissionsDelegate getDevicePermissionsDelegate() {
        return new IGGDevicePermissionsDelegate() {
            @Override
            public void requestDeviceIdPermissions(Runnable onGranted) {
                if (PermissionsChecker.lacksPermissions(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.w(TAG, "external storage permission missing; device id file not used");
                    return;
                }
                onGranted.run();
            }
        };
    }

    public interface IGGSDKinitFinishListener {
        void finish();
    }

    public interface IGGDevicePermissionsDelegate {
        void requestDeviceIdPermissions(Runnable onGranted);
    }

    /**
     * The id this device registers with: a UUID made on the first guest login and kept in
     * IGGDeviceStorage as JSON. toString() gives the id itself.
     */
    public static class IGGDeviceIdInfo {

        public String uuid;

        public IGGDeviceIdInfo() {
        }

        /**
         * Reads what toJson wrote; null, "" or unreadable text give an empty info.
         */
        public static IGGDeviceIdInfo fromJson(String json) {
            IGGDeviceIdInfo info = new IGGDeviceIdInfo();
            if (TextUtils.isEmpty(json)) {
                return info;
            }
            try {
                info.uuid = new JSONObject(json).optString("uuid", null);
            } catch (JSONException e) {
                Log.w(TAG, "unreadable device id: " + json);
            }
            return info;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", toGuestDeviceId());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json.toString();
        }

        /**
         * The id sent as the guest identity; "" when none has been made yet.
         */
        public String toGuestDeviceId() {
            return uuid == null ? "" : uuid;
        }

        @Override
        public String toString() {
            return toGuestDeviceId();
        }
    }
}
