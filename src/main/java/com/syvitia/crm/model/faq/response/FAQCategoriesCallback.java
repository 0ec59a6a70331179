package com.syvitia.crm.model.faq.response;

import com.syvitia.crm.model.faq.bean.FAQType;

import java.util.ArrayList;

/**
 * Define callbacks for get FAQ categories.
 */
public interface FAQCategoriesCallback {
	/**
	 * With two abstract methods, this interface cannot be a lambda target.
	 */
	void onResponse(ArrayList<FAQType> faqTypesList);

	void onFailure(Exception e);
}
