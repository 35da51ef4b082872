/*
 * Wraps the profile's id, avatar, nickname and integer sex field.
 */
package cn.quaridor.rike.bean.user;

/**
 * 个人资料
 */
public class MyInfoBean {

    public DataBean data;

    public static class DataBean {
        public String id;
        public String avatar;
        public String nickname;
        public int sex;
    }
}
