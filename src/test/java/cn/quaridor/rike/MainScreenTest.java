/*
 * Robolectric tests that drive the main screen against the shared test server: each signs in
 * through the base class, builds MainActivity, waits for its pager adapter, and then works the
 * tabs, the daily pop-up ad, the home list, the web ad tab, the column feed, the QR reader and the
 * unread badge. Tests run in name order because of NAME_ASCENDING. The server's state object is
 * shared by all tests, so each test that edits it edits under that object's monitor and puts the
 * old values back. `server.down` names a request path the server should fail until it is reset to
 * null. The helpers `startMain`, `tab`, `drag` and `jsCall` are shared by most tests.
 */
package cn.quaridor.rike;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.activity.AudioListActivity;
import cn.quaridor.rike.activity.AudioListActivity_now;
import cn.quaridor.rike.activity.ColumnsDetailsActivity;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.activity.MainActivity;
import cn.quaridor.rike.activity.QRCodeActivity;
import cn.quaridor.rike.activity.QRCodeProcessActivity;
import cn.quaridor.rike.activity.ShowMainAdsActivity;
import cn.quaridor.rike.activity.VedioListActivity;
import cn.quaridor.rike.activity.myinfo.MyActivity;
import cn.quaridor.rike.bean.articles.AudioListBean;
import cn.quaridor.rike.bean.articles.VedioListBean;
import cn.quaridor.rike.fragment.ADFragment;
import cn.quaridor.rike.fragment.ArticlesFragment;
import cn.quaridor.rike.fragment.HomeFragment;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.stub.State;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tabs, the pop-up ad, the QR reader and the unread badge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest extends RikeTestBase {

    /**
     * Payloads a web page hands to the jsbridge audio and video handlers: a title `t` and a
     * one-entry `medias` list. The tests check only the title and the media id that come back out
     * of the started intent.
     */
    private static final String VIDEO = "{\"t\":\"点餐英语\",\"medias\":[{\"id\":\"m2\",\"t\":\"点餐\",\"type\":2,\"url\":\"http://127.0.0.1/m2.mp4\"}]}";
    private static final String AUDIO = "{\"t\":\"睡前放松\",\"medias\":[{\"id\":\"m5\",\"t\":\"呼吸练习\",\"type\":1,\"url\":\"http://127.0.0.1/m5.mp3\"}]}";

    /** Opens Main (signed in first when a phone is given) and waits for its tabs. */
    private static MainActivity startMain(String phone, String password) throws Exception {
        // With a null phone no login call is made, so whatever sign-in state the app already holds
        // is kept; J11 opens Main this way after a single login.
        if (phone != null) {
            login(phone, password);
        }
        // setup() runs the activity through create, start and resume, but the pager's adapter is
        // set later, so the wait below lets callers use `tab` straight away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_ViewPager);
        waitUntil(() -> pager.getAdapter() != null);
        return main;
    }

    /**
     * Unchecked cast: the type the caller assigns the result to picks T, so a wrong index fails
     * with a ClassCastException at that assignment rather than here.
     */
    private static <T> T tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.main_ViewPager);
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** A finger drags the view from its top downwards by dy pixels (dy < 0: upwards from its bottom) and lifts. */
    private static void drag(View view, int dy) {
        // The touch starts 5 px inside the top edge when dragging down and 5 px above the bottom
        // edge when dragging up. Ten MOVE events 20 ms apart each add a tenth of dy, and UP
        // follows at 400 ms. For dy = 600 the finger goes 5, 65, 125 … 605; for dy = -300 on a
        // 1000 px view it goes from 995 to 695.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 5 : view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static String jsCall(String handler, String json) {
        return "jsbridge://" + handler + "?" + Uri.encode(json);
    }

    @Test
    public void J10_main() throws Exception {
        MainActivity main = startMain("13800000001", "123456");
        ViewPager pager = main.findViewById(R.id.main_ViewPager);
        // The indicator's first child is the strip that holds one TextView per tab, in pager
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(0);
        String[] titles = {"首页", "活动", "读书会", "日课"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Tapping the fourth title must move the pager to index 3, not just highlight the title.
        strip.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());

        SimpleDraweeView avatar = main.findViewById(R.id.main_title_user);
        // The avatar gets its image controller only after the user's profile arrives, so the URL
        // check waits for it.
        waitUntil(avatar::hasController);
        assertTrue(avatar.getController().toString().contains("/files/avatar/u1.png#thumb"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 图片要真的解码才能显示
    public void J11_dailyAd() throws Exception {
        login("13800000001", "123456");
        // popUp rewinds the stored day, so the ad overlay is shown on this start.
        MainActivity main = popUp();
        ((ViewPager) main.findViewById(R.id.mainads_vp_ads)).getChildAt(0).performClick();
        // This ad refers to a column, so a tap opens that column's details and also hides the
        // overlay.
        assertEquals("c2", started(main, ColumnsDetailsActivity.class).getStringExtra("columnsid"));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_rl_ads).getVisibility());

        // 同一天再进主页：不再弹出
        MainActivity again = startMain(null, null);
        waitUntil(((SimpleDraweeView) again.findViewById(R.id.main_title_user))::hasController);
        // Waits a full second of wall-clock time so that a pop-up that wrongly appears would have
        // had time to show before the GONE check.
        long second = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > second);
        assertEquals(View.GONE, again.findViewById(R.id.activity_main_rl_ads).getVisibility());

        // 第二天：关闭按钮收起；广告不指向专栏时打开它的链接
        MainActivity nextDay = popUp();
        click(nextDay, R.id.mainads_cancel);
        assertEquals(View.GONE, nextDay.findViewById(R.id.activity_main_rl_ads).getVisibility());
        // Makes the first ad refer to no column, so a tap opens its link page instead of a column.
        server.state().ads.get(0).refType = 0;
        MainActivity link = popUp();
        ((ViewPager) link.findViewById(R.id.mainads_vp_ads)).getChildAt(0).performClick();
        Intent page = started(link, ShowMainAdsActivity.class);
        // The ad's reference type is put back before the assertion, so later tests see the
        // original ad even if the URL check fails.
        server.state().ads.get(0).refType = 5;
        assertTrue(page.getStringExtra("mainadsurl").endsWith("/pages/ad1"));
    }

    /** Opens Main on a day after the last one that showed the pop-up ad, and waits for the ad. */
    private static MainActivity popUp() throws Exception {
        // Sets the stored "appstartdata" day to a past date, so Main treats this start as the
        // first of a new day.
        Preferences.putString(RuntimeEnvironment.getApplication(), "appstartdata", "2000-01-01");
        MainActivity main = startMain(null, null);
        ViewPager ads = main.findViewById(R.id.mainads_vp_ads);
        // Waits until the overlay is visible and its pager has at least one page.
        waitUntil(() -> main.findViewById(R.id.activity_main_rl_ads).getVisibility() == View.VISIBLE && ads.getChildCount() > 0);
        // The first page must have a decoded image before it can be tapped; this needs the NATIVE
        // graphics mode on J11.
        waitUntil(((SimpleDraweeView) ads.getChildAt(0)).getHierarchy()::hasImage);
        return main;
    }

    @Test
    public void J12_home() throws Exception {
        MainActivity main = startMain("13800000001", "123456");
        View home = ((HomeFragment) tab(main, 0)).getView();
        PullToRefreshListView list = home.findViewById(R.id.home_listview);
        waitUntil(() -> list.getRefreshableView().getAdapter() != null && !list.isLayoutRequested()); // 拖动要落在摆好的列表上
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(main, R.id.home_tv_date));
        // The expected saying is picked by day of year modulo 2. For example, on day 45 it is the
        // saying at index 1, on day 46 the one at index 0.
        State.Saying saying = server.state().sayings.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 2);
        assertEquals(saying.c, text(main, R.id.home_tv_random));
        // Three rows are expected from the seeded columns.
        assertEquals(3, rows(list.getRefreshableView()).getCount());
        assertEquals("每日英语", columnName(list));

        // 下拉刷新读到服务器上的新标题
        server.state().column("c1").t = "每日英语口语";
        // Dragging 600 px down from the list's top triggers its pull-to-refresh.
        drag(list, 600);
        waitUntil(() -> "每日英语口语".equals(columnName(list)));
        server.state().column("c1").t = "每日英语";

        ViewPager banner = home.findViewById(R.id.home_vp_viewPager);
        waitUntil(() -> banner.getChildCount() > 0);
        // The banner holds two pages; tapping the first one switches the main pager to tab 1.
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_ViewPager)).getCurrentItem());

        // 下拉时服务器上没有专栏：显示空页，转圈停下
        List<State.Column> columns = new ArrayList<>(server.state().columns);
        synchronized (server.state()) {
            server.state().columns.clear();
        }
        drag(list, 600);
        // With no columns the refresh shows the empty page instead of the list.
        waitUntil(() -> !list.isShown());
        synchronized (server.state()) {
            server.state().columns.addAll(columns);
        }
        // The list's first child is a SwipeRefreshLayout, whose spinner must have stopped even
        // though the reload returned nothing.
        assertFalse(((SwipeRefreshLayout) list.getChildAt(0)).isRefreshing());
    }

    /** The column name that the home list's first column row shows. */
    private static String columnName(PullToRefreshListView list) {
        // Position 1, not 0, holds the first column row. A null convertView makes the adapter
        // inflate a fresh row.
        View row = rows(list.getRefreshableView()).getView(1, null, list);
        return ((TextView) row.findViewById(R.id.item_column_name)).getText().toString();
    }

    @Test
    public void J13_homeRows() throws Exception {
        State.Column empty = new State.Column(); // 还没有课程的专栏，排在最后
        empty.id = "cx";
        empty.t = "新专栏";
        empty.user = "u3";
        empty.at = "2023-01-01T00:00:00.000Z";
        synchronized (server.state()) {
            // The empty column is added before Main loads, so the list includes it as row 3. It is
            // removed from the server right after the load, while the list keeps showing it.
            server.state().columns.add(empty);
        }
        MainActivity main = startMain("13800000001", "123456");
        PullToRefreshListView list = ((HomeFragment) tab(main, 0)).getView().findViewById(R.id.home_listview);
        waitUntil(() -> list.getRefreshableView().getAdapter() != null);
        synchronized (server.state()) {
            server.state().columns.remove(empty);
        }
        View row = rows(list.getRefreshableView()).getView(1, null, list);   // 每日英语，首课 a3 商务邮件写作 19.90 元
        row.findViewById(R.id.item_ll_column).performClick();
        assertEquals("c1", started(main, ColumnsDetailsActivity.class).getStringExtra("columnsid"));
        row.findViewById(R.id.item_ll_course).performClick();
        assertEquals("a3", started(main, CourseDetailsActivity.class).getStringExtra("courseid"));

        // Tapping the price opens a buy dialog. After confirming, the course opens with both its
        // id and its column id, and the user's balance drops from 10000 to 8010 (19.90 kept as
        // 1990 cents).
        row.findViewById(R.id.item_course_cost_ll).performClick();
        confirmBuy();
        Intent course = started(main, CourseDetailsActivity.class);
        assertEquals("a3", course.getStringExtra("courseid"));
        assertEquals("c1", course.getStringExtra("columnsid"));
        assertEquals(10000 - 1990, server.state().user("u1").money);
        // 已购：直接打开课程
        row.findViewById(R.id.item_course_cost_ll).performClick();
        assertEquals("a3", started(main, CourseDetailsActivity.class).getStringExtra("courseid"));

        // 这一行复用给没有课程的专栏：不留上一个专栏的课程和价格，点课程区什么也不开
        View reused = rows(list.getRefreshableView()).getView(3, row, list);
        assertEquals("", ((TextView) reused.findViewById(R.id.item_course_title)).getText().toString());
        assertEquals(View.GONE, reused.findViewById(R.id.item_course_cost_ll).getVisibility());
        reused.findViewById(R.id.item_ll_course).performClick();
        // Nothing may be started when the course area of a column with no course is tapped.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void confirmBuy() {
        // Waits until the latest dialog is a SweetAlertDialog that is showing before pressing its
        // confirm button, since the dialog appears only after a request.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void J14_adTab() throws Exception {
        MainActivity main = startMain("13800000001", "123456");
        ADFragment ad = tab(main, 1);
        waitUntil(() -> ad.getView() != null);
        WebView web = ad.getView().findViewById(R.id.webView);
        // The ad tab loads its page with "?user" appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/ad2?user"));

        // The client is kept so the test can show that the refresh installed a new one.
        WebViewClient before = shadowOf(web).getWebViewClient();
        PtrFrameLayout ptr = ad.getView().findViewById(R.id.ptrFrameLayout);
        drag(ptr, 600);
        // A 600 px pull puts the PtrFrameLayout into its refreshing state before any task runs.
        assertTrue(ptr.isRefreshing());
        // 头部滚动时每帧立即重投自己（idle 会一直停不下来），所以一次走一帧，直到重新载入、滚回顶部
        for (int i = 0; i < 3000 && (ptr.isRefreshing() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // The refresh must install a new WebViewClient and clear the WebView's cache.
        assertNotSame(before, shadowOf(web).getWebViewClient());
        assertTrue(shadowOf(web).wasClearCacheCalled());

        // Each jsbridge URL given to the current client must start the matching screen: the audio
        // list with the payload's title, the video list with its media, and the QR reader.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, jsCall("jc_callAppAudioPlayer", AUDIO));
        Intent audio = started(main, AudioListActivity_now.class);
        assertEquals("睡前放松", ((AudioListBean) audio.getSerializableExtra("audiodata")).t);
        client.shouldOverrideUrlLoading(web, jsCall("jc_callAppVideoPlayer", VIDEO));
        assertEquals("m2", ((VedioListBean) started(main, VedioListActivity.class).getSerializableExtra("vediodata")).medias.get(0).id);
        client.shouldOverrideUrlLoading(web, jsCall("jc_callAppQRCodeReader", "{}"));
        started(main, QRCodeActivity.class);
    }

    @Test
    public void J15_columnFeed() throws Exception {
        // Adds 18 columns, cx0 to cx17; together with the seeded ones this fills a 20-row first
        // page. The finally block removes them by their "cx" prefix.
        synchronized (server.state()) {
            for (int i = 0; i < 18; i++) {
                State.Column c = new State.Column();
                c.id = "cx" + i;
                c.t = "专栏" + i;
                c.user = "u3";
                c.at = "2023-01-01T00:00:00.000Z";
                server.state().columns.add(c);
            }
        }
        try {
            MainActivity main = startMain("13800000001", "123456");
            View feed = ((ArticlesFragment) tab(main, 3)).getView();
            PullToRefreshListView list = feed.findViewById(R.id.articles_lv_articles);
            ListView lv = list.getRefreshableView();
            waitUntil(() -> lv.getAdapter() != null);
            assertEquals(20, rows(list.getRefreshableView()).getCount());
            // 复用一行给没有课程的专栏：不留上一个专栏的课程标题
            View reused = rows(lv).getView(19, rows(lv).getView(0, null, lv), lv);
            assertEquals("", ((TextView) reused.findViewById(R.id.item_articles_tv_itemt)).getText().toString());
            // 上拉失败：提示，之后再上拉仍取第二页
            server.down = "columns/pages";
            pullUp(lv);
            waitForToast("网络不给力，请稍后重试");
            server.down = null;
            // 上拉：第二页接在后面
            lv.setSelection(lv.getCount() - 1);
            waitUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
            drag(list, -300);
            // The second page adds a single row, making 21.
            waitUntil(() -> rows(list.getRefreshableView()).getCount() == 21);
            // 下拉：回到第一页
            lv.setSelection(0);
            // Pull-down needs the list to be laid out at its very top.
            waitUntil(() -> !lv.isLayoutRequested() && !lv.canScrollVertically(-1));
            drag(list, 600);
            // The pull-down reloads the first page only, going back to 20 rows.
            waitUntil(() -> rows(list.getRefreshableView()).getCount() == 20);

            // 标签面板：选“理财”只剩投资入门
            GridView tags = feed.findViewById(R.id.articles_gv_tag);
            waitUntil(() -> tags.getAdapter() != null);
            assertEquals(4, tags.getAdapter().getCount());
            // The tag grid has four entries; picking position 2 narrows the list to one column and
            // closes the filter panel.
            tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, 2);
            waitUntil(() -> rows(list.getRefreshableView()).getCount() == 1);
            assertEquals(View.GONE, feed.findViewById(R.id.articles_ll_sift_view).getVisibility());
            // 标签下上拉失败：提示，之后再上拉到底
            ShadowToast.reset();
            server.down = "columns/tags";
            pullUp(lv);
            waitForToast("网络不给力，请稍后重试");
            server.down = null;
            pullUp(lv);
            // The wait passes once the last adapter view, the end-of-list footer, is visible.
            waitUntil(() -> lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility() == View.VISIBLE);
            lv.performItemClick(null, 2, 0);
            assertEquals("c2", started(main, ColumnsDetailsActivity.class).getStringExtra("columnsid"));
        } finally {
            synchronized (server.state()) {
                server.state().columns.removeIf(c -> c.id.startsWith("cx"));
            }
        }
    }

    @Test
    public void J16_qrReader() throws Exception {
        // The QR code points at a page on the test server, so the reader treats it as the app's
        // own page.
        String url = server.apiUrl() + "../pages/qr";
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame matches the camera's preview size, so the reader decodes it the way it would a
        // real preview.
        byte[] frame = qrFrame(url, size.width, size.height);
        // 第一次打开时相机权限还在申请：不开相机、不识别；允许后才打开相机扫描
        QRCodeActivity asking = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // Keeps the permissions the reader asked for, so they can be passed back in the result
        // below.
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        // Takes the permission-request screen off the started queue, so the peek below sees only
        // what the reader itself starts.
        nextStarted(asking); // 权限申请的界面
        // Forty frames are fed over about two seconds of looper time while permission is still
        // pending, and none of them may start the result screen.
        for (int i = 0; i < 40; i++) {
            ((ZXingView) asking.findViewById(R.id.qrcode_zxingview)).onPreviewFrame(frame, camera);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNull(shadowOf(asking).peekNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both requested permissions are reported as granted, which must make the reader open the
        // camera and start scanning.
        asking.onRequestPermissionsResult(15, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        scan(asking, frame, camera);
        started(asking, QRCodeProcessActivity.class);

        // A reader opened once permission is already held scans straight away and passes the
        // decoded text under "qrcode".
        QRCodeActivity reader = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        scan(reader, frame, camera);
        Intent found = started(reader, QRCodeProcessActivity.class);
        assertEquals(url, found.getStringExtra("qrcode"));

        QRCodeProcessActivity page = Robolectric.buildActivity(QRCodeProcessActivity.class, found).setup().get();
        WebView web = page.findViewById(R.id.qrcode_webView);
        // The process page appends "?user" to the scanned URL, and its bridge starts the audio and
        // video lists.
        assertEquals(url + "?user", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, jsCall("jc_callAppAudioPlayer", AUDIO));
        started(page, AudioListActivity.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, jsCall("jc_callAppVideoPlayer", VIDEO));
        started(page, VedioListActivity.class);
        assertTrue(shared(page).endsWith(url));

        // 别的网站的二维码：页面不执行js，也调不动app
        Intent foreign = new Intent(RuntimeEnvironment.getApplication(), QRCodeProcessActivity.class).putExtra("qrcode", "https://www.example.org/qr");
        QRCodeProcessActivity other = Robolectric.buildActivity(QRCodeProcessActivity.class, foreign).setup().get();
        WebView otherWeb = other.findViewById(R.id.qrcode_webView);
        assertFalse(otherWeb.getSettings().getJavaScriptEnabled());
        shadowOf(otherWeb).getWebViewClient().shouldOverrideUrlLoading(otherWeb, jsCall("jc_callAppAudioPlayer", AUDIO));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** Shows the reader the frame, frame after frame: recognition finds the code in some frame after it starts. */
    private static void scan(QRCodeActivity reader, byte[] frame, Camera camera) {
        // waitUntil calls the lambda again and again, so each poll feeds one more frame until the
        // reader has queued an activity start.
        waitUntil(() -> {
            ((ZXingView) reader.findViewById(R.id.qrcode_zxingview)).onPreviewFrame(frame, camera);
            return shadowOf(reader).peekNextStartedActivity() != null;
        });
    }

    /** A camera preview frame (NV21) that shows a QR code of the text on its left. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // NV21 holds width×height luma bytes followed by width×height/2 chroma bytes. The chroma
        // is filled with 128 (no colour) and the luma is painted with a height×height QR square at
        // the left: 0 for set modules, 255 elsewhere. For a 640×480 preview that is 460800 bytes,
        // with columns 480 to 639 all white. The `x < height` test comes first so the matrix,
        // which is only height wide, is never read outside its range.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (x < height && code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void J17_unreadBadge() throws Exception {
        MainActivity main = startMain("13800000002", "654321");
        // A one-element array lets the lambda below hand out the last intent it saw.
        Intent[] my = new Intent[1];
        // 未读数随 onResume 的请求到达；到达前点开的 My 不带角标
        waitUntil(() -> {
            // getNextStartedActivity removes the intent from the queue, so each poll taps the
            // avatar again to get a new one.
            click(main, R.id.main_title_user);
            my[0] = shadowOf(main).getNextStartedActivity();
            return my[0].getIntExtra(MyActivity.UNREAD_COUNT, 0) == 1;
        });
        assertEquals(MyActivity.class.getName(), my[0].getComponent().getClassName());
        // MyActivity, built from the intent that carries the count, must show "1" in a visible
        // badge.
        MyActivity screen = Robolectric.buildActivity(MyActivity.class, my[0]).setup().get();
        assertEquals("1", text(screen, R.id.my_unReadCount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_unReadCount).getVisibility());
    }
}
