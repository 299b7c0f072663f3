/*
 * Runs one app-wide countdown that reports whole seconds left to a listener. The timer and
 * listener live in static fields, and start cancels any running timer first, so only the latest
 * countdown's callbacks fire; cancel stops it early.
 */
package com.sellerio.shop.util;

import android.os.CountDownTimer;

public class CountDownHelper {

    private static CountDownTimer timer;
    private static CountDownListener listener;

    public static void start(final long millisInFuture, final long countDownInterval, CountDownListener countDownListener) {

        cancel();
        listener = countDownListener;
        // The tick interval is shortened by 10 ms and each tick adds 15 ms before dividing, so
        // 59985 ms left reports 60 seconds rather than 59.
        timer = new CountDownTimer(millisInFuture, countDownInterval-10) {

            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick((millisUntilFinished + 15) / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

        }.start();
    }

    public static void cancel()
    {
        if(null!=timer)
            timer.cancel();
    }

    public interface  CountDownListener{

        void onFinish();

        void onTick(long seconds);
    }
}
