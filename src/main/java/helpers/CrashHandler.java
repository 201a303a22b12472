package helpers;

import android.content.Context;

import logging.TunnelLog;

/** Logs an uncaught exception, then hands it to the handler that was there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        TunnelLog.log("crash: " + e);
        if (previous != null) previous.uncaughtException(t, e);
    }
}
