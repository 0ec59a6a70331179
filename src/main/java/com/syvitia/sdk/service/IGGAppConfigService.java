/*
 * Loads one named configuration from the config server with a GET request carrying the SDK's game
 * id, the name and the format. The answer is resolved in order: a transport error is passed on as
 * it is, then a non-zero errCode becomes the error, and otherwise the "result" object becomes the
 * config. Each branch calls the listener once and then returns.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * Loads an app configuration the game keeps on the SDK's config server, by name.
 */
public class IGGAppConfigService {

    public interface AppConfigListener {
        /**
         * Called on the main thread. appConfig is null when the server keeps nothing under the
         * name; error is a transport code or the server's error code.
         */
        void onAppConfigLoadFinished(IGGException error, IGGAppConfig appConfig);
    }

    public void load(String name, IGGSDKConstant.IGGAppConfigContentFormat format, final AppConfigListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("name", name);
        // Locale.US keeps the lowercased format name the same on devices whose default locale
        // changes letter case, such as the Turkish dotted I.
        params.put("format", format.name().toLowerCase(Locale.US));

        new IGGService().CGIGeneralGetRequest(IGGURLHelper.getHttpHead() + "config.sdkhost.example/appconf/get",
                params, new IGGService.CGIRequestListener() {
                    @Override
                    public void onCGIRequestFinished(IGGException error, JSONObject body, String raw) {
                        if (error.isOccurred()) {
                            listener.onAppConfigLoadFinished(error, null);
                            return;
                        }
                        // optInt gives 0 when errCode is missing or not a number, so such an
                        // answer counts as a success.
                        int errCode = body.optInt("errCode");
                        if (errCode != 0) {
                            // The server's code becomes the error's code string, so errCode 3
                            // gives the code "3".
                            listener.onAppConfigLoadFinished(IGGException.exception(String.valueOf(errCode)), null);
                            return;
                        }
                        JSONObject result = body.optJSONObject("result");
                        // A missing result gives a null config with no error, and a missing id or
                        // content becomes 0 or "".
                        IGGAppConfig appConfig = result == null ? null
                                : new IGGAppConfig(result.optInt("id"), result.optString("content"));
                        listener.onAppConfigLoadFinished(IGGException.noneException(), appConfig);
                    }
                });
    }
}
