/*
 * A single shared 30-minute countdown that ticks once a minute and calls a registered action once
 * at least the full period has passed since it last started. start and reset throw away any
 * running timer, build a new one and record the start time. stop cancels the timer without
 * building a new one. Each tick and the finish compare the wall-clock time against lastStartTime,
 * so a timer that has been replaced cannot end the period early.
 */
package com.quaviro.sled.lockmanager;

import android.os.CountDownTimer;

import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

public class LinkLockCountDownTimer {

    public static LinkLockCountDownTimer instance = new LinkLockCountDownTimer();

    private CountDownTimer countDownTimer;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, used both as the timer length and as the elapsed-time
     * threshold.
     */
    private long time = 30 * 60 * 1000;
    private long lastStartTime;

    private Method.Action onTimeToLockAction;

    public Method.Action getOnTimeToLockAction() {
        return onTimeToLockAction;
    }

    public void setOnTimeToLockAction(Method.Action onTimeToLockAction) {
        this.onTimeToLockAction = onTimeToLockAction;
    }

    public void stop(){
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        // stop also moves lastStartTime to now, so the elapsed-time checks measure from the moment
        // of stopping.
        lastStartTime = System.currentTimeMillis();
    }

    public void start(){
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = createCountDownTimer();
        lastStartTime = System.currentTimeMillis();
        countDownTimer.start();
    }

    public void reset(){
        start();
    }

    private CountDownTimer createCountDownTimer(){
        return new CountDownTimer(time, 60 * 1000) {
            public void onTick(long millisUntilFinished) {
                LogPrint.debug("onTick:" + millisUntilFinished);
                // A tick fires the action only when strictly more than the full period has passed,
                // for example a tick delivered at 1,800,500 ms after start.
                if(System.currentTimeMillis() - lastStartTime > time && onTimeToLockAction != null)
                    onTimeToLockAction.invoke();
            }

            public void onFinish() {
                LogPrint.debug("onFinish");
                // At finish, exactly 1,800,000 ms elapsed is enough, so the usual case locks here.
                if(System.currentTimeMillis() - lastStartTime >= time && onTimeToLockAction != null)
                    onTimeToLockAction.invoke();
            }
        };
    }

}
