/*
 * Turns elapsed time and the number of finished tasks into a progress percentage, driven by an
 * Android CountDownTimer that ticks every 200 ms. The manager pushes counts in through
 * setCompleteAndRemainCount, and onTick reads them under the same instance lock. Each finished
 * task adds its full share, and each remaining task adds a share scaled by the fraction of the
 * timeout that has elapsed, so progress reaches 100 at timeout even when no task finishes. start
 * uses whatever timeout is set at that moment.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;
import android.os.CountDownTimer;

import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

public class IGGProgressCalculator {

    private class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            synchronized (IGGProgressCalculator.this) {
                // Example: with a timeout of 60000 and 30000 left this is 50. With 2 tasks
                // complete and 2 remaining, the share is 25 and the total is 25*2 + 2*25*50/100 =
                // 75.
                float taskFinishTimePercent = millisUntilFinished * 100f / timeout;  // from 100 to 0
                float systemTaskCompletePercent = 100 / ((float) ( completeCount + remainCount ));
                float systemPercent = systemTaskCompletePercent * completeCount + remainCount * systemTaskCompletePercent * (100f - taskFinishTimePercent) / 100f;
                IGGLogUtils.printInfo("completeCount:" + completeCount + ",remainCount:" + remainCount);

                IGGLogUtils.printInfo("percent:" + taskFinishTimePercent +", perTaskPercent:" + systemTaskCompletePercent + ",completePercent:" + (systemTaskCompletePercent * completeCount) + ", realPercent:" + systemPercent);
                // Forced to 100 only when no task remains; cancelling here means onFinish does not
                // fire, so this tick is the last report.
                if (systemPercent > MAX_PERCENT && remainCount == 0) {
                    systemPercent = 100;
                    timeoutTimer.cancel();
                }
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgress(systemPercent);
                }
            }
        }

        @Override
        public void onFinish() {
            // At timeout this reports 100 whatever the counts are.
            if (onProgressChangeListener != null) {
                onProgressChangeListener.onProgress(100f);
            }
        }
    }

    public interface OnProgressChangeListener {
        void onProgress(float percent);
    }


    /**
     * One minute; also the floor that setTimeout enforces.
     */
    public final static long DEFAULT_TIMEOUT = 1000 * 60;

    private static final long COUNTDOWN_INTERVAL = 200;
    public static final int MAX_PERCENT = 98;
    private Context context;
    private long timeout = DEFAULT_TIMEOUT;
    private TimeoutTimer timeoutTimer;
    private OnProgressChangeListener onProgressChangeListener;
    private int completeCount;
    private int remainCount;

    private IGGProgressCalculator(Context context) {
        this.context = context;
    }

    public static IGGProgressCalculator getInstance(Context context) {
        return new IGGProgressCalculator(context);
    }

    /**
     * A value of one minute or less keeps the current timeout rather than resetting it to the
     * default.
     */
    public void setTimeout(long timeout) {
        if (timeout > DEFAULT_TIMEOUT) {
            this.timeout = timeout;
        } else {
            IGGLogUtils.printInfo("timeout less than min");
        }
    }

    public long getTimeout(){
        return timeout;
    }

    public void start(OnProgressChangeListener onProgressChangeListener) {
        // Each start builds a new timer from the timeout current at that moment.
        timeoutTimer = new TimeoutTimer(timeout, COUNTDOWN_INTERVAL);
        timeoutTimer.start();
        this.onProgressChangeListener = onProgressChangeListener;

    }

    /**
     * Also clears the listener and the counts; when no timer was started it only clears those
     * fields.
     */
    public void stop() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        onProgressChangeListener = null;
        completeCount = 0;
        remainCount = 0;
    }

    public void setCompleteAndRemainCount(int complete, int remain) {
        synchronized (this) {
            this.completeCount = complete;
            this.remainCount = remain;
        }
    }
}
