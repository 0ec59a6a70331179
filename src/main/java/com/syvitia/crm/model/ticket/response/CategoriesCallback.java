package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.Category;

import java.util.ArrayList;

/**
 * Define callbacks for get ticket categories.
 */
public interface CategoriesCallback {
	void onResponse(ArrayList<Category> categorys);

	void onFailure(Exception e);
}
