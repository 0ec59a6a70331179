package com.syvitia.sdk.payment.configure;

/**
 * Settings of the payment module shared by its users. Google Play prices are added to loaded
 * items unless the game turns that off.
 */
public class IGGPaymentConfigure {

    private static final IGGPaymentConfigure instance = new IGGPaymentConfigure();

    private volatile boolean getGooglePlayPrice = true;

    public static IGGPaymentConfigure sharedInstance() {
        return instance;
    }

    private IGGPaymentConfigure() {
    }

    public boolean isGetGooglePlayPrice() {
        return getGooglePlayPrice;
    }

    public void setGetGooglePlayPrice(boolean getGooglePlayPrice) {
        this.getGooglePlayPrice = getGooglePlayPrice;
    }
}
