package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for Vitamio's play controls (see io.vov.vitamio.Vitamio): Android's own MediaController.
 */
public class MediaController extends android.widget.MediaController {

    /** offset：原控件的位置偏移，系统控件自己定位，不用它 */
    public MediaController(Context context, int offset) {
        super(context);
    }
}
