package cn.quaridor.rike.bean.others;

/**
 *
 * data及说明：
 * id: 反馈ID
 * at: 反馈时间
 * user: 反馈用户
 * t: 反馈标题
 * isClose: 是否关闭
 *
 */
public class PostFeedbacksBean {
    public DataBean data;

    public static class DataBean {
        public String id;
        public String at;
        public String user;
        public String t;
        /**
         * isClose defaults to false, so an unset value reads the same as an explicit false.
         */
        public boolean isClose;
    }
}
