/*
 * Installs a process-wide handler for uncaught exceptions once init is called. On a crash it logs
 * in debug builds, runs onPreTerminate on a fresh thread, sleeps the crashing thread for the given
 * time, then runs onTerminate on it. The tag appears only in that log line.
 */
package com.pridatra.financial.utils;

import android.os.Looper;
import android.os.SystemClock;

public class CrashHandler {
    private final String fTag = "CrashHandler";

    private final String mTag;
    private long mPreTerminateMillis;
    private OnCrash mOnCrash;

    public CrashHandler(String tag)
    {
        mTag = tag;
    }

    public void init(final long preTerminateMillis, final OnCrash onCrash)
    {
        mPreTerminateMillis = preTerminateMillis;
        mOnCrash = onCrash;

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (LogF.DEBUG) {
                    LogF.e(fTag, "mTag = " + mTag + ", thread = " + thread, ex);
                }

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Preparing and looping a Looper lets onPreTerminate use Handler-based
                        // calls such as toasts, which the crashed thread's loop can no longer
                        // serve.
                        Looper.prepare();

                        if (mOnCrash != null) {
                            mOnCrash.onPreTerminate(thread, ex);
                        }
                        Looper.loop();
                    }
                }.start();

                // The delay is the window onPreTerminate gets, e.g. 3000 gives three seconds; 0
                // goes straight to onTerminate.
                SystemClock.sleep(mPreTerminateMillis);

                if (mOnCrash != null) {
                    mOnCrash.onTerminate(thread, ex);
                }
            }
        });
    }

    public interface OnCrash
    {
        void onPreTerminate(Thread thread, Throwable ex);

        void onTerminate(Thread thread, Throwable ex);
    }
}
