/*
 * Shows the invitation page for a reservation passed in the intent inside a WebView and lets the
 * page's script hand video or audio lists to native players. initData builds the page address from
 * the reservation id, configures and loads the WebView, and registers two JsBridge handlers on an
 * ArticleWebViewClient. Each handler parses the request JSON with Gson and opens AudioListActivity
 * or VedioListActivity. The share button reuses the same reservation and plain address, and
 * onResume and onPause report the page's start and end to MobclickAgent.
 */
package cn.quaridor.rike.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.bean.bookings.InvitationsListBean;
import cn.quaridor.rike.bridge.ArticleWebViewClient;
import cn.quaridor.rike.bridge.JsBridge;
import cn.quaridor.rike.image.ShareHelper;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频音频webview页面
 */
public class VedioWebviewActivity extends BaseActivity {

    /**
     * Read from the "reservinfo" extra in initData and used again by the share button, so onClick
     * depends on initData having run.
     */
    private InvitationsListBean.DataBean.DocsBean reservInfo;
    /**
     * The page address without the query suffix, which is the form that gets shared.
     */
    private String url;

    private ImageView toolbar_details_back;
    private ImageView toolbar_details_share;
    private WebView webview;
    private LinearLayout ll_dh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vedio_webview;
    }

    @Override
    protected void initView() {
        toolbar_details_back = (ImageView) findViewById(R.id.toolbar_details_back);
        toolbar_details_share = (ImageView) findViewById(R.id.toolbar_details_share);
        webview =(WebView)findViewById(R.id.vediolist_webview);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
    }

    @Override
    protected void initListener() {
        toolbar_details_back.setOnClickListener(this);
        toolbar_details_share.setOnClickListener(this);
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initData() {
        reservInfo = (InvitationsListBean.DataBean.DocsBean) getIntent().getSerializableExtra("reservinfo");
        // Joins the base address, the "invitations/" path and the reservation id.
        url = String.format("%1sinvitations/%2$s", "https://m.sample-site.example/", reservInfo.id);

        WebSettings settings = webview.getSettings();
        settings.setUserAgentString("app/sampleapp");
        // JavaScript must be on for the page to call the JsBridge handlers registered below.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);

        ll_dh.setVisibility(View.GONE);


        webview.setWebChromeClient(new WebChromeClient());
        String vedioURl;
            // The "?user" suffix is added only to the loaded address, so url stays without it for
            // sharing.
            vedioURl = url + "?user";
        webview.loadUrl(vedioURl);
        Log.e("sampleapp",vedioURl);
        ArticleWebViewClient client = new ArticleWebViewClient(this,webview);
        // The handler names must match the names the page script calls through the bridge.
        client.registerHandler("jc_callAppAudioPlayer", new JsBridge.JsCallback() {
            @Override
            public void handle(Object request, JsBridge.JsResponseCallback callback) {
                // The request's string form must be JSON that matches AudioListBean; the list is
                // passed on under the key "audiodata".
                AudioListBean audioList = new Gson().fromJson(request.toString(), AudioListBean.class);
                if(audioList!=null){
                    Intent intent = new Intent(VedioWebviewActivity.this,AudioListActivity.class);
                    intent.putExtra("audiodata",audioList);
                    startActivity(intent);
                }
            }
        });
        client.registerHandler("jc_callAppVideoPlayer", new JsBridge.JsCallback() {
            @Override
            public void handle(Object request, JsBridge.JsResponseCallback callback) {
                // "vediodata" is the key that VedioListActivity.initData reads, so the two names
                // must stay the same.
                VedioListBean vedioList = new Gson().fromJson(request.toString(), VedioListBean.class);
                if(vedioList!=null){
                    Intent intent = new Intent(VedioWebviewActivity.this,VedioListActivity.class);
                    intent.putExtra("vediodata",vedioList);
                    startActivity(intent);
                }
            }
        });
        // The client that carries both bridge handlers becomes the WebView's client only here,
        // after registration.
        webview.setWebViewClient(client);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_details_back:
                finish();
                break;
            case R.id.toolbar_details_share:
                // The share title is the reservation name and its d field joined by one space.
                String shareTitle = reservInfo.name+" "+reservInfo.d;
                ShareHelper.init(this).showShare(getResources().getString(R.string.reservDetailTitle),shareTitle,url ,reservInfo.cover.url);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the simple class name, the same one onPause passes, so each start call
        // is matched by an end call.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
