/*
 * Plays a list of audio items received through the Intent extra "audiodata", using one shared
 * MediaPlayer and a SeekBar. initData builds the list adapter and the player; list clicks, the
 * play button, the previous and next buttons, and completion all set idx and call playUrl, which
 * prepares the source asynchronously. onPrepared starts playback, sizes the SeekBar, marks the
 * current item and starts a one-second Timer that posts to handleProgress to move the bar. The
 * idx, prepared and itemState flags are shared across these callbacks, and onDestroy releases the
 * player under the same lock the timer task uses.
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

public class AudioListActivity_old extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    private ImageView iv_ToolbarBack;//toolbar的返回
    private TextView tv_title;//toolbar的标题
    private ListView lv_audiolist;//音频列表的listview
    private SimpleDraweeView iv_cover;//头部的背景图片

    //进度条
    private ProgressBar pb_loading;//加载时要显示的view
    private TextView tv_seek_nowtime;//已经播放到了几分钟
    private TextView tv_seek_totaltime;//应该播放的媒体时间
    private ImageView iv_seek_upone;//播放上一个
    private ImageView iv_seek_play;//播放
    private ImageView iv_seek_nextnoe;//播放下一个
    private SeekBar sb_seek_seekbar;//进度条
    private AudioListAdapter adapter;//listview的adapter

    private AudioListBean data;//从上一个activity传递过来的数据，必须得有数据才能走到这个界面
    private MediaPlayer mediaPlayer;//播放媒体的类
    /**
     * Cleared by playUrl before each new prepare and set in onPrepared; start and seek wait for it
     * because a player that is still preparing rejects them.
     */
    private boolean prepared;//准备好了才能start、seek
    /**
     * -1 means no item has been chosen yet, so the play button starts from item 0.
     */
    private int idx = -1;//当前播放的媒体位置
    /**
     * Created eagerly so that the first startTimer call has a timer to cancel and replace.
     */
    private Timer mTimer = new Timer();//定时器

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
                // Tapping the item that is already selected toggles pause and resume instead of
                // reloading it from the start.
                if (idx == position) {//点击同一个媒体文件的时候切换播放状态
                    changMediaPlayState();
                } else {//点击不同的媒体文件的时候需要播放这个
                    idx = position;
                    playUrl(idx);
                }
            }
        });
        sb_seek_seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void initData() {
        //得到传递过来的数据
        data = (AudioListBean) getIntent().getSerializableExtra("audiodata");
        //初始化相关数据
        tv_title.setText(data.t);
        ImageLoader.display(iv_cover, data.cover, ".content", 0);
        //初始化listview的adapter
        if (adapter == null) {
            adapter = new AudioListAdapter(this, data.medias, data.cover);
            lv_audiolist.setAdapter(adapter);
        } else {
            adapter.setMedias(data.medias);
            adapter.notifyDataSetChanged();
        }
        //创建mediaPlayer的对象并绑定一些监听器
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);//播放完成后的监听器
        mediaPlayer.setOnPreparedListener(this);//准备完成好之后的监听器
        mediaPlayer.setOnBufferingUpdateListener(this);//缓冲进度更新的监听器
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            case R.id.audioSeekabr_iv_play:
                if (idx == -1) {//代表还没有播放媒体文件
                    idx = 0;
                    playUrl(idx);
                } else {//已经选过媒体文件的时候切换播放状态
                    changMediaPlayState();
                }
                break;
            case R.id.audioSeekabr_iv_upone:
                if ((idx - 1) >= 0) {//当有上一集的时候才调用播放方法
                    idx -= 1;
                    playUrl(idx);
                }
                break;
            case R.id.audioSeekabr_iv_nextone:
                // Example with 5 items: idx 3 moves to 4, and at idx 4 the test 5 <= 4 fails, so
                // nothing happens; from idx -1 this starts item 0.
                if ((idx + 1) <= (data.medias.size() - 1)) {//当有下一集的时候才调用播放方法
                    idx += 1;
                    playUrl(idx);
                }
                break;
        }
    }

    /**
     * 播放音频或视频
     * 设置播放的方法
     */
    public void playUrl(int position) {
        // Callers pass an index from the list bounds or from the navigation checks, so
        // get(position) receives an existing item.
        if (position >= -1) {
            String videoUrl = data.medias.get(position).url;
            try {
                prepared = false;
                // reset returns the player to its idle state from any state, which setDataSource
                // requires when switching from an item that is playing or completed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();

                // Reached only when setDataSource did not throw; onPrepared hides this indicator
                // again.
                pb_loading.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
            } catch (IOException e) {
                // An IOException skips the loading indicator, and prepared stays false, so play
                // and seek do nothing until another item is chosen.
                ToastUtils.show(App.appContext, "网络错误");
            }
        }
    }

    /**
     * 改变播放的状态，正在播放的时候就暂停，否则就开始播放
     */
    private void changMediaPlayState() {
        // When nothing is playing and prepared is still false, neither branch runs; the pending
        // onPrepared will start the item itself.
        if (mediaPlayer.isPlaying()) {//正在播放，那么就暂停
            mediaPlayer.pause();
            /**
             * 如果当前正在播放的话，那么就停止，并更改底部的状态
             * 要把listview的选项更改，底部的也更改
             */
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);//更改底部的播放图标状态
            //更改listview的选择状态
            for (int i = 0; i < data.medias.size(); i++) {
                // Pausing clears every item's itemState flag, so the list shows no active item
                // while the bar keeps its position.
                data.medias.get(i).itemState = 0;
            }
            if (adapter != null) {
                adapter.setMedias(data.medias);
                adapter.notifyDataSetChanged();
            }
        } else if (prepared) {//没有在播放，那么就开始播放；准备中不能start，准备好后自会播放
            mediaPlayer.start();
            /**
             * 更改播放的状态为正在播放，并更改底部的播放图标为暂停图标
             */
            iv_seek_play.setImageResource(R.mipmap.audiolist_pause);//更改底部的播放图标状态
            for (int i = 0; i < data.medias.size(); i++) {
                if (i == idx) {//当前正在播放的
                    // itemState 1 marks only the item at idx, and every other item gets 0; the
                    // adapter receives the updated list to redraw.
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

    /**
     * 开启定时器
     */
    private void startTimer() {
        //先停止之前的定时器，避免每次播放都多开一个
        if (mTimer != null) {
            // Each successful prepare calls this method, so cancelling first keeps only one
            // periodic task running.
            mTimer.cancel();
        }
        mTimer = new Timer();
        // A delay of 0 and a period of 1000 ms give the first update immediately, then one per
        // second, on the Timer's own thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AudioListActivity_old.this) {//onDestroy在锁内释放播放器
                    if (mediaPlayer != null) {
                        // Skipping updates while the bar is pressed keeps the timer from pulling
                        // the thumb away from where the user is dragging it.
                        if (mediaPlayer.isPlaying() && !sb_seek_seekbar.isPressed()) {
                            // The task only posts a message, and the UI work is done in
                            // handleProgress on the thread that created the handler.
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 更改播放时间和进度条的处理机制
     * 每秒更新一次handler，并更改seekbar，却有设置对于的文本
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // Position and duration are both in milliseconds, matching the max set in onPrepared,
            // so the position is used directly as progress.
            if (duration > 0) {
                sb_seek_seekbar.setProgress(position);
                tv_seek_nowtime.setText(DateUtils.formatDuration(AudioListActivity_old.this, sb_seek_seekbar.getProgress()));
            }
        }
    };

    /**
     * @param mediaPlayer
     * @param percent     缓冲进度更新时
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The buffer percentage is scaled to the bar's millisecond range; for example, a max of
        // 200000 at 25 percent gives a secondary progress of 50000.
        sb_seek_seekbar.setSecondaryProgress(sb_seek_seekbar.getMax() * percent / 100);
    }

    /**
     * @param mediaPlayer 播放完成时
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only a completion within one second of the end advances the list; for example, a
        // duration of 180000 at position 179500 leaves 500 and qualifies, while a callback with
        // more time remaining changes nothing.
        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
            handleProgress.removeMessages(0);
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);

            // Playback continues with the next item until the last index, size minus 1, is
            // reached; after that all items are unmarked.
            if (idx < data.medias.size() - 1) {//如果没有播放到最后一集
                idx += 1;//更多到下一集
                playUrl(idx);//调用播放代码
            } else {//已经播放到最后一集
                //更改listview的选择状态
                for (int i = 0; i < data.medias.size(); i++) {
                    data.medias.get(i).itemState = 0;
                }
                if (adapter != null) {//更改ui状态
                    adapter.setMedias(data.medias);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * @param mediaPlayer 准备好了播放
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        pb_loading.setVisibility(View.GONE);
        prepared = true;
        // Playback starts automatically once preparation ends, whether the item was chosen by a
        // click, a button or completion.
        mediaPlayer.start();
        // The bar range, total time, item marks and timer are set up only when start actually
        // began playback.
        if (mediaPlayer.isPlaying()) {
            // The bar's max becomes the duration in milliseconds, so progress, seek positions and
            // buffering all share one scale.
            sb_seek_seekbar.setMax(mediaPlayer.getDuration());
            tv_seek_totaltime.setText(DateUtils.formatDuration(this, sb_seek_seekbar.getMax()));//赋值总时间
            iv_seek_play.setImageResource(R.mipmap.audiolist_pause);//更改底部的播放图标状态
            for (int i = 0; i < data.medias.size(); i++) {
                if (i == idx) {//当前正在播放的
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


    /**
     * @param seekBar
     * @param progress
     * @param fromUser 进度条进度改变事件监听器
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser separates drags from the handler's own setProgress calls, so timer updates
        // never trigger a seek back to the current position.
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

    /**
     * 在界面消失的时候需要释放资源
     * 关闭媒体播放器
     * 关闭进度条的handler
     * 关闭定时器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭媒体播放器
        if (mediaPlayer != null) {
            // Released and set to null under the lock that the timer task holds while it checks for
            // null and reads the player, so it neither uses the freed player nor posts a message after.
            synchronized (this) {
                // Releasing inside the lock means a timer run in progress finishes before the
                // player is freed, and a later run sees null and posts nothing.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            //更改底部播放状态
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);
        }
        //关闭进度条更新handler
        if (handleProgress != null) {
            // Any message queued before the release is removed, so handleMessage never reads the
            // player after it is set to null.
            handleProgress.removeMessages(0);
        }
        //关闭更新进度的定时器
        if (mTimer != null) {
            // The timer is stopped last, and its tasks already stop posting once the player is
            // null.
            mTimer.cancel();
        }
    }
}
