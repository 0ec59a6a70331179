package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.IGGPaymentDeliveryState;

/**
 * The payment gateway's answer to a submitted purchase it accepted.
 */
public class IGGPaymentGatewayResult {

    private final IGGPaymentDeliveryState deliveryState;

    public IGGPaymentGatewayResult(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public IGGPaymentDeliveryState deliveryState() {
        return deliveryState;
    }
}
