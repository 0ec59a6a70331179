package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.CategoryInfo;

/**
 * Define callbacks for get ticket category info align with given ticket category id.
 */
public interface CategorieInfoCallback {
	void onResponse(CategoryInfo categoryInfo);

	void onFailure(Exception e);
}
