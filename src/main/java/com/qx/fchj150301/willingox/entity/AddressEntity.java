/*
 * Holds a list of address records. Each DataBean is Serializable, so one address can be passed as
 * a Serializable extra. address_default is the only field with a setter, so callers can change the
 * default flag on an entry in place. The other fields are only read.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.List;

public class AddressEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int id;
        /**
         * An int flag rather than a boolean; this class defines no constants for its values.
         */
        private int address_default;
        private String address;
        private String contact;
        private String contact_mobile;
        private String postcode;

        public int getId() {
            return id;
        }

        public int getAddress_default() {
            return address_default;
        }

        public void setAddress_default(int address_default) {
            this.address_default = address_default;
        }

        public String getAddress() {
            return address;
        }

        public String getContact() {
            return contact;
        }

        public String getContact_mobile() {
            return contact_mobile;
        }

        public String getPostcode() {
            return postcode;
        }
    }
}
