package com.syvitia.crm.model.faq.response;

import java.util.ArrayList;

/**
 * Define callbacks for commit FAQ evaluation(Useful or Useless).
 */
public interface CommitEvaluationCallback {
	/**
	 * rpcResults is handed over as raw strings, not parsed into beans.
	 */
	void onResponse(ArrayList<String> rpcResults);

	void onFailure(Exception e);
}
