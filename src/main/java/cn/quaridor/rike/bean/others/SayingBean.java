package cn.quaridor.rike.bean.others;

/**
 *
 * data及说明：
 * id: 每日一句ID
 * c: 每日一句
 *
 */
public class SayingBean {

    /**
     * data is null until set, and both of its fields are Strings.
     */
    public DataBean data;

    public static class DataBean {
        public String id;
        public String c;
    }
}
