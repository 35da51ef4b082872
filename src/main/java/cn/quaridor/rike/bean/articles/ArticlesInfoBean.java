/*
 * Holds one article's details: title, column, price, sale and comment counts, cover, author and
 * media list. The author is a nested object with profile fields, unlike ArticlesPageBean, where
 * user is a plain string.
 */
package cn.quaridor.rike.bean.articles;

import java.util.List;

public class ArticlesInfoBean {

    public DataBean data;

    public static class DataBean {
        public String column;
        public int commentCount;
        public CoverBean cover;
        public String at;
        public int huanCount;
        public String id;
        public boolean isPublish;
        public int order;
        public int price;
        public int saleCount;
        public String sign;
        public String t;
        /**
         * Nested profile with nickname, avatar, mobile, sex and status, not just an id.
         */
        public UserBean user;
        /**
         * Each media entry has its own url, title, type, duration and order.
         */
        public List<MediasBean> medias;

        public static class CoverBean {
            public String id;
            public int order;
            public double ratio;
            public String url;
        }

        public static class UserBean {
            public String avatar;
            public String id;
            public String lastLogined;
            public String mobile;
            public String nickname;
            public int sex;
            public int status;
        }

        public static class MediasBean {
            public int duration;
            public String id;
            public int order;
            public String t;
            public int type;
            public String url;
        }
    }
}
