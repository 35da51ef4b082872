/*
 * Reads and writes app settings in one private SharedPreferences file named "file"; every writer
 * commits synchronously, and every getter returns "" or false for a missing key. The named getters
 * read keys such as "isguide", "refresh_token" and "user_id" that callers store through putString
 * or putBoolean, so the key strings must match exactly. clearAll wipes every key in the file at
 * once, including the guide flag, the ad flag and the stored start date.
 */
package cn.quaridor.rike.image;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

/**
 * Preference参数的存储和读取
 */
public class Preferences {

    /**
     * commit writes before returning, so a getter called right after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Stays false until something stores true under "isguide".
     */
    public static boolean isGuide(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isguide",false);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        return sharedPreferences.getString("refresh_token","");
    }


    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user_id","");
    }

    public static void clearAll(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
        // clear is applied before any other edit in the same commit, so every key goes.
        editor.clear().commit();
    }

    public static String getString(Context context,String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    /**
     * 记录App应用启动时间
     */
    public static void saveAppStartDate(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
        // Stores only the day in yyyy-MM-dd form, so two launches on the same day store equal
        // strings.
        editor.putString("appstartdata",new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * 获取App应用启动时间
     */
    public static String getAppStartDate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        return sharedPreferences.getString("appstartdata","");
    }

    /**
     * 是否显示广告
     */
    public static void setShowAds(Context context,boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("file", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showads", value);
        editor.commit();
    }

    public static boolean isShowAds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("file", Context.MODE_PRIVATE);
        // Ads stay off until setShowAds(true) has been stored.
        return sharedPreferences.getBoolean("showads", false);
    }
}
