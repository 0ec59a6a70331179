package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.TicketChatContent;

import java.util.ArrayList;

/**
 * Define callbacks for get chat content.
 */
public interface TicketChatContentCallback {
	void onResponse(ArrayList<TicketChatContent> tickets);

	void onFailure(Exception e);
}
