/*
 * Holds a list of users with an id, a name, a type code, a friend state, a photo, a sex code and a
 * client id; everything is read-only, and list is null unless filled.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class FriendEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        /**
         * userId is a long; userType, friendstate and sex are raw int codes with no constants
         * defined here.
         */
        private long userId;
        private String userName;
        private int userType;
        private int friendstate;
        private String photo;
        private int sex;
        private String clientid;

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getUserType() {
            return userType;
        }

        public int getFriendstate() {
            return friendstate;
        }

        public String getPhoto() {
            return photo;
        }

        public int getSex() {
            return sex;
        }

        public String getClientid() {
            return clientid;
        }
    }
}
