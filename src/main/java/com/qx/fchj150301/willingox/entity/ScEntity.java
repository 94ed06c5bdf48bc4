/*
 * Holds a page description as plain data: a list of image-and-link entries, and a list of
 * sections, each carrying an index, a name, a colcount and its own buttons, each with index, name,
 * image and link. No member sets any field, so values can only be written from outside the
 * getters; every getter returns the field as stored, or null while unset.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ScEntity {

    /**
     * Entries pairing an image address with a target address.
     */
    private List<ContentBean> content;
    private List<ListBean> list;

    public List<ContentBean> getContent() {
        return content;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ContentBean {

        private String imgUrl;
        private String url;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class ListBean {

        private int index;
        private String name;
        private int colcount;
        private List<ButtonsBean> buttons;

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getColcount() {
            return colcount;
        }

        /**
         * Returns the stored list itself, so changes a caller makes show in this section.
         */
        public List<ButtonsBean> getButtons() {
            return buttons;
        }

        public static class ButtonsBean {

            private int index;
            private String buttonName;
            private String buttonImg;
            private String buttonUrl;

            public int getIndex() {
                return index;
            }

            public String getButtonName() {
                return buttonName;
            }

            public String getButtonImg() {
                return buttonImg;
            }

            public String getButtonUrl() {
                return buttonUrl;
            }
        }
    }
}
