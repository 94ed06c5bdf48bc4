// Stand-in for the Hyphenate helpdesk SDK: the visitor's name and phone.
package com.hyphenate.helpdesk.model;

public class VisitorInfo extends Content {
    public VisitorInfo nickName(String nickName) {
        put("nickName", nickName);
        return this;
    }

    public VisitorInfo phone(String phone) {
        put("phone", phone);
        return this;
    }
}
