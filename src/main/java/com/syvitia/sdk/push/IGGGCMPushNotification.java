/*
 * Provides the GCM-backed variant of the shared push-notification base as a lazily created
 * singleton. isSupported first requires Google Play Services to be available, then runs
 * GCMRegistrar's device and manifest checks. getPushToken registers with the sender id from IGGSDK
 * to obtain a registration id, and onUninitialized closes the GoogleCloudMessaging handle that
 * registration created. The context field and the flow that calls these overrides come from
 * IGGBasePushNotification.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDK;

public class IGGGCMPushNotification extends IGGBasePushNotification {
    private static final String TAG = "GCMPushNotification";

    private static IGGGCMPushNotification instance = null;
    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized IGGGCMPushNotification sharedInstance() {
        if (null == instance) {
            instance = new IGGGCMPushNotification();
        }
        return instance;
    }

    /**
     * Assigned only in getPushToken, so onUninitialized depends on getPushToken having run first.
     */
    private GoogleCloudMessaging gcm;

    private IGGGCMPushNotification(){}

    @Override
    public boolean isSupported() {
        //first. Check the device.
        boolean isSupport = true;
        int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (ret != ConnectionResult.SUCCESS) {
            Log.i(TAG,"This device GCM is not supported. No valid Google Play Services APK found");
            return false;
        }

        // Make sure the device has the proper dependencies.
        try {
            // Throws UnsupportedOperationException when the device lacks the services package GCM
            // needs; any other exception is also treated as unsupported.
            GCMRegistrar.checkDevice(context);
        } catch (UnsupportedOperationException e1) {
            isSupport = false;
            Log.e(TAG,"GCM does not been supported by this device, package com.google.android.gsf not found");
        }catch (Exception e) {
            isSupport = false;
            Log.e(TAG,"GCMRegistrar checkDevice Exception:" + e.getMessage());
        }

        // Check the manifest.
        try {
            GCMRegistrar.checkManifest(context);
        } catch (IllegalStateException e){
            isSupport = false;
            Log.e(TAG,"GCMRegistrar checkManifest IllegalStateException:" + e.getMessage());
        }catch (Exception e){
            isSupport = false;
            Log.e(TAG,"GCMRegistrar checkManifest Exception:" + e.getMessage());
        }

        // Both checks run even after the first fails, so each problem is logged; the result is
        // false if either check failed.
        return isSupport;
    }

    @Override
    public void initialize(String iggId){
        super.initialize(iggId);
    }

    @Override
    protected String getPushToken() {
        // An empty string is returned when registration throws, so callers get an empty token
        // instead of an exception; register blocks on the network and must not run on the main
        // thread.
        String regid = "";
        try {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = gcm.register(IGGSDK.sharedInstance().getGCMSenderId());
        }
        catch (Exception e) {
            Log.e(TAG,"gcmRegisterDevice Error :" + e.getMessage());
        }
        return regid;
    }

    @Override
    protected String getPushType() {
        return IGGPushType.GCM.toString();
    }

    @Override
    public void onUninitialized() {
        gcm.close();
    }

}
