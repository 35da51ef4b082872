package cn.quaridor.rike;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.activity.BuyArticlesActivity;
import cn.quaridor.rike.activity.ColumnsDetailsActivity;
import cn.quaridor.rike.activity.CourseCatalogueActivity;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.activity.CreateCommentsActivity;
import cn.quaridor.rike.activity.myinfo.MyPurseActivity;
import cn.quaridor.rike.adapter.BuyArticlesAdapter;
import cn.quaridor.rike.adapter.CourseListAdapter;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.stub.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27–J32: columns and courses. */
public class ColumnsCoursesTest extends RikeTestBase {

    /** c1 gets eight newer free articles 第1课…第8课, so its lists span two pages of 10. */
    @BeforeClass
    public static void fillColumn() {
        State s = server.state();
        synchronized (s) {
            for (int i = 1; i <= 8; i++) {
                State.Article a = new State.Article();
                a.id = "f" + i;
                a.column = "c1";
                a.t = "第" + i + "课";
                a.user = "u3";
                a.cover = server.uploadHost() + "/files/cover/f.png";
                a.at = "2024-03-0" + i + "T01:00:00.000Z";
                s.articles.add(a);
            }
        }
    }

    /** Runs the main looper until the app has no call in flight and every reply has been handled. */
    private static void settle() throws Exception {
        Object handler = Proxy.getInvocationHandler(App.apiService);
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher d = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        waitUntil(() -> {
            boolean quiet = d.runningCallsCount() + d.queuedCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && d.runningCallsCount() + d.queuedCallsCount() == 0;
        });
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
        T a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        return a;
    }

    private static Intent column(String id) {
        return new Intent().putExtra("columnsid", id).putExtra("columnsname", "每日英语");
    }

    private static Intent course(String id) {
        return new Intent().putExtra("courseid", id).putExtra("columnsid", "c1").putExtra("acctoken", App.accessToken);
    }

    private static String started(Intent i) {
        return i.getComponent().getClassName();
    }

    private static void money(String user, int cents) {
        synchronized (server.state()) {
            server.state().user(user).money = cents;
        }
    }

    private static boolean bought(String user, String target) {
        synchronized (server.state()) {
            return server.state().purchases.stream().anyMatch(p -> p.user.equals(user) && p.target.equals(target));
        }
    }

    private static boolean marked(String user, String target) {
        synchronized (server.state()) {
            return server.state().hfs.stream().anyMatch(m -> m.user.equals(user) && m.target.equals(target));
        }
    }

    /** The text the share sheet got. */
    private static String shared() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Line i of the BuyConfirmDialog shown last; line 3 is its button. */
    private static TextView line(int i) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }

    /** Waits for the SweetAlertDialog with this title and taps its confirm button. */
    private static void confirm(String title) throws Exception {
        settle();
        SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(title, d.getTitleText());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle();
    }

    /** Scrolls the list to its end, which pulls up the next page. */
    private static void pullUp(PullToRefreshListView p) throws Exception {
        ListView list = p.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private static String title(ListView list, int position) {
        Object doc = list.getItemAtPosition(position);
        return doc == null ? null : ((ArticlesPageBean.DataBean.DocsBean) doc).t;
    }

    @Test
    public void J27_columnDetail() throws Exception {
        login("13800000001", "123456");
        ColumnsDetailsActivity a = open(ColumnsDetailsActivity.class, column("c1"));
        assertEquals("每日英语", text(a, R.id.columnsinfo_tv_columnstitle));
        assertEquals("李老师", text(a, R.id.columnsinfo_tv_author_nickname));
        assertEquals("男神", text(a, R.id.columnsinfo_tv_author_sex));
        assertEquals("十年英语教学经验", text(a, R.id.columnsinfo_tv_author_sign));

        PullToRefreshListView articles = a.findViewById(R.id.columnsinfo_lv_coures_complex);
        click(a, R.id.columnsinfo_ll_detail);
        assertEquals(View.VISIBLE, a.findViewById(R.id.columnsinfo_sl_details).getVisibility());
        assertEquals(View.GONE, articles.getVisibility());
        click(a, R.id.columnsinfo_ll_course);
        assertEquals(View.VISIBLE, articles.getVisibility());

        // position 0 is the loading row, 1 the sort row, then the articles, newest first
        ListView list = articles.getRefreshableView();
        assertEquals("第8课", title(list, 2));
        assertEquals(null, title(list, 12));
        pullUp(articles);
        assertEquals("打招呼的十种说法", title(list, 12));
        list.getAdapter().getView(1, null, list).findViewById(R.id.columnsinfo_list_ll_order).performClick();
        settle();
        assertEquals("打招呼的十种说法", title(list, 2));

        assertEquals("1订阅", text(a, R.id.columnsinfo_tv_subcount));
        click(a, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        settle();
        assertEquals("2订阅", text(a, R.id.columnsinfo_tv_subcount));
        assertEquals("已订阅", text(a, R.id.columnsinfo_bottom_tv_subscribe));
        assertTrue(server.state().column("c1").subscribers.contains("u1"));
        click(a, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        settle();
        assertEquals("1订阅", text(a, R.id.columnsinfo_tv_subcount));
        assertEquals("订阅", text(a, R.id.columnsinfo_bottom_tv_subscribe));

        assertEquals("0", text(a, R.id.toolbar_details_dhcount));
        click(a, R.id.toolbar_details_ll_dh);
        settle();
        assertEquals("1", text(a, R.id.toolbar_details_dhcount));
        assertTrue(marked("u1", "c1"));

        click(a, R.id.toolbar_details_share);
        assertTrue(shared().endsWith("/columns/c1"));
    }

    @Test
    public void J28_buyColumn() throws Exception {
        login("13800000001", "123456");
        money("u1", 500);
        ColumnsDetailsActivity a = open(ColumnsDetailsActivity.class, column("c2"));
        assertEquals("¥99.00", text(a, R.id.columnsinfo_buy_tv_price));
        click(a, R.id.columnsinfo_bottom_unsub_ll_buy);
        assertEquals("余额不足，还差 94.00 元", line(2).getText().toString());
        line(3).performClick();
        assertEquals(MyPurseActivity.class.getName(), started(nextStarted(a)));

        money("u1", 10000);
        a = open(ColumnsDetailsActivity.class, column("c2"));
        click(a, R.id.columnsinfo_bottom_unsub_ll_buy);
        assertEquals("购买后余额：1.00 元", line(2).getText().toString());
        line(3).performClick();
        confirm("购买成功");
        assertEquals(View.GONE, a.findViewById(R.id.columnsinfo_bottom_unsub_ll_buy).getVisibility());
        assertTrue(bought("u1", "c2"));
        assertEquals(100, server.state().user("u1").money);
    }

    @Test
    public void J29_buyArticles() throws Exception {
        login("13800000002", "654321");
        money("u2", 0);
        ActivityController<BuyArticlesActivity> c =
                Robolectric.buildActivity(BuyArticlesActivity.class, column("c1")).setup();
        BuyArticlesActivity a = c.get();
        settle();
        // row 0 is the label, then 打招呼 (free), 点餐英语 9.90, 商务邮件写作 19.90 and the eight free ones
        ListView list = a.findViewById(R.id.articles_lv_listview);
        BuyArticlesAdapter rows = (BuyArticlesAdapter) list.getAdapter();
        assertEquals(12, rows.getCount());
        list.performItemClick(null, 2, 2);
        assertEquals("已选1篇", text(a, R.id.buyarticles_chosecnt));
        assertEquals("9.90", text(a, R.id.buyarticles_amountcoin));
        click(a, R.id.buyarticles_bt_buychose);
        confirm("确认购买所选文章吗？");
        confirm("余额不足，请先充值");
        assertEquals(MyPurseActivity.class.getName(), started(nextStarted(a)));

        // back from the purse with money: the rows and the balance load again
        money("u2", 10000);
        c.pause().resume();
        settle();
        assertEquals("已选0篇", text(a, R.id.buyarticles_chosecnt));
        assertEquals(BuyArticlesActivity.STATE_0, rows.getBuyItem(2).state);
        list.performItemClick(null, 2, 2);
        click(a, R.id.buyarticles_bt_buychose);
        confirm("确认购买所选文章吗？");
        confirm("购买成功");
        assertTrue(a.isFinishing());
        assertTrue(bought("u2", "a2"));

        a = open(BuyArticlesActivity.class, column("c1"));
        rows = (BuyArticlesAdapter) ((ListView) a.findViewById(R.id.articles_lv_listview)).getAdapter();
        assertEquals(BuyArticlesActivity.STATE_1, rows.getBuyItem(2).state);
        click(a, R.id.buyarticles_bt_buyall);
        assertEquals("购买《每日英语》中的 1 篇", line(0).getText().toString());
        line(3).performClick();
        confirm("购买成功");
        assertTrue(bought("u2", "a3"));
        assertEquals(10000 - 990 - 1990, server.state().user("u2").money);
    }

    @Test
    public void J30_courseCatalogue() throws Exception {
        login("13800000001", "123456");
        money("u1", 0);
        ColumnsDetailsActivity column = open(ColumnsDetailsActivity.class, column("c1"));
        click(column, R.id.columnsinfo_bottom_unsub_ll_catalogue);
        CourseCatalogueActivity a = open(CourseCatalogueActivity.class, nextStarted(column));
        PullToRefreshListView p = a.findViewById(R.id.coursecatalogue_lv_course);
        ListView list = p.getRefreshableView();
        CourseListAdapter courses = (CourseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, courses.getCount());
        pullUp(p);
        assertEquals(11, courses.getCount());

        list.performItemClick(null, 1, 1);
        Intent open = nextStarted(a);
        assertEquals(CourseDetailsActivity.class.getName(), started(open));
        assertEquals("a1", open.getStringExtra("courseid"));

        View price = courses.getView(1, null, list).findViewById(R.id.item_course_cost_ll);
        price.performClick();
        confirm("确认花费9.90元购买《点餐英语》吗？");
        assertEquals(MyPurseActivity.class.getName(), started(nextStarted(a)));
        money("u1", 10000);
        price.performClick();
        confirm("确认花费9.90元购买《点餐英语》吗？");
        open = nextStarted(a);
        assertEquals(CourseDetailsActivity.class.getName(), started(open));
        assertEquals("a2", open.getStringExtra("courseid"));
        assertTrue(bought("u1", "a2"));
    }

    @Test
    public void J31_courseDetail() throws Exception {
        login("13800000003", "111111");
        money("u3", 10000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CourseDetailsActivity a = open(CourseDetailsActivity.class, course("a2"));
        assertEquals("点餐英语", text(a, R.id.courseinfo_tv_title));
        assertEquals("李老师", text(a, R.id.courseinfo_tv_user));
        WebView web = a.findViewById(R.id.courseinfo_webview);
        assertEquals("http://m.course-site.example/articles/a2/content", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.courseinfo_tv_nocomment).getVisibility());

        ListView recommands = a.findViewById(R.id.courseinfo_lv_recommands);
        assertEquals(2, recommands.getAdapter().getCount());
        recommands.performItemClick(null, 0, 0);
        Intent next = nextStarted(a);
        assertEquals(ColumnsDetailsActivity.class.getName(), started(next));
        assertEquals("c3", next.getStringExtra("columnsid"));

        click(a, R.id.toolbar_details_ll_dh);
        settle();
        assertEquals("1", text(a, R.id.toolbar_details_dhcount));
        assertTrue(marked("u3", "a2"));
        click(a, R.id.toolbar_details_share);
        assertTrue(shared().endsWith("/articles/a2"));

        assertEquals("购买本课程（¥9.90）", text(a, R.id.courseinfo_tv_buyText));
        click(a, R.id.courseinfo_bt_buynow);
        confirm("确认花费9.90元购买《点餐英语》吗？");
        assertTrue(bought("u3", "a2"));
        assertEquals(View.GONE, a.findViewById(R.id.courseinfo_ll_videobuyInfo).getVisibility());
        VideoView video = a.findViewById(R.id.courseinfo_vv_video);
        assertEquals(server.uploadHost() + "/files/media/m2.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void J32_comment() throws Exception {
        login("13800000001", "123456");
        ActivityController<CourseDetailsActivity> c = Robolectric.buildActivity(CourseDetailsActivity.class, course("a1")).setup();
        CourseDetailsActivity a = c.get();
        settle();
        click(a, R.id.courseinfo_ll_createcomment);
        CreateCommentsActivity write = open(CreateCommentsActivity.class, nextStarted(a));
        assertEquals("评论", text(write, R.id.myinfo_toolbar_tv_title));
        click(write, R.id.myinfo_toolbar_tv_save);
        waitForToast("内容不能为空");
        ((EditText) write.findViewById(R.id.comments_et_comment)).setText("例句很实用");
        click(write, R.id.myinfo_toolbar_tv_save);
        settle();
        assertTrue(write.isFinishing());

        // row 0 is 李老师's answer to 小红's comment cm1: answering it answers cm1
        ListView comments = a.findViewById(R.id.courseinfo_lv_comment);
        comments.performItemClick(null, 0, 0);
        CreateCommentsActivity answer = open(CreateCommentsActivity.class, nextStarted(a));
        assertEquals("回复", text(answer, R.id.myinfo_toolbar_tv_title));
        ((EditText) answer.findViewById(R.id.comments_et_comment)).setText("谢谢老师");
        click(answer, R.id.myinfo_toolbar_tv_save);
        settle();
        assertTrue(answer.isFinishing());

        c.pause().stop().restart().start().resume();
        settle();
        StringBuilder shown = new StringBuilder("|");
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            View row = comments.getAdapter().getView(i, null, comments);
            TextView t = row.findViewById(comments.getAdapter().getItemViewType(i) == 0
                    ? R.id.commentlist_tv_comment : R.id.commentlist_tv_answer);
            shown.append(t.getText()).append('|');
        }
        assertEquals(4, comments.getAdapter().getCount());
        assertTrue(shown.toString(), shown.toString().contains("|例句很实用|"));
        assertTrue(shown.toString(), shown.toString().contains("小明 回复 李老师 : 谢谢老师|"));
    }
}
