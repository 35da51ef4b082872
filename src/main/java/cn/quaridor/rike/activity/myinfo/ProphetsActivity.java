/*
 * Shows an invitation web page in a WebView with JavaScript and the app cache enabled, and lets
 * the user leave or share it. initData builds the page address from a fixed base, loads it and
 * hides the ll_dh layout. The same address is kept in url, so the share button can pass it to
 * ShareHelper together with a title and text from resources and a fixed image address.
 */
package cn.quaridor.rike.activity.myinfo;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.image.ShareHelper;

public class ProphetsActivity extends BaseActivity {
    private WebView wb_prophets;
    private ImageView iv_exit;
    private ImageView iv_share;
    private LinearLayout ll_dh;
    private String url;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_prophets;
    }

    @Override
    protected void initView() {
        wb_prophets = (WebView) findViewById(R.id.prophets_wb_prophets);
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
        WebSettings webSettings = wb_prophets.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The %1s pattern puts the base first, so url becomes the base followed by
        // prophets/invitation. onClick reads this field, so sharing depends on initData having
        // run.
        url = String.format("%1sprophets/invitation", "http://m.shop.example/");
        wb_prophets.loadUrl(url);
        ll_dh.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_details_back:
                finish();
                break;
            case R.id.toolbar_details_share:
                ShareHelper.init(this).showShare(
                        getResources().getString(R.string.prophetsShareTitle),
                        getResources().getString(R.string.prophetsShareText),
                        url,
                        "http://images.shop.example/avatar/148107764724420161207102727245qem7v.jpg"
                );
                break;
        }
    }
}
