package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.TicketBrief;

import java.util.ArrayList;

/**
 * Define callbacks for get ticket's content list .
 */
public interface TicketBriefCallback {
	void onResponse(ArrayList<TicketBrief> tickets);

	void onFailure(Exception e);
}
