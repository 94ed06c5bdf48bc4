/*
 * Catches uncaught throwables in a singleton handler, passes each one first to an optional
 * FAbsCrashListener, and then hands it on to the default handler that existed when this class was
 * loaded.
 */
package com.qx.fchj150301.willingox.crashinfo;

public class FCrashHandler implements Thread.UncaughtExceptionHandler {
	
    private static final FCrashHandler INSTANCE = new FCrashHandler();
    /**
     * Captured once, at class initialization, before this instance can replace it as the default.
     */
    private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    
    private FAbsCrashListener mListener;
    
    private FCrashHandler(){
    }
    
    /**
     * 获取 CrashHandler 实例
     * @return CrashHandler
     */
    public static FCrashHandler getInstance() {  
        return INSTANCE;  
    }
    
    /**
     * 初始化注册
     */
    public void init(FAbsCrashListener listener){
    	mListener = listener;
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	if (mListener!=null) {
    		mListener.sendLogs(e);
		}
        // Called after the listener returns, so a listener that waits on its own work finishes
        // before this handler takes over.
        sDefaultHandler.uncaughtException(t, e);
    }
    
}
