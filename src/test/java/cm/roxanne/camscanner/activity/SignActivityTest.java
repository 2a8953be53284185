/*
 * Robolectric tests that drive SignActivity from its signature picker to the bitmap it hands to
 * CM_CAM_SCAN_EditImage. setUp puts a white 600x800 page in CM_CAM_SCAN_Constant.Cropped and saves
 * one red 200x200 signature through the helper. open builds the activity and drains the main
 * looper. done clicks the finish option, checks that the edit screen starts and the activity
 * finishes, then reads Cropped back. One test picks the saved signature from the strip, and the
 * other places it as a CreateSign result and then removes it by double tap.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    String signPath;

    @Before
    public void setUp() {
        // The signature list loads on the calling thread; its result still comes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // done() reads the result back from this same static field, so each test must start from a
        // fresh white page here.
        CM_CAM_SCAN_Constant.Cropped = page;
        Bitmap sign = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(sign).drawColor(Color.RED);
        // The second test returns this path as the "path" extra, and the first expects the strip
        // to list only this one saved signature.
        signPath = CM_CAM_SCAN_Helper.saveSignBitmap(RuntimeEnvironment.getApplication(), sign);
    }

    static SignActivity open() {
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        // Idling runs the posted layout and load callbacks, so sizes and adapter items are ready
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart and with no move, make a single tap.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /**
     * Samples every fourth pixel in each direction and counts near-pure red ones, so a 600x800
     * bitmap gives 150x200 = 30000 samples.
     */
    static int redPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 4)
            for (int x = 0; x < b.getWidth(); x += 4) {
                int p = b.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 50 && Color.blue(p) < 50) n++;
            }
        return n;
    }

    static Bitmap done(SignActivity a) {
        a.findViewById(R.id.ivoption).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_EditImage.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return CM_CAM_SCAN_Constant.Cropped;
    }

    @Test
    public void signatureTappedInStripShowsInBitmapForEditScreen() {
        SignActivity a = open();
        View frameParent = a.findViewById(R.id.relmain);
        // The page (600x800) is fitted to the image area and the captured frame has its size.
        int h = frameParent.getHeight();
        // For example, a height of 1000 expects a width of 750, with 1 pixel allowed for rounding.
        assertEquals(Math.round(600f * h / 800), frameParent.getWidth(), 1);

        RecyclerView strip = (RecyclerView) a.findViewById(R.id.rcvsign);
        a.findViewById(R.id.ivsigns).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getAdapter().getItemCount());
        View item = strip.getChildAt(0);
        // getLeft and getTop are relative to the RecyclerView, so this taps the centre of its
        // first child in the strip's own coordinates.
        tap(strip, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(1, ((FrameLayout) a.findViewById(R.id.framelayout)).getChildCount());

        Bitmap out = done(a);
        assertEquals(frameParent.getWidth(), out.getWidth());
        // The output takes the frame's size, not the page's 600x800.
        assertEquals(h, out.getHeight());
        // The 300x300 overlay at the top left is red on the white page.
        assertEquals(Color.RED, out.getPixel(150, 150));
        // The bottom-right point, 10 px in, lies outside the overlay and keeps the page's white.
        assertEquals(Color.WHITE, out.getPixel(out.getWidth() - 10, out.getHeight() - 10));
    }

    @Test
    public void newSignaturePlacedAtOnceAndRemovedByDoubleTap() {
        SignActivity a = open();
        FrameLayout frame = (FrameLayout) a.findViewById(R.id.framelayout);
        a.findViewById(R.id.ivnew).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateSign.class.getName(), create.getComponent().getClassName());

        // Back from CreateSign places nothing.
        shadowOf(a).receiveResult(create, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data adds no child.
        assertEquals(0, frame.getChildCount());

        shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("path", signPath));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frame.getChildCount());
        View sign = frame.getChildAt(0);

        // Two taps more than a second apart keep it; two quick taps remove it.
        tap(sign, 20, 20);
        // idleFor moves the clock on 1100 ms, past the one-second gap, so the next tap does not
        // pair with the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(sign, 20, 20);
        assertEquals(1, frame.getChildCount());
        // No time passes after the previous tap, so these two count as a quick double tap.
        tap(sign, 20, 20);
        assertEquals(0, frame.getChildCount());

        // With the signature gone, none of the sampled output pixels is red.
        assertEquals(0, redPixels(done(a)));
    }
}
