/*
 * Drives the start and account screens under Robolectric against the stub server of RikeTestBase:
 * each test builds a screen, types into its fields, clicks, then checks the toast, the next
 * activity started, the stored preferences and the server's state. Checks made in the app itself
 * show their toast at once, while answers that need the server are awaited with waitForToast or
 * waitUntil. Server state is shared with the server's threads, so the helpers here read it while
 * holding its monitor. Results between screens are handed back by hand with receiveResult.
 */
package cn.quaridor.rike;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.quaridor.rike.activity.BindActivity;
import cn.quaridor.rike.activity.GuideActivity;
import cn.quaridor.rike.activity.LoginActivity;
import cn.quaridor.rike.activity.MainActivity;
import cn.quaridor.rike.activity.ProtocolActivity;
import cn.quaridor.rike.activity.SignUpActivity;
import cn.quaridor.rike.activity.SplashActivity;
import cn.quaridor.rike.activity.myinfo.MyActivity;
import cn.quaridor.rike.activity.myinfo.ResetPwdActivity;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.stub.State;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account. */
public class StartAccountTest extends RikeTestBase {

    /**
     * setup() takes the splash through create, start and resume, and the class name of the
     * activity it then launches tells which route it chose from the stored preferences.
     */
    private static String startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return nextStarted(splash).getComponent().getClassName();
    }

    private static LoginActivity login() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code the stub sent to the phone (as an SMS would bring it). */
    private static String code(String phone) {
        // A one-element array, because the lambda may only capture an effectively final local; the
        // lambda stores the code it found so that it can be returned once the wait ends.
        String[] code = new String[1];
        waitUntil(() -> {
            // Holds the state's monitor, as user() does; the condition is true once the server has
            // stored a code under this phone, which happens after a verify request reaches it.
            synchronized (server.state()) {
                return (code[0] = server.state().codes.get(phone)) != null;
            }
        });
        return code[0];
    }

    /**
     * Gives the first user whose tel equals the phone, or null when there is none.
     */
    private static State.User user(String phone) {
        synchronized (server.state()) {
            return server.state().users.stream().filter(u -> u.tel.equals(phone)).findFirst().orElse(null);
        }
    }

    /**
     * Depth-first: the view itself is checked first, then each child in order, so the first
     * TextView whose whole text matches is returned, or null; J06 uses it to find a dialog item by
     * its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts WeChat login on a new Login screen with the given account on the device. */
    private static LoginActivity wechatLogin(String id, String icon) {
        // The device account is set before the screen is built and the WeChat button clicked, so
        // the sign-in started by that click reads this account.
        Wechat.clearAccount();
        Wechat.setAccount(id, icon, "微信用户");
        LoginActivity login = login();
        click(login, R.id.login_ll_thirdswechat);
        return login;
    }

    @Test
    public void J01_start() throws Exception {
        // Each step keeps the preferences of the one before: a fresh install goes to Guide, the
        // guide flag sends it to Login, a logged-in user goes to Main, and with the stored refresh
        // token replaced by "refused" it falls back to Login.
        assertEquals(GuideActivity.class.getName(), startFromSplash());

        Preferences.putBoolean(RuntimeEnvironment.getApplication(), "isguide", true);
        assertEquals(LoginActivity.class.getName(), startFromSplash());

        login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), startFromSplash());

        Preferences.putString(RuntimeEnvironment.getApplication(), "refresh_token", "refused");
        assertEquals(LoginActivity.class.getName(), startFromSplash());
    }

    @Test
    public void J02_guide() {
        GuideActivity guide = start(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.guide_ViewPager);
        View startButton = guide.findViewById(R.id.guide_bt_start);
        // Five pages, indexed 0 to 4; the start button stays hidden until the last one, and
        // setCurrentItem without smooth scrolling changes the page at once.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, startButton.getVisibility());
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, startButton.getVisibility());

        startButton.performClick();
        assertTrue(Preferences.isGuide(guide));
        started(guide, LoginActivity.class);
    }

    @Test
    public void J03_login() {
        // An empty name and the three-character password are caught in the app, so their toasts
        // are checked at once; the wrong six-character password reaches the server, whose answer
        // is awaited.
        LoginActivity login = login();
        click(login, R.id.login_bt_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone, "13800000001");
        type(login, R.id.login_et_password, "123");
        click(login, R.id.login_bt_login);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_password, "654321");
        click(login, R.id.login_bt_login);
        waitForToast("用户名或密码错误");

        type(login, R.id.login_et_password, "123456");
        click(login, R.id.login_bt_login);
        started(login, MainActivity.class);
        // The server's refreshTokens maps each token to a user id, so the token the app stored
        // must belong to u1.
        assertEquals("u1", server.state().refreshTokens.get(Preferences.getRefreshToken(login)));
        assertEquals("u1", Preferences.getUserId(login));
    }

    @Test
    public void J04_wechatLogin() {
        // An openid already bound (to u2) goes straight to Main; an unknown one opens BindActivity
        // for a result, with the openid and icon as extras.
        LoginActivity bound = wechatLogin("wx_openid_xiaohong", null);
        started(bound, MainActivity.class);
        assertEquals("u2", server.state().refreshTokens.get(Preferences.getRefreshToken(bound)));

        Intent bind = nextForResult(wechatLogin("wx_new_j04", "http://127.0.0.1/files/wx.png"));
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx_new_j04", bind.getStringExtra(LoginActivity.USERID));
        assertEquals("http://127.0.0.1/files/wx.png", bind.getStringExtra(LoginActivity.USERICON));
    }

    @Test
    public void J05_bind() throws Exception {
        LoginActivity login = wechatLogin("wx_new_j05", "http://127.0.0.1/files/wx5.png");
        Intent request = nextForResult(login);
        ActivityController<BindActivity> screen = Robolectric.buildActivity(BindActivity.class, request).setup();
        BindActivity bind = screen.get();
        // An existing phone gives "手机号已存在"; a new phone with the taken nickname 小明 gives "昵称已存在";
        // with 小绿 the code is sent.
        type(bind, R.id.bind_et_phone, "13800000001");
        type(bind, R.id.bind_et_name, "小绿");
        click(bind, R.id.bind_bt_verify);
        waitForToast("手机号已存在");
        type(bind, R.id.bind_et_phone, "13900000005");
        type(bind, R.id.bind_et_name, "小明");
        click(bind, R.id.bind_bt_verify);
        waitForToast("昵称已存在");

        type(bind, R.id.bind_et_name, "小绿");
        click(bind, R.id.bind_bt_verify);
        type(bind, R.id.bind_et_verify, code("13900000005"));
        // 倒计时中看用户协议再回来：倒计时走完，可再取验证码
        click(bind, R.id.bind_tv_agreement);
        // The full lifecycle cycle stands for leaving for the agreement screen and coming back
        // while the countdown runs.
        screen.pause().stop().restart().start().resume();
        // Advances the main looper's clock by 61 seconds, so the countdown, which must survive the
        // stop and restart, has finished, and the button reads "重新获取" and accepts clicks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(bind, R.id.bind_bt_verify));
        assertTrue(bind.findViewById(R.id.bind_bt_verify).isClickable());
        type(bind, R.id.bind_et_name, "小紫"); // 取验证码后改的昵称
        type(bind, R.id.bind_et_password, "abcdef");
        click(bind, R.id.bind_bt_bind);
        waitUntil(bind::isFinishing);
        assertEquals(BindActivity.BIND_SUCCESS, shadowOf(bind).getResultCode());
        // The server holds the nickname typed last (小紫), not the one sent with the code request,
        // and the MD5 of the password.
        State.User u = user("13900000005");
        assertEquals("wechat", u.platform);
        assertEquals("wx_new_j05", u.platformId);
        assertEquals("小紫", u.nickname);
        assertEquals(Md5Utils.md5("abcdef"), u.password);

        // Robolectric does not pass a finished activity's result back by itself, so BIND_SUCCESS
        // is given to Login here, after which it opens Main.
        shadowOf(login).receiveResult(request, BindActivity.BIND_SUCCESS, null);
        started(login, MainActivity.class);
    }

    @Test
    public void J06_signUp() throws Exception {
        // Granted up front, so the app's permission check finds them already held and no request
        // waits for an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = login();
        click(login, R.id.login_bt_register);
        Intent request = nextForResult(login);
        SignUpActivity signUp = start(SignUpActivity.class, request);

        // 从相册选图并裁剪（相机的 file:// 输出要设备的媒体库，Robolectric 没有）
        click(signUp, R.id.signup_fl_head);
        // The dialog item is found by its label; answerPickAndCrop answers the gallery and crop
        // requests, and the wait ends when the server holds a file under "avatar/".
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        answerPickAndCrop(signUp);
        waitUntil(() -> server.state().files.keySet().stream().anyMatch(k -> k.startsWith("avatar/")));

        type(signUp, R.id.signup_et_name, "小蓝");
        type(signUp, R.id.signup_et_phone, "13800000002");
        // 13800000002 is already registered; the new phone 13900000006 gets a code.
        click(signUp, R.id.signup_bt_verify);
        waitForToast("该手机号已注册");
        type(signUp, R.id.signup_et_phone, "13900000006");
        click(signUp, R.id.signup_bt_verify);
        String code = code("13900000006");
        // The five-character password is rejected in the app before anything is sent; after it is
        // fixed, the wrong code is rejected by the server.
        type(signUp, R.id.signup_et_verify, "wrong");
        type(signUp, R.id.signup_et_password, "12345");
        click(signUp, R.id.signup_bt_register);
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signup_et_password, "123456");
        click(signUp, R.id.signup_bt_register);
        waitForToast("验证码错误");
        type(signUp, R.id.signup_et_verify, code);
        click(signUp, R.id.signup_bt_register);
        waitUntil(signUp::isFinishing);
        assertEquals(SignUpActivity.SIGN_SUCCESS, shadowOf(signUp).getResultCode());
        State.User u = user("13900000006");
        assertEquals("小蓝", u.nickname);
        // The storage key is what follows "/files/" (seven characters) in the avatar URL, e.g.
        // ".../files/avatar/a.png" gives "avatar/a.png".
        String key = u.avatar.substring(u.avatar.indexOf("/files/") + 7);
        assertTrue(key.startsWith("avatar/") && server.state().files.containsKey(key));

        shadowOf(login).receiveResult(request, SignUpActivity.SIGN_SUCCESS, null);
        started(login, MainActivity.class);
    }

    @Test
    public void J07_protocol() {
        // Both sign-up and bind open ProtocolActivity; the intent from sign-up is then started
        // itself to check the URL its WebView loads.
        Activity signUp = start(SignUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        click(signUp, R.id.signup_tv_agreement);
        Intent fromSignUp = started(signUp, ProtocolActivity.class);
        Activity bind = start(BindActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindActivity.class));
        click(bind, R.id.bind_tv_agreement);
        started(bind, ProtocolActivity.class);

        WebView page = start(ProtocolActivity.class, fromSignUp).findViewById(R.id.protocol_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/App/Setting/protocol"));
    }

    @Test
    public void J08_resetPassword() throws Exception {
        LoginActivity login = login();
        click(login, R.id.login_tv_forgetpw);
        // The forgot-password link starts ResetPwdActivity, which is built here from the intent it
        // sent.
        ResetPwdActivity reset = start(ResetPwdActivity.class, nextStarted(login));
        type(reset, R.id.retrieve_et_phone, "13800000003");
        click(reset, R.id.retrieve_bt_verify);
        String code = code("13800000003");
        type(reset, R.id.retrieve_et_password, "333333");
        type(reset, R.id.retrieve_et_verify, "wrong");
        // The wrong code is rejected by the server; with the right one the screen finishes, and
        // logging in with the new password 333333 gives user u3.
        click(reset, R.id.retrieve_bt_retrievepwd);
        waitForToast("验证码错误");
        type(reset, R.id.retrieve_et_verify, code);
        click(reset, R.id.retrieve_bt_retrievepwd);
        waitUntil(reset::isFinishing);

        type(login, R.id.login_et_phone, "13800000003");
        type(login, R.id.login_et_password, "333333");
        click(login, R.id.login_bt_login);
        started(login, MainActivity.class);
        assertEquals("u3", Preferences.getUserId(login));
    }

    @Test
    public void J09_logout() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.main_title_user);
        Intent request = nextForResult(main);
        MyActivity my = start(MyActivity.class, request);
        // Waits until the profile of u1 has loaded from the server before logging out.
        waitUntil(() -> "小明".equals(((TextView) my.findViewById(R.id.my_tv_name)).getText().toString()));
        click(my, R.id.my_logout);
        waitUntil(my::isFinishing);
        // Logging out leaves an empty stored refresh token and removes every token of u1 on the
        // server.
        assertEquals("", Preferences.getRefreshToken(my));
        assertFalse(server.state().refreshTokens.containsValue("u1"));

        // MyActivity's own result code is passed back to Main, which then opens Login.
        shadowOf(main).receiveResult(request, shadowOf(my).getResultCode(), null);
        started(main, LoginActivity.class);
    }
}
