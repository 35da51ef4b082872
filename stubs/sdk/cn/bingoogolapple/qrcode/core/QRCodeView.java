/*
 * A camera preview with a fixed green square as its scan frame; once spotting starts, one preview
 * frame at a time is decoded on a new thread, and a text found goes to the delegate on the main
 * thread.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Small replacement for the bingoogolapple QR scanner view, which can't be had here: shows Android's
 * camera preview (android.hardware.Camera) with a scan frame, and while spotting hands preview frames
 * to processData on a worker thread; a decoded text goes to the delegate on the main thread.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView preview;
    private final View scanRect;
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean spotting;
    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            spotting = true;
            requestFrame();
        }
    };

    /**
     * The attributes go only to FrameLayout: no scan box attributes are read here, whereas the
     * library styles its scan box from them.
     */
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke((int) (2 * dp), Color.GREEN);
        scanRect = new View(context);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        addView(scanRect, new LayoutParams((int) (240 * dp), (int) (240 * dp), Gravity.CENTER));
    }

    /** 由子类解码一帧预览（NV21），没有识别到返回 null；在工作线程上调用 */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        camera.setDisplayOrientation(90);// 竖屏预览
        startPreview();
    }

    public void stopCamera() {
        main.removeCallbacks(spot);
        spotting = false;
        if (camera == null) return;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    /** delay 毫秒后开始识别，直到识别出一个结果 */
    public void startSpotDelay(int delay) {
        main.removeCallbacks(spot);
        main.postDelayed(spot, delay);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void setFlashMode(String mode) {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return;
        p.setFlashMode(mode);
        camera.setParameters(p);
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    private void requestFrame() {
        if (camera != null && spotting) camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || data == null) return;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = processData(data, size.width, size.height);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!spotting) return;
                        if (text == null) {
                            requestFrame();
                            return;
                        }
                        spotting = false;
                        if (delegate != null) delegate.onScanQRCodeSuccess(text);
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
