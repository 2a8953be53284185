/*
 * Robolectric tests cover the edit screen reached after cropping: the strip of effect previews,
 * the brightness and contrast dialog, rotating and going back to the crop, and OCR with its result
 * screen. Each test hands its image to the activity through the static
 * CM_CAM_SCAN_Constant.Cropped before building it, then idles the main looper so posted work such
 * as the previews finishes. Checks compare bitmaps with sameAs and read the ImageView's drawable
 * or colour filter directly, so they test what is on screen rather than internal flags.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;

@RunWith(RobolectricTestRunner.class)
public class CM_CAM_SCAN_EditImageTest {

    @Before
    public void setUp() {
        // The effect previews are made by an AsyncTask: run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
        // inFile is static, and other tests set it to 1 or 2 for pages of an open document, so it
        // is reset before each test.
        CM_CAM_SCAN_Constant.inFile = 0;
    }

    private CM_CAM_SCAN_EditImage open(Bitmap crop) {
        // Set before the build so the crop is already in place when the activity starts.
        CM_CAM_SCAN_Constant.Cropped = crop;
        CM_CAM_SCAN_EditImage a = Robolectric.buildActivity(CM_CAM_SCAN_EditImage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Four coloured quarters with a black bar across: every effect has something to change. */
    private static Bitmap colourCrop() {
        // 60x80 is split into four 30x40 quarters: i % 2 picks the column and i / 2 the row, so i
        // = 3 fills (30,40) to (60,80).
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = {Color.RED, Color.rgb(40, 160, 60), Color.BLUE, Color.rgb(230, 220, 200)};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            c.drawRect(i % 2 * 30, i / 2 * 40, i % 2 * 30 + 30, i / 2 * 40 + 40, p);
        }
        p.setColor(Color.BLACK);
        // The bar runs the full width over rows 36 to 44, across the seam between the top and
        // bottom quarters.
        c.drawRect(0, 36, 60, 44, p);
        return b;
    }

    private static Bitmap shown(CM_CAM_SCAN_EditImage a) {
        // Assumes the gpuimage view holds a BitmapDrawable; any other drawable makes this cast
        // throw.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.gpuimage)).getDrawable()).getBitmap();
    }

    private static void tap(RecyclerView rv, int index) {
        // index counts laid-out children, which matches adapter position only while the list has
        // not been scrolled.
        View child = rv.getChildAt(index);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static float shift(ImageView iv) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) iv.getColorFilter()).getColorMatrix(m);
        // Element 4 of a ColorMatrix is the red channel's added offset, positive when brightness
        // is raised and negative when lowered; the cast assumes a ColorMatrixColorFilter is set.
        return m.getArray()[4];
    }

    @Test
    public void filterTapShowsThatEffectAndEffectsDiffer() {
        Bitmap crop = colourCrop();
        CM_CAM_SCAN_EditImage a = open(crop);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Eight previews are built, and each must differ from the crop and from every other, so no
        // two effects give the same picture.
        assertEquals(8, rv.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            assertFalse("preview " + i, a.albitmap.get(i).sameAs(crop));
            for (int j = 0; j < i; j++)
                assertFalse("previews " + j + "," + i, a.albitmap.get(i).sameAs(a.albitmap.get(j)));
        }

        // A tap on a preview shows exactly that preview's bitmap, and a tap on another replaces
        // it.
        tap(rv, 0);
        Bitmap first = shown(a);
        assertFalse(first.sameAs(crop));
        assertTrue(first.sameAs(a.albitmap.get(0)));
        tap(rv, 2);
        assertFalse(shown(a).sameAs(first));
        assertTrue(shown(a).sameAs(a.albitmap.get(2)));
    }

    @Test
    public void brightnessAndContrastBarsChangeTheViewAndResetRestores() {
        CM_CAM_SCAN_EditImage a = open(colourCrop());
        ImageView giv = (ImageView) a.findViewById(R.id.gpuimage);
        Bitmap base = shown(a);
        a.findViewById(R.id.tvsetting).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        SeekBar bright = (SeekBar) d.findViewById(R.id.seekbright);
        SeekBar contrast = (SeekBar) d.findViewById(R.id.seekcontrast);
        // Brightness starts in the middle at 50, so 80 raises the offset and 20 lowers it;
        // contrast starts at 0.
        assertEquals(50, bright.getProgress());

        bright.setProgress(80);
        assertTrue(shift(giv) > 0);
        bright.setProgress(20);
        assertTrue(shift(giv) < 0);
        contrast.setProgress(2);
        // Contrast is checked on the shown bitmap's pixels rather than on the colour filter.
        assertFalse(shown(a).sameAs(base));

        // Reset puts both bars back to their starting values, removes the offset and shows the
        // original bitmap again.
        d.findViewById(R.id.ivreset).performClick();
        assertEquals(50, bright.getProgress());
        assertEquals(0, contrast.getProgress());
        assertEquals(0f, shift(giv), 0.001f);
        assertTrue(shown(a).sameAs(base));

        d.findViewById(R.id.tvcontrol).performClick();
        // tvcontrol closes the settings dialog.
        assertFalse(d.isShowing());

        // Saving keeps the brightness shown: the blue quarter gains red in the saved page.
        a.findViewById(R.id.tvsetting).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbright)).setProgress(80);
        a.findViewById(R.id.ivoption).performClick();
        // Pixel (15, 60) lies in the bottom-left blue quarter, whose red value starts near 0 in
        // the shown bitmap.
        assertTrue(Color.red(base.getPixel(15, 60)) < 10);
        assertTrue(Color.red(BitmapFactory.decodeFile(a.file.getPath()).getPixel(15, 60)) > 50);
    }

    @Test
    public void rotateTurnsTheImageAndOriginalBringsBackTheCrop() {
        Bitmap crop = colourCrop();
        CM_CAM_SCAN_EditImage a = open(crop);
        // Each rotate turns the picture a quarter, so 60x80 becomes 80x60 and a second turn swaps
        // it back; Original then shows the crop unchanged.
        a.findViewById(R.id.tvrotate).performClick();
        assertEquals(80, shown(a).getWidth());
        assertEquals(60, shown(a).getHeight());
        a.findViewById(R.id.tvrotate).performClick();
        assertEquals(60, shown(a).getWidth());
        a.findViewById(R.id.tvoriginal).performClick();
        assertTrue(shown(a).sameAs(crop));
    }

    @Test
    public void ocrOpensResultWithTheWordsWhichCanBeEditedAndShared() {
        // A 900x260 white page with two lines of 56-pixel text gives OCR clean text to read both
        // lines word for word.
        Bitmap page = Bitmap.createBitmap(900, 260, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(page);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(56);
        c.drawText("INVOICE NUMBER 42", 40, 100, p);
        c.drawText("Paid in full", 40, 190, p);
        CM_CAM_SCAN_EditImage a = open(page);

        a.findViewById(R.id.tvocr).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_OcrResult.class.getName(), next.getComponent().getClassName());
        // Recognised text is handed on through the static CM_CAM_SCAN_Constant.ocr; passing it as
        // the message shows what was read when a check fails.
        assertTrue(CM_CAM_SCAN_Constant.ocr, CM_CAM_SCAN_Constant.ocr.contains("INVOICE NUMBER 42"));
        assertTrue(CM_CAM_SCAN_Constant.ocr, CM_CAM_SCAN_Constant.ocr.contains("Paid in full"));

        CM_CAM_SCAN_OcrResult r = Robolectric.buildActivity(CM_CAM_SCAN_OcrResult.class, next).setup().get();
        EditText et = (EditText) r.findViewById(R.id.etocr);
        assertEquals(CM_CAM_SCAN_Constant.ocr, et.getText().toString());
        // The result field starts read-only; ivedit makes it editable and a second tap locks it
        // again, keeping the edited text.
        assertFalse(et.isEnabled());
        r.findViewById(R.id.ivedit).performClick();
        assertTrue(et.isEnabled());
        et.setText("edited text");
        r.findViewById(R.id.ivedit).performClick();
        assertFalse(et.isEnabled());

        r.findViewById(R.id.ivoption).performClick();
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND text/plain intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("edited text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ocrOnBlankPageShowsFailureAndStays() {
        Bitmap blank = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // An all-white page holds no text, so OCR fails with a toast and no activity is started.
        blank.eraseColor(Color.WHITE);
        CM_CAM_SCAN_EditImage a = open(blank);
        a.findViewById(R.id.tvocr).performClick();
        assertEquals("Scan Failed: Found No Proper Text To Scan", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
