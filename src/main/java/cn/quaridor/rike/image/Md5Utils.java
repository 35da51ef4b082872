/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, two per digest byte.
 */
package cn.quaridor.rike.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成MD5摘要
 */
public class Md5Utils {

    public static String md5(String str)throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII input is hashed as those bytes.
        digester.update(str.getBytes());
        byte[] hash = digester.digest();
        return toHex(hash);
    }

    private static String toHex(byte[] md) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            int value = md[i];
            // Adding 256 maps the signed byte to 0..255, so -1 becomes 255 ("ff").
            if (value < 0)
                value += 256;
            // Pads single-digit values, so 10 becomes "0a" and every byte keeps two characters.
            if (value < 16)
                buf.append("0");
            buf.append(Integer.toHexString(value));
        }
        return buf.toString();
    }
}
