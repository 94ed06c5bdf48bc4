// Stand-in for the MobTech SMSSDK: receives the outcome of an SMS request.
package cn.smssdk;

public class EventHandler {
    /** result -1 = done; otherwise failed and data is the Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
