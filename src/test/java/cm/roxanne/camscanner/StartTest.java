/*
 * Robolectric tests of app start. startHome grants runtime permissions, builds Splash, expects it
 * to finish and start Home, and then builds Home from that intent; DrawerExitTest reuses startHome
 * and idleUntil. One test places a document folder holding a JPEG page on external storage and
 * waits for Home's list to show it. Another checks that Splash sets its static isfromplay flag
 * from the installer package name.
 */
package cm.roxanne.camscanner;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (also the README's start command): Splash, then Home, whose
 * window is written to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each round runs 20 ms of looper time plus 10 ms of real sleep, so background threads get
        // time to post back. After at most 400 rounds (about 4 s real time and 8 s of looper time)
        // it returns without failing.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One last idle runs whatever the final round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CM_CAM_SCAN_Home startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so permission checks in Splash and Home find them
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_Home.class.getName(), next.getComponent().getClassName());
        // Home gets the exact intent Splash sent, extras included.
        return Robolectric.buildActivity(CM_CAM_SCAN_Home.class, next).setup().get();
    }

    @Test
    public void splashOpensHomeOnMyDocs() throws Exception {
        // One folder under CamScan is one document, and the test expects it as the only item in
        // Home's list.
        File doc = new File(Environment.getExternalStorageDirectory(), "CamScan/Doc 1");
        doc.mkdirs();
        // A small, solid grey JPEG is enough for the page.
        Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFEEEEEE);
        try (FileOutputStream out = new FileOutputStream(new File(doc, "CScan-1.jpg"))) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        final CM_CAM_SCAN_Home home = startHome();
        final RecyclerView list = home.findViewById(R.id.recyclerview2);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);

        assertEquals("My Docs", ((TextView) home.findViewById(R.id.my_header_text)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // No installer was set in this test, so the flag is false.
        assertFalse(Splash.isfromplay);

        View decor = home.getWindow().getDecorView();
        // Draws the whole window into a bitmap the size of the decor view.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run.
        File png = new File("target/screens/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png.getAbsolutePath());
    }

    @Test
    public void adsOnlyWhenInstalledFromPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The installer name alone decides the flag: the store's installer gives true, and any
        // other name gives false.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Robolectric.buildActivity(Splash.class).setup();
        // isfromplay is static and keeps the last Splash's result, so the second build must
        // overwrite it.
        assertTrue(Splash.isfromplay);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.sideload");
        Robolectric.buildActivity(Splash.class).setup();
        assertFalse(Splash.isfromplay);
    }
}
