package com.syvitia.crm.model.faq.response;

import com.syvitia.crm.model.faq.bean.FAQInfo;

/**
 * Define callbacks for get FAQ Info by FAQ Id.
 */
public interface FAQSearchByIdCallback {
	void onResponse(FAQInfo faqInfo);

	void onFailure(Exception e);
}
