/*
 * Shows an ad's link in a portrait-locked WebView with JavaScript, zoom and fit-to-width enabled.
 * The link arrives as the "mainadsurl" extra that MainActivity sets. Since this class extends
 * AutoLayoutActivity directly, onCreate runs setContentView, initView, initData and initListener
 * itself, in that order. initData depends on the views found by initView.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;

import com.zhy.autolayout.AutoLayoutActivity;

public class ShowMainAdsActivity extends AutoLayoutActivity implements View.OnClickListener{

    private WebView webView;
    private String link;
    private LinearLayout ll_dh;
    private ImageView iv_exit, iv_share;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Locks the screen to portrait before views are set up.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initData();
        initListener();
    }

    protected void initListener() {
        iv_exit.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    protected void initView() {
        webView = (WebView) findViewById(R.id.mainads_webview);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
        iv_exit = (ImageView) findViewById(R.id.toolbar_details_back);
        iv_share = (ImageView) findViewById(R.id.toolbar_details_share);
    }

    protected int getLayoutId() {
        return R.layout.activity_showmainads;
    }
    protected void initData() {
        ll_dh.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        Intent intent = getIntent();
        link = intent.getStringExtra("mainadsurl");


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode fits the page's width to the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(link);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has a case; share clicks fall through to default and do nothing.
        switch (v.getId()) {
            // 返回键
            case R.id.toolbar_details_back:
                finish();
                break;
            default:
                break;
        }
    }
}
