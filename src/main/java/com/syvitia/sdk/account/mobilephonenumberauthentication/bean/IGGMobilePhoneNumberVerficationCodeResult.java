package com.syvitia.sdk.account.mobilephonenumberauthentication.bean;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer;

/**
 * The result of sending an SMS verification code: seconds to wait before sending again.
 */
public class IGGMobilePhoneNumberVerficationCodeResult {

    private final int countdown;

    public IGGMobilePhoneNumberVerficationCodeResult(int countdown) {
        this.countdown = countdown;
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * A new timer over the countdown, in milliseconds.
     */
    public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer getCountdownTimer() {
        return new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(countdown * 1000L);
    }
}
