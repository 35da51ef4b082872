/*
 * Converts dp to pixels with the app's display density, rounding to the nearest pixel.
 */
package cn.quaridor.rike.image;

import cn.quaridor.rike.App;

/**
 * 转化dp px
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        final float scale = App.appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }
}
