/*
 * Holds a list of recommended entries, each with a cover, tags, item ids, counts, sale type and
 * flags.
 */
package cn.quaridor.rike.bean.articles;

import java.util.List;

public class RecommandsBean {

    public List<DataBean> data;


    public static class DataBean {

        public int count;
        public String at;
        public CoverBean cover;
        public String d;
        public int feeTotal;
        public String fit;
        public int huanCount;
        public String id;
        /**
         * isFinish, isHot and isPublish are independent flags, so any combination can occur.
         */
        public boolean isFinish;
        public boolean isHot;
        public boolean isPublish;
        public String lastUpdated;
        public String luat;
        public String rule;
        public int saleType;
        public String sign;
        public String t;
        public int total;
        public String user;
        /**
         * items and tags are both plain string lists.
         */
        public List<String> items;
        public List<String> tags;


        public static class CoverBean {

            public String id;
            public int order;
            public double ratio;
            public String url;

        }
    }
}
