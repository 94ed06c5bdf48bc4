/*
 * Holds year, month and integral as public strings, so numeric use requires parsing them first.
 */
package com.qx.fchj150301.willingox.entity;

public class JiFenBean {

    public String year;
    public String month;
    public String integral;

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getIntegral() {
        return integral;
    }
}
