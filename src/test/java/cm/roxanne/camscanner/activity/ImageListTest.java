/*
 * Tests building a PDF in manual order. ImageList copies the given pages into a working folder,
 * and tapping a page opens PageEdit on that copy. PageEdit draws its text overlays into the copy
 * on save, then ImageList's option button writes the PDF from the copies and deletes the folder.
 * The second test works PageEdit alone: it refuses empty text, keeps dragged overlays inside the
 * frame, and removes an overlay on a quick second tap. Touches reuse CreateSignTest's helper, and
 * AsyncTask work runs inline with the main looper idled by hand.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** PDF in manual order: ImageList's working copies, PageEdit's overlays, and the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

    File camScan;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        camScan = new File(Environment.getExternalStorageDirectory(), "CamScan");
        // mainPath decides where CamScan/Pdf and the outputs checked here are written.
        CM_CAM_SCAN_Constant.mainPath = camScan.getAbsolutePath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the written file so callers can collect paths; pages are 600 by 800 in one colour.
     */
    static File jpeg(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /**
     * Scans every pixel and counts those near red with loose limits, so red text still counts
     * after blending and JPEG loss.
     */
    static int redPixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90) n++;
            }
        return n;
    }


    /**
     * A down and an up at one point with no move between them.
     */
    static void tap(View v, float x, float y) {
        CreateSignTest.touch(v, MotionEvent.ACTION_DOWN, x, y);
        CreateSignTest.touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Idling first lets the last click's dialog open before it is fetched.
     */
    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types text in the chosen colour and font and places it on the page. */
    static void addText(PageEdit pe, String text) {
        pe.findViewById(R.id.ivtext).performClick();
        pe.findViewById(R.id.ivcolor).performClick();
        Dialog picker = dialog();
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // Top-right corner of the square: full saturation and value of hue 0, red.
        CreateSignTest.touch(square, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0);
        picker.findViewById(R.id.lok).performClick();
        pe.findViewById(R.id.ivfont).performClick();
        // Three fonts are offered, and item 1 sets fontname to "DejaVuSerif".
        ListView fonts = dialog().findViewById(R.id.spinlist);
        assertEquals(3, fonts.getAdapter().getCount());
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        assertEquals("DejaVuSerif", CM_CAM_SCAN_Constant.fontname);
        ((EditText) pe.findViewById(R.id.ettext)).setText(text);
        // ivdone adds the text as a new child of the frame layout.
        pe.findViewById(R.id.ivdone).performClick();
        idle();
    }

    @Test
    public void editedPageGoesIntoManualPdf() throws Exception {
        File doc = new File(camScan, "Doc 1");
        ArrayList<String> pages = new ArrayList<>();
        int[] colors = {Color.LTGRAY, Color.CYAN, Color.GREEN};
        for (int i = 0; i < 3; i++)
            pages.add(jpeg(doc, "CScan-" + (i + 1) + ".jpg", colors[i]).getAbsolutePath());

        // "path" gives the pages in order and "pname" the PDF name.
        Intent open = new Intent().putStringArrayListExtra("path", pages).putExtra("pname", "Manual");
        ImageList il = Robolectric.buildActivity(ImageList.class, open).setup().get();
        idle();
        RecyclerView rcv = il.findViewById(R.id.rcvlist);
        assertEquals(3, rcv.getAdapter().getItemCount());
        // folder holds one working copy per page. alpathTemp keeps their order, and the second
        // copy keeps the second page's file name.
        File work = new File(il.folder);
        assertEquals(3, work.list().length);
        ArrayList<String> order = new ArrayList<>(il.alpathTemp);
        assertEquals(new File(pages.get(1)).getName(), new File(order.get(1)).getName());

        View second = rcv.getLayoutManager().findViewByPosition(1);
        // The tap goes to the RecyclerView itself, 10 pixels inside the second item's corner, so
        // its item touch handling picks position 1.
        tap(rcv, second.getLeft() + 10, second.getTop() + 10);
        Intent edit = shadowOf(il).getNextStartedActivityForResult().intent;
        assertEquals(PageEdit.class.getName(), edit.getComponent().getClassName());
        // PageEdit opens on the working copy, not on the original page.
        assertEquals(order.get(1), edit.getStringExtra("path"));

        PageEdit pe = Robolectric.buildActivity(PageEdit.class, edit).setup().get();
        idle();
        addText(pe, "Hi");
        FrameLayout frame = pe.findViewById(R.id.framelayout);
        // The frame holds one child before any overlay and two after one is added.
        assertEquals(2, frame.getChildCount());
        pe.findViewById(R.id.ivoption).performClick();
        assertTrue(pe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pe).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(order.get(1));
        // The edited copy is saved 300 wide, half the 600-pixel source, and red pixels show the
        // text was drawn into it.
        assertEquals(300, saved.getWidth());
        assertTrue(redPixels(saved) > 50);

        // Delivering PageEdit's result must not reorder the copies.
        shadowOf(il).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(order, il.alpathTemp);
        // A PDF that cannot be written is reported, and the edited copies and the screen stay.
        il.pdfname = "a/b";
        il.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals("Pdf Not Created", ShadowToast.getTextOfLatestToast());
        assertEquals(3, work.list().length);
        assertFalse(il.isFinishing());
        il.pdfname = "Manual";
        il.findViewById(R.id.ivoption).performClick();
        idle();

        assertEquals("Pdf Created", ShadowToast.getTextOfLatestToast());
        // After a successful PDF the working folder is deleted and ImageList finishes.
        assertFalse(work.exists());
        assertTrue(il.isFinishing());
        PdfReader reader = new PdfReader(new File(camScan, "Pdf/Manual.pdf").getAbsolutePath());
        assertEquals(3, reader.getNumberOfPages());
        for (int p = 1; p <= 3; p++) {
            PdfDictionary xo = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            PdfStream img = (PdfStream) PdfReader.getPdfObject(xo.get(xo.getKeys().iterator().next()));
            // Each page's first image XObject is checked: page 2 is 300 wide and the others 600,
            // so the edited copy went into the PDF in place of the original.
            assertEquals(p == 2 ? 300 : 600, img.getAsNumber(PdfName.WIDTH).intValue());
        }
        reader.close();
    }

    @Test
    public void overlaysMoveInsideFrameAndDoubleTapRemoves() throws Exception {
        // A white page in its own folder, so PageEdit runs without ImageList.
        File page = jpeg(new File(Environment.getExternalStorageDirectory(), "pages"), "p.jpg", Color.WHITE);
        PageEdit pe = Robolectric.buildActivity(PageEdit.class,
                new Intent().putExtra("path", page.getAbsolutePath())).setup().get();
        idle();
        FrameLayout frame = pe.findViewById(R.id.framelayout);

        pe.findViewById(R.id.ivtext).performClick();
        pe.findViewById(R.id.ivdone).performClick();
        // Done with no text shows the toast and adds no child.
        assertEquals("No text to add", ShadowToast.getTextOfLatestToast());
        assertEquals(1, frame.getChildCount());

        addText(pe, "Ok");
        View text = frame.getChildAt(1);
        // The overlay's bitmap is drawn in the picked red.
        assertTrue(redPixels(((BitmapDrawable) ((android.widget.ImageView) text).getDrawable()).getBitmap()) > 50);

        // A drag moves the overlay, and it stops at the frame's edges; it is no tap.
        CreateSignTest.touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        CreateSignTest.touch(text, MotionEvent.ACTION_MOVE, 70, 50);
        // The move is 60 right and 40 down from the down point, and the overlay ends at (60, 40).
        assertEquals(60, text.getX(), 0.5);
        assertEquals(40, text.getY(), 0.5);
        CreateSignTest.touch(text, MotionEvent.ACTION_MOVE, 5000, 5000);
        CreateSignTest.touch(text, MotionEvent.ACTION_UP, 5000, 5000);
        // A move far past the frame stops the overlay at its right and bottom edges: frame size
        // minus overlay size.
        assertEquals(frame.getWidth() - text.getWidth(), text.getX(), 0.5);
        assertEquals(frame.getHeight() - text.getHeight(), text.getY(), 0.5);

        // Taps on two different overlays within a second remove neither.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        addText(pe, "No");
        tap(frame.getChildAt(2), 5, 5);
        tap(text, 5, 5);
        // All three children remain: the page and two overlays.
        assertEquals(3, frame.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        tap(text, 5, 5);
        // After another second a single tap removes nothing; the immediate second tap on the same
        // overlay removes it, leaving two children.
        assertEquals(3, frame.getChildCount());
        tap(text, 5, 5);
        assertEquals(2, frame.getChildCount());
    }
}
