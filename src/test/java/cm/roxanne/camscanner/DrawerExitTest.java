/*
 * Robolectric tests that drive Home's navigation drawer, the privacy screen and the exit screen.
 * @Before starts a MockWebServer and makes it the JVM's HTTP proxy, so the exit screen's
 * promoted-app request gets the responses each test queues. @After removes the proxy and stops the
 * server. Drawer tests open and close the drawer by drawing frames themselves and then read the
 * intent Home started. Exit tests build Exit activities directly and check the grid's adapter and
 * its child rows.
 */
package cm.roxanne.camscanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Setting;
import cm.roxanne.camscanner.activity.Exit;
import cm.roxanne.camscanner.activity.PrivacyPolicy;
import cm.roxanne.camscanner.fragment.CM_CAM_SCAN_Tags;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's drawer, the privacy screen, and the exit screen with its promoted apps (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class DrawerExitTest {

    /**
     * Each test gets a new server, because JUnit creates one instance of the class per test
     * method.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void adServer() throws Exception {
        server.start();
        // The exit screen's fixed ad-server address is reached through this local server as proxy.
        System.setProperty("http.proxyHost", server.getHostName());
        // Only the http.* keys are set, so the proxy applies to plain HTTP requests.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stop() throws Exception {
        // The proxy keys are cleared before shutdown, so later code in the same JVM does not send
        // requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** The drawer slides as frames are drawn (computeScroll); Robolectric draws none, so draw them here. */
    static void drawFrames(View decor, Callable<Boolean> done) throws Exception {
        // The bitmap only gives draw a target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass moves the main looper on by one 16 ms frame and then draws. It stops as soon
        // as done reports true, or after 100 frames (1.6 s of looper time).
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    Intent drawerItem(CM_CAM_SCAN_Home home, int row) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.dlayout);
        View decor = home.getWindow().getDecorView();
        home.findViewById(R.id.ivback).performClick();
        drawFrames(decor, () -> drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(row).performClick();
        drawFrames(decor, () -> !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // Returns the intent the row started, or null when the row only changed Home's own page.
        // The intent is taken off the recorded list, so each call sees only its own row's start.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItems() throws Exception {
        CM_CAM_SCAN_Home home = StartTest.startHome();
        TextView header = home.findViewById(R.id.my_header_text);

        // Tags starts no activity. It puts the Tags fragment in R.id.frame and renames the header.
        assertEquals(null, drawerItem(home, R.id.linearnavtag));
        assertEquals("Tags", header.getText().toString());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame) instanceof CM_CAM_SCAN_Tags);
        drawerItem(home, R.id.linearnavhome);
        assertEquals("My Docs", header.getText().toString());

        assertEquals(CM_CAM_SCAN_Setting.class.getName(), drawerItem(home, R.id.linearnavset).getComponent().getClassName());
        Intent share = drawerItem(home, R.id.linearshare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=cm.roxanne.camscanner"));
        Intent rate = drawerItem(home, R.id.linearrate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=cm.roxanne.camscanner", rate.getDataString());

        Intent privacy = drawerItem(home, R.id.linearpp);
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // The privacy screen is built from the exact intent Home sent.
        PrivacyPolicy pp = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        assertEquals(pp.getString(R.string.privacy_text), ((TextView) pp.findViewById(R.id.tvprivacy)).getText().toString());
        pp.findViewById(R.id.ivback).performClick();
        assertTrue(pp.isFinishing());
    }

    /** Records finishAffinity, which Robolectric otherwise shows only as finishing. */
    public static class RecordingExit extends Exit {
        /**
         * Set only by finishAffinity, so a tap on cancel must leave it false.
         */
        boolean affinity;

        @Override
        public void finishAffinity() {
            affinity = true;
            // The super call still runs, so the activity finishes as it would in the app.
            super.finishAffinity();
        }
    }

    static void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports that the device is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void backOpensExitWhereYesClosesAppAndNoReturns() throws Exception {
        // Offline, so no ad request of these screens outlives the test.
        noNetwork();
        CM_CAM_SCAN_Home home = StartTest.startHome();
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(Exit.class.getName(), exit.getComponent().getClassName());

        // Built from the exact intent Home started.
        RecordingExit no = Robolectric.buildActivity(RecordingExit.class, exit).setup().get();
        no.findViewById(R.id.ivcancel).performClick();
        assertTrue(no.isFinishing());
        assertFalse(no.affinity);
        // Cancel closes only Exit; Home is left running.
        assertFalse(home.isFinishing());

        // A second Exit instance is needed, because the first one is already finishing.
        RecordingExit yes = Robolectric.buildActivity(RecordingExit.class, exit).setup().get();
        yes.findViewById(R.id.ivok).performClick();
        assertTrue(yes.affinity);
    }

    ActivityController<Exit> exit;

    GridView exitGrid() throws Exception {
        // Kept in a field so a test can later pause and resume the same activity.
        exit = Robolectric.buildActivity(Exit.class).setup();
        GridView grid = exit.get().findViewById(R.id.gridView);
        // The adapter may arrive only after the network reply, so this polls until it is set.
        // idleUntil gives up after 400 rounds and returns the grid anyway.
        StartTest.idleUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void promotedAppsLeaveOutInstalledOnesAndOpenTheStore() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.two";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Each entry reads package_name. com.example.two is installed above, so only entries one
        // and three should be shown.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"posts\":[\"com.example.one_Note Pad\","
                + "\"com.example.two_Photo Box\",\"com.example.three_Voice Memo\"]}}"));

        GridView grid = exitGrid();
        // Through a proxy, the request line carries the whole URL, so the check uses contains
        // rather than equals.
        assertTrue(server.takeRequest().getRequestLine().contains("/getappads.php?package=cm.roxanne.camscanner"));
        assertEquals(2, grid.getAdapter().getCount());
        // The child count checks that the rows were actually laid out, not just counted by the
        // adapter.
        assertEquals(2, grid.getChildCount());
        assertEquals("Note Pad", ((TextView) grid.getChildAt(0).findViewById(R.id.tvappname)).getText().toString());
        assertEquals("Voice Memo", ((TextView) grid.getChildAt(1).findViewById(R.id.tvappname)).getText().toString());

        // Child 1 is Voice Memo, so the store link must carry com.example.three.
        grid.getChildAt(1).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.three", store.getDataString());

        // Installed from the store page: it drops off when the screen resumes.
        PackageInfo later = new PackageInfo();
        later.packageName = "com.example.three";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(later);
        // Pausing and resuming runs onResume again, after which the count drops from 2 to 1.
        exit.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());
        // Builds row 0 from the adapter with no recycled view, so the name comes from the updated
        // data.
        assertEquals("Note Pad", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvappname)).getText().toString());
    }

    @Test
    public void malformedOrUnreachableServerLeavesGridEmpty() throws Exception {
        // A single queued body that is not the expected JSON; the grid must stay empty.
        server.enqueue(new MockResponse().setBody("<html>not a list</html>"));
        assertEquals(0, exitGrid().getAdapter().getCount());
        // With the server stopped, the proxy port refuses connections, which tests the unreachable
        // case.
        server.shutdown();
        assertEquals(0, exitGrid().getAdapter().getCount());
    }

    @Test
    public void noNetworkHidesStripAndAsksToConnect() {
        noNetwork();
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        assertEquals(View.GONE, exit.findViewById(R.id.add_scroll1).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.rrad).getVisibility());
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        // Zero requests shows that the offline check runs before any network call.
        assertEquals(0, server.getRequestCount());
    }
}
