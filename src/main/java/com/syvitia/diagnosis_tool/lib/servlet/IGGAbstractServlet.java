/*
 * Gives servlets a one-shot countdown that calls onTimeout when it runs out, plus a timestamp
 * helper for result output. Subclasses call startTimer when they begin work and cancelTimer when
 * they finish first.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.os.CountDownTimer;
import android.text.format.DateFormat;

import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.Date;

public abstract class IGGAbstractServlet<T> implements IGGIServlet<T>{

	private TimeoutTimer timeoutTimer;
	private long timeout;
	/**
	 * Tick spacing in milliseconds. onTick does nothing, so only the finish callback matters.
	 */
	private static final long COUNTDOWN_INTERVAL = 1000;
	
	public void startTimer(long timeout)
	{
		// Only the first call creates and starts a timer. Later calls on the same instance just
		// log, even after cancelTimer.
		if(timeoutTimer == null)
		{
			this.timeout = timeout;
			timeoutTimer = new TimeoutTimer(this.timeout, COUNTDOWN_INTERVAL);
			timeoutTimer.start();
		}
		else
		{
			IGGLogUtils.printInfo("repeability  start timer ");
		}
	}
	
	public void cancelTimer()
	{
		if(timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}
	}
	
	
	private class TimeoutTimer extends CountDownTimer
	{

		public TimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}

		@Override
		public void onFinish() {
			onTimeout();
		}
		
		
	}
	
	public abstract void onTimeout();
	
	public String getDateTime()
	{
	    return "" + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
	}
	
	
	
	
   
}
