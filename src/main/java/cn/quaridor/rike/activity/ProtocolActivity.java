/*
 * Shows a fixed protocol page in a WebView, hiding the toolbar's nav group and share icon; the
 * back icon closes the screen.
 */
package cn.quaridor.rike.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;

public class ProtocolActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout ll_dh;
    private ImageView iv_exit, iv_share;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.protocol_webview);
        ll_dh = (LinearLayout) findViewById(R.id.toolbar_details_ll_dh);
        iv_exit = (ImageView) findViewById(R.id.toolbar_details_back);
        iv_share = (ImageView) findViewById(R.id.toolbar_details_share);
    }

    @Override
    protected void initListener() {
        iv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // No WebSettings are changed, so the page loads with the WebView defaults.
        webView.loadUrl("http://data.acmeapp.example/App/Setting/protocol");
        ll_dh.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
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
