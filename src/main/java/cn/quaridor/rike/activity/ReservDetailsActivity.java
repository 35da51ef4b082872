/*
 * Shows one reservation, passed in by the launching intent, as a web page and lets the user share
 * it. initData reads the DocsBean under "reservinfo", builds the page address from its id, sets up
 * the WebView and loads it. onClick reuses the same reservInfo and url, so initData must run
 * before the share button is tapped.
 */
package cn.quaridor.rike.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.bookings.InvitationsListBean;
import cn.quaridor.rike.image.ShareHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 描述：预约详情WebView显示
 */

public class ReservDetailsActivity extends BaseActivity{


    private ImageView toolbar_details_back, toolbar_details_share;
    private WebView webview;
    private String url;
    private InvitationsListBean.DataBean.DocsBean reservInfo;
    private LinearLayout ll_dh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reservinfo;
    }

    @Override
    protected void initView() {
        toolbar_details_back = (ImageView) findViewById(R.id.toolbar_details_back);
        toolbar_details_share = (ImageView) findViewById(R.id.toolbar_details_share);
        webview = (WebView) findViewById(R.id.reserv_webview);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);

    }

    @Override
    protected void initListener() {
        toolbar_details_back.setOnClickListener(this);
        toolbar_details_share.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Precondition: the launching intent carries a DocsBean under "reservinfo", since its id
        // is read on the next line and its fields again in onClick.
        reservInfo = (InvitationsListBean.DataBean.DocsBean) getIntent().getSerializableExtra("reservinfo");

        url = String.format("%1sinvitations/%2$s", "http://m.app.example/", reservInfo.id);

        WebSettings settings = webview.getSettings();
        settings.setUserAgentString("app/huanfou");//自定义User-Agent的值
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);
        ll_dh.setVisibility(View.GONE);
        webview.setWebChromeClient(new WebChromeClient());
        // The loaded address adds a "?user" query, while the url field that sharing sends stays
        // without it.
        webview.loadUrl(url + "?user");

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_details_back:
                finish();
                break;
            case R.id.toolbar_details_share:
                String title = getResources().getString(R.string.reservDetailTitle);
                String description = reservInfo.name+" "+reservInfo.d;
                // Name and d are joined by a space for the description, and the cover image URL
                // comes from reservInfo.cover.
                ShareHelper.init(this).showShare(title, description, url, reservInfo.cover.url);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the simple class name, so onPageEnd in onPause uses the same string to
        // pair with it.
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
