/*
 * Signs the user in either with phone and password or with a Wechat account through ShareSDK. The
 * password route hashes the password with Md5Utils and calls login; on success, like thirdsLogin,
 * it stores the token and user id in App, sets the JPush alias, saves the refresh token and user
 * id in Preferences and opens MainActivity. The Wechat route goes through authorize, which reuses
 * stored authorisation or asks the SDK for user info; the result is posted through UIHandler to
 * handleMessage, and on MSG_LOGIN checkThirdsExist asks the server about the account and then
 * calls thirdsLogin or opens BindActivity. Sign-up and bind results come back through
 * onActivityResult, where success also opens MainActivity.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.activity.myinfo.ResetPwdActivity;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.LoginBean;
import cn.quaridor.rike.bean.user.ThirdsExistBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.ui.ToastUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    // 第三方登录用户资料的 Intent 键
    public static final String USERID = "userid";
    public static final String USERICON = "usericon";
    public static final String PLATNAME = "platname";

    private Button bt_Login;
    private Button bt_register;
    private LinearLayout ll_thirdswechat;
    private Button bt_exit;
    private EditText et_phone;
    private EditText et_password;
    private TextView tv_forgetpw;

    // sharesdk声明
    private Platform wechat;
    /**
     * Message codes sent through UIHandler; handleMessage acts only on MSG_LOGIN and
     * MSG_AUTH_ERROR, and the others pass through with no effect.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    // onActivityResult requestCode 标示状态
    private final static int START_SIGNUP = 10;
    private final static int START_BIND = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        bt_Login = (Button) findViewById(R.id.login_bt_login);
        bt_register = (Button) findViewById(R.id.login_bt_register);
        ll_thirdswechat = (LinearLayout) findViewById(R.id.login_ll_thirdswechat);
        bt_exit = (Button) findViewById(R.id.bt_exit);
        et_phone = (EditText) findViewById(R.id.login_et_phone);
        et_password = (EditText) findViewById(R.id.login_et_password);
        tv_forgetpw = (TextView) findViewById(R.id.login_tv_forgetpw);
    }

    @Override
    protected void initListener() {
        bt_Login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        ll_thirdswechat.setOnClickListener(this);
        tv_forgetpw.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The SDK is started here and stopped in onDestroy; the Wechat platform handle is fetched
        // once and reused by every authorize call.
        ShareSDK.initSDK(this);
        wechat = ShareSDK.getPlatform(Wechat.NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                finish();
                break;
            case R.id.login_tv_forgetpw:
                ActivityStarter.start(this, ResetPwdActivity.class);
                break;
            case R.id.login_bt_register:
                // Started for a result so that onActivityResult can go on to MainActivity when
                // SignUpActivity returns SIGN_SUCCESS.
                startActivityForResult(new Intent(this, SignUpActivity.class), START_SIGNUP);
                break;
            case R.id.login_bt_login:
                try {
                    loginHF();
                } catch (NoSuchAlgorithmException e) {
                    // A NoSuchAlgorithmException from the MD5 step is shown as the same message as
                    // bad credentials.
                    ToastUtils.show(this, "用户名或密码错误");
                }
                break;
            case R.id.login_ll_thirdswechat:
                Toast.makeText(this, "微信登录中", Toast.LENGTH_SHORT).show();
                // Disabled so repeated taps don't start several authorisations; onResume makes it
                // clickable again, for example after returning from the Wechat screen or from
                // BindActivity.
                ll_thirdswechat.setClickable(false);
                WXLogin();
                break;
        }
    }

    /**
     * 微信登录功能
     **/
    private void WXLogin() {
        //判断之前是否有微信客户端授权信息
        authorize(wechat, false);
    }

    /**
     * 账号密码登录功能
     */
    private void loginHF() throws NoSuchAlgorithmException {
        // Both fields are trimmed; an empty phone only shows a prompt, and a password shorter than
        // 6 characters after trimming, such as "12345", stops here with the password toast and no
        // request.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入用户名");
        } else {
            if (password.length() < 6) {
                toastErrorMsg();
                return;
            }
            // Only the digest from Md5Utils is sent to the server, never the typed password.
            String md5Pwd = Md5Utils.md5(password);
            App.apiService.login(phone, md5Pwd).enqueue(new Callback<LoginBean>() {
                @Override
                public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                    if (response.code() == 200) {
                        LoginBean body = response.body();
                        if (body != null) {
                            // Token and user id go into static App fields for later requests; the
                            // refresh token and user id are also written to Preferences.
                            App.accessToken = body.data.access_token;
                            App.userId = body.data.user.id;

                            registerJPushAlias(body.data.user.id);//推送

                            Preferences.putString(LoginActivity.this, "refresh_token", body.data.refresh_token);
                            Preferences.putString(LoginActivity.this, "user_id", body.data.user.id);

                            ActivityStarter.start(LoginActivity.this, MainActivity.class);
                            finish();
                        } else {
                            // A 200 status with no body is reported as a wrong password.
                            toastErrorMsg();
                        }
                    } else {
                        // Any non-200 status is reported as a wrong username or password.
                        ToastUtils.show(LoginActivity.this, "用户名或密码错误");
                    }
                }

                @Override
                public void onFailure(Call<LoginBean> call, Throwable t) {
                    ToastUtils.show(LoginActivity.this, "网络错误");
                }
            });
        }
    }

    private void toastErrorMsg() {
        ToastUtils.show(LoginActivity.this, "请输入正确的密码");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-up or bind both lead to MainActivity and close this screen; any other
        // request or result code leaves the user on the login screen.
        if (requestCode == START_SIGNUP && resultCode == SignUpActivity.SIGN_SUCCESS) {
            ActivityStarter.start(this, MainActivity.class);
            finish();
        }

        if (requestCode == START_BIND && resultCode == BindActivity.BIND_SUCCESS) {
            ActivityStarter.start(this, MainActivity.class);
            finish();
        }
    }

    /**
     * 授权操作
     */
    private void authorize(Platform plat, Boolean sso) {

        // When the platform already holds valid authorisation with a user id, the SDK round trip
        // is skipped and wxLogin is called directly, with null in place of the result map.
        if (plat.isValid()) {// 判断授权信息是否已经存在
            String userId = plat.getDb().getUserId();
            String avatar = plat.getDb().getUserIcon();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                wxLogin(plat.getName(), null, userId, avatar);
                return;
            }
        }
        // Otherwise this activity becomes the listener, so the outcome arrives in onComplete,
        // onError or onCancel after showUser fetches the profile.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(sso);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {

        // Only user-info results are handled; any other action is ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            PlatformDb platDB = plat.getDb();// 获取数平台数据DB
            // 通过DB获取各种数据
            String userId = platDB.getUserId();
            String avatar = platDB.getUserIcon();
            wxLogin(plat.getName(), res, userId, avatar);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // The error toast is raised only for user-info requests, while the stack trace is printed
        // for every action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();

    }

    @Override
    public void onCancel(Platform plat, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * 自定义API处理微信登录
     */
    private void wxLogin(String platform, HashMap<String, Object> res,
                         String userId, String userIcon) {
        // The user id and avatar travel in a Message so that checkThirdsExist runs from
        // handleMessage through UIHandler rather than inside the SDK callback; the platform name
        // and result map are not carried over, so the server check always uses "wechat".
        Message msg = new Message();
        msg.what = MSG_LOGIN;

        Bundle data = new Bundle();
        data.putString("userid", userId);// 第三方用户ID
        data.putString("usericon", userIcon);// 第三方头像
        msg.setData(data);
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                Bundle data = msg.getData();
                checkThirdsExist(data);
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    private void checkThirdsExist(final Bundle data) {

        // The keys "userid" and "usericon" must match the ones wxLogin wrote into the Bundle.
        final String userId = data.getString("userid");
        final String userIcon = data.getString("usericon");

        // 判断用户是否存在
        App.apiService.checkThirdAccountExists("wechat", userId).enqueue(new Callback<ThirdsExistBean>() {
            @Override
            public void onResponse(Call<ThirdsExistBean> call, Response<ThirdsExistBean> response) {
                if (response.code() == 200) {
                    ThirdsExistBean body = response.body();
                    if (body != null) {
                        // A result of -2 logs in straight away through thirdsLogin; 0 opens
                        // BindActivity with the Wechat id and avatar, whose result comes back
                        // under START_BIND; any other value shows an error toast.
                        int result = body.data.result;
                        switch (result) {
                            case -2:
                                thirdsLogin("wechat", userId);
                                break;
                            case 0:
                                Intent intent = new Intent(LoginActivity.this, BindActivity.class);
                                intent.putExtra(USERID, userId);
                                intent.putExtra(USERICON, userIcon);
                                startActivityForResult(intent, START_BIND);
                                break;

                            default:
                                ToastUtils.show(LoginActivity.this, "第三方账号check出错");
                                break;
                        }
                    }
                } else {
                    // Non-200 statuses and request failures both show the default message.
                    ToastUtils.show(LoginActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<ThirdsExistBean> call, Throwable t) {
                ToastUtils.show(LoginActivity.this, getResources().getString(R.string.msg_default));
            }
        });

    }

    private void thirdsLogin(String platname, String userid) {
        // Success handling matches loginHF; a non-200 status or a null body ends silently, without
        // a message.
        App.apiService.thirdLogin(platname, userid).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                if (response.code() == 200) {
                    LoginBean body = response.body();
                    if (body != null) {
                        App.accessToken = body.data.access_token;
                        App.userId = body.data.user.id;

                        registerJPushAlias(body.data.user.id);//推送

                        Preferences.putString(LoginActivity.this, "refresh_token", body.data.refresh_token);
                        Preferences.putString(LoginActivity.this, "user_id", body.data.user.id);

                        ActivityStarter.start(LoginActivity.this, MainActivity.class);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                ToastUtils.show(LoginActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 关闭授权
        super.onDestroy();
        // Releases what ShareSDK.initSDK set up in initData.
        ShareSDK.stopSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the Wechat entry that onClick disabled, so the user can try again when coming
        // back to this screen.
        ll_thirdswechat.setClickable(true);
    }

    private void registerJPushAlias(String userId) {
        // The alias is the server user id; the callback only logs the result code, so a failure
        // here doesn't stop the login.
        JPushInterface.setAlias(this, userId, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tag) {
                Log.d("LoginActivity", "JPush set alias result is" + code);
            }
        });
    }
}
