/*
 * Checks phone strings against one pattern compiled once and reused.
 */
package cn.quaridor.rike.image;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneUtil {

    /**
     * A 1, then 3 to 9, then nine digits; the anchors reject spaces and prefixes.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为 11 位的大陆手机号，例如 13812345678；null 返回 false。
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
