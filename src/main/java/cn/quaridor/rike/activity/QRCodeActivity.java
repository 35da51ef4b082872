/*
 * Scans QR codes with a ZXingView and hands each non-empty result to QRCodeProcessActivity. On
 * Android M and later, initData requests camera and storage permissions that are not yet granted.
 * onStart opens the camera only when camera permission is already held; otherwise
 * onRequestPermissionsResult opens it once the user answers. A camera-open failure shows a dialog
 * that closes the screen. onStop and onDestroy stop and release the camera, and the flash toggle
 * keeps its on/off state in isFlash.
 */
package cn.quaridor.rike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.quaridor.rike.R;
import cn.quaridor.rike.base.BaseActivity;
import cn.quaridor.rike.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描页面
 */
public class QRCodeActivity extends BaseActivity implements QRCodeView.Delegate {
    private ImageView iv_toolbar_back;
    private ImageView iv_toolbar_flash;

    private ZXingView zv_zxingView;
    /**
     * Flash state; starts false and flips on every tap of the flash icon.
     */
    private boolean isFlash;

    /**
     * Index 0 is the camera permission, which onStart checks; index 1 is storage.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};


    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initView() {
        iv_toolbar_back = (ImageView) findViewById(R.id.toolbar_qrcode_back);
        iv_toolbar_flash = (ImageView) findViewById(R.id.toolbar_qrcode_flash);

        zv_zxingView = (ZXingView) findViewById(R.id.qrcode_zxingview);
    }

    @Override
    protected void initListener() {
        iv_toolbar_back.setOnClickListener(this);
        iv_toolbar_flash.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        checkPermissions();
        // Registers this activity to receive scan results and camera errors from the view.
        zv_zxingView.setDelegate(this);

    }

    /**
     * 动态获取权限
     */
    private void checkPermissions() {
        // Only permissions not yet granted are requested. If both are held, no request is made and
        // onStart opens the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCamera = ContextCompat.checkSelfPermission(this, permissions[0]);
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(this, permissions[1]);

            List<String> list = new ArrayList<>();
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA);
            }
            if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (list.size() > 0)
                ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), 15);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.toolbar_qrcode_back:
                finish();
                break;
            //闪光灯
            case R.id.toolbar_qrcode_flash:
                if (isFlash) {
                    zv_zxingView.closeFlashlight();
                } else {
                    zv_zxingView.openFlashlight();
                }
                // The state flips only after the call, so the next tap does the opposite.
                isFlash = !isFlash;
                break;
        }
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        //扫描结果为空
        if (TextUtils.isEmpty(result)) {
            // Empty results keep the user on this screen.
            ToastUtils.show(this, "未发现二维码");
        } else {
            Intent i = new Intent(this, QRCodeProcessActivity.class);
            i.putExtra("qrcode", result);
            startActivity(i);
            // Only one result is handled per screen, because the screen finishes after forwarding
            // it.
            finish();
        }

        // Re-arms recognition after 500 ms; this also runs after finish().
        zv_zxingView.startSpotDelay(500);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.no_perimission))
                .setContentText(getResources().getString(R.string.no_perimission_QRCode))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog's confirm button is the only way out here; it closes the
                        // scanner.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //相机权限还在申请中时，等有了结果再打开相机
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Prevents opening the camera before the user has answered the permission request.
            return;
        }
        zv_zxingView.startCamera();//打开相机扫描
        zv_zxingView.showScanRect();//显示扫描框
        zv_zxingView.startSpotDelay(500);//延迟0.5s开始识别
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //申请有了结果：允许了就打开相机扫描，没有允许时打开失败，提示后关闭页面
        zv_zxingView.startCamera();
        zv_zxingView.showScanRect();
        zv_zxingView.startSpotDelay(500);
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop(), and onStart opens it again.
        zv_zxingView.stopCamera();//关闭相机扫描
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zv_zxingView.onDestroy();//销毁相机
        super.onDestroy();
    }
}
