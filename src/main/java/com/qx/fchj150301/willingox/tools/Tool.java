/*
 * Validates a mobile number by pattern and a bank card number by length plus the Luhn checksum.
 */
package com.qx.fchj150301.willingox.tools;

public class Tool {

    /**
     * Mainland mobile number: 11 digits starting with 13..19.
     */
    public static boolean isMobileNO(String mobile) {
        // matches requires the whole string to fit, so surrounding spaces or a +86 prefix fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 15 to 19 digits passing the Luhn check.
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        // pos counts from the rightmost digit starting at 0, so every second digit from the right
        // is doubled.
        for (int i = cardId.length() - 1, pos = 0; i >= 0; i--, pos++) {
            int d = cardId.charAt(i) - '0';
            if (pos % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    // Subtracting 9 equals adding the digits of the doubled value: 7 doubled is
                    // 14, which gives 5.
                    d -= 9;
                }
            }
            sum += d;
        }
        // The card passes when the total is a multiple of ten, for example a total of 70.
        return sum % 10 == 0;
    }
}
