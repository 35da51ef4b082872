/*
 * Holds one response under data with two parts: plans, a page of entries in docs with its paging
 * numbers, and my, a list of entries that each wrap a nested plan. Every type is a static nested
 * class with public fields and no methods, so instances are filled and read field by field.
 * DocsBean and PlanBean carry the same fields, as do their color, cover and bg types. They are
 * still distinct classes and cannot be assigned to each other.
 */
package cn.quaridor.rike.bean.bookings;

import java.util.List;

public class InvitationsBean {


    public DataBean data;

    public static class DataBean {
        public PlansBean plans;
        public List<MyBean> my;

        public static class PlansBean {
            /**
             * None of page, limit, total or pages is checked against the others or against the
             * size of docs.
             */
            public int page;
            public int limit;
            public int total;
            public int pages;
            public List<DocsBean> docs;

            public static class DocsBean {
                public String id;
                public String user;
                public String at;
                /**
                 * Unset booleans read false and unset ints read 0, so an absent value looks the
                 * same as a real false or zero.
                 */
                public boolean isHot;
                public int count;
                /**
                 * The qualified name resolves to the nested ColorBean below, and null here means
                 * no color object was set.
                 */
                public DataBean.PlansBean.DocsBean.ColorBean color;
                public DataBean.PlansBean.DocsBean.CoverBean cover;
                public DataBean.PlansBean.DocsBean.BgBean bg;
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

        public static class MyBean {
            public String id;
            public String at;
            public int status;
            public int finalCount;
            public int checkInCount;
            public int commentCount;
            public int huanCount;
            /**
             * This refers to PlanBean, not PlansBean.DocsBean, so code shared by both lists must
             * copy values field by field.
             */
            public DataBean.PlanBean plan;
        }

        public static class PlanBean {
            public String id;
            public String user;
            public String at;
            public boolean isHot;
            public int count;
            public DataBean.PlanBean.ColorBeanX color;
            public DataBean.PlanBean.CoverBeanX cover;
            public DataBean.PlanBean.BgBeanX bg;
            public String t;
            public int commentCount;
            public int huanCount;
            public int type;

            public static class ColorBeanX {

                public String f;
                public String b;

            }

            public static class CoverBeanX {

                public int order;
                public String id;
                public double ratio;
                public String url;

            }

            public static class BgBeanX {

                public int order;
                public String id;
                public double ratio;
                public String url;

            }
        }
    }
}
