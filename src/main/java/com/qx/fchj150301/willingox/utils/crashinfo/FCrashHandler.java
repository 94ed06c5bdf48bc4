/*
 * Process-wide singleton uncaught-exception handler that first lets a registered crash listener
 * send its logs, then passes the same thread and throwable on to the handler captured as the
 * default.
 */
package com.qx.fchj150301.willingox.utils.crashinfo;

public class FCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final FCrashHandler INSTANCE = new FCrashHandler();
    /**
     * Read once, during class initialization, so later changes to the default handler do not
     * affect it.
     */
    private static final Thread.UncaughtExceptionHandler sDefaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();
    private FAbsCrashListener mListener;

    private FCrashHandler() {
    }

    public static FCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Calling again replaces the listener; a null listener turns off log sending.
     */
    public void init(FAbsCrashListener listener) {
        this.mListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (mListener != null)
            mListener.sendLogs(e);
        sDefaultHandler.uncaughtException(thread, e);
    }
}
