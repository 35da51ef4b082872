package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView (see io.vov.vitamio.Vitamio): Android's own VideoView, whose
 * prepared, completion and seek events reach the listeners set here with a Vitamio MediaPlayer handle.
 */
public class VideoView extends android.widget.VideoView {

    public static final int VIDEO_LAYOUT_STRETCH = 2;

    private int videoLayout;
    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                player = new MediaPlayer(VideoView.this);
                mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(android.media.MediaPlayer mp) {
                        if (onSeekComplete != null) onSeekComplete.onSeekComplete(player);
                    }
                });
                if (onPrepared != null) onPrepared.onPrepared(player);
            }
        });
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletion != null) onCompletion.onCompletion(player);
            }
        });
    }

    /** 只有拉伸铺满（VIDEO_LAYOUT_STRETCH）与系统的等比显示不同 */
    public void setVideoLayout(int layout, float aspectRatio) {
        // The aspectRatio argument is ignored, unlike Vitamio's, where it sets the ratio the scale
        // and zoom layouts use; here every layout other than VIDEO_LAYOUT_STRETCH gets Android's
        // own aspect-fitting measure.
        videoLayout = layout;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoLayout == VIDEO_LAYOUT_STRETCH) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public void setMediaPlayer(MediaPlayer mp) {
        player = mp;
    }
}
