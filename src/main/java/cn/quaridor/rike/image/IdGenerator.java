/*
 * Builds an ID from the current time to the millisecond (17 digits) followed by 5 characters drawn
 * at random from lowercase letters and digits, 22 characters in all. Two calls in the same
 * millisecond differ only in the random tail.
 */
package cn.quaridor.rike.image;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 生成随机ID
 */
public class IdGenerator {

    public static String generateId() {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));

        int str_length = 5;
        String random_range = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < str_length; i++) {
            stringBuffer.append(random_range.charAt(random.nextInt(random_range.length())));
        }
        return stringBuffer.toString();
    }
}
