/*
 * Wraps the upload token returned under data.
 */
package cn.quaridor.rike.bean.thirds;

/**
 * 七牛上传token
 */
public class QiniuBean {

    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
