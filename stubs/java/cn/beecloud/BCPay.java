// Stand-in for the BeeCloud payment SDK: no payment channel is behind it, so a request ends unpaid unless a test sets the outcome.
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    private static final BCPay INSTANCE = new BCPay();
    private static String wechatAppId;
    private static volatile String testResult;

    public static void initWechatPay(Context context, String wxAppId) {
        wechatAppId = wxAppId;
    }

    public static BCPay getInstance(Context context) {
        return INSTANCE;
    }

    /** There is no WeChat client behind the stand-in. */
    public static boolean isWXAppInstalledAndSupported() {
        return false;
    }

    /** For tests: the outcome later requests report ("SUCCESS", "CANCEL", "FAIL"); null goes back to unpaid. */
    public static void setTestResult(String result) {
        testResult = result;
    }

    public void reqAliPaymentAsync(String title, Integer totalFee, String billNum, Map<String, String> optional,
                                   BCCallback callback) {
        answer(callback);
    }

    public void reqWXPaymentAsync(String title, Integer totalFee, String billNum, Map<String, String> optional,
                                  BCCallback callback) {
        answer(callback);
    }

    private void answer(final BCCallback callback) {
        final String result = testResult != null ? testResult : BCPayResult.RESULT_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(new BCPayResult(result, BCPayResult.RESULT_FAIL.equals(result) ? "未支付" : null));
            }
        });
    }
}
