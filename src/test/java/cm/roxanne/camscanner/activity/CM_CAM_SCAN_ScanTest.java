/*
 * Robolectric tests follow a page from capture to saved files: Home or an open document starts the
 * camera, a preview frame becomes a bitmap, the crop screen trims it, and the edit screen's done
 * button writes a JPEG page and, for a new document, a PDF. Steps hand data on through static
 * fields of CM_CAM_SCAN_Constant (clicked, Cropped, inFile, selectedFile) and through settings in
 * the CamScanner preference file. The next() helper checks which activity each step started and
 * builds it from that same intent, so the chain runs as it does in use. PDFs are opened with iText
 * to check page size, image placement, encryption and that the page JPEG is embedded byte for
 * byte.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

@RunWith(RobolectricTestRunner.class)
public class CM_CAM_SCAN_ScanTest {

    /**
     * Preference file holding the settings the tests change: document name, page size,
     * orientation, margin, password and camera choice.
     */
    static final String PREF = "CamScanner";
    Application app;
    File camScan;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CM_CAM_SCAN_Constant.inFile = 0;
        // selectedFile is static and would otherwise carry a document over from an earlier test.
        CM_CAM_SCAN_Constant.selectedFile = null;
        camScan = new File(Environment.getExternalStorageDirectory(), "CamScan");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles so queued starts happen, asserts the next started activity is cls, and builds it from
     * the same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** A 640x480 NV21 preview frame: left half near white, right half near black, no colour. */
    private static byte[] frame() {
        // NV21 stores a full 640x480 Y plane followed by interleaved chroma at half resolution, so
        // the buffer is 1.5 times the pixel count.
        byte[] f = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < f.length; i++) {
            // Bytes past the Y plane are chroma; in the Y plane i % 640 is the column, so columns
            // below 320 form the light half.
            f[i] = (byte) (i >= 640 * 480 ? 128 : (i % 640 < 320 ? 235 : 16));
        }
        return f;
    }

    /** Quarters: red top-left, green top-right, blue bottom-left, yellow bottom-right. */
    private static Bitmap quarters(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            // Quarter i covers column i % 2 and row i / 2: with w = 400 and h = 600, i = 2 (blue)
            // spans x 0 to 200 and y 300 to 600.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        return b;
    }

    private CM_CAM_SCAN_EditImage cameraToEdit(Activity from) {
        from.findViewById(R.id.fabbutton).performClick();
        CM_CAM_SCAN_Camera cam = next(from, CM_CAM_SCAN_Camera.class);
        // Robolectric's camera produces no frames by itself, so one frame is delivered by hand
        // before the capture button is pressed.
        shadowOf(cam.camera).invokePreviewCallback(frame());
        cam.findViewById(R.id.btncapture).performClick();
        CM_CAM_SCAN_CropActivity crop = next(cam, CM_CAM_SCAN_CropActivity.class);
        crop.findViewById(R.id.ivdone).performClick();
        return next(crop, CM_CAM_SCAN_EditImage.class);
    }

    /**
     * Builds the edit screen straight from a given crop, skipping the camera and crop screens; it
     * does not idle, which save() does afterwards.
     */
    private CM_CAM_SCAN_EditImage edit(Bitmap crop) {
        CM_CAM_SCAN_Constant.Cropped = crop;
        return Robolectric.buildActivity(CM_CAM_SCAN_EditImage.class).setup().get();
    }

    /** Done, then the PDF name and OK, or cancel when name is null. */
    private static void save(CM_CAM_SCAN_EditImage e, String name) {
        e.findViewById(R.id.ivoption).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (name == null) {
            d.findViewById(R.id.btncancel).performClick();
        } else {
            ((EditText) d.findViewById(R.id.etdialog)).setText(name);
            d.findViewById(R.id.btnok).performClick();
        }
        idle();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Each call removes one entry from the started list, so a second call sees the start after
        // it.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Also drops the request from the started list. */
    private static ShadowActivity.IntentForResult forResult(Activity a) {
        // Clearing the plain entry stops a later started() or next() from seeing this request
        // instead of the screen that follows it.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static byte[] pageImage(PdfReader r) throws Exception {
        // Takes the first XObject in page 1's resources, which these tests expect to be the single
        // page image.
        PdfDictionary xo = r.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Raw stream bytes are compared, so a JPEG embedded without re-encoding matches the saved
        // page file exactly.
        return PdfReader.getStreamBytesRaw((PRStream) xo.getAsStream(xo.getKeys().iterator().next()));
    }

    /** "w 0 0 h x y" of the image on page 1. */
    private static String placement(PdfReader r) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the content stream is read as text unchanged
        // before the first cm operator is matched.
        Matcher m = Pattern.compile("([\\d.]+ 0 0 [\\d.]+ [\\d.]+ [\\d.]+) cm").matcher(new String(r.getPageContent(1), "ISO-8859-1"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void homeCameraScanEndsInSavedPageAndItsPdf() throws Exception {
        CM_CAM_SCAN_Home home = Robolectric.buildActivity(CM_CAM_SCAN_Home.class).setup().get();
        CM_CAM_SCAN_EditImage e = cameraToEdit(home);
        // The landscape frame turned upright: its light left half is now the top.
        Bitmap shot = CM_CAM_SCAN_Constant.clicked;
        // The 640x480 frame comes out 480x640; (240,100) lies in the light top half and (240,540)
        // in the dark bottom half.
        assertEquals(480, shot.getWidth());
        assertEquals(640, shot.getHeight());
        assertTrue(Color.red(shot.getPixel(240, 100)) > 220);
        assertTrue(Color.red(shot.getPixel(240, 540)) < 20);
        // Untouched handles keep the whole picture.
        assertTrue(CM_CAM_SCAN_Constant.Cropped.sameAs(shot));

        save(e, "first scan");
        // The first new document is the folder Document 1, holding the one page named CScan- and
        // digits, and it is filed under the ungrouped tag.
        File[] pages = new File(camScan, "Document 1").listFiles();
        assertEquals(1, pages.length);
        assertTrue(pages[0].getName().matches("CScan-\\d+\\.jpg"));
        assertTrue(CM_CAM_SCAN_Helper.getData(app, CM_CAM_SCAN_Helper.tag_ungroup).contains(pages[0].getParentFile()));

        PdfReader r = new PdfReader(new File(camScan, "Pdf/first scan.pdf").getPath());
        assertEquals(1, r.getNumberOfPages());
        assertFalse(r.isEncrypted());
        // 595 by 842 points is A4, used here with no page size setting saved.
        assertEquals(595f, r.getPageSize(1).getWidth(), 0.5f);
        assertEquals(842f, r.getPageSize(1).getHeight(), 0.5f);
        assertArrayEquals(Files.readAllBytes(pages[0].toPath()), pageImage(r));
        // After the PDF is written the edit screen goes back to Home.
        assertEquals(CM_CAM_SCAN_Home.class.getName(), started(e));
    }

    @Test
    public void draggedHandlesCropTheirQuadrilateralForEditAndSign() {
        CM_CAM_SCAN_Constant.clicked = quarters(400, 600);
        // The crop screen takes its picture from clicked, which was set just above.
        CM_CAM_SCAN_CropActivity crop = Robolectric.buildActivity(CM_CAM_SCAN_CropActivity.class).setup().get();
        idle();
        // corners must be laid out before drag() can map picture points onto the view through its
        // fit matrix.
        assertTrue(crop.corners.getWidth() > 0);
        // Top-left and top-right handles dragged down to the middle: the bottom half remains.
        drag(crop.corners, 0, 0, 0, 300);
        drag(crop.corners, 400, 0, 400, 300);
        // Sign crops too: the result is the bottom half, 400x300 within 2 pixels, with blue on the
        // left and yellow on the right.
        crop.findViewById(R.id.tvsign).performClick();
        Bitmap c = CM_CAM_SCAN_Constant.Cropped;
        assertEquals(SignActivity.class.getName(), started(crop));
        assertEquals(400, c.getWidth(), 2);
        assertEquals(300, c.getHeight(), 2);
        assertEquals(Color.BLUE, c.getPixel(100, 150));
        assertEquals(Color.YELLOW, c.getPixel(300, 150));

        // Done crops with the same corners, giving an equal bitmap, and back finishes the crop
        // screen.
        crop.findViewById(R.id.ivdone).performClick();
        assertEquals(CM_CAM_SCAN_EditImage.class.getName(), started(crop));
        assertTrue(CM_CAM_SCAN_Constant.Cropped.sameAs(c));
        crop.findViewById(R.id.tvback).performClick();
        assertTrue(crop.isFinishing());
    }

    private static void drag(CM_CAM_SCAN_CropActivity.CornerView v, float fx, float fy, float tx, float ty) {
        float[] p = {fx, fy, tx, ty};
        // Picture coordinates are mapped through the view's fit matrix into view coordinates,
        // which the touch events need.
        v.fit.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Sent as a down, one move and an up, the drag carries the handle from the start point to
        // the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    @Test
    public void blankPdfNameOnlyWarnsAndCancelGoesHomeKeepingThePage() {
        CM_CAM_SCAN_EditImage e = edit(quarters(40, 60));
        save(e, "  ");
        assertEquals("Pdf Name Should not be empty", ShadowToast.getTextOfLatestToast());
        // A blank name only warns: nothing is started and no Pdf folder is made, yet Document 1
        // already holds the page.
        assertNull(started(e));
        assertFalse(new File(camScan, "Pdf").exists());
        assertEquals(1, new File(camScan, "Document 1").list().length);

        // docname replaces the folder's base name, so the second document becomes Bills 2.
        CM_CAM_SCAN_Sp.saveString(app, PREF, "docname", "Bills");
        e = edit(quarters(40, 60));
        // Cancel skips the PDF but still goes Home and keeps the page.
        save(e, null);
        assertEquals(CM_CAM_SCAN_Home.class.getName(), started(e));
        assertFalse(new File(camScan, "Pdf").exists());
        assertEquals(1, new File(camScan, "Bills 2").list().length);

        // A name the PDF cannot be written under is reported, and no file is left.
        save(edit(quarters(40, 60)), "a/b");
        assertEquals("Pdf Not Created", ShadowToast.getTextOfLatestToast());
        // The Pdf folder is made but left empty.
        assertEquals(0, new File(camScan, "Pdf").list().length);
    }

    @Test
    public void pagesGoIntoTheOpenDocument() throws Exception {
        File doc = new File(camScan, "Doc A");
        doc.mkdirs();
        // Doc A starts with one real JPEG page so it can be opened as a document.
        try (OutputStream os = new FileOutputStream(new File(doc, "CScan-1.jpg"))) {
            quarters(10, 10).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // InsideFile's camera button adds a page (inFile 2) and returns Home without a PDF.
        CM_CAM_SCAN_Constant.selectedFile = doc;
        CM_CAM_SCAN_InsideFile inside = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        CM_CAM_SCAN_EditImage e = cameraToEdit(inside);
        assertEquals(2, CM_CAM_SCAN_Constant.inFile);
        e.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals(CM_CAM_SCAN_Home.class.getName(), started(e));
        // The page joins Doc A, now two files, and no new folder appears beside it: CamScan still
        // holds only Doc A.
        assertEquals(2, doc.list().length);
        assertEquals(1, camScan.list().length);

        // A page opened from the document (inFile 1) is replaced in place.
        CM_CAM_SCAN_Constant.inFile = 1;
        CM_CAM_SCAN_Constant.selectedFile = doc;
        // fname names the page being replaced; a width of 30 read back, with the file count still
        // 2, shows CScan-1.jpg was overwritten.
        CM_CAM_SCAN_Sp.saveString(app, PREF, "fname", "CScan-1.jpg");
        e = edit(quarters(30, 20));
        e.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals(CM_CAM_SCAN_Home.class.getName(), started(e));
        assertEquals(2, doc.list().length);
        assertEquals(30, BitmapFactory.decodeFile(new File(doc, "CScan-1.jpg").getPath()).getWidth());

        // A page for a document that is gone is not saved, and the edit screen stays.
        CM_CAM_SCAN_Constant.inFile = 2;
        CM_CAM_SCAN_Constant.selectedFile = new File(camScan, "Gone");
        e = edit(quarters(30, 20));
        e.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals("Page Not Saved", ShadowToast.getTextOfLatestToast());
        assertNull(started(e));
        // The edit screen is not finishing, so the page can still be saved another way.
        assertFalse(e.isFinishing());
    }

    @Test
    public void pdfFollowsPageSizeOrientationMarginsAndPassword() throws Exception {
        // These settings give a landscape page of 792 by 612 points, and the image fills it from
        // the origin.
        CM_CAM_SCAN_Sp.saveInt(app, PREF, "pagesize", 3);
        CM_CAM_SCAN_Sp.saveInt(app, PREF, "orientation", 2);
        save(edit(quarters(900, 1300)), "plain");
        PdfReader r = new PdfReader(new File(camScan, "Pdf/plain.pdf").getPath());
        assertEquals(792f, r.getPageSizeWithRotation(1).getWidth(), 0.5f);
        assertEquals(612f, r.getPageSizeWithRotation(1).getHeight(), 0.5f);
        // placement reads w 0 0 h x y, so the image is scaled to the whole 792x612 page at offset
        // 0,0.
        assertEquals("792 0 0 612 0 0", placement(r));

        CM_CAM_SCAN_Sp.saveInt(app, PREF, "smargin", 1);
        // switch 1 turns on protection with the saved password; smargin 1 moves the image to 38,38
        // and shrinks it to 716 by 524 points.
        CM_CAM_SCAN_Sp.saveInt(app, PREF, "switch", 1);
        CM_CAM_SCAN_Sp.saveString(app, PREF, "password", "owner1");
        save(edit(quarters(900, 1300)), "locked");
        String path = new File(camScan, "Pdf/locked.pdf").getPath();
        try {
            new PdfReader(path);
            fail("opened without its password");
        } catch (BadPasswordException expected) {
        }
        // Opening with the saved password gives full permissions, so it acts as the owner
        // password.
        r = new PdfReader(path, "owner1".getBytes());
        assertTrue(r.isEncrypted());
        assertTrue(r.isOpenedWithFullPermissions());
        assertEquals("716 0 0 524 38 38", placement(r));
    }

    @Test
    public void systemCameraAndGalleryPicturesReachTheCropScreen() throws Exception {
        // scamera 1 makes the FAB use the system camera app; the ResolveInfo lets the capture
        // intent resolve to an activity.
        CM_CAM_SCAN_Sp.saveInt(app, PREF, "scamera", 1);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.camera";
        ri.activityInfo.name = "Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
        CM_CAM_SCAN_Home home = Robolectric.buildActivity(CM_CAM_SCAN_Home.class).setup().get();
        home.findViewById(R.id.fabbutton).performClick();
        ShadowActivity.IntentForResult req = forResult(home);
        // Request code 2 marks the system camera; the gallery below uses 1.
        assertEquals(2, req.requestCode);
        // The camera app writes its photo through the FileProvider URI.
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            quarters(90, 120).compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        // Polls up to 1500 times, sleeping 10 ms and idling each time, about 15 seconds at most,
        // until a start shows up; peek leaves it in the list for next().
        for (int i = 0; i < 1500 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        next(home, CM_CAM_SCAN_CropActivity.class);
        assertEquals(90, CM_CAM_SCAN_Constant.clicked.getWidth());
        // No picture is left in the app's Pictures folder once the photo is loaded.
        assertEquals(0, app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);

        // Gallery: the media store gives the picked image's path.
        final File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
        try (OutputStream os = new FileOutputStream(picked)) {
            quarters(70, 50).compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        // A stub media provider answers any query with one row whose DATA column is picked's path,
        // so the content URI leads to that file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{picked.getPath()});
                return c;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        home.findViewById(R.id.fabbutton2).performClick();
        req = forResult(home);
        assertEquals(1, req.requestCode);
        // The URI's authority is media, so it reaches the stub above; the id in the path is never
        // checked.
        shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        next(home, CM_CAM_SCAN_CropActivity.class);
        assertEquals(70, CM_CAM_SCAN_Constant.clicked.getWidth());
    }
}
