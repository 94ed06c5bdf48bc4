// Stand-in for the Hyphenate helpdesk SDK: the product card of what the visitor is looking at.
package com.hyphenate.helpdesk.model;

public class VisitorTrack extends Content {
    public VisitorTrack title(String title) {
        put("title", title);
        return this;
    }

    public VisitorTrack price(String price) {
        put("price", price);
        return this;
    }

    public VisitorTrack desc(String desc) {
        put("desc", desc);
        return this;
    }

    public VisitorTrack imageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
        return this;
    }

    public VisitorTrack itemUrl(String itemUrl) {
        put("itemUrl", itemUrl);
        return this;
    }
}
