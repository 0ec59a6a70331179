package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Gets the result of a dismiss (once or forever) of a showcase.
 */
public interface IGGShowcaseOperationListener {

	void onFinished(IGGException exception);
}
