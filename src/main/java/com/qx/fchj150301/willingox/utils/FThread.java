/*
 * Thread whose body is the subclass's onRun, handed a handler this object owns so the work can
 * post Messages to whatever OnHandlerResponse is set.
 */
package com.qx.fchj150301.willingox.utils;

public abstract class FThread extends Thread {


    /**
     * Created along with the thread object, so it binds to the Looper of the thread that
     * constructs this FThread, not to the new thread.
     */
    public FHandler fHandler = new FHandler();
    public FThread() {
    }

    public FThread(FHandler.OnHandlerResponse onHandlerResponse) {
        this();
        fHandler.setOnHandlerResponse(onHandlerResponse);
    }

    public void setOnHandlerResponse(FHandler.OnHandlerResponse onHandlerResponse) {
        fHandler.setOnHandlerResponse(onHandlerResponse);
    }
    @Override
    public void run() {
        onRun(fHandler);
        super.run();
    }

    public abstract void onRun(FHandler handler);
}
