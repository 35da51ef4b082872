/*
 * Robolectric tests for the screens that play audio and video, the invitation list and details
 * pages, and the old column details screen. Media payloads are built from the server's seeded
 * articles, and the length of each media is registered with ShadowMediaPlayer so the players
 * report and advance real times. One drive sequence, `driveAudio`, covers all three audio list
 * screens. The bound-service player gets a hand-built AudioService, while the other two are driven
 * from the play button. Failing requests come from setting `server.down` to a path and clearing it
 * again.
 */
package cn.quaridor.rike;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.activity.AudioListActivity;
import cn.quaridor.rike.activity.AudioListActivity_now;
import cn.quaridor.rike.activity.AudioListActivity_old;
import cn.quaridor.rike.activity.BuyArticlesActivity;
import cn.quaridor.rike.activity.ColumnsDetailsActivity_old;
import cn.quaridor.rike.activity.CourseCatalogueActivity;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.activity.ReservDetailsActivity;
import cn.quaridor.rike.activity.VedioListActivity;
import cn.quaridor.rike.activity.VedioWebviewActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.bean.bookings.InvitationsListBean.DataBean.DocsBean;
import cn.quaridor.rike.fragment.ReservFragment;
import cn.quaridor.rike.service.AudioService;
import cn.quaridor.rike.stub.State;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio and video players, and the screens that nothing opens. */
public class MediaAndOldScreensTest extends RikeTestBase {

    /** 音频列表 m5 02:00, m6 03:20, m1 03:00；视频列表 m2, m3, m4 */
    private String audioJson;
    private String videoJson;

    /**
     * Built before every test, so the media info that mediaJson registers is in place for that
     * test.
     */
    @Before
    public void media() {
        audioJson = mediaJson("睡前放松", "m5", "m6", "m1");
        videoJson = mediaJson("视频合集", "m2", "m3", "m4");
    }

    /** The JSON a page hands to jc_callAppAudioPlayer / jc_callAppVideoPlayer; each media gets its length. */
    private static String mediaJson(String title, String... ids) {
        // Medias keep the order of the ids given, so ("m5", "m6", "m1") lists m5 first. An id
        // found in no article is dropped. Each match registers its URL with the duration in
        // milliseconds and no preparation delay: a 120 s media becomes 120000 ms and shows as
        // "02:00".
        List<State.Media> medias = new ArrayList<>();
        for (String id : ids) {
            for (State.Article a : server.state().articles) {
                for (State.Media m : a.medias) {
                    if (m.id.equals(id)) {
                        medias.add(m);
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.url), new ShadowMediaPlayer.MediaInfo(m.duration * 1000, 0));
                    }
                }
            }
        }
        // A plain map is serialized with Gson so the keys are exactly `t`, `cover` and `medias`;
        // the cover comes from the first seeded article.
        Map<String, Object> bean = new HashMap<>();
        bean.put("t", title);
        bean.put("cover", server.state().articles.get(0).cover);
        bean.put("medias", medias);
        return new Gson().toJson(bean);
    }

    private static void waitText(Activity a, int id, String text) {
        waitUntil(() -> text.equals(text(a, id)));
    }

    private static int icon(Activity a, int id) {
        // Returns the resource id the button's drawable was created from, so it can be compared
        // with the mipmap ids for play and pause.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The user drags the seek bar to a position. */
    private static void drag(Activity a, int ms) {
        SeekBar bar = a.findViewById(R.id.audioSeekabr_seekbar);
        // The listener is called directly with fromUser = true, as a user's drag would; `ms` is a
        // position in milliseconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
    }

    /** With the first row playing: play/pause, the list going on, previous/next, a row tap, seek and times. */
    private static void driveAudio(Activity a) {
        // The first row, m5, is playing once its total time reads 02:00. The button shows the
        // pause icon while playing, and each tap toggles it.
        waitText(a, R.id.audioSeekabr_tv_totaltime, "02:00");
        assertEquals("睡前放松", text(a, R.id.myinfo_toolbar_tv_title));
        assertEquals(R.mipmap.audiolist_pause, icon(a, R.id.audioSeekabr_iv_play));
        click(a, R.id.audioSeekabr_iv_play);
        assertEquals(R.mipmap.audiolist_play, icon(a, R.id.audioSeekabr_iv_play));
        click(a, R.id.audioSeekabr_iv_play);
        assertEquals(R.mipmap.audiolist_pause, icon(a, R.id.audioSeekabr_iv_play));

        // The seek lands 500 ms before the end of m5's 120000 ms.
        drag(a, 119500); // 播完第一条接着播第二条
        waitText(a, R.id.audioSeekabr_tv_totaltime, "03:20");
        // From m6, next goes to m1 (03:00) and previous goes back to m6 (03:20); tapping row 0
        // plays m5 again.
        click(a, R.id.audioSeekabr_iv_nextone);
        waitText(a, R.id.audioSeekabr_tv_totaltime, "03:00");
        click(a, R.id.audioSeekabr_iv_upone);
        waitText(a, R.id.audioSeekabr_tv_totaltime, "03:20");
        ListView list = a.findViewById(R.id.audiolist_lv_listView);
        list.performItemClick(null, 0, 0);
        waitText(a, R.id.audioSeekabr_tv_totaltime, "02:00");
        drag(a, 65000); // 播放位置按时走，显示的时间在 01:05 之后
        // The times are zero-padded "mm:ss", so string comparison orders them like times; "01:07"
        // passes, while "02:00" would mean the player ran to the end.
        waitUntil(() -> text(a, R.id.audioSeekabr_nowtime).compareTo("01:05") >= 0
                && text(a, R.id.audioSeekabr_nowtime).compareTo("02:00") < 0);
    }

    /** The players answer a call in a wrong state as Android's do: with their error state. */
    private static void playersAsOnAndroid() {
        // EMULATE makes a call in the wrong state put the player into its error state as on a
        // device, rather than the shadow's default handling.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @Test
    public void J33_audioPlayer() {
        playersAsOnAndroid();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created by hand and its binder is registered, so the activity's
        // bindService reaches this instance.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.get().onBind(null));
        Intent intent = new Intent(app, AudioListActivity.class)
                .putExtra("audiodata", new Gson().fromJson(audioJson, AudioListBean.class));
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
        // The activity must start AudioService. onStartCommand is then delivered by hand with that
        // intent, so the service starts playing the list.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        service.get().onStartCommand(started, 0, 1);
        click(a, R.id.audioSeekabr_iv_play); // 准备中点播放、拖动：不能start、seek，准备好后照常播放
        drag(a, 1000);
        driveAudio(a);
        ((ListView) a.findViewById(R.id.audiolist_lv_listView)).performItemClick(null, 0, 0); // 再点正在播的一条：暂停
        assertEquals(R.mipmap.audiolist_play, icon(a, R.id.audioSeekabr_iv_play));
    }

    private static void playFromButton(Class<? extends Activity> player, String json) {
        playersAsOnAndroid();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("audiodata", new Gson().fromJson(json, AudioListBean.class));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, intent).setup();
        // The first tap starts preparing the media; the second tap and the seek land while it is
        // still preparing.
        click(controller.get(), R.id.audioSeekabr_iv_play);
        click(controller.get(), R.id.audioSeekabr_iv_play); // 准备中再点播放、拖动：不能start、seek，准备好后照常播放
        drag(controller.get(), 1000);
        driveAudio(controller.get());
        controller.pause().stop().destroy(); // 停掉进度定时器
    }

    @Test
    public void J34_audioPlayerNow() {
        playFromButton(AudioListActivity_now.class, audioJson);
    }

    @Test
    public void J35_videoPlayer() {
        // The expected URLs come from a separate parse of the same JSON the activity receives.
        List<VedioListBean.MediasBean> medias = new Gson().fromJson(videoJson, VedioListBean.class).medias;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioListActivity.class)
                .putExtra("vediodata", new Gson().fromJson(videoJson, VedioListBean.class));
        VedioListActivity a = Robolectric.buildActivity(VedioListActivity.class, intent).setup().get();
        VideoView video = a.findViewById(R.id.vediolist_vv_video);
        assertEquals("视频合集", text(a, R.id.myinfo_toolbar_tv_title));

        click(a, R.id.vediolist_bt_vediostart); // 没有存储权限：提示，不播放
        SweetAlertDialog denied = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals("请在系统设置中允许日课访问存储，以便播放视频", denied.getContentText());
        assertNull(shadowOf(video).getVideoPath());

        // Storage permission now granted, the start button sets the first media's path and hides
        // the start overlay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, R.id.vediolist_bt_vediostart);
        assertEquals(medias.get(0).url, shadowOf(video).getVideoPath());
        assertEquals(View.GONE, a.findViewById(R.id.vediolist_ll_videostart).getVisibility());
        // Preparation is reported by hand, and the view must then be playing.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue(video.isPlaying());

        // Finishing one video moves on to the next in the list; tapping row 2 plays the third.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(medias.get(1).url, shadowOf(video).getVideoPath());
        ListView list = a.findViewById(R.id.vediolist_lv_list);
        list.performItemClick(null, 2, 2);
        assertEquals(medias.get(2).url, shadowOf(video).getVideoPath());
    }

    private static View lastFooter(ListView list) {
        // In a HeaderViewListAdapter the last position is the last footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void J36_reservList() {
        synchronized (server.state()) {
            // Adds invitations i10 to i29, each dated on the day of its number, so the list has
            // more than one page.
            for (int i = 10; i < 30; i++) {
                State.Invitation inv = new State.Invitation();
                inv.id = "i" + i;
                inv.type = "1";
                inv.name = "读书会" + i;
                inv.sign = "周五晚上";
                inv.d = "一起读一本书";
                inv.cover = server.state().invitations.get(0).cover;
                inv.at = "2024-01-" + i + "T02:00:00.000Z";
                server.state().invitations.add(inv);
            }
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReservFragment()).commitNow();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.main_lv_reserv)).getRefreshableView();
        // The adapter is wrapped in a HeaderViewListAdapter once headers and footers are added;
        // the first page holds 20 rows.
        waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 20);
        // Position 0 is the header, so position 1 is the first invitation.
        assertEquals("理财沙龙", ((DocsBean) list.getAdapter().getItem(1)).name);
        // 上拉失败：加载提示收起，之后再上拉仍取第二页
        View loading = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list)).getChildAt(0);
        server.down = "invitations";
        pullUp(list);
        waitUntil(() -> loading.getVisibility() == View.GONE);
        server.down = null;
        pullUp(list);
        // The second page adds the last two rows, making 22.
        waitUntil(() -> rows(list).getCount() == 22);
        // The no-more footer stays hidden until a pull-up finds nothing further; after that pull
        // the count stays at 22.
        View noMore = lastFooter(list);
        assertEquals(View.GONE, noMore.getVisibility());
        pullUp(list);
        waitUntil(() -> noMore.getVisibility() == View.VISIBLE);
        assertEquals(22, rows(list).getCount());

        // Tapping the first invitation opens its page, which loads the invitation URL with "?user"
        // appended and passes bridge calls on to the audio and video lists.
        list.performItemClick(null, 1, 0);
        Intent open = started(host, VedioWebviewActivity.class);
        VedioWebviewActivity page = Robolectric.buildActivity(VedioWebviewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.vediolist_webview);
        assertEquals("https://m.sample-site.example/invitations/i2?user", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://jc_callAppAudioPlayer?" + Uri.encode(audioJson));
        Intent audio = started(page, AudioListActivity.class);
        assertEquals(3, ((AudioListBean) audio.getSerializableExtra("audiodata")).medias.size());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://jc_callAppVideoPlayer?" + Uri.encode(videoJson));
        Intent video = started(page, VedioListActivity.class);
        assertEquals("视频合集", ((VedioListBean) video.getSerializableExtra("vediodata")).t);
        // The shared text is the invitation's name and description, a newline, then the page URL
        // without "?user".
        assertEquals("理财沙龙 聊聊家庭资产配置\nhttps://m.sample-site.example/invitations/i2", shared(page));
    }

    @Test
    public void J37_reservDetails() throws Exception {
        // The first invitation is fetched synchronously through the app's own API service, so the
        // details screen gets the same bean the list would pass.
        DocsBean first = App.apiService.getInvitations(App.RESERV_TYPE_ID, 1, 20).execute().body().data.docs.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservDetailsActivity.class).putExtra("reservinfo", first);
        ReservDetailsActivity a = Robolectric.buildActivity(ReservDetailsActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.reserv_webview);
        // This screen builds its URL on a different host from VedioWebviewActivity's, but with the
        // same path and "?user" suffix.
        assertEquals("http://m.app.example/invitations/i2?user", shadowOf(web).getLastLoadedUrl());
        assertEquals("理财沙龙 聊聊家庭资产配置\nhttp://m.app.example/invitations/i2", shared(a));
    }

    @Test
    public void J38_columnsDetailsOld() throws Exception {
        // login returns the user id, which the server records as a subscriber.
        String me = login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnsDetailsActivity_old.class).putExtra("columnsid", "c1");
        ColumnsDetailsActivity_old a = Robolectric.buildActivity(ColumnsDetailsActivity_old.class, intent).setup().get();
        ListView preview = a.findViewById(R.id.columnsinfo_lv_course);
        waitUntil(() -> preview.getAdapter() != null);
        // Position 0 is the column header, shared between the preview list and the full list.
        View header = preview.getAdapter().getView(0, null, preview);
        assertEquals("每日英语", ((TextView) header.findViewById(R.id.columnsinfo_tv_columnstitle)).getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(3, rows(preview).getCount());
        // The unsubscribe button sits in the preview's last footer.
        View unsub = lastFooter(preview).findViewById(R.id.columnsinfo_bt_unsub);

        // Subscribing must show the unsubscribe button, record the user on the server, and switch
        // to the full list with the same three courses.
        click(a, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        waitUntil(() -> unsub.getVisibility() == View.VISIBLE);
        assertTrue(server.state().column("c1").subscribers.contains(me));
        PullToRefreshListView complete = a.findViewById(R.id.columnsinfo_lv_coures_complex);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(3, rows(complete.getRefreshableView()).getCount());
        // a failed pull-up ends its loading
        ListView full = complete.getRefreshableView();
        // While the column's articles path fails, a pull-up on the full list must still hide its
        // footer loading layout.
        server.down = "columns/c1/articles";
        pullUp(full);
        waitUntil(() -> complete.getLoadingLayoutProxy(false, true).getVisibility() == View.GONE);
        server.down = null;
        // the shared header lies in the shown list alone
        full.setSelection(0);
        waitUntil(() -> header.getParent() == full);
        assertEquals(-1, preview.indexOfChild(header));
        header.findViewById(R.id.columnsinfo_iv_opensign).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        waitUntil(() -> header.getParent() == preview);
        assertEquals(-1, full.indexOfChild(header));
        // Unsubscribing brings back the subscribe bar and removes the user from the server's
        // subscribers.
        unsub.performClick();
        waitUntil(() -> a.findViewById(R.id.columnsinfo_bottom_unsub).getVisibility() == View.VISIBLE);
        assertFalse(server.state().column("c1").subscribers.contains(me));

        click(a, R.id.columnsinfo_bottom_unsub_ll_buy);
        assertEquals("c1", started(a, BuyArticlesActivity.class).getStringExtra("columnsid"));
        click(a, R.id.columnsinfo_bottom_unsub_ll_catalogue);
        assertEquals("每日英语", started(a, CourseCatalogueActivity.class).getStringExtra("columnsname"));
        preview.performItemClick(null, 2, 0);
        Intent course = started(a, CourseDetailsActivity.class);
        assertEquals("a1", course.getStringExtra("courseid")); // 第一页从最早的一篇起
        // The course screen also gets the app's current access token.
        assertEquals(App.accessToken, course.getStringExtra("acctoken"));
    }

    @Test
    public void J39_audioPlayerOld() {
        playFromButton(AudioListActivity_old.class, audioJson);
    }
}
