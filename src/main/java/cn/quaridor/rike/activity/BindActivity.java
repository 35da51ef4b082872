/*
 * Links a WeChat login to a new account. The user enters nickname, phone, verification code and
 * password. verify checks with the server that the phone and nickname are free, then asks for an
 * SMS code and runs a 60-second countdown on the code button. bind checks the form and calls
 * signUp with "wechat" and the userid and usericon taken from the intent. On success it stores the
 * token and user id in App, sets the JPush alias to that id and returns BIND_SUCCESS to the
 * caller. UserInfo gathers these values across those steps.
 */
package cn.quaridor.rike.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.SignUpBean;
import cn.quaridor.rike.bean.user.ThirdsExistBean;
import cn.quaridor.rike.bean.user.VerifyCodeBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.PhoneUtil;
import cn.quaridor.rike.ui.ToastUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信账号绑定页面
 */
public class BindActivity extends BaseActivity {
    /**
     * 绑定成功返回码
     */
    public static final int BIND_SUCCESS = 200;
    /**
     * 倒计时消息
     */
    private final int WHAT_VERIFY = 0;
    /**
     * 验证码
     */
    private Button bt_verify;
    /**
     * 输入的最后验证码
     */
    private EditText et_verify;
    /**
     * 输入的最后密码
     */
    private EditText et_password;
    /**
     * 输入最后手机号码
     */
    private EditText et_phone;
    /**
     * 输入最后昵称
     */
    private EditText et_name;
    /**
     * 注册按钮
     */
    private Button bt_regiser;
    /**
     * 退出按钮
     */
    private Button bt_exit;
    /**
     * 用户协议
     */
    private TextView tv_agreement;
    /**
     * 验证计数器
     */
    private int count = 60;
    /**
     * 用户信息
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    protected void initView() {
        et_name = (EditText) findViewById(R.id.bind_et_name);
        et_password = (EditText) findViewById(R.id.bind_et_password);
        et_phone = (EditText) findViewById(R.id.bind_et_phone);
        et_verify = (EditText) findViewById(R.id.bind_et_verify);
        bt_exit = (Button) findViewById(R.id.bt_exit);
        bt_verify = (Button) findViewById(R.id.bind_bt_verify);
        bt_regiser = (Button) findViewById(R.id.bind_bt_bind);
        tv_agreement = (TextView) findViewById(R.id.bind_tv_agreement);
    }

    @Override
    protected void initListener() {
        bt_exit.setOnClickListener(this);
        bt_regiser.setOnClickListener(this);
        bt_verify.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both come from the intent and go to signUp unchanged; nothing here checks them.
        userInfo.userid = intent.getStringExtra("userid");
        userInfo.usericon = intent.getStringExtra("usericon");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                finish();
                break;
            case R.id.bind_bt_verify:
                verify();
                break;
            case R.id.bind_bt_bind:
                bind();
                break;
            case R.id.bind_tv_agreement:
                //进入用户协议
                ActivityStarter.start(this, ProtocolActivity.class);
                break;

        }
    }

    /**
     * 判断手机号码及昵称是否已存在，然后获取验证码
     */
    private void verify() {
        // Only the phone is checked before the request; the nickname rule is applied later in
        // checkForm.
        String phone = et_phone.getText().toString().trim();
        if (PhoneUtil.isPhoneNumber(phone)) {
            userInfo.phone = phone;
            userInfo.name = et_name.getText().toString().trim();
            App.apiService.checkAccountExists(userInfo.phone, userInfo.name).enqueue(new Callback<ThirdsExistBean>() {
                @Override
                public void onResponse(Call<ThirdsExistBean> call, Response<ThirdsExistBean> response) {
                    // A missing body, e.g. from a non-2xx reply, is shown as a network error.
                    if (response.body() == null) {
                        ToastUtils.show(BindActivity.this, "网络错误");
                        return;
                    }
                    // 0 means both are free and the code is requested; -1 means the phone is
                    // taken, -2 the nickname, and any other value is reported as a network error.
                    switch (response.body().data.result) {
                        case 0:
                            getVerify(userInfo.phone);
                            break;
                        case -1:
                            ToastUtils.show(BindActivity.this,"手机号已存在");
                            break;
                        case -2:
                            ToastUtils.show(BindActivity.this,"昵称已存在");
                            break;
                        default:
                            ToastUtils.show(BindActivity.this,"网络错误");
                    }
                }

                @Override
                public void onFailure(Call<ThirdsExistBean> call, Throwable t) {
                    ToastUtils.show(BindActivity.this, "网络错误");
                }
            });
        } else {
            ToastUtils.show(this, "请正确输入手机号");
        }
    }

    /**
     * 取得验证吗
     *
     * @param phone 手机号码
     */
    private void getVerify(String phone) {
        App.apiService.requestVerifyCode(phone).enqueue(new Callback<VerifyCodeBean>() {
            @Override
            public void onResponse(Call<VerifyCodeBean> call, Response<VerifyCodeBean> response) {
                // 验证码以短信发到手机，绑定时由服务器核对
            }

            @Override
            public void onFailure(Call<VerifyCodeBean> call, Throwable t) {
                ToastUtils.show(BindActivity.this, "网络错误");
            }
        });
        // The countdown starts at once, whatever the request's outcome, and the button stays
        // unclickable until it ends.
        handler.sendEmptyMessage(WHAT_VERIFY);
        bt_verify.setClickable(false);
    }

    /**
     * 计数器
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows count before it drops: "60s", "59s" … "0s", then the else branch swaps in the
            // retry text and resets count to 60 for the next round.
            bt_verify.setText(count + "s");
            if (count > 0) {
                count--;
                handler.sendEmptyMessageDelayed(WHAT_VERIFY, 1000);
            } else {
                bt_verify.setText("重新获取");
                bt_verify.setClickable(true);
                count = 60;
            }
        }
    };

    /**
     * 注册
     */
    private void bind() {
        if (checkForm()) {
            // Phone and code come from checkForm, so the phone sent is the field's current value,
            // even if it was edited after the code was requested.
            App.apiService.signUp(userInfo.phone, userInfo.code, userInfo.name, userInfo.password, "wechat", userInfo.userid, userInfo.usericon).enqueue(new Callback<SignUpBean>() {
                @Override
                public void onResponse(Call<SignUpBean> call, Response<SignUpBean> response) {
                    // Only HTTP 200 is handled; other status codes show nothing.
                    if (response.code() == 200) {
                        SignUpBean bean = response.body();
                        if (bean != null) {
                            switch (bean.data.result) {
                                case 0:
                                    // Result 0 without a user object leaves the page open with no
                                    // message.
                                    if (bean.data.user != null) {
                                        App.accessToken = bean.data.user.access_token;
                                        App.userId = bean.data.user.user.id;
                                        // The alias is the new user id; the callback's result is
                                        // ignored.
                                        JPushInterface.setAlias(BindActivity.this, App.userId, new TagAliasCallback() {
                                            @Override
                                            public void gotResult(int code, String alias, Set<String> tags) {

                                            }
                                        });
                                        // The result is set before finish so the calling activity
                                        // receives BIND_SUCCESS.
                                        setResult(BIND_SUCCESS);
                                        finish();
                                    }
                                    break;
                                case -1:
                                    ToastUtils.show(BindActivity.this, "数据不完整");
                                    break;
                                case -2:
                                    ToastUtils.show(BindActivity.this, "验证码错误");
                                    break;
                                default:
                                    ToastUtils.show(BindActivity.this, "网络错误");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SignUpBean> call, Throwable t) {
                    ToastUtils.show(BindActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * 验证表单
     *
     * @return true 成功 false 失败
     */
    private boolean checkForm() {
        String name = et_name.getText().toString().trim();
        Pattern pattern = Pattern
                .compile("[^%$&'-+=(){}\\[\\]\\^#!~`.:;\"\\\\]{1,}");
        // The whole trimmed nickname must match, and {1,} requires at least one character, so an
        // empty nickname fails too.
        if (!pattern.matcher(name).matches()) {
            ToastUtils.show(this, "昵称不能包含特殊字符");
            return false;
        }
        userInfo.name = name;
        userInfo.phone = et_phone.getText().toString().trim();
        userInfo.code = et_verify.getText().toString().trim();
        // Only emptiness is checked here; a wrong code comes back from the server as result -2.
        if (TextUtils.isEmpty(userInfo.code)) {
            ToastUtils.show(this, "验证码错误");
            return false;
        }
        String password = et_password.getText().toString().trim();
        // Length is taken after trimming, e.g. "  abc12 " becomes "abc12", 5 characters, and is
        // rejected.
        if (password.length() < 6) {
            ToastUtils.show(this, "密码不能小于6位");
            return false;
        }
        // The password is sent as an Md5Utils hash; if NoSuchAlgorithmException is thrown it is
        // only printed, and the form still passes with userInfo.password unchanged.
        try {
            userInfo.password = Md5Utils.md5(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown message so the handler stops touching the button after the
        // page is gone.
        handler.removeMessages(WHAT_VERIFY);
    }

    /**
     * 存放临时Wechat用户及注册新用户
     */
    public static class UserInfo {
        public String phone;
        public String code;
        public String name;
        public String password;
        /**
         * userid and usericon are filled from the intent in initData; the other fields come from
         * the form in verify and checkForm.
         */
        public String userid;
        public String usericon;
    }
}
