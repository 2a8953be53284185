/*
 * Drives the signature-drawing activity through Robolectric and checks what it saves. open builds
 * and starts the activity, and touch and stroke feed synthetic MotionEvents to its drawing view.
 * pick works the colour dialog, and save presses the option button and decodes the PNG whose path
 * comes back in the result intent. The tests check that the picked colour and width reach the
 * saved file, that clear and a cancelled picker behave, and that back returns no result and writes
 * nothing to the sign directory.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;

@RunWith(RobolectricTestRunner.class)
public class CreateSignTest {

    /**
     * setup() runs create, start and resume, and idling the main looper then runs posted work such
     * as layout, so views are measured before a test touches them.
     */
    static CreateSign open() {
        CreateSign a = Robolectric.buildActivity(CreateSign.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0. The event is recycled after
        // dispatch because the view handles it synchronously inside dispatchTouchEvent.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The single move goes through the midpoint, so a stroke from (100, 200) to (700, 200) passes
     * (400, 200), the column the first test samples.
     */
    static void stroke(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Opens the colour picker and touches its hue bar at the given fraction of its height and
     * the top right (full saturation and value) of its square. */
    static Dialog pick(CreateSign a, float hueFraction) {
        a.findViewById(R.id.ivcolor).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Idling lets the dialog lay out; without it getMeasuredWidth and getMeasuredHeight would
        // be 0 and both touches would land at the origin.
        shadowOf(Looper.getMainLooper()).idle();
        View sq = d.findViewById(R.id.ambilwarna_viewSatBri);
        View hue = d.findViewById(R.id.ambilwarna_viewHue);
        touch(sq, MotionEvent.ACTION_DOWN, sq.getMeasuredWidth(), 0);
        // x = 5 keeps the touch just inside the bar, and y scales with the bar's height, so 1/3
        // lands one third of the way down whatever the screen size.
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() * hueFraction);
        return d;
    }

    /**
     * Expects RESULT_OK, a "path" extra inside the sign directory, and the activity finishing.
     * decodeFile returns null for an unreadable file, so later getPixel calls would then fail.
     */
    static Bitmap save(CreateSign a) {
        a.findViewById(R.id.ivoption).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("path");
        assertEquals(new File(CM_CAM_SCAN_Helper.getSignDir(a)), new File(path).getParentFile());
        assertTrue(a.isFinishing());
        return BitmapFactory.decodeFile(path);
    }

    static boolean isBlue(int p) {
        // Thresholds rather than an exact colour let opaque pixels that are only near pure blue
        // still count.
        return Color.alpha(p) == 255 && Color.blue(p) > 220 && Color.red(p) < 40 && Color.green(p) < 40;
    }

    @Test
    public void strokesInPickedColourAndWidthComeBackAsSavedPng() {
        CreateSign a = open();
        // One third down the bar is hue 240: blue.
        Dialog d = pick(a, 1f / 3f);
        d.findViewById(R.id.lok).performClick();
        assertTrue(!d.isShowing());

        a.findViewById(R.id.ivsize).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearsize).getVisibility());
        ((SeekBar) a.findViewById(R.id.seeksize)).setProgress(10); // width 20

        View dv = a.findViewById(R.id.drawview);
        stroke(dv, 100, 200, 700, 200);
        Bitmap png = save(a);

        // With width 20 the line at y = 200 reaches about 10 pixels either side, so y = 207 falls
        // inside it and y = 216 falls outside, while y = 500 is far from any stroke.
        assertTrue(isBlue(png.getPixel(400, 200)));
        assertTrue(isBlue(png.getPixel(400, 207)));
        assertTrue(!isBlue(png.getPixel(400, 216)));
        assertTrue(!isBlue(png.getPixel(400, 500)));
    }

    @Test
    public void clearEmptiesDrawingAndCancelKeepsColour() {
        CreateSign a = open();
        View dv = a.findViewById(R.id.drawview);
        stroke(dv, 100, 100, 700, 100);
        // Clearing after the first stroke means its row must come back transparent in the saved
        // PNG.
        a.findViewById(R.id.ivclear).performClick();

        Dialog d = pick(a, 1f / 3f);
        d.findViewById(R.id.lcancel).performClick();
        assertTrue(!d.isShowing());
        stroke(dv, 100, 400, 700, 400);
        Bitmap png = save(a);

        // Alpha 0 at the first stroke's row shows the clear reached the saved image. Exact black
        // on the second stroke shows the cancelled picker left the starting colour in place.
        assertEquals(0, Color.alpha(png.getPixel(400, 100)));
        assertEquals(Color.BLACK, png.getPixel(400, 400));
    }

    @Test
    public void backReturnsNothing() {
        CreateSign a = open();
        stroke(a.findViewById(R.id.drawview), 100, 100, 700, 100);
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
        assertTrue(a.isFinishing());
        // listFiles returns null when the directory does not exist, so both a missing and an empty
        // sign directory mean nothing was saved.
        File[] saved = new File(CM_CAM_SCAN_Helper.getSignDir(a)).listFiles();
        assertTrue(saved == null || saved.length == 0);
    }
}
