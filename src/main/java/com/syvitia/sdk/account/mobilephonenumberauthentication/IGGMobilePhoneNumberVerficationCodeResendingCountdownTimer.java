/*
 * Counts down the wait before a code may be resent, using an Android CountDownTimer that ticks
 * once per second and forwards each tick and the end to a listener. start runs at most once per
 * instance because started is never reset. stop cancels and drops the timer, so an instance cannot
 * be restarted.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.os.CountDownTimer;
import android.util.Log;

public class IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer {

    private static final String TAG = "MPNVerficationCode";
    /**获取验证码倒计时**/
    private long millisInFuture;
    /**定期任务器**/
    private TickCountdown countdownTimer;
    /**倒计时是否已启动**/
    private boolean started;
    /**
     * Set by start. The tick and finish callbacks use it, so they rely on start having run first.
     */
    IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener;

    public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        Log.w(TAG, "millisInFuture:" + millisInFuture);

        started = false;
        // The interval is fixed at 1000 ms, giving one onTick per second.
        countdownTimer = new TickCountdown(millisInFuture, 1000);
    }

    /**
     * Calls after the first return at once. A duration under 1000 ms finishes immediately without
     * starting the timer.
     */
    public synchronized void start(IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener) {
        if (started) {
            return;
        }

        started = true;
        this.listener = listener;

        //millisInFuture如果小于1000， 会 onFinish()马上执行
        if (millisInFuture < 1000) {
            Log.w(TAG, "millisInFuture < 1000");
            listener.onFinish();
            return;
        }
        countdownTimer.start();
    }

    public void stop() {
        synchronized(this) {
            //停止倒计时
            if (countdownTimer != null) {
                Log.i(TAG, "timer.cancel()");
                countdownTimer.cancel();
                // Dropping the reference makes a later stop a no-op. This matters because onFinish
                // also calls stop.
                countdownTimer = null;
            }
        }
    }

    /** 倒计时回调 **/
    private class TickCountdown extends CountDownTimer {

        public TickCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "finish");
            // The timer is released before the listener hears that the countdown ended.
            stop();
            listener.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "timer run......");
            listener.onTick(millisUntilFinished);
        }
    }

    public interface IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
