/*
 * Registers a device's push token, removes it, and reports a push message's state by sending form
 * parameters as a POST to the push host. Each public method fills a parameter map and passes it to
 * the private post helper. That helper sends it through IGGServiceCall with the GENERAL request
 * type, so the whole JSON answer comes back. When the transport succeeded but the answer's errCode
 * is not zero, that code becomes the error. The listener is then called on the main thread.
 */
package com.syvitia.sdk.service;

import android.content.Context;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device's push token with the SDK's push server, removes it, and reports the
 * state of push messages. Each answer comes on the main thread: none, a transport code, or the
 * server's error code.
 */
public class IGGMobileDeviceService {

    private static final String PUSH_HOST = "push.sdkhost.example";

    public interface DeviceRegistrationListener {
        void onDeviceRegistrationFinished(IGGException error);
    }

    public interface DeviceUnregistrationListener {
        void onDeviceUnregistrationFinished(IGGException error);
    }

    public interface MessageMarkingListener {
        void onMessageMarkingFinished(IGGException error);
    }

    /**
     * Registers the token for the SDK's game.
     *
     * @param type     the push service ("GCM", "FCM", "ADM", "GETUI").
     * @param oldRegId the token it replaces, or "".
     */
    public void registerDevice(String type, String regId, String oldRegId, String iggId, String adId,
                               DeviceRegistrationListener listener) {
        // Takes the application and the game id from IGGSDK's shared instance, so callers only
        // pass the token data.
        registerDevice(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), type,
                regId, oldRegId, iggId, adId, listener);
    }

    public void registerDevice(Context context, String gameId, String type, String regId, String oldRegId,
                               String iggId, String adId, final DeviceRegistrationListener listener) {
        // The keys are the form field names sent to the server. A null value, such as a null adId,
        // goes out as an empty value, because IGGServiceCall.encode writes null as "".
        Map<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", gameId);
        params.put("type", type);
        params.put("reg_id", regId);
        params.put("old_reg_id", oldRegId);
        params.put("m_iggid", iggId);
        params.put("adid", adId);
        // The listener is called through the Answer callback and is dereferenced without a null
        // check.
        post(context, "/push/device/register", params, new Answer() {
            @Override
            public void onAnswer(IGGException error) {
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("reg_id", regId);
        post(IGGSDK.sharedInstance().getApplication(), "/push/device/unregister", params, new Answer() {
            @Override
            public void onAnswer(IGGException error) {
                listener.onDeviceUnregistrationFinished(error);
            }
        });
    }

    /**
     * @param state "2" arrived offline, "3" read after arriving offline, "5" arrived online.
     */
    public void markMessage(String messageId, String state, final MessageMarkingListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("m_qid", messageId);
        params.put("state", state);
        post(IGGSDK.sharedInstance().getApplication(), "/push/message/mark", params, new Answer() {
            @Override
            public void onAnswer(IGGException error) {
                listener.onMessageMarkingFinished(error);
            }
        });
    }

    /**
     * A common callback lets post turn a nonzero errCode into an error before any public method's
     * listener sees the result.
     */
    private interface Answer {
        void onAnswer(IGGException error);
    }

    private void post(Context context, String path, Map<String, String> params, final Answer answer) {
        // GENERAL makes responseObject the whole answer, which is where errCode sits at the top
        // level.
        new IGGServiceCall(context).post(new IGGServiceURLBuilder(IGGURLHelper.getHttpHead() + PUSH_HOST, path),
                params, IGGServiceRequest.RequestType.GENERAL, new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject responseObject, String responseString) {
                        // The errCode check only runs when error is none, because responseObject
                        // is null after a transport failure. optInt returns 0 for a missing
                        // errCode, so an answer without one counts as success. For example,
                        // {"errCode":120} becomes an exception with code "120".
                        if (error.isNone() && responseObject.optInt("errCode") != 0) {
                            error = IGGException.exception(String.valueOf(responseObject.optInt("errCode")));
                        }
                        answer.onAnswer(error);
                    }
                });
    }
}
