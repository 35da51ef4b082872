/*
 * Holds one page of entries under data. Every class here implements Serializable, because
 * serializing the outer object fails when a non-null field's class is not serializable; whether
 * docs serializes also depends on its runtime List class.
 */
package cn.quaridor.rike.bean.bookings;

import java.io.Serializable;
import java.util.List;

public class InvitationsListBean implements Serializable{


    public DataBean data;

    public static class DataBean implements Serializable{
        /**
         * page is a String while limit, total and pages are ints, so parse it before any
         * arithmetic.
         */
        public String page;
        public int limit;
        public int total;
        public int pages;
        public List<DocsBean> docs;

        public static class DocsBean implements Serializable {
            public String id;
            public String name;
            public String sign;
            public String d;
            public String at;
            public int count;
            public CoverBean cover;

            public static class CoverBean implements Serializable {
                public int order;
                public String id;
                /**
                 * ratio is a float here but a double in the other cover types.
                 */
                public float ratio;
                public String url;
            }
        }
    }
}
