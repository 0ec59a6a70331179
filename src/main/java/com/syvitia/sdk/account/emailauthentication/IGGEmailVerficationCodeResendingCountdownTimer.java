/*
 * Counts down before a verification code may be resent, using a one-second platform timer. start()
 * runs at most once per instance. It either finishes at once or forwards each tick and the end to
 * the listener. stop() cancels the timer and drops it.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.os.CountDownTimer;
import android.util.Log;

public class IGGEmailVerficationCodeResendingCountdownTimer {
	private static final String TAG = "EmailVerficationCode";
	
	private long millisInFuture;
	private ResendCountdown countdownTimer;
	
	/**
	 * Set by the first start() and never cleared, so any later start() call returns without
	 * effect.
	 */
	private boolean started;
	
	IGGEmailVerficationCodeResendingCountdownTimerListener listener;
	
	public IGGEmailVerficationCodeResendingCountdownTimer(long millisInFuture) {
		this.millisInFuture = millisInFuture;
		Log.w(TAG, "millisInFuture:" + millisInFuture);
		started = false;
		// Ticks every 1000 ms. For example, 5000 ms gives about five onTick calls and then
		// onFinish.
		countdownTimer = new ResendCountdown(millisInFuture, 1000);
	}
	
	public synchronized void start(IGGEmailVerficationCodeResendingCountdownTimerListener listener) {
		if(started == true) return;
		
		started = true;
		
		this.listener = listener;
		
		// A duration under one second, such as 0 from a missing countdown, finishes right away
		// without starting the platform timer.
		if(millisInFuture < 1000) {
			Log.w(TAG, "millisInFuture < 1000");
			listener.onFinish();
			return;
		}
		
		countdownTimer.start();
	}
	
	/**
	 * Nulls the timer after cancelling, so a second call does nothing.
	 */
	public void stop() {
		synchronized (this) {
			if(countdownTimer != null) {
				Log.i(TAG, "timer.cancel()");
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
	}
	
	private class ResendCountdown extends CountDownTimer {

		public ResendCountdown(long millisResend,
				long countDownInterval) {
			super(millisResend, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.i(TAG, "finish");
			// The timer is dropped before the listener is told, and the listener set in start()
			// receives the finish.
			stop();
			listener.onFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i(TAG, "timer run......");
			listener.onTick(millisUntilFinished);
		}
	}
	
	public interface IGGEmailVerficationCodeResendingCountdownTimerListener {
		public void onFinish();
        public void onTick(long millisUntilFinished);
	}
	
}
