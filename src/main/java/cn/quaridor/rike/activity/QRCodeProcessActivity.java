/*
 * Opens a scanned QR code's text as a web page, with a toolbar for going back and sharing.
 * JavaScript and the ArticleWebViewClient bridge are enabled only when the page has the same
 * scheme and authority as App.apiUrl. Other pages get a plain WebViewClient without scripts. On
 * own pages, the two registered bridge handlers parse JSON from the page and open the audio or
 * video list screens.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.bridge.ArticleWebViewClient;
import cn.quaridor.rike.bridge.JsBridge;
import cn.quaridor.rike.image.ShareHelper;

import com.google.gson.Gson;

/**
 * 二维码扫描结果处理
 */
public class QRCodeProcessActivity extends BaseActivity {
    private LinearLayout ll_dh;
    private ImageView iv_exit;
    private ImageView iv_share;
    private WebView wb_webView;

    /**
     * The raw scanned text; the share action uses it unchanged, without the "user" marker.
     */
    private String qrCodeResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_process;
    }

    @Override
    protected void initView() {
        wb_webView = (WebView) findViewById(R.id.qrcode_webView);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
        iv_exit = (ImageView) findViewById(R.id.toolbar_details_back);
        iv_share = (ImageView) findViewById(R.id.toolbar_details_share);
    }

    @Override
    protected void initListener() {
        iv_exit.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        qrCodeResult = getIntent().getStringExtra("qrcode");
        ll_dh.setVisibility(View.GONE);

        loadWebView();
    }

    private void loadWebView() {
        Uri page = Uri.parse(qrCodeResult);
        Uri own = Uri.parse(App.apiUrl);
        //只有本站（与接口同源）的页面才能执行js、调用app的功能
        boolean ownPage = TextUtils.equals(page.getScheme(), own.getScheme()) && TextUtils.equals(page.getAuthority(), own.getAuthority());
        WebSettings webSettings = wb_webView.getSettings();
        // Every page loaded here receives this fixed user agent string.
        webSettings.setUserAgentString("app/acmeapp");
        webSettings.setJavaScriptEnabled(ownPage);//是否允许执行js
        webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
        webSettings.setAppCacheEnabled(true);//开启缓存机制

        wb_webView.setWebChromeClient(new WebChromeClient());

        String query = page.getEncodedQuery();//地址已带参数或锚点时，标记接在参数后面
        // Example: ".../p?a=1" becomes ".../p?a=1&user" and ".../p" becomes ".../p?user"; the
        // fragment is kept.
        String qrCodeUrl = page.buildUpon().encodedQuery(query == null ? "user" : query + "&user").build().toString();
        wb_webView.loadUrl(qrCodeUrl);
        Log.e("acmeapp", qrCodeUrl);

        ArticleWebViewClient iWebViewClient = new ArticleWebViewClient(App.appContext, wb_webView);
        iWebViewClient.registerHandler("jc_callAppAudioPlayer", new JsBridge.JsCallback() {
            @Override
            public void handle(Object data, JsBridge.JsResponseCallback callback) {
                // The page's data is parsed as JSON; when Gson yields null, nothing is opened.
                AudioListBean audioBean = new Gson().fromJson(data.toString(), AudioListBean.class);
                if (audioBean != null) {
                    Intent intent = new Intent(QRCodeProcessActivity.this, AudioListActivity.class);
                    intent.putExtra("audiodata", audioBean);
                    startActivity(intent);
                }
            }
        });
        iWebViewClient.registerHandler("jc_callAppVideoPlayer", new JsBridge.JsCallback() {
            @Override
            public void handle(Object data, JsBridge.JsResponseCallback callback) {
                // Mirrors the audio handler, but passes the parsed bean to VedioListActivity under
                // "vediodata".
                VedioListBean vedioListBean = new Gson().fromJson(data.toString(), VedioListBean.class);

                if (vedioListBean != null) {
                    Intent intent = new Intent(QRCodeProcessActivity.this, VedioListActivity.class);
                    intent.putExtra("vediodata", vedioListBean);
                    startActivity(intent);
                }
            }
        });
        // The handlers above are reachable only through this client, so foreign pages cannot call
        // them.
        wb_webView.setWebViewClient(ownPage ? iWebViewClient : new WebViewClient());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_details_back:
                finish();
                break;
            case R.id.toolbar_details_share:
                // Shares the scanned address with a fixed title, text and image.
                ShareHelper.init(QRCodeProcessActivity.this).showShare(getResources().getString(R.string.prophetsShareTitle), getResources().getString(R.string.prophetsShareText), qrCodeResult, "http://images.acmeapp.example/avatar/148107764724420161207102727245qem7v.jpg");
                break;
        }

    }
}
