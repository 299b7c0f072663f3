package com.sellerio.shop.util;

import android.os.CountDownTimer;

/**
 * Timer and listener are static, so cancel() only stops the most recently started timer.
 */
public class CountDownHelper {

    private static CountDownTimer timer;
    private static CountDownListener listener;

    public static void start2(final long l, final long lInterval, CountDownListener mlistener) {

        cancel();
        listener = mlistener;
        timer = new CountDownTimer(l, lInterval-10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Adds 15 ms before the whole-second division, so 59990 ms becomes 60005/1000 = 60
                // rather than 59.
                long l=millisUntilFinished+15;
                long res=l/1000;
                listener.onTick2(res);
            }

            @Override
            public void onFinish() {
                listener.onFinish2();
            }

        }.start();
    }

    public static void cancel()
    {
        if(null!=timer)
            timer.cancel();
    }

    public interface  CountDownListener{

        void onFinish2();

        void onTick2(long l);
    }
}
