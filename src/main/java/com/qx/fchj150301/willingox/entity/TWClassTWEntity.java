/*
 * Holds a list of ClassTWBean groups, each with a class name, an int abnormal and a list of
 * StruTWBean students whose id, name and temperature are all strings.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class TWClassTWEntity {

    private List<ClassTWBean> list;

    public List<ClassTWBean> getList() {
        return list;
    }

    public static class ClassTWBean {

        private String classname;
        private int abnormal;
        private List<StruTWBean> student;

        public String getClassname() {
            return classname;
        }

        public int getAbnormal() {
            return abnormal;
        }

        public List<StruTWBean> getStudent() {
            return student;
        }
    }

    public static class StruTWBean {

        private String studentid;
        private String studentname;
        /**
         * temperature is a string, so numeric comparison needs parsing, and the reader has to
         * handle a null or non-numeric value.
         */
        private String temperature;

        public String getStudentid() {
            return studentid;
        }

        public String getStudentname() {
            return studentname;
        }

        public String getTemperature() {
            return temperature;
        }
    }
}
