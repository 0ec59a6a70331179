package com.syvitia.sdk.account.emailauthentication;

/**
 * The result after requesting the verification code 
 *
 */
public class IGGEmailVerficationCodeSenderResult {
	
	private int countdown;
	
	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	/**
	 * Return counter for resending verification code
	 * @return timer
	 */
	public IGGEmailVerficationCodeResendingCountdownTimer getCountdownTimer() {
		// Converts seconds to milliseconds, so a countdown of 60 gives 60000 ms. Each call returns
		// a new timer.
		return new IGGEmailVerficationCodeResendingCountdownTimer(countdown * 1000);
	}
}
