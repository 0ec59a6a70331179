package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.RepaymentInfo;

/**
 * Define callbacks for get repayment info.
 */
public interface RepaymentCallback {
	/**
	 * On success the repayment info and an int appState are delivered together.
	 */
	void onResponse(RepaymentInfo repaymentInfo, int appState);

	void onFailure(Exception e);
}
