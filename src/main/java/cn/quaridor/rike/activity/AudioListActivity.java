/*
 * Shows the audio list passed in the launching intent and controls playback through AudioService's
 * PlayerBinder. initData starts and binds the service with that same list, and AudioConnection
 * stores the binder when it arrives. On each onPrepared broadcast, AudioReceiver marks the playing
 * row, records it in idx, refreshes the play button and restarts position polling on mHandler. Row
 * taps, the toolbar buttons and the seek bar all call mAudioBinder, which stays null until
 * onServiceConnected runs, so these handlers depend on the connection having completed.
 */
package cn.quaridor.rike.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.AudioListAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.image.DateUtils;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.service.AudioService;

import com.facebook.drawee.view.SimpleDraweeView;

public class AudioListActivity extends BaseActivity {
    private TextView tv_position;

    private SeekBar sk_position;

    private ImageView iv_pause;

    private ImageView iv_pre;

    private ImageView iv_next;

    private ImageView iv_ToolbarBack;

    private ListView lv_audiolist;

    private SimpleDraweeView iv_cover;

    private TextView tv_title;

    /**
     * The only message mHandler handles; each time it is handled, startUpdatePosition posts it
     * again.
     */
    private static final int MSG_UPDATE_POSITION = 0;

    private AudioService.PlayerBinder mAudioBinder;

    private AudioListBean data;

    private AudioConnection conn;

    private AudioReceiver audioReceiver;

    private AudioListAdapter adapter;

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * activity. Once started, the loop reposts itself every 500 ms until removeMessages or
     * removeCallbacksAndMessages clears it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_POSITION:
                    startUpdatePosition();
                    break;
                default:
                    break;
            }
        }
    };


    private TextView tv_seek_nowtime;

    private TextView tv_seek_totaltime;

    private SeekBar sb_seek_seekbar;

    private ImageView iv_seek_play;

    private ImageView iv_seek_upone;

    private ImageView iv_seek_nextnoe;

    /**
     * The row now playing, taken from each onPrepared broadcast; -1 until the first one. Tapping
     * another row plays it through the binder; tapping the same row again toggles play and pause.
     */
    private int idx = -1; //点中某一条

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audiolist;
    }

    @Override
    protected void initView() {
        tv_position = (TextView) findViewById(R.id.audioSeekabr_nowtime);
        sk_position = (SeekBar) findViewById(R.id.audioSeekabr_seekbar);
        iv_pause = (ImageView) findViewById(R.id.audioSeekabr_iv_play);
        iv_pre = (ImageView) findViewById(R.id.audioSeekabr_iv_upone);
        iv_next = (ImageView) findViewById(R.id.audioSeekabr_iv_nextone);
        iv_ToolbarBack = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        lv_audiolist = (ListView) findViewById(R.id.audiolist_lv_listView);
        iv_cover = (SimpleDraweeView) findViewById(R.id.audiolist_iv_cover);

        // These use the same view ids as iv_pause, iv_pre and iv_next, so each pair of fields
        // holds the same widget. Setting the click listener through both fields still leaves one
        // listener, this activity.
        iv_seek_play = (ImageView) findViewById(R.id.audioSeekabr_iv_play);
        iv_seek_upone = (ImageView) findViewById(R.id.audioSeekabr_iv_upone);
        iv_seek_nextnoe = (ImageView) findViewById(R.id.audioSeekabr_iv_nextone);

        // Filled with the formatted duration on every polling tick.
        tv_seek_totaltime = (TextView)findViewById(R.id.audioSeekabr_tv_totaltime);


    }

    @Override
    protected void initListener() {
        //点击返回
        iv_ToolbarBack.setOnClickListener(this);
        //播放暂停
        iv_seek_play.setOnClickListener(this);
        //播放上一首
        iv_seek_upone.setOnClickListener(this);
        //播放下一首
        iv_seek_nextnoe.setOnClickListener(this);


        // idx changes only when an onPrepared broadcast arrives, not here. A tap on a new row
        // calls play each time until that row is prepared and becomes idx.
        lv_audiolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (idx == position) {
                    changMediaPlayState();
                } else {
                    mAudioBinder.play(position);
                }
            }
        });



        iv_pause.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);

        sk_position.setOnSeekBarChangeListener(new SeekBarListener());

        // 注册 广播接收者 当准备后
        IntentFilter intentFilter = new IntentFilter("cn.quaridor.rike.onPrepared");
        // Registered here and unregistered in onDestroy. The filter's action must equal the string
        // checked in onReceive, or the receiver gets nothing.
        audioReceiver = new AudioReceiver();
        registerReceiver(audioReceiver,intentFilter);

    }

    @Override
    protected void initData() {
        // 创建service
        Intent intent = getIntent();
        // If the "audiodata" extra is missing, data is null and the next line throws.
        data = (AudioListBean) intent.getSerializableExtra("audiodata");
        tv_title.setText(data.t);
        // 保存数据
        intent = new Intent();
        intent.putExtra("audiodata", data);
        // One intent carries only the list, for both startService and bindService. Because the
        // service is also started, unbinding in onDestroy does not stop it.
        intent.setClass(this,AudioService.class);
        startService(intent);

        // 绑定服务
        conn = new AudioConnection();
        // The binder arrives later, asynchronously, through AudioConnection.onServiceConnected,
        // not during this call.
        bindService(intent, conn, BIND_AUTO_CREATE);

        // 异步加载封面（SimpleDraweeView）
        ImageLoader.display(iv_cover, data.cover, "/content", 0);
        //设置数据
        if (adapter==null) {
            adapter = new AudioListAdapter(this,data.medias,data.cover);
            lv_audiolist.setAdapter(adapter);
        }else{
            //更新数据
            adapter.setMedias(data.medias);
            adapter.notifyDataSetChanged();
        }



    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the binding is released; the started service keeps running. Removing all handler
        // messages below stops the polling loop so no tick touches views after destroy.
        unbindService(conn);
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

        // Because the paired fields share ids, a click from either field of a pair takes the same
        // case.
        switch (v.getId()) {
            case R.id.audioSeekabr_iv_upone://上一首
                playPre();
                break;
            case R.id.audioSeekabr_iv_play://点击播放
                switchPauseStatus();
                break;
            case R.id.audioSeekabr_iv_nextone://下一首

                playNext();
                break;
            case R.id.myinfo_toolbar_iv_return: //返回按钮

                finish();
                break;
        }
    }
    // 播放上一首
    private void playPre() {
        mAudioBinder.playPrevious();
    }
    // 播放下一首
    private void playNext() {
        mAudioBinder.playNext();
    }
    // 切换状态
    private void switchPauseStatus() {
        // Toggle first, then read isPlaying, so the icon shows the new state. Unlike
        // changMediaPlayState, this leaves each row's itemState unchanged.
        mAudioBinder.togglePlayPause();
        updatePauseBtn();
    }

    // 修改音频播放状态
    private void updatePauseBtn() {
        if (mAudioBinder.isPlaying()) {
            // 暂停
            iv_pause.setImageResource(R.mipmap.audiolist_pause);
        } else {
            // 继续播放
            iv_pause.setImageResource(R.mipmap.audiolist_play);
        }
    }

    /**
     * The seek bar's max is the duration, so progress and position use the same units, and
     * seekTo(progress) sends those units back. Example: duration 180000 and position 90000 put the
     * thumb at half.
     */
    private void startUpdatePosition() {
        int duration = mAudioBinder.getDuration(); // 获取总时长
        int currentPosition = mAudioBinder.getCurrentPosition(); // 获取当前播放位置

        tv_seek_totaltime.setText(DateUtils.formatDuration(this,duration));
        tv_position.setText(DateUtils.formatDuration(this,currentPosition));

        sk_position.setMax(duration);
        sk_position.setProgress(currentPosition);
        // 继续每隔500ms更新一次
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION,500);
    }

    // 拖动onSeekBar事件监听
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 如果是用户拖动引起的进度改变
            if (fromUser) {
                // setProgress in startUpdatePosition also fires this callback, with fromUser
                // false. Without this check every polling tick would seek. During a drag, each
                // change seeks.
                mAudioBinder.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    // 服务连接
    private class AudioConnection implements ServiceConnection {
        // 服务连接成功
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service must return a PlayerBinder from onBind in this process, or this cast
            // throws.
            mAudioBinder = (AudioService.PlayerBinder) service;
        }

        // 服务连接断开时
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    // 音频准备就绪广播接收器
    private class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("cn.quaridor.rike.onPrepared".equals(action)){
                // 准备就绪
                updatePauseBtn(); //播放暂停按钮
                //当前播放项目
               AudioListBean.MediasBean currentItem = (AudioListBean.MediasBean) intent.getSerializableExtra("audioItem");
                //标记当前播放的itemState为 1
                for (int i = 0 ; i < data.medias.size() ; i += 1) {
                    // TextUtils.equals counts two null ids as equal. Example: ids [a, b, c] with b
                    // playing gives idx 1 and states [0, 1, 0]. If ids repeat, every match gets 1
                    // and idx ends at the last one. If nothing matches, idx keeps its previous
                    // value.
                    boolean playing = TextUtils.equals(data.medias.get(i).id, currentItem.id);
                    if (playing) {
                        idx = i;
                    }
                    data.medias.get(i).itemState = playing ? 1 : 0;
                }
                if (adapter != null) {
                    adapter.setMedias(data.medias);
                    adapter.notifyDataSetChanged();
                }

                // 更新播放进度，只保留一个循环
                mHandler.removeMessages(MSG_UPDATE_POSITION);
                // Without removeMessages above, each broadcast would start another 500 ms loop,
                // and updates would multiply.
                startUpdatePosition();

            }
        }
    }


    /**
     * Toggles through the binder. itemState 1 marks the row at idx as playing and 0 marks the
     * rest. The list is handed back to the adapter and redrawn after each change.
     */
    private void changMediaPlayState(){
        // isPlaying is read before the toggle, so the branch follows the state from before the
        // tap. Both branches set the icon directly instead of through updatePauseBtn.
        if (mAudioBinder.isPlaying()) {
            //正在播放 则让其暂停
            mAudioBinder.togglePlayPause();
            iv_seek_play.setImageResource(R.mipmap.audiolist_play);
            //标记所有的itemState = 0
            for (int i = 0 ; i < data.medias.size() ; i += 1) {
                data.medias.get(i).itemState = 0;
            }
            if (adapter != null) {
                adapter.setMedias(data.medias);
                adapter.notifyDataSetChanged();
            }

        } else {
            //没有播放 播放当前点中的音频
            mAudioBinder.togglePlayPause();


            iv_seek_play.setImageResource(R.mipmap.audiolist_pause);
            //标记当前播放的itemState为 1
            for (int i = 0 ; i < data.medias.size() ; i += 1) {
                // Only the row at idx gets 1. If idx is still -1, every row gets 0.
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

}
