package cn.quaridor.rike.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaridor.rike.R;

/**
 * 选择头像来源的底部对话框：拍照或从相册选择，点击后关闭。
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener {

    private final TextView tv_camera;
    private final TextView tv_album;
    private OnPhotoPickListener listener;

    public PhotoPickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tv_camera = addOption(root, R.string.photo_camera);
        tv_album = addOption(root, R.string.photo_album);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private TextView addOption(LinearLayout root, int textId) {
        TextView option = new TextView(getContext());
        option.setText(textId);
        option.setTextColor(Color.parseColor("#403f34"));
        option.setTextSize(18);
        option.setGravity(Gravity.CENTER);
        option.setOnClickListener(this);
        root.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return option;
    }

    public void setOnPhotoPickListener(OnPhotoPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == tv_camera) {
            listener.onCameraClick(v);
        } else if (v == tv_album) {
            listener.onAlbumClick(v);
        }
    }

    public interface OnPhotoPickListener {
        void onCameraClick(View v);

        void onAlbumClick(View v);
    }
}
