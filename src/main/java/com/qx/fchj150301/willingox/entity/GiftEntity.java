/*
 * A two-level catalogue: a list of kinds, each with an id, kinds_name and its own gifts list.
 * Neither level has setters, so both lists stay null unless filled.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class GiftEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private String kinds_name;
        private List<GiftsBean> gifts;

        public int getId() {
            return id;
        }

        public String getKinds_name() {
            return kinds_name;
        }

        public List<GiftsBean> getGifts() {
            return gifts;
        }

        public static class GiftsBean {

            /**
             * A gift id is separate from its kind's id; both are ints.
             */
            private int id;
            private String gift_name;
            private String icon;
            /**
             * price is an int with no unit or currency stated, so it cannot hold fractional
             * amounts.
             */
            private int price;

            public int getId() {
                return id;
            }

            public String getGift_name() {
                return gift_name;
            }

            public String getIcon() {
                return icon;
            }

            public int getPrice() {
                return price;
            }
        }
    }
}
