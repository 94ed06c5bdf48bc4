// Stand-in for the MobTech SMSSDK: issues a verification code per phone number and reports it to the handlers.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Needs MobSDK.init first. Mainland numbers (+86) are 11 digits starting with 1; others 5 to 15 digits. */
    public static void getVerificationCode(String country, String phone) {
        boolean mainland = "+86".equals(country) || "86".equals(country);
        final int result;
        final Object data;
        if (MobSDK.getAppkey() == null) {
            result = RESULT_ERROR;
            data = new IllegalStateException("MobSDK is not initialized");
        } else if (phone != null && phone.matches(mainland ? "1\\d{10}" : "\\d{5,15}")) {
            // Unlike the real SDK, no SMS is sent here, whereas the real SDK has its server text
            // the code to the phone; the four-digit code only stays in this in-memory map, and
            // lastCode reads it back.
            codes.put(phone, String.format(Locale.US, "%04d", random.nextInt(10000)));
            result = RESULT_COMPLETE;
            data = null;
        } else {
            result = RESULT_ERROR;
            data = new IllegalArgumentException("invalid phone number: " + phone);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        });
    }

    /** The code last issued for the number, or null. */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }
}
