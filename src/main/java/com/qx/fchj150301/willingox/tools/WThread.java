/*
 * Runs a callback's onRun on a new thread and passes messages back through a Handler to the same
 * callback's onHandler. The ThreadHandler is created while the WThread is constructed, so it binds
 * to the Looper of the constructing thread. That thread must have a Looper, and onHandler runs on
 * it.
 */
package com.qx.fchj150301.willingox.tools;

import android.os.Handler;
import android.os.Message;

/**
 * 用于多线程子线程操作
 *
 * {@link #setThreadCallBack(WTCallBack)}设置回调
 * {@link WTCallBack#onRun(ThreadHandler)}子线程中执行
 * {@link WTCallBack#onHandler(Message)} ThreadHandler  线程中调用{@link ThreadHandler#sendMessage(Message)}
 */

public class WThread extends Thread{

    public static final int ON_SUCCEED = 1;
    public static final int ON_FAILED = 2;

    public WThread() {
    }
    /**
     * Field initializers run before this body, so threadHandler already exists when start makes
     * the new thread call onRun.
     */
    public WThread(WTCallBack threadCallBack) {
        this.threadCallBack = threadCallBack;
        start();
    }
    private ThreadHandler threadHandler = new ThreadHandler(this);
    private WTCallBack threadCallBack;

    public void setThreadCallBack(WTCallBack threadCallBack) {
        this.threadCallBack = threadCallBack;
    }

    //线程execute()的地方
    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so super.run adds no work.
        if (threadCallBack != null) threadCallBack.onRun(threadHandler);
        super.run();
    }

    public static class ThreadHandler extends Handler {
        private final WThread threadHelper;

        public ThreadHandler(WThread threadHelper) {
            this.threadHelper = threadHelper;
        }

        @Override
        public void handleMessage(Message msg) {
            if (threadHelper == null) return;
            if (threadHelper.threadCallBack == null) return;
            threadHelper.threadCallBack.onHandler(msg);
            super.handleMessage(msg);
        }
    }

    public interface WTCallBack {
        void onHandler(Message msg);
        void onRun(ThreadHandler threadHandler);
    }
}
