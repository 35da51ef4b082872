/*
 * Carries one result in data as three plain String fields.
 */
package cn.quaridor.rike.bean.bookings;

public class BookingsBean {
    public DataBean data;

    public static class DataBean {
        public String type;
        public String target;
        public String user;
    }
}
