/*
 * Holds a list of ListBean rows, each with a message id, class and student names, three date
 * strings, content, a send time, a teacher name and an int status. Only status has a setter, so it
 * is the one field code can update in place without reloading the list.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class QJEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int msgid;
        private String classname;
        private String studentname;
        /**
         * bdate, edate and fxdate are plain strings, so comparing them compares text, not time,
         * unless they are parsed first.
         */
        private String bdate;
        private String edate;
        private String fxdate;
        private String content;
        private String stime;
        private String teacherName;
        private int status;

        public int getMsgid() {
            return msgid;
        }

        public String getClassname() {
            return classname;
        }

        public String getStudentname() {
            return studentname;
        }

        public String getBdate() {
            return bdate;
        }

        public String getEdate() {
            return edate;
        }

        public String getFxdate() {
            return fxdate;
        }

        public String getContent() {
            return content;
        }

        public String getStime() {
            return stime;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
