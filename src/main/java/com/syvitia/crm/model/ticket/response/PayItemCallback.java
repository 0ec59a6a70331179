package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.PayItem;

import java.util.ArrayList;

/**
 * Define callbacks for get pay item list.
 */
public interface PayItemCallback {
	void onResponse(ArrayList<PayItem> payItems);

	void onFailure(Exception e);
}
