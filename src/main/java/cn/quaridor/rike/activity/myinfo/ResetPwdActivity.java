/*
 * Resets a forgotten password using a phone number, a verification code requested from the server
 * and a new password. The verify button checks the phone format, asks the server for a code and
 * starts a 60-second countdown on the Handler, which keeps that button unclickable meanwhile. The
 * reset button validates the form into resetInfo, hashing the password with MD5. It then sends
 * phone, code and hash to resetPassword and closes the screen on success.
 */
package cn.quaridor.rike.activity.myinfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.user.ResetPwdBean;
import cn.quaridor.rike.bean.user.VerifyCodeBean;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.PhoneUtil;
import cn.quaridor.rike.ui.ToastUtils;

import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPwdActivity extends BaseActivity {
    public static int RESETPWD_OK = 11;

    private Button bt_RetrievePwd;
    private Button bt_Verify;
    private EditText et_Phone;
    private EditText et_Password;
    private EditText et_Verify;

    private Button bt_Exit;

    /**
     * Seconds left in the countdown. The handler decrements it and puts it back to 60 when it runs
     * out.
     */
    private int count = 60;
    private final int WHAT_VERIFY = 0;

    /**
     * Holds the values checkForm collects, which retrieve sends unchanged.
     */
    private ResetInfo resetInfo = new ResetInfo();

    /**
     * Each tick shows count, then, while count > 0, decrements it and reschedules itself 1 s
     * later. Starting from 60, the button shows 60s down to 1s over 60 seconds. The 61st tick
     * writes 0s and at once replaces it with the retry text, re-enables clicks and restores count
     * to 60.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            bt_Verify.setText(count + "s");
            if (count > 0) {
                count--;
                handler.sendEmptyMessageDelayed(WHAT_VERIFY, 1000);
            } else {
                bt_Verify.setText("重新获取");

                bt_Verify.setClickable(true);
                count = 60;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resetpwd;
    }

    @Override
    protected void initView() {
        et_Password = (EditText) findViewById(R.id.retrieve_et_password);
        et_Phone = (EditText) findViewById(R.id.retrieve_et_phone);
        et_Verify = (EditText) findViewById(R.id.retrieve_et_verify);

        bt_Exit = (Button) findViewById(R.id.bt_exit);
        bt_Verify = (Button) findViewById(R.id.retrieve_bt_verify);
        bt_RetrievePwd = (Button) findViewById(R.id.retrieve_bt_retrievepwd);
    }

    @Override
    protected void initListener() {
        bt_RetrievePwd.setOnClickListener(this);
        bt_Verify.setOnClickListener(this);
        bt_Exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                finish();
                break;
            case R.id.retrieve_bt_verify: // 获取验证码
                verify();
                break;
            case R.id.retrieve_bt_retrievepwd: // 密码找回
                retrieve();
                break;
        }
    }

    // 密码找回
    private void retrieve() {
        if (checkForm()) {
            App.apiService.resetPassword(resetInfo.phone,
                    resetInfo.verifyCode,
                    resetInfo.password)
                    .enqueue(new Callback<ResetPwdBean>() {
                        @Override
                        public void onResponse(Call<ResetPwdBean> call, Response<ResetPwdBean> response) {
                            ResetPwdBean bodyBean = response.body();
                            if (bodyBean != null) {
                                // Result -2 means a wrong code, -1 incomplete data and 0 success.
                                // Success closes the screen only when a user object came back, so
                                // a 0 without a user, like a null body, leaves the screen open.
                                switch (bodyBean.data.result) {
                                    case -2:
                                        ToastUtils.show(ResetPwdActivity.this, "验证码错误");
                                        break;
                                    case -1:
                                        ToastUtils.show(ResetPwdActivity.this, "数据不完整");
                                        break;
                                    case 0:
                                        if (bodyBean.data.user != null) {
                                            finish();
                                        }
                                        break;
                                    default:
                                        ToastUtils.show(ResetPwdActivity.this,
                                                getResources().getString(R.string.msg_default));
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResetPwdBean> call, Throwable t) {
                            ToastUtils.show(ResetPwdActivity.this,
                                    getResources().getString(R.string.msg_default));
                        }
                    });
        }
    }

    /**
     * Checks run in order and stop at the first failure: first an empty code, then a trimmed
     * password shorter than 6 characters (e.g. "abc12" fails). Only when both pass are the MD5
     * hash and the trimmed phone stored. The phone is read again here, so any edit made after
     * requesting the code is what gets sent.
     */
    private boolean checkForm() {
        boolean isPass = false;
        resetInfo.verifyCode = et_Verify.getText().toString().trim(); // 验证码由服务器核对
        if (TextUtils.isEmpty(resetInfo.verifyCode)) {
            ToastUtils.show(this, "验证码错误");
        } else {
            String passWord = et_Password.getText().toString().trim();
            if (passWord.length() < 6) {
                ToastUtils.show(this, "密码不能小于6位");
            } else {
                try {
                    resetInfo.password = Md5Utils.md5(passWord);
                } catch (NoSuchAlgorithmException e) {
                    Log.e("shopapp", e.toString());
                }
                resetInfo.phone = et_Phone.getText().toString().trim();
                isPass = true;
            }
        }
        return isPass;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler stops updating the button once the screen
        // is gone.
        handler.removeMessages(WHAT_VERIFY);
    }

    // 获取验证码
    private void verify() {
        // The countdown starts and the button is disabled right after the request is queued,
        // whatever the server answers.
        String phone = et_Phone.getText().toString().trim();
        if (PhoneUtil.isPhoneNumber(phone)) {
            resetInfo.phone = phone;
            getVerify(phone);

            handler.sendEmptyMessage(WHAT_VERIFY);
            bt_Verify.setClickable(false);
        } else {
            ToastUtils.show(this, "请正确输入手机号");
        }
    }

    /**
     * Only problems are reported: a non-200 code or a network failure shows the default message,
     * success stays silent, and the countdown keeps running in every case.
     */
    private void getVerify(String phone) {
        App.apiService.requestVerifyCode(phone).enqueue(new Callback<VerifyCodeBean>() {
            @Override
            public void onResponse(Call<VerifyCodeBean> call, Response<VerifyCodeBean> response) {
                if (response.code() != 200) {
                    ToastUtils.show(ResetPwdActivity.this,
                            getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<VerifyCodeBean> call, Throwable t) {
                ToastUtils.show(ResetPwdActivity.this,
                        getResources().getString(R.string.msg_default));
            }
        });
    }

    public class ResetInfo {
        public String phone;
        public String verifyCode;
        public String password;
    }
}
