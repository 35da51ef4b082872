/*
 * Robolectric tests of the My screen and each screen it opens, run against the server that
 * RikeTestBase starts for the class. Each test signs in, builds activities with start, and then
 * waits with waitUntil for the replies to show in the views. Each test then checks the views, the
 * intents the screens start, and what server.state() holds afterwards. Some steps run inside a
 * block synchronized on server.state(); the tests' own comments describe these as happening before
 * the server's reply comes.
 */
package cn.quaridor.rike;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.activity.ColumnsDetailsActivity;
import cn.quaridor.rike.activity.CourseDetailsActivity;
import cn.quaridor.rike.activity.myinfo.ChangeNickNameActivity;
import cn.quaridor.rike.activity.myinfo.ChangeSexActivity;
import cn.quaridor.rike.activity.myinfo.FeedbackActivity;
import cn.quaridor.rike.activity.myinfo.MyActivity;
import cn.quaridor.rike.activity.myinfo.MyCourseActivity;
import cn.quaridor.rike.activity.myinfo.MyInfoActivity;
import cn.quaridor.rike.activity.myinfo.MyMsgActivity;
import cn.quaridor.rike.activity.myinfo.MyPurseActivity;
import cn.quaridor.rike.activity.myinfo.ProphetsActivity;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.stub.State;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My and the screens it opens. */
public class MyScreensTest extends RikeTestBase {

    /** The first row of a list once the app's reply has filled it. */
    private static View firstRow(ListView list) {
        // Both checks are needed: the adapter is set when the reply arrives, but a row exists only
        // after layout. waitUntil fails the test after 20 seconds if no row appears.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Option n of the app's own bottom dialogs (PhotoPickDialog, PaymentDialog). */
    private static View option(int n) {
        // The content frame's first child is the dialog's own layout, and n indexes its children
        // in layout order. Here option(1) is the album entry of the photo dialog and option(0) is
        // the first channel of the payment dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(n);
    }

    /**
     * Returns "" unless the latest dialog is a SweetAlertDialog that is still showing, so
     * waitUntil can poll this with equals or contains before any dialog exists.
     */
    private static String sweetTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString() : "";
    }

    @Test
    public void J18_my() throws Exception {
        login("13800000001", "123456");
        // An unread count of 150 is above the cap, so the badge shows "99+" (checked below).
        MyActivity my = start(MyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyActivity.class)
                .putExtra(MyActivity.UNREAD_COUNT, 150));
        waitUntil(() -> text(my, R.id.my_tv_name).equals(server.state().user("u1").nickname));
        assertEquals("99+", text(my, R.id.my_unReadCount));
        // hasController only shows that the avatar view was given an image request, not that an
        // image loaded.
        assertTrue(((SimpleDraweeView) my.findViewById(R.id.my_iv_head)).hasController());

        // rows and screens are parallel arrays: tapping rows[i] must start screens[i]. A new row
        // needs its screen at the same index.
        int[] rows = {R.id.my_list_ll_myInfo, R.id.my_list_ll_myArticles, R.id.my_list_ll_myMsg,
                R.id.my_list_ll_myPurse, R.id.my_list_ll_xianzhi, R.id.my_list_ll_feedback};
        Class<?>[] screens = {MyInfoActivity.class, MyCourseActivity.class, MyMsgActivity.class,
                MyPurseActivity.class, ProphetsActivity.class, FeedbackActivity.class};
        // started takes each start off the recorded list, so every pass sees only the start made
        // by its own tap.
        for (int i = 0; i < rows.length; i++) {
            click(my, rows[i]);
            started(my, screens[i]);
        }

        // 资料还没回来时退出（服务器慢）：如请求失败一样提示，仍登录着
        synchronized (server.state()) {
            // This screen starts with no intent and is tapped before its profile reply. Logout
            // must then toast, keep the screen open, and keep the stored refresh token.
            MyActivity early = start(MyActivity.class, null);
            click(early, R.id.my_logout);
            waitForToast("网络不给力，请稍后重试");
            assertFalse(early.isFinishing());
            assertFalse(Preferences.getRefreshToken(early).isEmpty());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 头像要真的解码、进入图片缓存
    public void J19_myInfo() throws Exception {
        login("13800000003", "111111");
        State.User u3 = server.state().user("u3");
        // 我的页显示过头像后从它的行打开个人信息：头像从图片缓存读出
        MyActivity my = start(MyActivity.class, null);
        // Waiting for the image in the My screen is what gets the thumbnail fetched and decoded.
        waitUntil(((SimpleDraweeView) my.findViewById(R.id.my_iv_head)).getHierarchy()::hasImage);
        // The test looks for the thumbnail in Fresco's main disk cache under the avatar URL with
        // "#thumb" appended.
        SimpleCacheKey cached = new SimpleCacheKey(u3.avatar + "#thumb");
        waitUntil(() -> Fresco.getImagePipelineFactory().getMainFileCache().hasKey(cached));
        click(my, R.id.my_list_ll_myInfo);
        // The intent the My row started is passed to start, so MyInfoActivity gets the same extras
        // the app gave it.
        MyInfoActivity info = start(MyInfoActivity.class, started(my, MyInfoActivity.class));
        ImageView avatar = info.findViewById(R.id.myinfo_list_iv_avatar);
        // The info screen's avatar becomes a BitmapDrawable once it has been read, which the test
        // waits for before going on.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        waitUntil(() -> text(info, R.id.myinfo_nickname).equals(u3.nickname));
        assertEquals("男", text(info, R.id.myinfo_sex));

        // 权限请求被取消（结果为空）不算允许：相册不打开
        info.onRequestPermissionsResult(15, new String[0], new int[0]);
        click(info, R.id.myinfo_list_ll_avatar);
        option(1).performClick();
        // The only start for a result after tapping the album is request code 15, which is the
        // permission request again. The null check after it shows that no pick was started.
        assertEquals(15, shadowOf(info).getNextStartedActivityForResult().requestCode); // 只是再次申请权限
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // 从相册选图并裁剪
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info, R.id.myinfo_list_ll_avatar);
        option(1).performClick();
        // answerPickAndCrop returns the PNG bytes it handed to the crop step. Those bytes must
        // reach the server unchanged.
        byte[] image = answerPickAndCrop(info);

        String before = u3.avatar;
        waitUntil(() -> !u3.avatar.equals(before));
        // Skips "/files/" (7 characters) to get the stored file's key. For example,
        // ".../files/abc" gives "abc".
        String key = u3.avatar.substring(u3.avatar.indexOf("/files/") + 7);
        assertArrayEquals(image, server.state().files.get(key));

        // 上传地址不通：提示上传失败，头像不变
        String saved = u3.avatar;
        // The old value is kept so the finally block can put it back for the later tests in this
        // class.
        String upload = System.getProperty("rike.upload");
        // Points uploads at port 1 on loopback, which the test expects to fail.
        System.setProperty("rike.upload", "http://127.0.0.1:1");
        try {
            click(info, R.id.myinfo_list_ll_avatar);
            option(1).performClick();
            answerPickAndCrop(info);
            waitForToast("头像上传失败");
        } finally {
            System.setProperty("rike.upload", upload);
        }
        // A failed upload must leave the avatar URL on the server as it was.
        assertEquals(saved, u3.avatar);
    }

    /** My info's row tapped while the profile has not come (the server is slow): it opens nothing. */
    private static void tapBeforeProfile(int row) {
        synchronized (server.state()) {
            MyInfoActivity early = start(MyInfoActivity.class, null);
            // Opening the screen records its own permission request, so clearing first means the
            // null check below sees only what the tap started.
            shadowOf(early).clearNextStartedActivities(); // 开页时的权限申请
            click(early, row);
            assertNull(shadowOf(early).getNextStartedActivity());
        }
    }

    @Test
    public void J20_changeNickname() throws Exception {
        login("13800000003", "111111");
        tapBeforeProfile(R.id.myinfo_list_ll_nickname);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        waitUntil(() -> !text(info, R.id.myinfo_nickname).isEmpty());
        click(info, R.id.myinfo_list_ll_nickname);
        // nextStarted is used instead of started, so only the intent is checked here, not its
        // target class.
        ChangeNickNameActivity change = start(ChangeNickNameActivity.class, nextStarted(info));
        EditText name = change.findViewById(R.id.changenickname_et_nickname);
        assertEquals(server.state().user("u3").nickname, name.getText().toString());

        // The spaces around the name are there to check trimming: " 王老师 " must be saved as "王老师".
        name.setText(" 王老师 ");
        click(change, R.id.myinfo_toolbar_tv_save);
        // The screen finishes only after the save reply, so waiting for isFinishing also waits for
        // the server to update.
        waitUntil(change::isFinishing);
        assertEquals("王老师", server.state().user("u3").nickname);
    }

    @Test
    public void J21_changeSex() throws Exception {
        login("13800000001", "123456");
        tapBeforeProfile(R.id.myinfo_list_ll_sex);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        waitUntil(() -> !text(info, R.id.myinfo_sex).isEmpty());
        click(info, R.id.myinfo_list_ll_sex);
        Intent intent = nextStarted(info);
        // The extra "user_sex" must carry the server's value. The default of -1 makes a missing
        // extra fail the comparison.
        assertEquals(server.state().user("u1").sex, intent.getIntExtra("user_sex", -1));
        ChangeSexActivity change = start(ChangeSexActivity.class, intent);

        ListView list = change.findViewById(R.id.changesex_lv_sex);
        // Called only to wait until the rows exist, so that getChildAt(1) below is not null.
        firstRow(list);
        // Choosing row 1 must save sex value 2 on the server (checked below).
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(change, R.id.myinfo_toolbar_tv_save);
        waitUntil(change::isFinishing);
        assertEquals(2, server.state().user("u1").sex);
    }

    @Test
    public void J22_feedback() throws Exception {
        login("13800000002", "654321");
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        click(feedback, R.id.feedback_bt_submit);
        // Submitting with empty text must give the prompt toast and send no feedback.
        waitForToast("请输入反馈内容");

        EditText msg = feedback.findViewById(R.id.feedback_et_msg);
        msg.setText("希望多一些音频课程");
        click(feedback, R.id.feedback_bt_submit);
        waitForToast("反馈成功，谢谢您的意见");
        // A successful submit clears the text box.
        assertEquals("", msg.getText().toString());
        // The newest feedback is the last entry, and it must carry the signed-in user and the text
        // exactly.
        State.Feedback saved = server.state().feedbacks.get(server.state().feedbacks.size() - 1);
        assertEquals("u2", saved.user);
        assertEquals("希望多一些音频课程", saved.t);
    }

    @Test
    public void J23_myCourses() throws Exception {
        login("13800000001", "123456");
        // Subscribing u1 before the screen opens makes c1 the only column in the list.
        server.state().column("c1").subscribers.add("u1");
        MyCourseActivity courses = start(MyCourseActivity.class, null);
        ListView list = courses.findViewById(R.id.mycourse_lv_columns);
        View row = firstRow(list);
        assertEquals(1, list.getCount());
        assertEquals("每日英语", ((TextView) row.findViewById(R.id.item_column_name)).getText().toString());
        assertEquals("商务邮件写作", ((TextView) row.findViewById(R.id.item_course_title)).getText().toString());

        // Each row has separate column, course and price areas, and each starts a different
        // screen.
        row.findViewById(R.id.item_ll_column).performClick();
        assertEquals("c1", started(courses, ColumnsDetailsActivity.class).getStringExtra("columnsid"));
        row.findViewById(R.id.item_ll_course).performClick();
        assertEquals("a3", nextStarted(courses).getStringExtra("courseid"));

        // 未买：价格区先出购买框，钱包买下后打开课程
        row.findViewById(R.id.item_course_cost_ll).performClick();
        // The price area first shows a purchase dialog whose title contains the price. 1990 cents
        // shows as "19.90".
        waitUntil(() -> sweetTitle().contains("19.90"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("a3", started(courses, CourseDetailsActivity.class).getStringExtra("courseid"));
        // Buying from the wallet takes 1990 cents from u1's balance, which the test expects to be
        // 10000 beforehand.
        assertEquals(10000 - 1990, server.state().user("u1").money);

        // 这一行复用给还没有课程的订阅专栏：不留上一个专栏的课程和价格，点课程区什么也不开
        State.Column empty = new State.Column();
        empty.id = "cx";
        empty.user = "u3";
        empty.at = "2023-01-01T00:00:00.000Z";
        empty.subscribers.add("u1");
        synchronized (server.state()) {
            // Added under the server state's lock. It is removed again right after the list has
            // loaded, so later tests do not see it.
            server.state().columns.add(empty);
        }
        MyCourseActivity again = start(MyCourseActivity.class, null);
        ListView list2 = again.findViewById(R.id.mycourse_lv_columns);
        waitUntil(() -> list2.getCount() == 2);
        synchronized (server.state()) {
            server.state().columns.remove(empty);
        }
        // Passing row 0's view as convertView forces row 1 to reuse it. The course title, price
        // and course click from c1 must all be reset.
        View reused = list2.getAdapter().getView(1, list2.getAdapter().getView(0, null, list2), list2);
        assertEquals("", ((TextView) reused.findViewById(R.id.item_course_title)).getText().toString());
        assertEquals(View.GONE, reused.findViewById(R.id.item_course_cost_ll).getVisibility());
        reused.findViewById(R.id.item_ll_course).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void J24_myMessages() throws Exception {
        login("13800000002", "654321");
        MyMsgActivity msgs = start(MyMsgActivity.class, null);
        ListView list = msgs.findViewById(R.id.mymsg_lv_msg);
        View row = firstRow(list);
        // The row joins the replier's name and the reply text into one line.
        assertEquals("李老师 回复了你：不客气，记得多练习。",
                ((TextView) row.findViewById(R.id.mymsg_tv_msg)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals("a1", started(msgs, CourseDetailsActivity.class).getStringExtra("courseid"));

        // On this screen the toolbar's save button clears all messages. The list must then empty,
        // the no-data view must show, and every notice for u2 on the server must be read.
        click(msgs, R.id.myinfo_toolbar_tv_save);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.ll_nodata).getVisibility());
        assertTrue(server.state().notices.stream().noneMatch(n -> n.user.equals("u2") && !n.isRead));

        // 没有未读了，列表还没回来（服务器慢）时点清空：仍是无数据
        MyMsgActivity empty;
        synchronized (server.state()) {
            empty = start(MyMsgActivity.class, null);
            click(empty, R.id.myinfo_toolbar_tv_save);
        }
        // Lets one second of real time pass while the looper runs, so any late reply would have
        // had time to change the view.
        long second = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > second);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void J25_myPurse() throws Exception {
        login("13800000002", "654321");
        // The balance is in cents, so 1234 must show as "12.34".
        server.state().user("u2").money = 1234;
        // The controller is kept so the screen can be paused, stopped and destroyed at the end of
        // the test.
        ActivityController<MyPurseActivity> screen = Robolectric.buildActivity(MyPurseActivity.class, null).setup();
        MyPurseActivity purse = screen.get();
        waitUntil(() -> text(purse, R.id.mypurse_tv_nvwangbi).equals("12.34"));

        click(purse, R.id.mypurse_topped_50);
        option(0).performClick();
        ShadowActivity shadow = shadowOf(purse);
        Intent[] pay = new Intent[1];
        // Peeking first avoids taking an entry while none is there. The assignment inside the
        // condition keeps the intent that was taken.
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null
                && (pay[0] = shadow.getNextStartedActivityForResult().intent) != null);
        assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
        // The newest charge must be for u2, 5000 cents (the 50 button) on channel "wx", which is
        // option(0).
        State.Charge charge = server.state().charges.get(server.state().charges.size() - 1);
        assertEquals("u2", charge.user);
        assertEquals(5000, charge.amount);
        assertEquals("wx", charge.channel);

        // Ping++ 的替身作答：未支付
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay[0]).setup().get();
        assertTrue(payment.isFinishing());
        shadow.receiveResult(pay[0], shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitUntil(() -> sweetTitle().equals("充值未成功"));
        // An unpaid charge must not take effect, and the balance and label stay at 1234 cents.
        assertFalse(charge.isEffect);
        assertEquals(1234, server.state().user("u2").money);
        assertEquals("12.34", text(purse, R.id.mypurse_tv_nvwangbi));

        // 付款返回后马上离开：关掉的页面不再查询订单、不再弹框
        click(purse, R.id.mypurse_topped_50);
        option(0).performClick();
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null
                && (pay[0] = shadow.getNextStartedActivityForResult().intent) != null);
        // The latest dialog before leaving is kept. assertSame then shows that no dialog came
        // after the screen was destroyed.
        Dialog last = ShadowDialog.getLatestDialog();
        payment = Robolectric.buildActivity(PaymentActivity.class, pay[0]).setup().get();
        shadow.receiveResult(pay[0], shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        click(purse, R.id.myinfo_toolbar_iv_return);
        screen.pause().stop().destroy();
        long later = System.currentTimeMillis() + 3000;
        // Three seconds of real time let any order query the screen had queued come back before
        // the check.
        waitUntil(() -> System.currentTimeMillis() > later);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void J26_prophets() {
        ProphetsActivity prophets = start(ProphetsActivity.class, null);
        WebView page = prophets.findViewById(R.id.prophets_wb_prophets);
        // The WebView's last loaded URL is the invitation page. It is kept so the shared text can
        // be checked against it.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("prophets/invitation"));

        click(prophets, R.id.toolbar_details_share);
        Intent chooser = nextStarted(prophets);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("日课先知", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must end with the page's URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }
}
