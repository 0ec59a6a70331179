package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.promotion.IGGPromotionService;

/**
 * Told on the looper of the thread that called initialize() once the device identifiers are
 * gathered.
 */
public interface IGGInitializationListener {

	void onInitializeFinished(IGGException exception, IGGPromotionService service);
}
