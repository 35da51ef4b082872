/*
 * Plays a list of videos passed in through the intent. A cover and a start button show until
 * playback begins, and the list highlights the row of the video now playing. initData reads the
 * bean, installs the player listeners and builds the adapter. Clicks on the start button or on a
 * list row first check runtime permissions, then either call firstPlay or switch the video path.
 * The field idx is shared by the click handlers and the completion listener, and each time it
 * changes every media's itemState is rewritten so that only the playing item holds 1 before the
 * adapter is refreshed.
 */
package cn.quaridor.rike.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.R;
import cn.quaridor.rike.adapter.MediaListAdapter;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.image.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页
 */
public class VedioListActivity extends BaseActivity{
    /**
     * Request code passed to requestPermissions to tag the permission request made by
     * checkPermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_VEDIO = 15;
    private VedioListBean videoData;
    private ImageView iv_ToolbarBack;
    private TextView tv_title;
    private VideoView vv_video;
    private LinearLayout ll_buyInfo;
    private TextView tv_buyText;
    private Button bt_buynow;
    private FrameLayout ll_videostart;
    private Button bt_videoStart;
    private ListView lv_list;
    private FrameLayout fl_vheader;
    private SimpleDraweeView iv_vheader;
    private MediaListAdapter adapter;
    /**
     * checkPermissions reads entries 0 to 2 by index, so a new entry here also needs its own check
     * there.
     */
    private String[] permissions={Manifest.permission.WAKE_LOCK,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.READ_EXTERNAL_STORAGE};
    // 当前播放的视频下标，-1 表示尚未开始播放
    private int idx = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vediolist;
    }

    @Override
    protected void initView() {
        iv_ToolbarBack = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        vv_video = (VideoView) findViewById(R.id.vediolist_vv_video);
        ll_buyInfo = (LinearLayout) findViewById(R.id.vediolist_ll_videobuyInfo);
        tv_buyText = (TextView) findViewById(R.id.vediolist_tv_buyText);
        bt_buynow = (Button) findViewById(R.id.vediolist_bt_buynow);
        ll_videostart =(FrameLayout) findViewById(R.id.vediolist_ll_videostart);
        bt_videoStart = (Button) findViewById(R.id.vediolist_bt_vediostart);
        lv_list = (ListView) findViewById(R.id.vediolist_lv_list);
        fl_vheader = (FrameLayout) findViewById(R.id.vediolist_fl_vheader);
        iv_vheader = (SimpleDraweeView) findViewById(R.id.vediolist_iv_vheader);
    }

    @Override
    protected void initListener() {
        iv_ToolbarBack.setOnClickListener(this);
        bt_buynow.setOnClickListener(this);
        bt_videoStart.setOnClickListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // checkPermissions sets isPermissed to true only when nothing is missing; when it
                // has to ask, the answer comes later, so this test sees whatever value isPermissed
                // already held.
                checkPermissions();
                if(!isPermissed){
                    noPerimissionDialog();
                } else{
                    if (idx == -1) {//还未点击开始播放
                        idx = position;
                        firstPlay();
                    } else if (idx != position) {
                        idx = position;
                        // No start() is needed here: the onPrepared listener set in initVedio
                        // starts each newly set path.
                        vv_video.setVideoPath(videoData.medias.get(position).url);
                        // Example: with three medias and idx 2, the itemStates become 0, 0, 1.
                        for (int j = 0; j < videoData.medias.size(); j++) {
                            if (j == idx) videoData.medias.get(j).itemState = 1;
                            else videoData.medias.get(j).itemState = 0;
                        }
                        // The adapter is created in initData only after initVedio has installed
                        // the listeners, hence the null guard in every refresh.
                        if (adapter != null) {
                            adapter.setMedias(videoData.medias);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Expects the VedioListBean that VedioWebviewActivity puts under the key "vediodata".
        videoData = (VedioListBean) getIntent().getSerializableExtra("vediodata");
        tv_title.setText(videoData.t);
        // Must run after initView has found vv_video, and runs before the adapter exists.
        initVedio();
        showView();
        adapter = new MediaListAdapter(this,videoData.medias,videoData.cover);
        lv_list.setAdapter(adapter);
    }

    private void showView() {
        // The buy block is hidden in both branches; with no medias the player, the start overlay
        // and the cover frame are hidden as well.
        if(videoData.medias!=null&&videoData.medias.size()>0){
            vv_video.setVisibility(View.VISIBLE);
            ImageLoader.display(iv_vheader,videoData.cover,"/content",0);
            ll_buyInfo.setVisibility(View.GONE);
            ll_videostart.setVisibility(View.VISIBLE);
        }else{
            vv_video.setVisibility(View.GONE);
            ll_buyInfo.setVisibility(View.GONE);
            ll_videostart.setVisibility(View.GONE);
            fl_vheader.setVisibility(View.GONE);
        }
    }

    /**
     * 6.0之后动态申请权限
     *
     */
    private void checkPermissions() {
        // Before Android 6.0 these permissions are granted at install time, so no runtime request
        // is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck0 = ContextCompat.checkSelfPermission(this, permissions[0]);
            int permissionCheck1 = ContextCompat.checkSelfPermission(this, permissions[1]);
            int permissionCheck2 = ContextCompat.checkSelfPermission(this, permissions[2]);
            List<String> listPermissions=new ArrayList<>();
            if (permissionCheck0!= PackageManager.PERMISSION_GRANTED){//请求权限
                listPermissions.add(Manifest.permission.WAKE_LOCK);
            }
            if (permissionCheck1!= PackageManager.PERMISSION_GRANTED){//请求权限
                listPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (permissionCheck2!= PackageManager.PERMISSION_GRANTED){//请求权限
                listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested; for example, if only storage is missing
            // the array holds that one permission.
            if(listPermissions.size()>0){
                //请求权限
                ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[listPermissions.size()]),MY_PERMISSIONS_REQUEST_CALL_VEDIO);
            }else{
                isPermissed = true;
            }
        }else{
            //Android6.0之前默认有权限
            isPermissed=true;
        }
    }

    /**
     * 初始化播放器
     */
    private void initVedio() {
        vv_video.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
        vv_video.requestFocus();

        // 播放结束后自动播放下一个视频
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Moves to the next item while one remains: with 4 medias and idx 2 it plays index
                // 3. At idx 3 it clears every row's highlight and leaves idx at the last index.
                if (idx < videoData.medias.size() - 1) {
                    idx++;
                    vv_video.setVideoPath(videoData.medias.get(idx).url);
                    for (int j = 0; j < videoData.medias.size(); j++) {
                        if (j == idx) videoData.medias.get(j).itemState = 1;
                        else videoData.medias.get(j).itemState = 0;
                    }
                    if (adapter != null) {
                        adapter.setMedias(videoData.medias);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int j = 0; j < videoData.medias.size(); j++)
                        videoData.medias.get(j).itemState = 0;
                    if (adapter != null) {
                        adapter.setMedias(videoData.medias);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Every setVideoPath call ends here once the player is prepared, so each new path
                // starts playing on its own.
                vv_video.start();

            }
        });
        vv_video.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Resumes playback after a seek has finished.
                vv_video.start();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vediolist_bt_buynow:
                break;
            case R.id.vediolist_bt_vediostart://开始播放
                checkPermissions();
                if(!isPermissed){
                    noPerimissionDialog();
                }else{
                    // Starts from the first video only when nothing has played yet; once idx is
                    // set, the start button does nothing.
                    if (idx == -1) {
                        idx = 0;
                        firstPlay();
                    }
                }
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
        }
    }

    /**
     * 第一次播放
     */
    private void firstPlay() {
        // Requires idx to hold a valid index; both callers assign it just before calling.
        vv_video.setVideoPath(videoData.medias.get(idx).url);
        ll_videostart.setVisibility(View.GONE);
        // The controller is attached only on first play, and later path switches keep using it.
        MediaController mediaController = new MediaController(this, 0);
        vv_video.setMediaController(mediaController);
        fl_vheader.setVisibility(View.GONE);
        for (int j = 0; j < videoData.medias.size(); j++) {
            if (j == idx) videoData.medias.get(j).itemState = 1;
            else videoData.medias.get(j).itemState = 0;
        }
        if (adapter != null) {
            adapter.setMedias(videoData.medias);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while a video is playing, so that resuming can continue from the same point.
        if (vv_video.isPlaying())
            vv_video.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native player is released when the activity is destroyed, and the view is then
        // cleared of it so it no longer refers to a released player.
        MediaPlayer mp = vv_video.getMediaPlayer();
        if (mp != null) {
            mp.release();
            vv_video.setMediaPlayer(null);
        }
    }
    /**
     * Shown whenever isPermissed is still false after checkPermissions.
     */
    private void noPerimissionDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.no_perimission))
                .setContentText(getResources().getString(R.string.no_perimission_Vedio))
                .show();
    }
}
