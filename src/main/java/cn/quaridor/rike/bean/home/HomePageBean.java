/*
 * Holds one response under data: three counters, a saying, a list of challenges and a list of
 * columns. Each challenge wraps a plan with color, cover and bg objects, and each column carries a
 * cover plus a list of items that have their own cover. All types are static nested classes with
 * public fields and no methods. CoverBean, CoverBeanX, CoverBeanXX and BgBean carry the same four
 * fields but are unrelated types, so a value of one cannot be passed where another is expected.
 */
package cn.quaridor.rike.bean.home;

import java.util.List;

/**
 *
 * 获取日课首页
 *
 */
public class HomePageBean {
    public DataBean data;

    public static class DataBean {

        /**
         * Unset counters read 0, so a missing count cannot be told apart from a real zero.
         */
        public int subscriptionCount;
        public int challengeSuccessCount;
        public int viewArticleCount;
        public HomePageBean.DataBean.SayingBean saying;
        public List<HomePageBean.DataBean.ChallengesBean> challenges;
        public List<HomePageBean.DataBean.ColumnsBean> columns;

        public static class ColumnsBean {

            public String id;
            public String at;
            public String t;
            public String sign;
            public HomePageBean.DataBean.ColumnsBean.CoverBean cover;
            public int huanCount;
            public int count;
            public String luat;
            public String lastUpdated;
            /**
             * Null here means no list was set, which differs from an empty list.
             */
            public List<HomePageBean.DataBean.ColumnsBean.ItemsBean> items;

            public static class ItemsBean {
                public String id;
                public String at;
                public String t;
                public String sign;
                /**
                 * This resolves to CoverBeanX below, not the column's CoverBean, even though both
                 * have the same fields.
                 */
                public HomePageBean.DataBean.ColumnsBean.ItemsBean.CoverBeanX cover;
                public int saleCount;
                public int price;
                public String user;
                public int huanCount;
                public int commentCount;

                public static class CoverBeanX {

                    public int order;
                    public String id;
                    public double ratio;
                    public String url;

                }
            }

            public static class CoverBean {

                public int order;
                public String id;
                public double ratio;
                public String url;
            }
        }

        public static class ChallengesBean {
            public String id;
            public String at;
            /**
             * status is a plain int, and this class does not limit which values it may hold.
             */
            public int status;
            public int finalCount;
            public int checkInCount;
            public int commentCount;
            public int huanCount;
            /**
             * This PlanBean matches InvitationsBean.DataBean.PlanBean field for field, yet the two
             * are separate types.
             */
            public HomePageBean.DataBean.ChallengesBean.PlanBean plan;

            public static class PlanBean {
                public String id;
                public String user;
                public String at;
                /**
                 * isHot reads false when unset.
                 */
                public boolean isHot;
                public int count;
                public HomePageBean.DataBean.ChallengesBean.PlanBean.ColorBean color;
                public HomePageBean.DataBean.ChallengesBean.PlanBean.CoverBeanXX cover;
                public HomePageBean.DataBean.ChallengesBean.PlanBean.BgBean bg;
                public String t;
                public int commentCount;
                public int huanCount;
                public int type;

                public static class ColorBean {

                    public String f;
                    public String b;

                }

                public static class CoverBeanXX {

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

        /**
         * This nested SayingBean is a separate type from cn.quaridor.rike.bean.others.SayingBean,
         * which wraps the same two fields under data.
         */
        public static class SayingBean {
            public String id;
            public String c;
        }
    }



}
