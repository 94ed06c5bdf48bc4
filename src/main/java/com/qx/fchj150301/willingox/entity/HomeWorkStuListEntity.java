/*
 * Holds a response code and a list of StuHomeWorkStatusBean rows, each pairing a homework id with
 * a student name and an int workStatus. All access is read-only.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class HomeWorkStuListEntity {

    private int code;
    private List<StuHomeWorkStatusBean> list;

    public int getCode() {
        return code;
    }

    public List<StuHomeWorkStatusBean> getList() {
        return list;
    }

    public static class StuHomeWorkStatusBean {

        private int homeworkId;
        private String studentName;
        private int workStatus;

        public int getHomeworkId() {
            return homeworkId;
        }

        public String getStudentName() {
            return studentName;
        }

        public int getWorkStatus() {
            return workStatus;
        }
    }
}
