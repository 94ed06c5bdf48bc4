/*
 * Offers one static method that always throws a NullPointerException when called.
 */
package com.qx.fchj150301.willingox.views;

class CrashClass {
    public static void makeCrash() {
        String nothing = null;
        nothing.length();
    }
}
