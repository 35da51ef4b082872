/*
 * Loads images through Fresco: one method reads an already downloaded file straight from Fresco's
 * main disk cache and decodes it, the other binds a URL to a SimpleDraweeView, using an
 * autoplaying controller for GIFs and a fixed default picture when the URL is empty.
 */
package cn.quaridor.rike.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 加载图片
 */
public class ImageLoader {

    /**
     * 从缓存中直接加载文件
     */
    public static Bitmap loadCachedBitmap(Uri url) {
        // The cache key is the plain URI string, so an entry is found only if it was stored under
        // that same key; the result is cast to a file-backed resource.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                .getMainFileCache()
                .getResource(new SimpleCacheKey(url.toString()));

        if (resource != null) {
            File file = resource.getFile();
            // Decodes the whole file at full size; BitmapFactory returns null if the file is not a
            // decodable image.
            return BitmapFactory.decodeFile(file.getPath());
        } else {
            return null;
        }
    }

    /**
     * 加载图片
     */
    public static void display(SimpleDraweeView mSimpleDraweeView,String url,String suffix,int flag){
        if(!TextUtils.isEmpty(url)){
            // suffix is appended to url as is, so "a.jpg" with "?w=100" loads "a.jpg?w=100".
            Uri uri = Uri.parse(url+suffix);
            // The GIF test reads url without suffix, so the suffix never hides the extension; it
            // needs a dot and a last part equal to "gif" in any case.
            String[] parts = url.split("\\.");
            if(parts.length>1 && parts[parts.length-1].equalsIgnoreCase("gif")){
                DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                mSimpleDraweeView.setController(mDraweeController);

                // flag 1 rounds the view to a circle; other values, and every non-GIF image, keep
                // the view's current shape.
                switch (flag){
                    case 1:

                        setCircle(mSimpleDraweeView);

                        break;
                }

            }else{
                // Non-GIF images load directly with the suffix included and no animation
                // controller.
                mSimpleDraweeView.setImageURI(uri);
            }

        }else{
            // A null or empty url shows this fixed image instead.
            mSimpleDraweeView.setImageURI("http://images.app.example/avatar/148107764724420161207102727245qem7v.jpg");
        }
    }

    /**
     * 圆形显示
     */
    private static void setCircle(SimpleDraweeView mSimpleDraweeView) {
        // Edits the hierarchy's current rounding settings and sets them back, which is what makes
        // the view apply the change.
        RoundingParams mRoundingParams = mSimpleDraweeView.getHierarchy().getRoundingParams();
        mRoundingParams.setRoundAsCircle(true);
        mSimpleDraweeView.getHierarchy().setRoundingParams(mRoundingParams);
    }
}
