/*
 * Holds one response under data: the paging numbers, a docs list whose entries carry color, cover
 * and bg objects, and a my list. All types are static nested classes with public fields only.
 */
package cn.quaridor.rike.bean.plans;

import java.util.List;

public class PlansPageBean {
    public DataBean data;

    public static class DataBean {
        /**
         * page is a String while limit, total and pages are ints, so parse it before any
         * arithmetic.
         */
        public String page;
        public int limit;
        public int total;
        public int pages;
        public List<DocsBean> docs;
        public List<MyBean> my;

        public static class MyBean {
            public String id;
            public String at;
            public int status;
            public int finalCount;
            public int checkInCount;
            public int commentCount;
            public int huanCount;
            /**
             * plan is a String here, whereas InvitationsBean.DataBean.MyBean holds a full PlanBean
             * object.
             */
            public String plan;
        }

        public static class DocsBean {
            public String id;
            public String user;
            public String at;
            public boolean isHot;
            public int count;
            /**
             * DocsBean.ColorBean names the nested class below and is a distinct type from the
             * same-named class in InvitationsBean.
             */
            public DocsBean.ColorBean color;
            public DocsBean.CoverBean cover;
            public DocsBean.BgBean bg;
            public String t;
            public int commentCount;
            public int huanCount;
            public int type;

            public static class ColorBean {


                public String f;
                public String b;

            }

            public static class CoverBean {


                public int order;
                public String id;
                public double ratio;
                public String url;

            }

            public static class BgBean {

                public int order;
                public String id;
                public double ratio;
                public String url;

            }
        }
    }
}
