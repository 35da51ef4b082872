package cn.quaridor.rike.bridge;

/**
 * 网页与 App 的桥：网页打开 jsbridge://处理器名?JSON（JSON 经 URL 编码），
 * ArticleWebViewClient 在主线程把 JSON 字符串交给同名处理器。
 */
public class JsBridge {

    public static final String SCHEME = "jsbridge://";

    public interface JsCallback {
        /**
         * @param data     网页传来的 JSON 字符串，没有时为 null
         * @param callback 回复网页用；网页目前不等回复，传 null
         */
        void handle(Object data, JsResponseCallback callback);
    }

    public interface JsResponseCallback {
    }
}
