package com.security.antivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.sdk.base.util.ServerAddress;
import com.security.antivirus.scan.activity.EntryActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.app.ApplicationEx;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * The start command (README): with the stand-in server on loopback, the app starts from its
 * launcher intent and every activity it starts is followed; each screen's class and visible texts
 * are printed and a PNG of it is saved under target/screens/. As a test: the start reaches home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ApplicationEx.class) // the manifest's application, as the program starts
public class AppRunTest {

    private static StandInServer server;

    /** Runs before Robolectric creates ApplicationEx, so its start-up calls reach the stand-in; the
     *  start is fresh, as TestApp.Started's is. */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.freshRealStart();
        server = StandInServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.url());
    }

    /** The start's background work ends with the test. */
    @After
    public void endTest() {
        TestApp.endTest();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    @Test
    public void launcherIntentReachesTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        assertEquals(ApplicationEx.class, app.getClass());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue("EntryActivity is the launcher", intent != null
                && EntryActivity.class.getName().equals(intent.getComponent().getClassName()));
        boolean home = false;
        for (int step = 1; intent != null && step <= 8 && !home; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Let the screen run (the splash waits for its ad and progress) until it starts another.
            for (int second = 0; second < 15 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = shadowOf(app).getNextStartedActivity();
            }
            show(step, activity);
            // On a first launch the splash asks for permissions: the user skips them.
            View skip = activity.findViewById(R.id.ll_back);
            if (intent == null && skip != null && skip.isShown()) {
                skip.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            home = activity instanceof MainActivity;
        }
        assertTrue("the start reaches MainActivity", home);
        for (String action : new String[] {"get_server_param", "native_ads_priority", "channel",
                "get_virus_version", "base_post", "log_event"}) {
            System.out.println("stand-in server: " + action + " x" + server.count(action));
        }
        assertTrue("the start-up server params came from the stand-in", server.count("get_server_param") > 0);
    }

    private static void show(int step, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + step + ": " + activity.getClass().getName() + " " + texts);
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
