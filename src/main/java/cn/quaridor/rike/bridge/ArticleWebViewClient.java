/*
 * Intercepts navigations. Any URL without the bridge scheme returns false, so the WebView loads
 * it. A bridge URL is split at its first '?' into a handler name and a URL-decoded payload, and it
 * always returns true, even when no handler matches, so the WebView never loads it.
 */
package cn.quaridor.rike.bridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章页的 WebViewClient：http(s) 链接留在 WebView 内打开，jsbridge:// 链接交给注册的处理器。
 */
public class ArticleWebViewClient extends WebViewClient {

    private final Map<String, JsBridge.JsCallback> handlers = new HashMap<>();

    public ArticleWebViewClient(Context context, WebView webView) {
    }

    public void registerHandler(String name, JsBridge.JsCallback callback) {
        handlers.put(name, callback);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(JsBridge.SCHEME)) {
            return false;
        }
        String call = url.substring(JsBridge.SCHEME.length());
        int queryStart = call.indexOf('?');
        String name = queryStart < 0 ? call : call.substring(0, queryStart);
        String data = queryStart < 0 ? null : Uri.decode(call.substring(queryStart + 1));
        JsBridge.JsCallback handler = handlers.get(name);
        if (handler != null) {
            handler.handle(data, null);
        }
        return true;
    }
}
