/*
 * Converts UTC timestamps of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into local display text or a
 * relative age, and formats millisecond durations as clock text through string resources.
 * formatDate and timeAgo both go through parseUtc, so a string that does not match that exact
 * pattern is treated as the current time.
 */
package cn.quaridor.rike.image;

import android.content.Context;

import cn.quaridor.rike.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转化
 */
public class DateUtils {

    public static String formatDate(String date, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        // Parsing uses UTC while output uses the device's current zone, so the instant is shown as
        // local wall-clock time.
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format.format(parseUtc(date));
    }

    public static String timeAgo(String date) {
        Date time = parseUtc(date);

        // Whole minutes elapsed; the long division truncates, so 119,999 ms gives 1.
        double diff = Math.round((new Date().getTime() - time.getTime()) / 60000);

        String display;
        if (diff < 60) {
            display = (int) diff + "分钟前";
        } else {
            // Rounded hours: 90 minutes gives round(1.5) = 2, shown as 2小时前; only more than 24
            // hours switches to days, so 36 hours gives round(1.5) = 2天前.
            double hours = Math.round(diff / 60);
            if (hours > 24) {
                display = (int) Math.round(hours / 24) + "天前";
            } else {
                display = (int) hours + "小时前";
            }
        }
        return display;
    }

    /**
     * 解析 UTC 时间
     */
    private static Date parseUtc(String date) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Starting from now means a ParseException leaves the current time, and timeAgo then
        // reports 0 minutes.
        Date result = new Date();
        try {
            result = utcFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算音频时长
     */
    public static String formatDuration(Context context,int durationMs){
        String data = "";
        if(durationMs>0){
            // Below 1000 ms seconds is 0 and the result is "00:00".
            int seconds = durationMs/1000;
            if(seconds>0){
                int mm = seconds/60;
                int ss = seconds%60;
                // Hours appear only above 60 minutes; exactly 60 stays in minute form. 3,725,000
                // ms gives 3725 s, mm 62, ss 5, then 1 h 2 min, passed as "01", "02", "05".
                if(mm>60){

                    int hours = mm/60;
                    int minutes = mm%60;
                    data = context.getResources().getString(R.string.audioTimeHH,hours>=10?String.valueOf(hours):"0"+hours,minutes>=10?String.valueOf(minutes):"0"+minutes,ss>=10?String.valueOf(ss):"0"+ss);
                }else{
                    data = context.getResources().getString(R.string.audioTime,mm>=10?String.valueOf(mm):"0"+mm,ss>=10?String.valueOf(ss):"0"+ss);
                }
            }else{
                data = "00:00";
            }
        }else{
            data = "00:00";
        }

        return data;
    }

}
