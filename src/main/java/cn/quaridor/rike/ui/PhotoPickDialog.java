/*
 * Bottom choice dialog that offers camera or album as the photo source and routes the choice to a
 * listener.
 */
package cn.quaridor.rike.ui;

import android.content.Context;
import android.view.View;

import cn.quaridor.rike.R;

/**
 * 选择头像来源的底部对话框：拍照或从相册选择，点击后关闭。
 */
public class PhotoPickDialog extends BottomChoiceDialog {

    private OnPhotoPickListener listener;

    public PhotoPickDialog(Context context) {
        super(context, R.string.photo_camera, R.string.photo_album);
    }

    public void setOnPhotoPickListener(OnPhotoPickListener listener) {
        this.listener = listener;
    }

    /**
     * A first-choice click goes to onCameraClick and the other to onAlbumClick; without a
     * listener, the click does nothing.
     */
    @Override
    protected void onChoice(boolean first, View v) {
        if (listener == null) {
            return;
        }
        if (first) {
            listener.onCameraClick(v);
        } else {
            listener.onAlbumClick(v);
        }
    }

    /**
     * Callbacks get the clicked view; set a listener before showing the dialog, or choices are
     * dropped.
     */
    public interface OnPhotoPickListener {
        void onCameraClick(View v);

        void onAlbumClick(View v);
    }
}
