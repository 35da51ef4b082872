/*
 * Turns an integer amount in cents into yuan text with exactly two decimals: 12345 gives "123.45"
 * and 5 gives "0.05".
 */
package cn.quaridor.rike.image;

import java.text.DecimalFormat;

public class PriceFormat {

    private static DecimalFormat decimalFormat = new DecimalFormat("#####0.00");

    public static String formatCentsToYuan(int priceCents) {
        return decimalFormat.format(priceCents / 100D);
    }
}
