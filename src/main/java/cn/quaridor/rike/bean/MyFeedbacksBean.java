/*
 * Holds a list of feedback entries, each with an id, title text, user, time field and closed flag.
 */
package cn.quaridor.rike.bean;

import java.util.List;

public class MyFeedbacksBean {

    public List<DataBean> data;

    public static class DataBean {
        public String at;
        public String id;
        public boolean isClose;
        public String t;
        public String user;
    }
}
