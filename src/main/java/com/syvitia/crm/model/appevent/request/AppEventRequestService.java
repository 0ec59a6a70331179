/*
 * Posts one app event to the server as JSON and reports the outcome through a callback that
 * carries no payload. The reply is parsed and handed to getResultDataContent, and then onResponse
 * runs. Transport failures and IOExceptions raised while building the request both go to
 * onFailure.
 */
package com.syvitia.crm.model.appevent.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.appevent.bean.AppEvent;
import com.syvitia.crm.model.appevent.response.CommitAppEventCallback;
import com.syvitia.crm.model.bean.ResultData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AppEventRequestService extends IGGModuleBaseRequest {
    private static final String API_IN_APP_EVENT = "/in_app_event/new";
    public void commitAppEvent(AppEvent appEvent, CommitAppEventCallback callback){
        try {
            // The cast needs the common header map to be a HashMap at runtime. Content-Type is
            // added because the body below is JSON text, not a parameter map.
            HashMap<String, String> commonHeader = (HashMap<String, String>) getDynamicCommonHeadParam();
            commonHeader.put("Content-Type", "application/json");
            Gson gson = new Gson();
            IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", API_IN_APP_EVENT, commonHeader, gson.toJson(appEvent), new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<ArrayList<String>> resultData = null;
                    Gson gson = new Gson();
                    try {
                        resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // The return value is dropped, and onResponse runs even when parsing failed
                    // and resultData is still null.
                    getResultDataContent(resultData);
                    callback.onResponse();
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });

        }catch (IOException exception){
            exception.printStackTrace();
            callback.onFailure(exception);
        }
    }
}
