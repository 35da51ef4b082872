/*
 * Robolectric tests for the column and course screens, run against a stub server whose shared
 * State the tests read and change under its lock. fillColumn adds eight articles to column c1
 * before any test, so its lists need a second page. The helpers set balances, check purchases and
 * marks, and drive the purchase dialogs. Each test logs in, starts screens, waits for replies with
 * waitUntil, and asserts on views and on the server state.
 */
package cn.quaridor.rike;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Columns and courses. */
public class ColumnsCoursesTest extends RikeTestBase {

    /** c1 gets eight newer free articles 第1课…第8课, so its lists span two pages of 10. */
    @BeforeClass
    public static void fillColumn() {
        State s = server.state();
        // The state is locked for the whole change, as every helper below also does.
        synchronized (s) {
            for (int i = 1; i <= 8; i++) {
                State.Article a = new State.Article();
                a.id = "f" + i;
                a.column = "c1";
                a.t = "第" + i + "课";
                a.user = "u3";
                a.cover = server.uploadHost() + "/files/cover/f.png";
                // The stamps grow with i, so f8 is the newest article and 第8课 heads a newest-first
                // list.
                a.at = "2024-03-0" + i + "T01:00:00.000Z";
                s.articles.add(a);
            }
        }
    }

    /**
     * Extras the column screens read: the column id and a display name.
     */
    private static Intent column(String id) {
        return new Intent().putExtra("columnsid", id).putExtra("columnsname", "每日英语");
    }

    /**
     * Course screens also get column c1 and the logged-in access token.
     */
    private static Intent course(String id) {
        return new Intent().putExtra("courseid", id).putExtra("columnsid", "c1").putExtra("acctoken", App.accessToken);
    }

    /**
     * Balances are in cents: 500 means 5.00 and 10000 means 100.00.
     */
    private static void money(String user, int cents) {
        synchronized (server.state()) {
            server.state().user(user).money = cents;
        }
    }

    /**
     * True when any stored purchase pairs this user with this column or article id.
     */
    private static boolean bought(String user, String target) {
        synchronized (server.state()) {
            return server.state().purchases.stream().anyMatch(p -> p.user.equals(user) && p.target.equals(target));
        }
    }

    /**
     * The same check over the stored marks, which the tests expect a toolbar_details_ll_dh click
     * to create.
     */
    private static boolean marked(String user, String target) {
        synchronized (server.state()) {
            return server.state().hfs.stream().anyMatch(m -> m.user.equals(user) && m.target.equals(target));
        }
    }

    /** Line i of the BuyConfirmDialog shown last; line 3 is its button. */
    private static TextView line(int i) {
        // The dialog's content frame holds one container whose children are the lines, read by
        // index.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }

    /** Waits for the SweetAlertDialog with this title and taps its confirm button. */
    private static void confirm(String title) {
        // Waiting on the title makes chained dialogs, such as a confirmation followed by its
        // result, get tapped in order.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Taps the buy button until its dialog shows this line (the balance comes in a reply of its own). */
    private static void buyDialog(Activity a, String balanceLine) {
        waitUntil(() -> {
            click(a, R.id.columnsinfo_bottom_unsub_ll_buy);
            return balanceLine.equals(line(2).getText().toString());
        });
    }

    private static String title(ListView list, int position) {
        Object doc = list.getItemAtPosition(position);
        // Casts the row's item to an article bean; a null item gives a null title.
        return doc == null ? null : ((ArticlesPageBean.DataBean.DocsBean) doc).t;
    }

    @Test
    public void J27_columnDetail() throws Exception {
        login("13800000001", "123456");
        // 专栏信息没到（这里是取不到）时点标签、订阅、目录、分享：不崩，标签照样切换
        ColumnsDetailsActivity loading = start(ColumnsDetailsActivity.class, column("none"));
        click(loading, R.id.columnsinfo_ll_detail);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.columnsinfo_sl_details).getVisibility());
        click(loading, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        click(loading, R.id.columnsinfo_bottom_unsub_ll_catalogue);
        click(loading, R.id.toolbar_details_share);
        // A null next activity shows that none of the clicks opened another screen.
        assertNull(shadowOf(loading).getNextStartedActivity());

        ColumnsDetailsActivity a = start(ColumnsDetailsActivity.class, column("c1"));
        PullToRefreshListView articles = a.findViewById(R.id.columnsinfo_lv_coures_complex);
        ListView list = articles.getRefreshableView();
        // Position 2 is the first article row, and the newest of c1's articles is 第8课.
        waitUntil(() -> "第8课".equals(title(list, 2)));
        assertEquals("每日英语", text(a, R.id.columnsinfo_tv_columnstitle));
        assertEquals("李老师", text(a, R.id.columnsinfo_tv_author_nickname));
        assertEquals("男神", text(a, R.id.columnsinfo_tv_author_sex));
        assertEquals("十年英语教学经验", text(a, R.id.columnsinfo_tv_author_sign));

        // The detail and course tabs swap between the detail pane and the article list.
        click(a, R.id.columnsinfo_ll_detail);
        assertEquals(View.VISIBLE, a.findViewById(R.id.columnsinfo_sl_details).getVisibility());
        assertEquals(View.GONE, articles.getVisibility());
        click(a, R.id.columnsinfo_ll_course);
        assertEquals(View.VISIBLE, articles.getVisibility());

        // a failed pull-up ends its loading and the next pull asks for page 2 again
        server.down = "columns/c1/articles";
        pullUp(list);
        waitUntil(() -> articles.getLoadingLayoutProxy(false, true).getVisibility() == View.GONE);
        server.down = null;
        // position 0 is the loading row, 1 the sort row, then the articles, newest first
        assertEquals(null, title(list, 12));
        pullUp(list);
        // The retried pull loads page 2, whose only article is the oldest, 打招呼的十种说法.
        waitUntil(() -> "打招呼的十种说法".equals(title(list, 12)));
        // Clicking the order control on the sort row reverses the list and puts that oldest
        // article at the top.
        list.getAdapter().getView(1, null, list).findViewById(R.id.columnsinfo_list_ll_order).performClick();
        waitUntil(() -> "打招呼的十种说法".equals(title(list, 2)));

        // Subscribing and then unsubscribing moves the count from 1 to 2 and back and flips the
        // button label; the server lists u1 as a subscriber in between.
        assertEquals("1订阅", text(a, R.id.columnsinfo_tv_subcount));
        click(a, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        waitUntil(() -> text(a, R.id.columnsinfo_tv_subcount).equals("2订阅"));
        assertEquals("已订阅", text(a, R.id.columnsinfo_bottom_tv_subscribe));
        assertTrue(server.state().column("c1").subscribers.contains("u1"));
        click(a, R.id.columnsinfo_bottom_unsub_ll_subscribe);
        waitUntil(() -> text(a, R.id.columnsinfo_tv_subcount).equals("1订阅"));
        assertEquals("订阅", text(a, R.id.columnsinfo_bottom_tv_subscribe));

        // One click raises the mark count from 0 to 1 and stores a mark for u1 on c1.
        assertEquals("0", text(a, R.id.toolbar_details_dhcount));
        click(a, R.id.toolbar_details_ll_dh);
        waitUntil(() -> text(a, R.id.toolbar_details_dhcount).equals("1"));
        assertTrue(marked("u1", "c1"));

        // The shared text must end with this column's path.
        assertTrue(shared(a).endsWith("/columns/c1"));
    }

    @Test
    public void J28_buyColumn() throws Exception {
        login("13800000001", "123456");
        // 500 cents is 5.00 against a price of 99.00, so the dialog reports 94.00 short and its
        // button leads to the purse screen.
        money("u1", 500);
        ColumnsDetailsActivity a = start(ColumnsDetailsActivity.class, column("c2"));
        waitUntil(() -> text(a, R.id.columnsinfo_buy_tv_price).equals("¥99.00"));
        buyDialog(a, "余额不足，还差 94.00 元");
        line(3).performClick();
        started(a, MyPurseActivity.class);

        // With 10000 cents, 100.00 minus 99.00 leaves 1.00, which the server stores as 100 cents
        // after the purchase.
        money("u1", 10000);
        ColumnsDetailsActivity again = start(ColumnsDetailsActivity.class, column("c2"));
        waitUntil(() -> text(again, R.id.columnsinfo_tv_subcount).endsWith("订阅"));
        buyDialog(again, "购买后余额：1.00 元");
        line(3).performClick();
        confirm("购买成功");
        assertEquals(View.GONE, again.findViewById(R.id.columnsinfo_bottom_unsub_ll_buy).getVisibility());
        assertTrue(bought("u1", "c2"));
        assertEquals(100, server.state().user("u1").money);

        // 再打开已买的专栏：不再有购买栏，无论“已买”的回复先到还是后到
        for (int i = 0; i < 3; i++) {
            ColumnsDetailsActivity bought = start(ColumnsDetailsActivity.class, column("c2"));
            waitUntil(() -> text(bought, R.id.columnsinfo_tv_subcount).endsWith("订阅")
                    && bought.findViewById(R.id.columnsinfo_bottom_unsub_ll_buy).getVisibility() == View.GONE);
        }
    }

    @Test
    public void J29_buyArticles() throws Exception {
        login("13800000002", "654321");
        // A zero balance makes the first purchase below fail for lack of money.
        money("u2", 0);
        // 文章还没到（这里是取不到）时点全部购买：不崩
        click(start(BuyArticlesActivity.class, column("none")), R.id.buyarticles_bt_buyall);
        // 还没有文章的专栏：空列表
        State.Column fresh = new State.Column();
        fresh.id = "c9";
        synchronized (server.state()) {
            server.state().columns.add(fresh);
        }
        try {
            ListView none = start(BuyArticlesActivity.class, column("c9")).findViewById(R.id.articles_lv_listview);
            waitUntil(() -> none.getAdapter() != null);
            assertEquals(0, none.getAdapter().getCount());
        } finally {
            synchronized (server.state()) {
                server.state().columns.remove(fresh);
            }
        }

        // the screen loads in initData and again in onResume: both loads land before a row is chosen
        ActivityController<BuyArticlesActivity> c =
                Robolectric.buildActivity(BuyArticlesActivity.class, column("c1")).create().start().postCreate(null);
        BuyArticlesActivity a = c.get();
        // row 0 is the label, then 打招呼 (free), 点餐英语 9.90, 商务邮件写作 19.90 and the eight free ones
        ListView list = a.findViewById(R.id.articles_lv_listview);
        // 12 rows: the label row, the three original articles and the eight added ones.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        BuyArticlesAdapter rows = (BuyArticlesAdapter) list.getAdapter();
        // Keeping this row object shows when the onResume load has replaced the rows, so the later
        // choice is not wiped by that load.
        BuyArticlesActivity.ArticleItem created = rows.getBuyItem(2);
        c.resume().visible();
        waitUntil(() -> rows.getBuyItem(2) != created);
        // Position 2 is the 9.90 article, so one chosen article costs 9.90.
        list.performItemClick(null, 2, 2);
        assertEquals("已选1篇", text(a, R.id.buyarticles_chosecnt));
        assertEquals("9.90", text(a, R.id.buyarticles_amountcoin));
        click(a, R.id.buyarticles_bt_buychose);
        // At balance 0 the confirmation leads to a lack-of-funds dialog, whose button opens the
        // purse.
        confirm("确认购买所选文章吗？");
        confirm("余额不足，请先充值");
        started(a, MyPurseActivity.class);

        // back from the purse with money: the rows and the balance load again (wait for the new rows)
        money("u2", 10000);
        BuyArticlesActivity.ArticleItem chosen = rows.getBuyItem(2);
        // Pause and resume reload the rows and the balance, which clears the earlier choice back
        // to 0 chosen.
        c.pause().resume();
        waitUntil(() -> rows.getBuyItem(2) != chosen && text(a, R.id.buyarticles_chosecnt).equals("已选0篇"));
        assertEquals(BuyArticlesActivity.STATE_0, rows.getBuyItem(2).state);
        list.performItemClick(null, 2, 2);
        click(a, R.id.buyarticles_bt_buychose);
        confirm("确认购买所选文章吗？");
        // The purchase finishes the screen and records a2 for u2.
        confirm("购买成功");
        assertTrue(a.isFinishing());
        assertTrue(bought("u2", "a2"));

        BuyArticlesActivity again = start(BuyArticlesActivity.class, column("c1"));
        ListView listAgain = again.findViewById(R.id.articles_lv_listview);
        // a2 now shows as STATE_1, so buying everything covers only the one remaining priced
        // article, a3.
        waitUntil(() -> listAgain.getAdapter() != null
                && ((BuyArticlesAdapter) listAgain.getAdapter()).getBuyItem(2).state == BuyArticlesActivity.STATE_1);
        click(again, R.id.buyarticles_bt_buyall);
        assertEquals("购买《每日英语》中的 1 篇", line(0).getText().toString());
        line(3).performClick();
        confirm("购买成功");
        assertTrue(bought("u2", "a3"));
        // Both purchases are charged: 10000 - 990 - 1990 leaves 7020 cents.
        assertEquals(10000 - 990 - 1990, server.state().user("u2").money);
    }

    @Test
    public void J30_courseCatalogue() throws Exception {
        login("13800000001", "123456");
        money("u1", 0);
        ColumnsDetailsActivity column = start(ColumnsDetailsActivity.class, column("c1"));
        waitUntil(() -> text(column, R.id.columnsinfo_tv_columnstitle).equals("每日英语"));
        click(column, R.id.columnsinfo_bottom_unsub_ll_catalogue);
        // The catalogue starts from the intent that the column screen launched.
        CourseCatalogueActivity a = start(CourseCatalogueActivity.class, nextStarted(column));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.coursecatalogue_lv_course)).getRefreshableView();
        // The first page shows 10 courses.
        waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 10);
        CourseListAdapter courses = (CourseListAdapter) rows(list);
        // a failed pull-up ends its loading and the next pull asks for page 2 again
        PullToRefreshListView pull = a.findViewById(R.id.coursecatalogue_lv_course);
        server.down = "columns/c1/articles";
        pullUp(list);
        waitUntil(() -> pull.getLoadingLayoutProxy(false, true).getVisibility() == View.GONE);
        server.down = null;
        pullUp(list);
        // c1 holds 11 articles, so page 2 adds only one.
        waitUntil(() -> courses.getCount() == 11);

        list.performItemClick(null, 1, 1);
        assertEquals("a1", started(a, CourseDetailsActivity.class).getStringExtra("courseid"));

        // The price control on the course adapter's row 1, the 9.90 course, buys that course
        // directly.
        View price = courses.getView(1, null, list).findViewById(R.id.item_course_cost_ll);
        price.performClick();
        // At balance 0 the confirmed purchase ends at the purse; after money is added, the same
        // tap buys the course and opens its details.
        confirm("确认花费9.90元购买《点餐英语》吗？");
        started(a, MyPurseActivity.class);
        money("u1", 10000);
        price.performClick();
        confirm("确认花费9.90元购买《点餐英语》吗？");
        assertEquals("a2", started(a, CourseDetailsActivity.class).getStringExtra("courseid"));
        assertTrue(bought("u1", "a2"));
    }

    @Test
    public void J31_courseDetail() throws Exception {
        login("13800000003", "111111");
        money("u3", 10000);
        // Granted up front so the permission checks on the detail screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 详情没到（这里是取不到）时点分享：不崩
        CourseDetailsActivity gone = start(CourseDetailsActivity.class, course("none"));
        click(gone, R.id.toolbar_details_share);
        assertNull(shadowOf(gone).getNextStartedActivity());
        CourseDetailsActivity a = start(CourseDetailsActivity.class, course("a2"));
        ListView recommands = a.findViewById(R.id.courseinfo_lv_recommands);
        // Waits until the title, the recommendations, the no-comment label and the priced buy text
        // have all arrived.
        waitUntil(() -> text(a, R.id.courseinfo_tv_title).equals("点餐英语") && recommands.getAdapter() != null
                && a.findViewById(R.id.courseinfo_tv_nocomment).getVisibility() == View.VISIBLE
                && text(a, R.id.courseinfo_tv_buyText).equals("购买本课程（¥9.90）"));
        assertEquals("李老师", text(a, R.id.courseinfo_tv_user));
        WebView web = a.findViewById(R.id.courseinfo_webview);
        // The web view loads the article's content page.
        assertEquals("http://m.course-site.example/articles/a2/content", shadowOf(web).getLastLoadedUrl());

        // There are two recommendations, and the first opens column c3.
        assertEquals(2, recommands.getAdapter().getCount());
        recommands.performItemClick(null, 0, 0);
        assertEquals("c3", started(a, ColumnsDetailsActivity.class).getStringExtra("columnsid"));

        click(a, R.id.toolbar_details_ll_dh);
        waitUntil(() -> text(a, R.id.toolbar_details_dhcount).equals("1"));
        assertTrue(marked("u3", "a2"));
        assertTrue(shared(a).endsWith("/articles/a2"));

        // Buying with 100.00 hides the buy panel and sets the video to the article's media file.
        click(a, R.id.courseinfo_bt_buynow);
        confirm("确认花费9.90元购买《点餐英语》吗？");
        waitUntil(() -> a.findViewById(R.id.courseinfo_ll_videobuyInfo).getVisibility() == View.GONE);
        assertTrue(bought("u3", "a2"));
        VideoView video = a.findViewById(R.id.courseinfo_vv_video);
        assertEquals(server.uploadHost() + "/files/media/m2.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void J32_comment() throws Exception {
        login("13800000001", "123456");
        // setup runs the activity through create, start, resume and visible.
        ActivityController<CourseDetailsActivity> c = Robolectric.buildActivity(CourseDetailsActivity.class, course("a1")).setup();
        CourseDetailsActivity a = c.get();
        ListView comments = a.findViewById(R.id.courseinfo_lv_comment);
        // Course a1 starts with two comment rows.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        click(a, R.id.courseinfo_ll_createcomment);
        CreateCommentsActivity write = start(CreateCommentsActivity.class, nextStarted(a));
        assertEquals("评论", text(write, R.id.myinfo_toolbar_tv_title));
        // Saving with an empty box shows the empty-content toast and leaves the screen open.
        click(write, R.id.myinfo_toolbar_tv_save);
        waitForToast("内容不能为空");
        ((EditText) write.findViewById(R.id.comments_et_comment)).setText("例句很实用");
        click(write, R.id.myinfo_toolbar_tv_save);
        waitUntil(write::isFinishing);

        // row 0 is 李老师's answer to 小红's comment cm1: answering it answers cm1
        comments.performItemClick(null, 0, 0);
        CreateCommentsActivity answer = start(CreateCommentsActivity.class, nextStarted(a));
        assertEquals("回复", text(answer, R.id.myinfo_toolbar_tv_title));
        ((EditText) answer.findViewById(R.id.comments_et_comment)).setText("谢谢老师");
        click(answer, R.id.myinfo_toolbar_tv_save);
        waitUntil(answer::isFinishing);

        // Restarting the activity reloads the comments, giving 4 rows: the two old ones, the new
        // comment and the new reply.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> comments.getAdapter().getCount() == 4);
        StringBuilder shown = new StringBuilder("|");
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            View row = comments.getAdapter().getView(i, null, comments);
            // Rows of view type 0 show comment text; other rows show an answer line.
            TextView t = row.findViewById(comments.getAdapter().getItemViewType(i) == 0
                    ? R.id.commentlist_tv_comment : R.id.commentlist_tv_answer);
            shown.append(t.getText()).append('|');
        }
        assertEquals(4, comments.getAdapter().getCount());
        // The bars around each text make the check match a whole row's text.
        assertTrue(shown.toString(), shown.toString().contains("|例句很实用|"));
        assertTrue(shown.toString(), shown.toString().contains("小明 回复 李老师 : 谢谢老师|"));
    }
}
