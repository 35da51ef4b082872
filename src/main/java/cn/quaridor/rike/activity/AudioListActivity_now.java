/*
 * Plays the audio items of an AudioListBean, passed in through the intent, with one MediaPlayer
 * and moves on to the next item when one finishes. List clicks and the previous/play/next buttons
 * set idx and call playUrl, which resets the player and prepares it asynchronously. onPrepared
 * then starts playback, sizes the seekbar, marks the playing row through each item's itemState and
 * starts a one-second Timer. The timer thread only posts to handleProgress, which moves the
 * seekbar and elapsed time on the main thread. The prepared flag blocks start and seek until
 * preparation ends, and the player is released under the activity's monitor, the same lock the
 * timer task holds while reading it.
 */
package cn.quaridor.rike.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.AudioListAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.ui.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

//使用一个播放器，监听播放完成事件后播放下一个
public class AudioListActivity_now extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    private ProgressBar pb_loading;
    private ListView lv_audiolist;
    private ImageView iv_ToolbarBack;
    private TextView tv_title;
    private SimpleDraweeView iv_cover;
    private AudioListBean data;
    private ImageView iv_seek_upone;
    private ImageView iv_seek_play;
    private ImageView iv_seek_nextnoe;
    private TextView tv_seek_nowtime;
    private TextView tv_seek_totaltime;
    private SeekBar sb_seek_seekbar;
    /**
     * -1 means no item chosen yet; the play button then starts from item 0, and "previous" does
     * nothing because -1 - 1 is not a valid index.
     */
    private int idx = -1;
    private MediaPlayer mediaPlayer;
    private boolean prepared;//准备好了才能start、seek
    /**
     * Replaced on every startTimer call, so only the timer of the latest prepared track keeps
     * running.
     */
    private Timer mTimer = new Timer();
    private AudioListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audiolist;
    }

    @Override
    protected void initView() {
        iv_ToolbarBack = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        lv_audiolist = (ListView) findViewById(R.id.audiolist_lv_listView);
        iv_cover = (SimpleDraweeView) findViewById(R.id.audiolist_iv_cover);
        pb_loading = (ProgressBar) findViewById(R.id.loadingView);

        tv_seek_nowtime = (TextView) findViewById(R.id.audioSeekabr_nowtime);
        tv_seek_totaltime = (TextView) findViewById(R.id.audioSeekabr_tv_totaltime);
        iv_seek_upone = (ImageView) findViewById(R.id.audioSeekabr_iv_upone);
        iv_seek_play = (ImageView) findViewById(R.id.audioSeekabr_iv_play);
        iv_seek_nextnoe = (ImageView) findViewById(R.id.audioSeekabr_iv_nextone);
        sb_seek_seekbar = (SeekBar) findViewById(R.id.audioSeekabr_seekbar);
    }

    @Override
    protected void initListener() {
        iv_ToolbarBack.setOnClickListener(this);
        iv_seek_play.setOnClickListener(this);
        iv_seek_upone.setOnClickListener(this);
        iv_seek_nextnoe.setOnClickListener(this);
        lv_audiolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected toggles pause and resume instead of
                // reloading it; any other row becomes the current index and is prepared from the
                // start.
                if (idx == position) {
                    changMediaPlayState();
                } else {
                    idx = position;
                    playUrl(idx);
                }
            }
        });
        sb_seek_seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void initData() {
        // The "audiodata" extra is used straight away, so the starting intent must carry it.
        data = (AudioListBean) getIntent().getSerializableExtra("audiodata");
        tv_title.setText(data.t);
        ImageLoader.display(iv_cover, data.cover, "/content", 0);
        // The adapter is built on the first pass; when it already exists it only gets the new
        // media list and a refresh.
        if (adapter == null) {
            adapter = new AudioListAdapter(this, data.medias, data.cover);
            lv_audiolist.setAdapter(adapter);
        } else {
            adapter.setMedias(data.medias);
            adapter.notifyDataSetChanged();
        }
        // One player serves the whole list; the listeners set here stay registered across every
        // reset in playUrl.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            case R.id.audioSeekabr_iv_nextone:
                // Moves on only while idx + 1 is a valid index, e.g. with 5 items and idx 4
                // nothing happens; from idx -1 it goes to item 0.
                if (idx + 1 <= data.medias.size() - 1) {
                    idx += 1;
                    playUrl(idx);
                }
                break;
            case R.id.audioSeekabr_iv_upone:
                if (idx - 1 >= 0) {
                    idx -= 1;
                    playUrl(idx);
                }
                break;
            case R.id.audioSeekabr_iv_play:
                if (idx == -1) {
                    idx = 0;
                    playUrl(idx);
                } else {
                    changMediaPlayState();
                }
                break;
        }
    }

    public void playUrl(int position) {
        if (position < -1) return;
        String videoUrl = data.medias.get(position).url;
        try {
            // Cleared before reset so that taps on play and seekbar drags are ignored until
            // onPrepared sets it again.
            prepared = false;
            // reset puts the player back to idle, which setDataSource needs after an earlier track
            // was loaded or played.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // Returns at once; onPrepared hides the loading bar and starts playback when the
            // stream is ready.
            mediaPlayer.prepareAsync();// 准备（异步）
            pb_loading.setVisibility(View.VISIBLE);// 显示缓冲进度条
        } catch (IllegalStateException e) {
            // 忽略播放器状态错误
        } catch (IOException e) {
            ToastUtils.show(App.appContext, getResources().getString(R.string.msg_default));
        }
    }

    private void changMediaPlayState() {
        // Pausing clears every row's itemState to 0; resuming is allowed only once prepared and
        // marks just the row at idx with 1.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);
            //更新item
            for (int i = 0; i < data.medias.size(); i++) {
                data.medias.get(i).itemState = 0;
            }
            if (adapter != null) {
                adapter.setMedias(data.medias);
                adapter.notifyDataSetChanged();
            }
        } else if (prepared) {//准备中不能start，准备好后自会播放
            mediaPlayer.start();
            iv_seek_play.setImageResource(R.mipmap.audiolist_pause);
            for (int i = 0; i < data.medias.size(); i++) {
                if (i == idx) {
                    data.medias.get(i).itemState = 1;
                } else {
                    data.medias.get(i).itemState = 0;
                }
            }
            if (adapter != null) {
                adapter.setMedias(data.medias);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void startTimer() {
        // A cancelled Timer cannot take new tasks, so a fresh one is made; the task runs at once
        // and then every 1000 ms.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (AudioListActivity_now.this) {//onDestroy在锁内释放播放器
                    if (mediaPlayer == null)
                        return;
                    // No update is posted while the seekbar is pressed, so the timer does not pull
                    // the thumb away from the user's finger.
                    if (mediaPlayer.isPlaying() && !sb_seek_seekbar.isPressed()) {
                        handleProgress.sendEmptyMessage(0);
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread, where the views may be touched.
     */
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // Duration is in ms, the same unit as the seekbar max set in onPrepared, so position
            // maps straight to progress.
            if (duration > 0) {
                sb_seek_seekbar.setProgress(position);
                tv_seek_nowtime.setText(DateUtils.formatDuration(AudioListActivity_now.this, sb_seek_seekbar.getProgress()));
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the timer's setProgress calls arrive with fromUser false and so
        // never seek back.
        if (fromUser && prepared) {//准备中不能seek
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Scales the buffered percent to the ms range, e.g. max 200000 and 50 percent give 100000.
        sb_seek_seekbar.setSecondaryProgress(sb_seek_seekbar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Counts as a finished track only within the last second, e.g. duration 180000 and
        // position 179500 leave 500; any other completion is ignored.
        if (mp.getDuration() - mp.getCurrentPosition() <= 1000) {
            handleProgress.removeMessages(0);
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);
            // The last item ends the run: every row is cleared and no further track is loaded.
            if (idx < data.medias.size() - 1) {
                idx += 1;
                playUrl(idx);
            } else {
                //更新item
                for (int i = 0; i < data.medias.size(); i++) {
                    data.medias.get(i).itemState = 0;
                }
                if (adapter != null) {
                    adapter.setMedias(data.medias);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        pb_loading.setVisibility(View.GONE);
        prepared = true;
        mp.start();
        // UI state is updated and the timer started only if start actually put the player into
        // playing.
        if (mp.isPlaying()) {
            sb_seek_seekbar.setMax(mp.getDuration());
            tv_seek_totaltime.setText(DateUtils.formatDuration(this, sb_seek_seekbar.getMax()));
            iv_seek_play.setImageResource(R.mipmap.audiolist_pause);
            for (int i = 0; i < data.medias.size(); i++) {
                if (i == idx) {
                    data.medias.get(i).itemState = 1;
                } else {
                    data.medias.get(i).itemState = 0;
                }
            }
            if (adapter != null) {
                adapter.setMedias(data.medias);
                adapter.notifyDataSetChanged();
            }
            startTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            synchronized (this) {//定时器线程在锁内读播放器，释放后不会再用它或发消息
                mediaPlayer.release();
                mediaPlayer = null;
            }
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);
        }
        // handleMessage reads mediaPlayer, which is now null, so queued progress messages are
        // dropped here.
        if (handleProgress != null)
            handleProgress.removeMessages(0);
        if (mTimer != null)
            mTimer.cancel();
    }
}
