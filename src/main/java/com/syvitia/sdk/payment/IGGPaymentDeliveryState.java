package com.syvitia.sdk.payment;

/**
 * What the payment gateway did with a submitted purchase: the goods are delivered, the order was
 * already delivered before and is only acknowledged, or the order is recorded and its goods are
 * still to be sent.
 */
public enum IGGPaymentDeliveryState {
    DELIVERED,
    REQUEST_ACK,
    PROCESSING
}
