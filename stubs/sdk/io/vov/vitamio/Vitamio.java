package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio media player library, which can't be had here: playing hands on to
 * Android's own player (see widget.VideoView), so there is nothing to unpack and it is always initialised.
 */
public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
