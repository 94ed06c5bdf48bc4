// Stand-in for the Hyphenate helpdesk SDK: makes empty cards (the argument is unused; callers pass null).
package com.hyphenate.helpdesk.model;

public class ContentFactory {
    public static VisitorInfo createVisitorInfo(Object unused) {
        return new VisitorInfo();
    }

    public static VisitorTrack createVisitorTrack(Object unused) {
        return new VisitorTrack();
    }

    public static OrderInfo createOrderInfo(Object unused) {
        return new OrderInfo();
    }
}
