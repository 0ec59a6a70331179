package com.syvitia.crm.model.message.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.response.GetAppStatesCallback;

import java.io.IOException;

/**
 * Fetches the app state from the ping endpoint under the v1 prefix.
 */
public class AppStatesRequestService extends IGGModuleBaseRequest {
	public static final String API_GET_STATES = "/ping";

	/**
	 * The result arrives only through the callback. If the request cannot be started, or the
	 * answer does not parse, onFailure gets the exception.
	 */
	public void requestAppStates(final GetAppStatesCallback getAppStatesCallback){

		try {
			IGGCRMRequestService.getInstance()
					.getRequestByURLConnection("/v1", API_GET_STATES,
							getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
								@Override
								public void onResponse(String rpcResult) {

									Gson gson = new Gson();
									ResultData<State> crmStateResult = null;

									try {
										// The TypeToken keeps the generic State argument, which a
										// plain class literal would lose.
										crmStateResult = gson.fromJson(rpcResult, new TypeToken<ResultData<State>>() {}.getType());
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										getAppStatesCallback.onFailure(e);
										return;
									}

									State crmState = getResultDataContent(crmStateResult);

									getAppStatesCallback.onResponse(crmState);

								}

								@Override
								public void onFailure(Exception e) {
									getAppStatesCallback.onFailure(e);
								}
							});
		} catch (IOException e) {
			e.printStackTrace();
			getAppStatesCallback.onFailure(e);
		}

	}
}
