package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;

import java.util.ArrayList;

/**
 * Define callbacks for commit ticket.
 */
public interface CommitTicketCallback {
	/**
	 * On success the list and the result code are delivered together.
	 */
	void onResponse(ArrayList<CommitTicketRepose> commitTicketInfos, int resultCode);

	void onFailure(Exception e);
}
