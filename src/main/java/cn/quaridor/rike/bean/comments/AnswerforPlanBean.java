/*
 * Holds one reply under data, with the replying user in user and the addressed user in to.
 */
package cn.quaridor.rike.bean.comments;

/**
 *
 * 方案答疑
 *
 */
public class AnswerforPlanBean {

    public DataBean data;

    public static class DataBean {
        public String id;
        public DataBean.UserBean user;
        public String target;
        public String type;
        public String at;
        public String c;
        public String parent;
        /**
         * ToBean has the same fields as UserBean but is a separate class, so a value of one cannot
         * be assigned to the other.
         */
        public DataBean.ToBean to;

        public static class UserBean {
            public String id;
            public String avatar;
            public String mobile;
            public String nickname;
            /**
             * status and sex are ints that read 0 when unset.
             */
            public int status;
            public String lastLogined;
            public int sex;
        }

        public static class ToBean {
            public String id;
            public String avatar;
            public String mobile;
            public String nickname;
            public int status;
            public String lastLogined;
            public int sex;
        }
    }
}
