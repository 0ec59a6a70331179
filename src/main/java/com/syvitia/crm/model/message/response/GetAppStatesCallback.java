package com.syvitia.crm.model.message.response;

import com.syvitia.crm.model.message.bean.State;

public interface GetAppStatesCallback {
	/**
	 * crmState is whatever getResultDataContent returned.
	 */
	void onResponse(State crmState);
	void onFailure(Exception e);
}
