package io.vov.vitamio;

/**
 * Stand-in for Vitamio's player (see Vitamio): the player a widget.VideoView plays through, which is
 * Android's own; listeners get this handle, and release() stops and frees the view's player.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private final android.widget.VideoView view;

    public MediaPlayer(android.widget.VideoView view) {
        this.view = view;
    }

    public void release() {
        view.stopPlayback();
    }
}
