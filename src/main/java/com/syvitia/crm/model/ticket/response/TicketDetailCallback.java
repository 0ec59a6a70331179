package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.TicketDetail;

/**
 * Define callbacks for get ticket detail info.
 */
public interface TicketDetailCallback {
	void onResponse(TicketDetail ticketDetail);

	void onFailure(Exception e);
}
