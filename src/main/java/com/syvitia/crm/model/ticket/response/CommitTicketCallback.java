package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;

import java.util.ArrayList;

/**
 * Define callbacks for commit ticket.
 */
public interface CommitTicketCallback {
	/**
	 * On success the list and an int appState are delivered together.
	 */
	void onResponse(ArrayList<CommitTicketRepose> commitTicketInfos, int appState);

	void onFailure(Exception e);
}
