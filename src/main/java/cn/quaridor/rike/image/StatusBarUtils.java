/*
 * Switches status-bar icons to dark for a given mode: 1 uses a MIUI window call, 2 a Meizu
 * LayoutParams field, 3 the standard system UI flags, and other modes change nothing. Both vendor
 * methods reach their APIs by reflection and return false instead of throwing when those APIs are
 * absent, so on other devices the call just reports false. setStatusBarMode ignores these results.
 */
package cn.quaridor.rike.image;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 修改状态栏显示模式
 */
public class StatusBarUtils {

    public static void setStatusBarMode(Activity activity,int mode){
        if(mode==1){
            setMiuiStatusBarDarkIcon(activity.getWindow(),true);
        } else if(mode==2){
            setMeizuStatusBarDarkIcon(activity.getWindow(),true);
        } else if(mode==3){
            // setSystemUiVisibility replaces the whole flag set: content is laid out under the
            // status bar and its icons are drawn dark.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams  lp = window.getAttributes();
                Field  darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field  meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark-icon bit is a static field, read with a null receiver; the flags word
                // belongs to this window's LayoutParams.
                int  bit = darkFlag.getInt(null);
                int  value = meizuFlags.getInt(lp);
                if (dark) {
                    // OR sets only that bit and AND with its complement clears it, leaving the
                    // other flags intact.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited LayoutParams take effect only once passed back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // Any reflection failure, such as the fields not existing, ends here with false.
                result = false;
            }
        }
        return result;
    }

    /***
     * 设置状态栏图标为深色和MIUI特定的文字风格
     * 可以用来判断是否为MIUI用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean  成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int  darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag constant is static, so the object passed to getInt is not used.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: (flag, flag) sets the bit, (0, flag)
                // clears it.
                if (dark) {
                    extraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagsMethod.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // Reached only when the class, field and method all resolve; any exception leaves
                // result false.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

}
