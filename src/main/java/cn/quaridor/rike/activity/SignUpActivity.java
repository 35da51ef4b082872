/*
 * Collects sign-up data, an avatar image and a phone verification code, then registers the account
 * through App.apiService. verify() asks the server whether the phone or nickname is taken, and on
 * result 0 getVerify() requests a code and starts a 60-second countdown on handler. Picking an
 * avatar goes through the camera or the album, then a crop into headPath, then a Qiniu token
 * request and a background upload whose key lands in userInfo.avatarKey. register() validates the
 * form with checkForm() and sends the fields gathered in the shared userInfo; on success it keeps
 * the access token, returns SIGN_SUCCESS and finishes.
 */
package cn.quaridor.rike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.thirds.QiniuBean;
import cn.quaridor.rike.bean.user.SignUpBean;
import cn.quaridor.rike.bean.user.ThirdsExistBean;
import cn.quaridor.rike.bean.user.VerifyCodeBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.IdGenerator;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.PhoneUtil;
import cn.quaridor.rike.ui.CircleImageView;
import cn.quaridor.rike.ui.PhotoPickDialog;
import cn.quaridor.rike.ui.ToastUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity {
    /**
     * The only message code handler posts; onDestroy removes messages with this code to stop the
     * countdown.
     */
    private final int WHAT_VERIFY = 0;//hanler的标记变量
    /**
     * Seconds left on the verify button: handleMessage shows it, lowers it once per second and
     * puts it back to 60 when it reaches 0.
     */
    private int count = 60;//验证码按钮的计数

    /**
     * onActivityResult routes on these request codes: a capture (11) or an album pick (14) leads
     * to a crop, and a finished crop (12 or 13) leads to decoding headPath and uploading it.
     */
    private final int PHOTO_REQUEST_XIANGJI = 11;//相机的请求码
    private final int CROP_PICTURE_XIANGJI = 12;//对相机照进行剪切的请求码
    private final int CROP_PICTURE_XIANGCE = 13;//对相册照进行剪切的请求码
    private final int PHOTO_REQUEST_XIANGCE = 14;
    /**
     * Set with setResult only when registration returns result 0 with a user, so the starting
     * activity can tell a finished sign-up from a plain exit.
     */
    public static final int SIGN_SUCCESS = 100;//注册成功的回调

    private FrameLayout fl_head;
    private EditText et_name;
    private EditText et_password;
    private EditText et_phone;
    private EditText et_verify;
    private Button bt_exit;
    private Button bt_verify;
    private Button bt_regiser;
    private CircleImageView im_head;
    private TextView tv_agreement;

    /**
     * Built once in initData and used both as the key for the token request and as the upload key;
     * it is copied into avatarKey only after a successful upload, and re-picking an avatar reuses
     * the same name.
     */
    private String randomJPGName;//头像上传的文件名
    /**
     * The camera output and both crop outputs are written to this one file, so each new pick
     * overwrites the previous image.
     */
    private File headPath;//保存头像的文件
    private Uri headUri;//对应文件的uri
    /**
     * Shared by verify, checkForm, upLoadHead and register, each filling different fields at
     * different times; avatarKey stays null until an upload completes.
     */
    private UserInfo userInfo = new UserInfo();//用于保存信息

    /**
     * checkPermission reads index 0 as the camera permission and index 1 as the storage
     * permission, so this order matters.
     */
    private String[] permissions = new String[]{//权限集合
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signup;
    }

    @Override
    protected void initView() {
        fl_head = (FrameLayout) findViewById(R.id.signup_fl_head);
        et_name = (EditText) findViewById(R.id.signup_et_name);
        et_password = (EditText) findViewById(R.id.signup_et_password);
        et_phone = (EditText) findViewById(R.id.signup_et_phone);
        et_verify = (EditText) findViewById(R.id.signup_et_verify);
        bt_exit = (Button) findViewById(R.id.bt_exit);
        bt_verify = (Button) findViewById(R.id.signup_bt_verify);
        bt_regiser = (Button) findViewById(R.id.signup_bt_register);
        im_head = (CircleImageView) findViewById(R.id.signup_im_head);
        tv_agreement = (TextView) findViewById(R.id.signup_tv_agreement);
    }

    @Override
    protected void initListener() {
        bt_exit.setOnClickListener(this);
        bt_regiser.setOnClickListener(this);
        bt_verify.setOnClickListener(this);
        fl_head.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        randomJPGName = String.format("avatar/%1$s.jpg",System.currentTimeMillis()+ IdGenerator.generateId());
        headPath = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        headUri = Uri.fromFile(headPath);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Below Android 6.0 permissions are granted at install, so this branch is skipped and
        // isPermissed is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            int cameraPermiss = ContextCompat.checkSelfPermission(this, permissions[0]);
            int storagePermiss = ContextCompat.checkSelfPermission(this, permissions[1]);
            List<String> mPermiss=new ArrayList<>();
            if(cameraPermiss!= PackageManager.PERMISSION_GRANTED){
                mPermiss.add(Manifest.permission.CAMERA);
            }
            if(storagePermiss!= PackageManager.PERMISSION_GRANTED){
                mPermiss.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested, with request code 15; the method then
            // returns without setting isPermissed, so the caller sees whatever value that field
            // already held.
            if(mPermiss.size()>0){
                ActivityCompat.requestPermissions(SignUpActivity.this, mPermiss.toArray(new String[mPermiss.size()]), 15);
                return;
            }
        }
        // Reached only when both permissions are granted or on pre-6.0 devices; nothing in this
        // method sets isPermissed back to false.
        isPermissed = true;
    }

    private void noPermissionDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.no_perimission))
                .setContentText(getResources().getString(R.string.no_perimission_picture))
                .show();
    }

    @Override
    public void onClick(View v) {
        // All five clickable views share this handler, registered in initListener; any other id
        // falls through and nothing happens.
        switch (v.getId()) {
            case R.id.bt_exit://退出
                finish();
                break;
            case R.id.signup_fl_head://选择头像
                showDialog();
                break;
            case R.id.signup_bt_verify://验证码
                verify();
                break;
            case R.id.signup_tv_agreement://使用协议
                ActivityStarter.start(SignUpActivity.this,ProtocolActivity.class);
                break;
            case R.id.signup_bt_register://注册
                register();
                break;
        }
    }

    private void showDialog() {
        PhotoPickDialog dialog = new PhotoPickDialog(this);
        Window dialogWindow = dialog.getWindow();
        //屏幕宽高
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sizes follow the screen: a 1080x1920 display gives a dialog 1015 wide (1080 × 0.94) and
        // 768 tall (1920 × 0.4), moved down 30dp converted to pixels.
        p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
        p.width = (int) (d.getWidth() * 0.94); // 宽度设置为屏幕的0.94
        p.y = DensityUtils.dp2px(30.0F);

        dialogWindow.setAttributes(p);
        dialog.setOnPhotoPickListener(new PhotoPickDialog.OnPhotoPickListener() {
            @Override
            public void onCameraClick(View view) {
                // The permission check runs again on each tap, so a grant given through the system
                // prompt takes effect on a later tap.
                checkPermission();
                if (isPermissed) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full photo to headPath instead of returning a
                    // thumbnail; onActivityResult then crops that same file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
                    startActivityForResult(intent, PHOTO_REQUEST_XIANGJI);
                } else {
                    noPermissionDialog();
                }

            }

            @Override
            public void onAlbumClick(View view) {
                checkPermission();
                if (isPermissed) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType("image/*");
                    // For an album pick the chosen image comes back as data.getData() in
                    // onActivityResult; headUri only receives the crop output.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
                    startActivityForResult(intent, PHOTO_REQUEST_XIANGCE);
                } else {
                    noPermissionDialog();
                }
            }
        });
        dialog.show();

    }

    private void verify() {
        // Only a phone accepted by PhoneUtil.isPhoneNumber reaches the server; thirdsId and
        // thirdsType are nulled so the later signUp call sends them as null.
        String phone = et_phone.getText().toString().trim();
        if (PhoneUtil.isPhoneNumber(phone)) {
            userInfo.phone = phone;
            userInfo.nickname = et_name.getText().toString().trim();
            userInfo.thirdsId = null;
            userInfo.thirdsType = null;
            App.apiService.checkAccountExists(userInfo.phone, userInfo.nickname).enqueue(new Callback<ThirdsExistBean>() {
                @Override
                public void onResponse(Call<ThirdsExistBean> call, Response<ThirdsExistBean> response) {
                    // Retrofit gives a null body for non-2xx replies and when nothing is parsed,
                    // and both get the generic message.
                    if (response.body() == null) {
                        ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                        return;
                    }
                    // Result 0 means phone and nickname are free and a code is requested; -1 means
                    // the phone is taken, -2 the nickname; any other value gets the generic
                    // message.
                    switch (response.body().data.result) {
                        case 0:
                            getVerify(userInfo.phone);
                            break;
                        case -1:
                            ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_phone_exist));
                            break;
                        case -2:
                            ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_nickname_exist));
                            break;
                        default:
                            ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                            break;
                    }
                }

                @Override
                public void onFailure(Call<ThirdsExistBean> call, Throwable t) {
                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                }
            });
        } else {
            ToastUtils.show(this, getResources().getString(R.string.msg_phone_error));
        }
    }

    /**
     * The countdown starts as soon as the request is queued, not when the server replies, so the
     * button stays locked for the full 60 seconds even if the request fails.
     */
    private void getVerify(String phone) {
        App.apiService.requestVerifyCode(phone).enqueue(new Callback<VerifyCodeBean>() {
            @Override
            public void onResponse(Call<VerifyCodeBean> call, Response<VerifyCodeBean> response) {
                // Only a non-200 status is reported; a 200 reply is not read further.
                if (response.code() != 200) {
                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<VerifyCodeBean> call, Throwable t) {
                ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
            }
        });
        handler.sendEmptyMessage(WHAT_VERIFY);
        // Blocks further taps from starting a second request while the countdown runs;
        // handleMessage makes the button clickable again when count reaches 0.
        bt_verify.setClickable(false);
    }

    /**
     * 验证码按钮逐秒减少数字
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: the first message shows "60s" and schedules the next one second later, each
            // later message shows one less, down to "1s"; the message that finds count at 0 puts
            // the label back, unlocks the button and resets count to 60.
            bt_verify.setText(count + "s");
            if (count > 0) {
                count--;
                handler.sendEmptyMessageDelayed(WHAT_VERIFY, 1000);
            } else {
                bt_verify.setText(getResources().getString(R.string.verify_text));
                bt_verify.setClickable(true);
                count = 60;
            }
        }
    };

    private void register() {
        // checkForm also refreshes phone, nickname, code and password in userInfo, so signUp sends
        // the latest field values together with whatever avatarKey holds now.
        if (checkForm()) {
            App.apiService.signUp(userInfo.phone, userInfo.verifyCode, userInfo.nickname, userInfo.password, userInfo.thirdsId, userInfo.thirdsType, userInfo.avatarKey).enqueue(new Callback<SignUpBean>() {
                @Override
                public void onResponse(Call<SignUpBean> call, Response<SignUpBean> response) {
                    if (response.code() == 200) {
                        SignUpBean bean = response.body();
                        if (bean != null) {
                            // Result 0 with a user keeps the token and closes this screen; result
                            // 0 without a user does nothing; -1 means missing data, -2 a wrong
                            // verification code.
                            switch (bean.data.result) {
                                case 0:
                                    if (bean.data.user != null) {
                                        App.accessToken = bean.data.user.access_token;//把accessToken存起来
                                        setResult(SIGN_SUCCESS);
                                        finish();
                                    }
                                    break;
                                case -1:
                                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_missing_data));
                                    break;
                                case -2:
                                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_verify));
                                    break;
                                default:
                                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                                    break;
                            }
                        }
                    } else {
                        ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                    }
                }

                @Override
                public void onFailure(Call<SignUpBean> call, Throwable t) {
                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.msg_default));
                }
            });
        }
    }

    /**
     * 上传图片的七牛方法。
     *
     * @param token    上传七牛的凭证
     */
    private void upLoadHead(final String token) {
        // The upload runs on a new thread; the completion handler sets avatarKey to randomJPGName
        // only when info.isOK(), and a null token skips the upload and shows the failure message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    // 指定上传区域
                    Configuration config = App.qiniuConfig();
                    UploadManager uploadManager = new UploadManager(config);
                    // Passing null as the last argument leaves the Qiniu upload options at the
                    // library defaults.
                    uploadManager.put(headPath, randomJPGName, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                userInfo.avatarKey = randomJPGName;
                            } else {
                                ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.upload_avatar_fail));
                            }
                        }
                    }, null);
                } else {
                    ToastUtils.show(SignUpActivity.this, getResources().getString(R.string.upload_avatar_fail));
                }
            }
        }).start();
    }

    /**
     * 检查注册表单数据是否可用
     */
    private boolean checkForm() {
        // Checks run in order: an avatar drawable, a non-empty code, then a password of at least 6
        // characters after trimming; the first failure shows its message and returns false.
        // Example: "  abc12  " trims to "abc12", 5 characters, and is rejected.
        if (im_head.getDrawable() == null) {
            ToastUtils.show(this, getResources().getString(R.string.upload_picture));
        } else {
            // The code is not checked here beyond being non-empty; the server answers -2 in
            // register when it does not match.
            userInfo.verifyCode = et_verify.getText().toString().trim();//验证码由服务器核对
            if (TextUtils.isEmpty(userInfo.verifyCode)) {
                ToastUtils.show(this, getResources().getString(R.string.msg_verify));
            } else {
                String password = et_password.getText().toString().trim();
                if (password.length() < 6) {
                    ToastUtils.show(this, getResources().getString(R.string.msg_pwd_error));
                } else {
                    try {
                        // What is stored is the result of Md5Utils.md5, not the typed text; if
                        // that throws NoSuchAlgorithmException, userInfo.password keeps its
                        // earlier value and the form still passes.
                        userInfo.password = Md5Utils.md5(password);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // Phone and nickname are read again here, so edits made after verify() are
                    // what register sends.
                    userInfo.phone = et_phone.getText().toString().trim();
                    userInfo.nickname = et_name.getText().toString().trim();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops handleMessage from updating bt_verify or posting new ticks
        // after the activity is gone.
        handler.removeMessages(WHAT_VERIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera, album or crop, are ignored and
        // the current avatar stays.
        switch (requestCode) {
            case PHOTO_REQUEST_XIANGJI:
                if (resultCode == RESULT_OK) {
                    cropImageUriXiangJi(headUri);
                }
                break;
            case PHOTO_REQUEST_XIANGCE:
                if (resultCode == RESULT_OK) {
                    cropImageUriXiangCe(data.getData());
                }
                break;
            case CROP_PICTURE_XIANGCE:
                if (resultCode == RESULT_OK) {
                    // Both crop results decode headPath, and only a bitmap that decodes is shown
                    // and leads to a token request and an upload.
                    Bitmap head = decodeUriAsBitmap(headUri);
                    if (head != null) {
                        im_head.setImageBitmap(head);
                        im_head.setVisibility(View.VISIBLE);
                        getQiniuToken();
                    }
                }
                break;
            case CROP_PICTURE_XIANGJI:
                if (resultCode == RESULT_OK) {
                    if (headUri != null) {
                        Bitmap head = decodeUriAsBitmap(headUri);
                        if (head != null) {
                            im_head.setImageBitmap(head);
                            im_head.setVisibility(View.VISIBLE);
                            getQiniuToken();
                        }
                    }
                }
                break;
        }

    }

    private void getQiniuToken() {
        // Asks for an upload token for randomJPGName using App.accessToken; a null body stops here
        // and a failure is only logged, so avatarKey stays as it was.
        App.apiService.getQiniuToken(App.accessToken, randomJPGName).enqueue(new Callback<QiniuBean>() {
            @Override
            public void onResponse(Call<QiniuBean> call, Response<QiniuBean> response) {
                QiniuBean bean = response.body();
                if (bean == null) return;
                upLoadHead(bean.data.token);
            }

            @Override
            public void onFailure(Call<QiniuBean> call, Throwable t) {
                Log.e("huanfou", t.toString());
            }
        });
    }

    private void cropImageUriXiangCe(Uri uri) {
        // Requests a 1:1 crop scaled to 400x400 and written to headUri, with the album image as
        // input.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
        startActivityForResult(intent, CROP_PICTURE_XIANGCE);
    }

    private void cropImageUriXiangJi(Uri uri) {
        // Here the input and the output are the same headPath file, so the crop replaces the
        // camera photo; it also asks for JPEG output, no returned bitmap and no face detection.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_PICTURE_XIANGJI);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; the result is null after an IOException or when
        // BitmapFactory cannot decode the data.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 用于临时保存用户信息的内部类
     */
    public static class UserInfo {
        /**
         * The fields match the signUp arguments one for one; on this screen thirdsId and
         * thirdsType stay null.
         */
        public String phone;
        public String verifyCode;
        public String nickname;
        public String password;
        public String thirdsId;
        public String thirdsType;
        public String avatarKey;

    }
}
