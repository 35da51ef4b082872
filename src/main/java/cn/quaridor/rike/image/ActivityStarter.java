package cn.quaridor.rike.image;

import android.content.Context;
import android.content.Intent;

public class ActivityStarter {

    /**
     * Starts activityClass with no extras or flags, using the given context.
     */
    public static void start(Context context,Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }
}
