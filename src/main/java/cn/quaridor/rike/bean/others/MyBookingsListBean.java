/*
 * Has the same three String fields as BookingsBean.DataBean, but is a separate, unassignable type.
 */
package cn.quaridor.rike.bean.others;

public class MyBookingsListBean {
    public DataBean data;

    public static class DataBean {
        public String type;
        public String target;
        public String user;
    }
}
