package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.promotion.model.IGGShowcase;

/**
 * Gets the loaded showcase with no error, or an error with a null showcase.
 */
public interface IGGShowcaseLoadingListener {

	void onShowcaseLoaded(IGGException exception, IGGShowcase showcase);
}
