package com.syvitia.crm.model.faq.response;

import com.syvitia.crm.model.faq.bean.FAQInfo;

import java.util.ArrayList;

/**
 * Define callbacks for get FAQ list result.
 */
public interface FAQListCallback {
	void onResponse(ArrayList<FAQInfo> faqList);

	void onFailure(Exception e);
}
