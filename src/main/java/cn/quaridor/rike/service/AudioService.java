/*
 * Keeps one MediaPlayer for the service's lifetime. idx marks the current entry, and prepared
 * blocks calls that would fail while preparation is still running. play resets the player and
 * starts async preparation; onPrepared then starts playback and broadcasts the item, and
 * onCompletion moves on to the next entry. The binder methods read data directly, so clients must
 * not call them until a start intent has delivered the list.
 */
package cn.quaridor.rike.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.ui.ToastUtils;

import java.io.IOException;

/**
 * 后台播放音频列表：保存 "audiodata" 传来的列表，准备好后自动播放，播完一条接着播下一条。
 * AudioListActivity 通过 PlayerBinder 控制播放，并接收 cn.quaridor.rike.onPrepared 广播。
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private AudioListBean data;
    /**
     * Starts at -1 until the first play; play sets it before preparing, so onPrepared and
     * onCompletion see the new entry.
     */
    private int idx = -1;
    private boolean prepared;//准备好了才能start、seek、取时长
    private PlayerBinder mBinder = new PlayerBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra("audiodata") != null) {
            // A new intent replaces the list and restarts at entry 0, even if something is already
            // playing.
            data = (AudioListBean) intent.getSerializableExtra("audiodata");
            //从第一条开始播放
            mBinder.play(0);
        }
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        Intent intent = new Intent("cn.quaridor.rike.onPrepared");
        // Reads idx, which play set before prepareAsync, so the broadcast names the entry now
        // playing.
        intent.putExtra("audioItem", data.medias.get(idx));
        sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 出错时也会回调，只有播到结尾才算播完；最后一条播完后停止
        if (mp.getDuration() - mp.getCurrentPosition() <= 1000 && idx < data.medias.size() - 1) {
            // With 3 entries, finishing entry 1 plays 2; finishing entry 2 stops, since 2 is not
            // below 2.
            mBinder.play(idx + 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is unusable after release, so the binder must not be called once the service
        // is destroyed.
        mediaPlayer.release();
    }

    public class PlayerBinder extends Binder {

        //播放第position条
        public void play(int position) {
            // Out-of-range positions are ignored, so playPrevious at entry 0 or playNext at the
            // last entry does nothing.
            if (position < 0 || position >= data.medias.size()) return;
            idx = position;
            try {
                // Cleared before reset so start, seek and duration are refused until onPrepared
                // sets it again.
                prepared = false;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(data.medias.get(position).url);
                mediaPlayer.prepareAsync();// 准备（异步）
            } catch (IllegalStateException e) {
                // 忽略播放器状态错误
            } catch (IOException e) {
                ToastUtils.show(App.appContext, getResources().getString(R.string.msg_default));
            }
        }

        public void playPrevious() {
            play(idx - 1);
        }

        public void playNext() {
            play(idx + 1);
        }

        public void togglePlayPause() {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else if (prepared) {//准备中不能start，准备好后自会播放
                mediaPlayer.start();
            }
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        public int getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;//准备中还没有时长，取时长会让播放器出错
        }

        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        public void seekTo(int ms) {
            if (prepared) mediaPlayer.seekTo(ms);//准备中不能seek
        }
    }
}
