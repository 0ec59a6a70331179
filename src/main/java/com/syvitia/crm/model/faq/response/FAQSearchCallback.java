package com.syvitia.crm.model.faq.response;

import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;

/**
 * Define callbacks for get FAQ search result.
 */
public interface FAQSearchCallback {
	void onResponse(FAQKeywordSearchResult faqKeywordSearchResult);

	void onFailure(Exception e);
}
