/*
 * Sets up GeTui as the push provider through a lazily created singleton. initialize runs the
 * shared base initialization, then records the IGG id and game id in IGGGeTuiPushStorageService.
 * It clears the stored registration id when a re-registration is pending and starts the GeTui
 * PushManager with the given receiver service and optional intent service. No token is returned
 * here; the client id arrives later through onReceiveClientId in IGGGeTuiIntentService, which
 * reads the stored ids back and calls register.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.DeviceUtil;

public class IGGGeTuiPushNotification extends IGGBasePushNotification {
    private static final String TAG = "GeTuiPushNotification";

    private static IGGGeTuiPushNotification instance = null;

    public static synchronized IGGGeTuiPushNotification sharedInstance() {
        if (null == instance) {
            instance = new IGGGeTuiPushNotification();
        }
        return instance;
    }

    private IGGGeTuiPushNotification(){}

    /**
     * iggId must be non-null, because initGeTuiService calls equals on it.
     */
    public void initialize(String iggId, Class geTuiPushReceiver, Class pushIntentService){
    	Log.i(TAG,"packagename:" + DeviceUtil.getAppPackageName(context));
        Log.i(TAG,"IGGID:" + iggId);
        super.initialize(iggId);
        initGeTuiService(iggId, geTuiPushReceiver, pushIntentService);
    }
    
    private void initGeTuiService(String iggId, Class geTuiPushReceiver, Class pushIntentService) {
    	Log.i(TAG,"initGeTuiService.");
    	
    	IGGGeTuiPushStorageService geTuiPushStorageService = new IGGGeTuiPushStorageService(IGGSDK.sharedInstance().getApplication());
        // The IGG id is written only when it differs from the stored one, while the game id is
        // rewritten on every call.
        if(!iggId.equals(geTuiPushStorageService.currentIGGId())) {
        	geTuiPushStorageService.setIGGId(iggId);
        }
        geTuiPushStorageService.setGameId(IGGSDK.sharedInstance().getGameId());

        // Consumes the base-class re-registration flag once and blanks the stored registration id
        // before GeTui is started again.
        if (isReRegistration){
            isReRegistration = false;
            geTuiPushStorageService.setRegId("");
        }
        
        // 注册 SDK 服务入口
		PushManager.getInstance().initialize(IGGSDK.sharedInstance().getApplication(), geTuiPushReceiver);
		
		// 注册 intentService
		if(pushIntentService != null) {
		    //注册第三方推送 intentService
		    PushManager.getInstance().registerPushIntentService(IGGSDK.sharedInstance().getApplication(), pushIntentService);
		}
	}

    /**
     * Always empty, because GeTui delivers its client id asynchronously to the intent service
     * rather than through this call.
     */
    @Override
    protected String getPushToken() {
        return "";
    }

    @Override
    protected String getPushType() {
        return IGGPushType.GETUI.toString();
    }
    
    @Override
    public void onUninitialized() {
        PushManager.getInstance().stopService(IGGSDK.sharedInstance().getApplication());
    }

	/**
	 * Reports support unconditionally, with no device checks as in the GCM variant.
	 */
	@Override
	public boolean isSupported() {
		return true;
	}
}
