/*
 * Wraps a list of ListBean user rows. Each row holds ids, a type, names, a photo, a corp name and
 * a phone. Only userid, photo and phone have setters, so these three are the fields code can
 * change after a row is built.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class LoginEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** Also a DB row (DbHelper/DBManager); phone is the login mobile, set locally. */
    public static class ListBean {

        /**
         * userid is a long while classid and ecid are ints, so putting userid into an int needs an
         * explicit cast that can lose digits.
         */
        private long userid;
        private int usertype;
        private String realname;
        private int classid;
        private String photo;
        private int ecid;
        private String corpname;
        private String phone;

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public int getUsertype() {
            return usertype;
        }

        public String getRealname() {
            return realname;
        }

        public int getClassid() {
            return classid;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getEcid() {
            return ecid;
        }

        public String getCorpname() {
            return corpname;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
