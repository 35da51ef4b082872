package cn.quaridor.rike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaridor.rike.bean.user.LoginBean;
import cn.quaridor.rike.image.Md5Utils;
import cn.quaridor.rike.image.Preferences;
import cn.quaridor.rike.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test class gets its own stub API server (stubs/server) on loopback, and the app is pointed at it
 * with the settings rike.api and rike.upload before Robolectric creates the App of the manifest for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RikeTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A phone is used with a finger: its windows are in touch mode, where a list selects no row (and scrolls to none) by itself. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Runs the main looper (and its clock) while the app's network replies come in, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The next activity that the given one starts, waiting for it; it leaves the list of starts for a result too. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ShadowActivity.IntentForResult same = shadowOf(activity).peekNextStartedActivityForResult();
        if (same != null && same.intent == next[0]) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return next[0];
    }

    /** The next activity that the given one starts, which must be the given screen. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent = nextStarted(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the screen's share button: the text that the share sheet gets. */
    protected static String shared(Activity activity) {
        click(activity, R.id.toolbar_details_share);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The rows of a list that has headers or footers: its own adapter. */
    protected static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Scrolls the list to its end, which pulls up the next page. */
    protected static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The next activity started for a result, waiting for it; it leaves the list of plain starts too. */
    protected static Intent nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started != next[0].intent);
        return next[0].intent;
    }

    /**
     * Answers the album pick and then the crop, which are other apps, with a small image the test writes
     * where the app asks; returns the image's bytes.
     */
    protected static byte[] answerPickAndCrop(Activity screen) throws Exception {
        Intent pick = nextForResult(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextForResult(screen);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] image = Files.readAllBytes(picked.toPath());
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return image;
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Signs in through the app's own API call and keeps the tokens where LoginActivity keeps them. */
    protected static String login(String phone, String password) throws Exception {
        LoginBean body = App.apiService.login(phone, Md5Utils.md5(password)).execute().body();
        App.accessToken = body.data.access_token;
        App.userId = body.data.user.id;
        Preferences.putString(RuntimeEnvironment.getApplication(), "refresh_token", body.data.refresh_token);
        Preferences.putString(RuntimeEnvironment.getApplication(), "user_id", body.data.user.id);
        return body.data.user.id;
    }
}
