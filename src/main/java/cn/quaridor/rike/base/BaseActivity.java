/*
 * Base for screens. onCreate runs layout, views, data and listeners in that order, so initData can
 * rely on views already found and initListener on both. Subclasses must also supply onClick,
 * because the class declares View.OnClickListener without implementing it.
 */
package cn.quaridor.rike.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 所有界面的基类：onCreate 依次设置布局、初始化控件、数据和监听。
 */
public abstract class BaseActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * 子类以请求码 15 申请权限，结果在 onRequestPermissionsResult 中写入这里。
     */
    protected boolean isPermissed;
    private static final int PERMISSION_REQUEST_CODE = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code leave isPermissed untouched.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // One denial is enough to set false and stop, e.g. results {granted, denied} give
            // false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermissed = false;
                    return;
                }
            }
            // 结果为空（请求被取消或被新的请求取代）不算允许
            isPermissed = grantResults.length > 0;
        }
    }
}
