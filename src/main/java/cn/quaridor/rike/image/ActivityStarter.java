package cn.quaridor.rike.image;

import android.content.Context;
import android.content.Intent;

public class ActivityStarter {

    /**
     * Starts zclass with no extras or flags, using the given context.
     */
    public static void start(Context context,Class zclass) {
        Intent intent = new Intent(context, zclass);
        context.startActivity(intent);
    }
}
