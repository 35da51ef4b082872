/*
 * Logs each uncaught exception with its thread name, then passes it on to the default handler that
 * existed when the singleton was first built.
 */
package cn.quaridor.rike.ui;

import android.util.Log;

/**
 * 崩溃处理：记录未捕获的异常，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // With no earlier handler the exception is only logged; the self check keeps the handler
        // from calling itself in a loop.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
