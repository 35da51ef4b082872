/*
 * Shows a web page for one tab inside a pull-to-refresh layout and lets that page open native
 * audio, video and QR-code screens through named bridge handlers. setData must run before
 * initData, because initData and initWebView read wbUrl and title() returns the stored title.
 * initView must have filled ptrFrameLayout and webView before initListener or initWebView touch
 * them. A pull refresh clears the WebView's history and cache, waits one second, then repeats the
 * whole initWebView setup and ends the refresh animation.
 */
package cn.quaridor.rike.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.AudioListActivity_now;
import cn.quaridor.rike.activity.QRCodeActivity;
import cn.quaridor.rike.activity.VedioListActivity;
import cn.quaridor.rike.base.BaseFragment;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.bridge.ArticleWebViewClient;
import cn.quaridor.rike.bridge.JsBridge;

import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 投放的广告
 */
public class ADFragment extends BaseFragment {

    private PtrClassicFrameLayout ptrFrameLayout;
    private WebView webView;
    /**
     * Both stay null until setData is called; wbUrl is the base page address and title is what
     * title() hands back for the tab.
     */
    private String title, wbUrl;


    public void setData(String tabTitle, String url) {
        title = tabTitle;
        wbUrl = url;
    }

    @Override
    public Object getContentView() {
        // Layout resource id; it must contain the ptrFrameLayout and webView ids looked up in
        // initView.
        return R.layout.fragment_ads;
    }

    @Override
    protected void initView() {
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initListener() {
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content cannot scroll further up, that is when
                // the page is at its top; otherwise the pull just scrolls the page.
                return !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Clearing history and cache first makes the reload fetch the page again rather
                // than reuse stored content.
                webView.clearHistory();
                webView.clearCache(true);
                // The reload runs after 1000 ms; refreshComplete is what hides the refresh header,
                // so it must come after initWebView.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initWebView();
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void initData() {
        checkDatas(wbUrl);
        initWebView();
    }

    @Override
    public String title() {
        return title;
    }

    private void initWebView(){
        WebSettings webSetting = webView.getSettings();
        webSetting.setUserAgentString("app/sampleapp");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        String url = wbUrl+"?user";
        webView.loadUrl(url);
        // The client is set right after loadUrl, and every call builds a new JsWebViewClient, so
        // each refresh registers the three handlers afresh.
        webView.setWebViewClient(new JsWebViewClient(mContext,webView));
    }

    /**
     * Bridge client whose handlers are looked up by the names the page calls; each handler starts
     * an activity from the constructor's context.
     */
    private class JsWebViewClient extends ArticleWebViewClient {

        public JsWebViewClient(final Context context, WebView webView) {
            super(context, webView);
            registerHandler("jc_callAppAudioPlayer", new JsBridge.JsCallback() {
                @Override
                public void handle(Object data, JsBridge.JsResponseCallback back) {
                    if(data!=null){
                        // The payload's toString is read as JSON into the bean; malformed JSON
                        // makes Gson throw, and a null bean starts nothing.
                        AudioListBean audioData = new Gson().fromJson(data.toString(),AudioListBean.class);
                        if(audioData!=null){
                            Intent audio = new Intent(context, AudioListActivity_now.class);
                            // The bean reaches the player as the "audiodata" extra; the video
                            // handler below passes its bean as "vediodata" the same way.
                            audio.putExtra("audiodata",audioData);
                            context.startActivity(audio);
                        }
                    }
                }
            });

            registerHandler("jc_callAppVideoPlayer", new JsBridge.JsCallback() {
                @Override
                public void handle(Object data, JsBridge.JsResponseCallback back) {
                    if(data!=null){
                        VedioListBean videoData = new Gson().fromJson(data.toString(),VedioListBean.class);
                        if(videoData!=null){
                            Intent vedio = new Intent(context, VedioListActivity.class);
                            vedio.putExtra("vediodata",videoData);
                            context.startActivity(vedio);
                        }

                    }
                }
            });

            registerHandler("jc_callAppQRCodeReader", new JsBridge.JsCallback() {
                @Override
                public void handle(Object data, JsBridge.JsResponseCallback back) {
                    // The payload is ignored; any call simply opens the scanner screen.
                    context.startActivity(new Intent(context,QRCodeActivity.class));
                }
            });
        }
    }
}
