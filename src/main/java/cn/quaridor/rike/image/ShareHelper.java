/*
 * Wraps the ShareSDK one-key share dialog behind a single instance; init sets up the SDK and
 * stores the context that both share methods show the dialog in, so init must be called before
 * showShare or showShareWithView.
 */
package cn.quaridor.rike.image;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * ShareSDK 第三方分享插件
 */
public class ShareHelper {

    /**
     * Static and replaced on every init; it stays null until the first init.
     */
    private static Context context;
    private static ShareHelper instance = new ShareHelper();

    private ShareHelper() {
        super();
    }

    public static ShareHelper init(Context c) {
        ShareSDK.initSDK(c);
        context = c;
        return instance;
    }

    public void showShare(String mTitle,String mText,String mUrl,String mImageUrl){
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(mTitle);
        oks.setText(mText);
        oks.setImageUrl(mImageUrl);
        oks.setUrl(mUrl);
        oks.show(context);
    }

    public void showShareWithView(String mTitle,String mText,String mUrl,View view){
        OnekeyShare oks = new OnekeyShare();
        // Passes a view instead of an image URL as the content to share.
        oks.setViewToShare(view);
        oks.setTitle(mTitle);
        oks.setText(mText);
        oks.setUrl(mUrl);
        oks.show(context);
    }
}
