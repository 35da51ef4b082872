package cn.quaridor.rike;

import android.content.Intent;

import cn.quaridor.rike.activity.GuideActivity;
import cn.quaridor.rike.activity.LoginActivity;
import cn.quaridor.rike.activity.MainActivity;
import cn.quaridor.rike.activity.SplashActivity;
import cn.quaridor.rike.image.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J01–J09: start and account. */
public class StartAccountTest extends RikeTestBase {

    private static String startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void J01_start() throws Exception {
        assertEquals(GuideActivity.class.getName(), startFromSplash());

        Preferences.putBoolean(RuntimeEnvironment.getApplication(), "isguide", true);
        assertEquals(LoginActivity.class.getName(), startFromSplash());

        login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), startFromSplash());

        Preferences.putString(RuntimeEnvironment.getApplication(), "refresh_token", "refused");
        assertEquals(LoginActivity.class.getName(), startFromSplash());
    }
}
