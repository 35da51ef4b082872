package cn.quaridor.rike.activity.myinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.App;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.bean.thirds.QiniuBean;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.image.ActivityStarter;
import cn.quaridor.rike.image.DensityUtils;
import cn.quaridor.rike.image.IdGenerator;
import cn.quaridor.rike.image.ImageLoader;
import cn.quaridor.rike.image.UriPathResolver;
import cn.quaridor.rike.ui.CircleImageView;
import cn.quaridor.rike.ui.PhotoPickDialog;
import cn.quaridor.rike.ui.ToastUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息的Activity<br />
 *
 */
public class MyInfoActivity extends BaseActivity {

    private LinearLayout ll_avatar;
    private LinearLayout ll_nickname;
    private LinearLayout ll_sex;
    private LinearLayout ll_resetpwd;
    private ImageView iv_exit;
    private TextView tb_tv_title;
    private CircleImageView iv_avatar;
    private TextView tv_usersex, tv_nickname;
    private MyInfoBean.DataBean mMyInfo;


    private final int PHOTO_REQUEST_XIANGJI = 11;// 相机
    private final int CROP_PICTURE_XIANGJI = 12;// 裁剪
    private final int CROP_PICTURE_XIANGCE = 13;// 裁剪
    private final int PHOTO_REQUEST_XIANGCE = 14;// 相册
    private String randomJPGName;
    private boolean isAvatarChange = false;
    private File headPath;
    private Uri headUri;
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};


    @Override
    protected int getLayoutId() {
        return R.layout.activity_myinfo;
    }

    @Override
    protected void initView() {
        ll_avatar = (LinearLayout) findViewById(R.id.myinfo_list_ll_avatar);
        ll_nickname = (LinearLayout) findViewById(R.id.myinfo_list_ll_nickname);
        ll_sex = (LinearLayout) findViewById(R.id.myinfo_list_ll_sex);
        ll_resetpwd = (LinearLayout) findViewById(R.id.myinfo_list_ll_resetpwd);
        iv_avatar = (CircleImageView) findViewById(R.id.myinfo_list_iv_avatar);
        iv_exit = (ImageView) findViewById(R.id.myinfo_toolbar_iv_return);
        tb_tv_title = (TextView) findViewById(R.id.myinfo_toolbar_tv_title);
        tv_usersex = (TextView) findViewById(R.id.myinfo_sex);
        tv_nickname = (TextView) findViewById(R.id.myinfo_nickname);
    }

    @Override
    protected void initListener() {
        ll_avatar.setOnClickListener(this);
        ll_nickname.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_resetpwd.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Built once per activity instance. The same key is sent to getQiniuToken, used as the
        // upload key and stored as the avatar, so all three must stay identical. Repeat uploads
        // from this screen reuse it.
        randomJPGName = String.format("avatar/%1$s.jpg", System.currentTimeMillis() + IdGenerator.generateId());// 设定随机文件名
        // One fixed file shared by every path. The camera writes it, both crop paths write their
        // output to it, and decodeUriAsBitmap and upLoadHead read it back.
        headPath = new File(Environment.getExternalStorageDirectory(), "temp.jpg");// 设定头像存储文件，为裁切做准备
        headUri = Uri.fromFile(headPath);// 设定头像存储Uri，使知道要裁切的图片在哪里
        getData();
        checkPermission();
        tb_tv_title.setText(this.getResources().getString(R.string.title_myinfo_activity));
    }

    /**
     * 请求Permission<br />
     */
    private void checkPermission() {
        // Before 6.0, permissions are granted at install, so the flag is set directly. This method
        // only ever sets isPermissed to true. When a request is issued, the flag keeps its
        // previous value until something else updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0的Permission申请
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    permissions[0]);
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(this,
                    permissions[1]);
            List<String> permissionList = new ArrayList<>();
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                // 15 is a request code separate from the 11 to 14 used by onActivityResult.
                ActivityCompat.requestPermissions(MyInfoActivity.this, permissionList.toArray(new String[permissionList.size()]), 15);
            } else {
                isPermissed = true;
            }
        } else {
            isPermissed = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_list_ll_avatar:
                showDialog();
                break;
            case R.id.myinfo_list_ll_nickname:
                // The change screens start from the current values, so they open only once
                // getData has brought the profile.
                if (mMyInfo == null) {
                    break;
                }
                Intent i_nick = new Intent(this, ChangeNickNameActivity.class);
                i_nick.putExtra("user_name", mMyInfo.nickname);
                startActivity(i_nick);
                break;
            case R.id.myinfo_list_ll_sex:
                if (mMyInfo == null) {
                    break;
                }
                Intent i_sex = new Intent(this, ChangeSexActivity.class);
                i_sex.putExtra("user_sex", mMyInfo.sex);
                startActivity(i_sex);
                break;
            case R.id.myinfo_list_ll_resetpwd:
                ActivityStarter.start(this, ResetPwdActivity.class);
                break;
            case R.id.myinfo_toolbar_iv_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 当没有权限时弹出对话框<br />
     */
    private void noPermissionDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(this.getResources().getString(R.string.no_perimission))
                .setContentText(this.getResources().getString(R.string.no_perimission_picture))
                .show();
    }

    private void showDialog() {
        PhotoPickDialog getPhotoDialog = new PhotoPickDialog(this);
        Window dialogWindow = getPhotoDialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sized from the screen. For example, 1080x1920 gives a width of 1015 and a height of 768,
        // shifted 30dp on y.
        lp.height = (int) (display.getHeight() * 0.4);
        lp.width = (int) (display.getWidth() * 0.94);
        lp.y = DensityUtils.dp2px(30.0F);
        dialogWindow.setAttributes(lp);
        getPhotoDialog.setOnPhotoPickListener(new PhotoPickDialog.OnPhotoPickListener() {
            @Override
            public void onCameraClick(View v) {
                // The permission request is asynchronous, so the flag read on the next line
                // reflects only what was already granted.
                checkPermission();
                if (isPermissed) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
                    startActivityForResult(intent, PHOTO_REQUEST_XIANGJI);
                    // Set before any result arrives. It stops getData from replacing the local
                    // preview with the server thumbnail, and it stays true even if the user
                    // cancels.
                    isAvatarChange = true;
                } else {
                    noPermissionDialog();
                }
            }

            @Override
            public void onAlbumClick(View v) {
                checkPermission();
                if (isPermissed) {
                    // The picked image's Uri comes back in data.getData(). EXTRA_OUTPUT here does
                    // not decide where the crop writes; cropImageUri sets that.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType("image/*");// 相片类型
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
                    startActivityForResult(intent, PHOTO_REQUEST_XIANGCE);
                    isAvatarChange = true;
                } else {
                    noPermissionDialog();
                }
            }
        });
        getPhotoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, leaving the preview and headPath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_XIANGJI:// 当选择拍照时调用
                    // Camera flow: the photo already sits in headUri, and it is cropped in place
                    // into the same file.
                    cropCamImageUri(headUri);
                    break;

                case PHOTO_REQUEST_XIANGCE:// 当选择从本地获取图片时的处理
                    // Album flow: the picked image is the crop input, and the crop writes into
                    // headUri.
                    cropImageUri(data.getData());
                    break;

                case CROP_PICTURE_XIANGJI:
                    if (headUri != null) {
                        // return-data is false in cropCamImageUri, so the result is read from the
                        // file rather than from data, which may carry no bitmap.
                        Bitmap bitmap = decodeUriAsBitmap(headUri);// decode bitmap
                        if (bitmap != null) {
                            iv_avatar.setImageBitmap(bitmap);// 设置到ImageView上
                            // Upload starts only after a bitmap decoded, which means the crop
                            // produced a readable file.
                            getQiniuToken();// 获取七牛上传token
                        }

                    } else {
                        Log.e("debuglog", "CROP_SMALL_PICTURE: data = " + data);
                    }
                    break;
                case CROP_PICTURE_XIANGCE:// 当调用剪切图片时的处理
                    Bitmap bitmap = decodeUriAsBitmap(headUri);// decode bitmap
                    if (bitmap != null) {
                        iv_avatar.setImageBitmap(bitmap);// 设置到ImageView上
                        getQiniuToken();// 获取七牛上传token
                    }
                    break;
            }
        }
    }

    /**
     * 上传头像
     *
     * @param token 从服务器获取的七牛token
     */
    private void upLoadHead(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    String filePath = getRealFilePath(headUri);
                    File file = new File(filePath);
                    Configuration config = App.qiniuConfig();
                    UploadManager uploadManager = new UploadManager(config);
                    // The upload key equals randomJPGName. The same string is passed to
                    // getQiniuToken and later sent as the avatar field.
                    uploadManager.put(file, randomJPGName, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Only a stored upload is saved as the avatar.
                            if (info.isOK()) {
                                chengeCover();
                            } else {
                                ToastUtils.show(MyInfoActivity.this, getResources().getString(R.string.upload_avatar_fail));
                            }
                        }
                    }, null);
                } else {
                    Log.i("fail", "上传失败");
                }

            }
        }
        ).start();
    }

    /**
     * 将上传后的头像文件名提交到服务器
     */
    private void chengeCover() {
        HashMap<String, String> avatar = new HashMap<>();
        // Sends only the storage key, not a URL. This is the same endpoint as getData, but with an
        // avatar field.
        avatar.put("avatar", randomJPGName);
        App.apiService.updateMyInfo(App.accessToken, avatar).enqueue(new Callback<MyInfoBean>() {
            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Reloads the profile and deletes the temp file only when the server
                        // answered 200 with a body. Any other outcome keeps temp.jpg.
                        getData();
                        try {
                            headPath.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.show(MyInfoActivity.this, getResources().getString(R.string.msg_default));
                }
            }

            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {
                ToastUtils.show(MyInfoActivity.this, getResources().getString(R.string.msg_default));
            }
        });
    }


    /**
     * 当调用from本地时的裁切图片的处理方案
     */
    private void cropImageUri(Uri uri) {
        // No aspect ratio or output size is set here, unlike the camera crop, so the album result
        // keeps whatever region the crop app returns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
        startActivityForResult(intent, CROP_PICTURE_XIANGCE);
    }

    /**
     * 当调用camera时的裁切图片的处理方案
     */
    private void cropCamImageUri(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Square 400x400 JPEG, written to uri, which is both the input and the output file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);//输出图片大小
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        // false keeps the bitmap out of the result Intent. The image is read from the file
        // instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PICTURE_XIANGJI);

    }


    /**
     * 将给定Uri的图片解码为Bitmap
     *
     * @param uri 头像文件储存地址
     * @return 解码得到的Bitmap，文件不存在时为null
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // decodeStream yields null when the file exists but cannot be decoded, so callers must
            // check for null in both cases.
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取用户信息
     */
    private void getData() {
        // Empty map: a fetch with no fields changed.
        HashMap<String, String> parameters = new HashMap<>();
        App.apiService.updateMyInfo(App.accessToken, parameters).enqueue(new Callback<MyInfoBean>() {
            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                MyInfoBean userInfo = response.body();
                if (userInfo != null) {
                    mMyInfo = userInfo.data;
                    if (mMyInfo != null) {
                        // After the user picked a new avatar, the server copy must not overwrite
                        // the local preview.
                        if (!isAvatarChange) {
                            if (!TextUtils.isEmpty(mMyInfo.avatar)) {
                                // Appends "#thumb" to the avatar URL. The view changes only when
                                // ImageLoader returns a non-null bitmap.
                                Bitmap bm = ImageLoader.loadCachedBitmap(Uri.parse(mMyInfo.avatar + "#thumb"));
                                if (bm != null) {
                                    iv_avatar.setImageBitmap(bm);
                                }
                            }
                        }
                        changeListText();
                    }
                }
            }

            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {

            }
        });
    }

    /**
     * 将性别和昵称的数据赋值
     */
    private void changeListText() {
        tv_nickname.setText(mMyInfo.nickname);
        // Sex codes 1 to 4 map to fixed labels. Any other value, including 0, shows "默认".
        switch (mMyInfo.sex) {
            case 1:
                tv_usersex.setText("男");
                break;
            case 2:
                tv_usersex.setText("女");
                break;
            case 3:
                tv_usersex.setText("保密");
                break;
            case 4:
                tv_usersex.setText("其它");
                break;
            default:
                tv_usersex.setText("默认");
                break;
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so edits made in ChangeNickNameActivity and
        // ChangeSexActivity show up here.
        getData();
    }

    /**
     * 从文件URI获取绝对文件路径<br />
     *
     * @param imageUri URI
     * @return 获取的绝对文件路径
     */
    public String getRealFilePath(Uri imageUri) {
        return UriPathResolver.resolve(this, imageUri);
    }

    /**
     * 获取七牛的上传签名<br />
     */
    private void getQiniuToken() {
        App.apiService.getQiniuToken(App.accessToken, randomJPGName).enqueue(new Callback<QiniuBean>() {
            @Override
            public void onResponse(Call<QiniuBean> call, Response<QiniuBean> response) {
                QiniuBean qiniuToken = response.body();
                // A null body skips the upload silently. qiniuToken.data is read without a null
                // check.
                if (qiniuToken != null) {
                    upLoadHead(qiniuToken.data.token);
                }


            }

            @Override
            public void onFailure(Call<QiniuBean> call, Throwable t) {
                Log.e("debuglog", t.toString());
            }
        });
    }

}
