// Stand-in for the BeeCloud payment SDK: outcome of a payment, "SUCCESS", "CANCEL" or "FAIL".
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";
    public static final String RESULT_FAIL = "FAIL";

    private final String result;
    private final String detailInfo;

    public BCPayResult(String result, String detailInfo) {
        this.result = result;
        this.detailInfo = detailInfo;
    }

    public String getResult() {
        return result;
    }

    public String getDetailInfo() {
        return detailInfo;
    }
}
