/*
 * Exercises the document screens (the home list, the page list inside a document and the page
 * editor) against real files on Robolectric's emulated external storage. setUp builds a "CamScan"
 * root holding an "Alpha" folder of two single-colour JPEG pages, then points the static
 * CM_CAM_SCAN_Constant fields at them; because those fields are static, every test depends on
 * setUp resetting them. Background work of AsyncTasks runs inline, and helpers idle the main
 * looper after clicks so that dialogs, list refreshes and posted results exist before the next
 * step. Small helpers click through dialogs, find rows by their shown name, pick popup items and
 * pull the shared PDF out of a chooser intent; PdfReader reads PDFs back to count and measure
 * their pages.
 */
package cm.roxanne.camscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_IfAdapterList;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_MydocsAdapter;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_MydocsAdapterList;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Documents: My Docs, a document's pages, their edit menus, sharing and automatic PDFs. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * camScan is the app's root folder and doc is the "Alpha" document inside it; both are rebuilt
     * for each test.
     */
    File camScan, doc;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Running AsyncTask background work on the calling thread makes file writes finish inside
        // the click that starts them; results posted to the main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Granting these permissions lets the screens' permission checks succeed, so the tests
        // reach their file operations.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camScan = new File(Environment.getExternalStorageDirectory(), "CamScan");
        doc = new File(camScan, "Alpha");
        jpeg(doc, "CScan-1.jpg", Color.RED);
        jpeg(doc, "CScan-2.jpg", Color.BLUE);
        CM_CAM_SCAN_Constant.mainPath = camScan.getAbsolutePath();
        // selectedFile tells the page screens which document to list. from = 0 is the normal mode,
        // while browseOnlyHidesAddOptionsPdfAndShare sets 1 to hide the editing controls.
        CM_CAM_SCAN_Constant.selectedFile = doc;
        CM_CAM_SCAN_Constant.from = 0;
    }

    /**
     * Pages are 600 by 800 in one solid colour. The width 600 is what the thumbnail check reads
     * back, and the colour lets later checks tell pages apart.
     */
    static void jpeg(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest dialog, which is a new one if the click opened one and otherwise the
     * dialog that was already showing.
     */
    static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Serves every dialog that has an etdialog field and a btnok button: the rename dialogs and
     * the PDF naming dialog.
     */
    static Dialog type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.etdialog)).setText(text);
        return click(d, R.id.btnok);
    }

    /** The row whose name reads name, after the list has been laid out. */
    static View row(RecyclerView rcv, String name) {
        idle();
        // Only attached children are searched, so the row has to be on screen after layout; names
        // are compared exactly, without extension for pages.
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View v = rcv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tvname)).getText().toString().equals(name))
                return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the row's edit menu and picks rename, delete or share. */
    static Dialog edit(RecyclerView rcv, String name, int choice) {
        // choice is a view id inside the edit dialog, such as ivrename, ivdelete or ivshare.
        row(rcv, name).findViewById(R.id.ivedit).performClick();
        idle();
        return click(ShadowDialog.getLatestDialog(), choice);
    }

    /** Picks the item titled title from the screen's options popup. */
    static void menu(Activity a, String title) {
        a.findViewById(R.id.ivoption).performClick();
        idle();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the title, ignoring case, and the first
        // match is used.
        a.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static Set<String> streams(Intent i) {
        // A set makes the comparison ignore order. If EXTRA_STREAM is missing the loop throws,
        // which fails the test.
        Set<String> s = new HashSet<>();
        ArrayList<Uri> uris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri u : uris) s.add(u.getPath());
        return s;
    }

    /** Names the PDF, picks automatic order, and returns the file the share chooser sends. */
    static File sharedPdf(Activity a, Dialog naming, String name) {
        // Naming OK leads to the order dialog, and ivauto builds the PDF in automatic order.
        Dialog order = type(naming, name);
        order.findViewById(R.id.ivauto).performClick();
        idle();
        assertEquals("Pdf Created", ShadowToast.getTextOfLatestToast());
        // The chooser is started only after a delay, so a second of simulated time must pass
        // before getNextStartedActivity sees it. The chooser wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    static int pages(File pdf) throws Exception {
        PdfReader r = new PdfReader(pdf.getAbsolutePath());
        int n = r.getNumberOfPages();
        // The reader is closed so the file can be opened again by later checks.
        r.close();
        return n;
    }

    @Test
    public void myDocsGridAndListWithRenameDeleteAndShare() throws Exception {
        // "Pdf" is made so the home list sees three folders. The count of 2 below shows that only
        // Alpha and Empty are listed as documents.
        new File(camScan, "Empty").mkdirs();
        new File(camScan, "Pdf").mkdirs();
        CM_CAM_SCAN_Home home = Robolectric.buildActivity(CM_CAM_SCAN_Home.class).setup().get();
        idle();
        RecyclerView rcv = home.findViewById(R.id.recyclerview2);
        assertTrue(rcv.getAdapter() instanceof CM_CAM_SCAN_MydocsAdapter);
        // The grid view is the starting mode and has two columns.
        assertEquals(2, ((GridLayoutManager) rcv.getLayoutManager()).getSpanCount());
        assertEquals(2, rcv.getAdapter().getItemCount());
        // Alpha's thumbnail is its first page decoded at full size, hence 600 wide. The empty
        // folder still gets some drawable rather than none.
        Bitmap first = ((BitmapDrawable) ((ImageView) row(rcv, "Alpha").findViewById(R.id.ivdocument)).getDrawable()).getBitmap();
        assertEquals(600, first.getWidth());
        assertNotNull(((ImageView) row(rcv, "Empty").findViewById(R.id.ivdocument)).getDrawable());

        // Rename in the grid: a blank name is refused, a name renames the folder.
        type(edit(rcv, "Alpha", R.id.ivrename), "  ");
        // A name of only spaces counts as empty, so the toast appears and the folder keeps its
        // name.
        assertEquals("Folder Name Should not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(doc.isDirectory());
        type(edit(rcv, "Alpha", R.id.ivrename), "Beta");
        File beta = new File(camScan, "Beta");
        assertFalse(doc.exists());
        // Both pages move with the rename; row(rcv, "Beta") passing shows the list refreshed to
        // the new name.
        assertEquals(2, beta.list().length);
        row(rcv, "Beta");

        // JPEG share sends every page of the document.
        click(edit(rcv, "Beta", R.id.ivshare), R.id.btnok);
        Intent jpg = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, jpg.getAction());
        assertEquals("image/jpeg", jpg.getType());
        assertEquals(streams(jpg), new HashSet<>(java.util.Arrays.asList(
                new File(beta, "CScan-1.jpg").getPath(), new File(beta, "CScan-2.jpg").getPath())));

        // The options menu switches to the list, which offers the grid back.
        menu(home, "List View");
        // Switching the layout stores 1 under "menu" in the "CamScanner" preferences; the switch
        // back stores 0.
        assertEquals(1, CM_CAM_SCAN_Sp.getInt(home, "CamScanner", "menu"));
        // The view is looked up again after the switch before its adapter and layout manager are
        // checked.
        rcv = home.findViewById(R.id.recyclerview2);
        assertTrue(rcv.getAdapter() instanceof CM_CAM_SCAN_MydocsAdapterList);
        assertFalse(rcv.getLayoutManager() instanceof GridLayoutManager);

        // PDF share from the list: naming dialog, automatic order, chooser with the PDF.
        Dialog share = edit(rcv, "Beta", R.id.ivshare);
        // Picking ivpdf before OK sends the share down the PDF path, which opens the naming dialog
        // instead of sending JPEGs.
        share.findViewById(R.id.ivpdf).performClick();
        File pdf = sharedPdf(home, click(share, R.id.btnok), "Beta doc");
        // The typed name plus ".pdf" lands in CamScan/Pdf, and two JPEG pages give two PDF pages.
        assertEquals(new File(camScan, "Pdf/Beta doc.pdf"), pdf);
        assertEquals(2, pages(pdf));

        // Delete asks first; cancel keeps the folder, OK removes it.
        click(edit(rcv, "Empty", R.id.ivdelete), R.id.btncancel);
        assertTrue(new File(camScan, "Empty").exists());
        click(edit(rcv, "Empty", R.id.ivdelete), R.id.btnok);
        assertFalse(new File(camScan, "Empty").exists());
        // Idling lets the list refresh after the delete, leaving only Beta.
        idle();
        assertEquals(1, rcv.getAdapter().getItemCount());
        menu(home, "Grid View");
        assertEquals(0, CM_CAM_SCAN_Sp.getInt(home, "CamScanner", "menu"));
    }

    @Test
    public void insideFilePagesPdfButtonTagAndMenu() throws Exception {
        // These stored settings set the PDF page size and orientation; the existing comment below
        // names the result checked from the file.
        CM_CAM_SCAN_Sp.saveInt(app, "CamScanner", "pagesize", 1);
        CM_CAM_SCAN_Sp.saveInt(app, "CamScanner", "orientation", 2);
        // Creating the "Work" tag beforehand gives the Set Tag dialog a row to pick.
        CM_CAM_SCAN_Helper.insertTag(app, "Work");
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        RecyclerView rcv = in.findViewById(R.id.recyclerviewif);
        assertEquals(2, rcv.getAdapter().getItemCount());
        // Page rows show file names without the ".jpg" extension.
        row(rcv, "CScan-1");
        // ivpdf is visible because from is 0.
        assertEquals(View.VISIBLE, in.findViewById(R.id.ivpdf).getVisibility());

        // The PDF button: every page, A3 turned to landscape by the settings.
        in.findViewById(R.id.ivpdf).performClick();
        idle();
        Dialog order = type(ShadowDialog.getLatestDialog(), "All pages");
        order.findViewById(R.id.ivauto).performClick();
        idle();
        File pdf = new File(camScan, "Pdf/All pages.pdf");
        assertEquals(2, pages(pdf));
        PdfReader r = new PdfReader(pdf.getAbsolutePath());
        Rectangle size = r.getPageSizeWithRotation(1);
        r.close();
        // A landscape A3 page has A3's height as its width; a tolerance of one point allows for
        // rounding.
        assertEquals(PageSize.A3.getHeight(), size.getWidth(), 1);
        assertEquals(PageSize.A3.getWidth(), size.getHeight(), 1);

        // Share as PDF, then Share again: the dialog is back on JPEG and OK sends the pages.
        in.findViewById(R.id.ivshare).performClick();
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ivpdf).performClick();
        // Sharing as PDF goes through the same naming and order dialogs and yields
        // CamScan/Pdf/Shared.pdf.
        assertEquals(new File(camScan, "Pdf/Shared.pdf"), sharedPdf(in, click(share, R.id.btnok), "Shared"));
        in.findViewById(R.id.ivshare).performClick();
        idle();
        // The second share uses the dialog as it comes, with no format picked, and OK sends JPEGs,
        // showing the PDF choice did not carry over.
        click(ShadowDialog.getLatestDialog(), R.id.btnok);
        Intent jpg = shadowOf(in).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, jpg.getAction());
        assertEquals("image/jpeg", jpg.getType());

        // Set Tag files the document under the chosen tag.
        menu(in, "Set Tag");
        Dialog tags = ShadowDialog.getLatestDialog();
        ListView lv = tags.findViewById(R.id.lvdialog);
        // Looking the index up from getTags makes the click hit "Work" whatever order the tags
        // come in.
        int work = CM_CAM_SCAN_Helper.getTags(app).indexOf("Work");
        lv.performItemClick(lv.getAdapter().getView(work, null, lv), work, work);
        click(tags, R.id.tvset);
        // The document folder becomes the first entry filed under "Work".
        assertEquals(doc.getAbsolutePath(), CM_CAM_SCAN_Helper.getData(app, "Work").get(0).getAbsolutePath());

        menu(in, "Settings");
        assertEquals(CM_CAM_SCAN_Setting.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        menu(in, "List View");
        // The same RecyclerView is reused, and only its adapter changes.
        assertTrue(rcv.getAdapter() instanceof CM_CAM_SCAN_IfAdapterList);
        in.findViewById(R.id.fabbutton).performClick();
        assertEquals(CM_CAM_SCAN_Camera.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        // The add button records inFile = 2 before starting the camera; tapping a page records 1,
        // as the next test checks.
        assertEquals(2, CM_CAM_SCAN_Constant.inFile);
    }

    @Test
    public void pageMenuRenameShareDeleteAndTapToEdit() throws Exception {
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        RecyclerView rcv = in.findViewById(R.id.recyclerviewif);

        // An empty name is refused with the file toast, and the page keeps its name.
        type(edit(rcv, "CScan-1", R.id.ivrename), "");
        assertEquals("File Name Should not be empty", ShadowToast.getTextOfLatestToast());
        // The typed name gets ".jpg" back, so "first" becomes first.jpg and the old file is gone.
        type(edit(rcv, "CScan-1", R.id.ivrename), "first");
        File first = new File(doc, "first.jpg");
        assertTrue(first.exists());
        assertFalse(new File(doc, "CScan-1.jpg").exists());

        click(edit(rcv, "first", R.id.ivshare), R.id.btnok);
        Intent jpg = shadowOf(in).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, jpg.getAction());
        // Sharing one page's row sends exactly that page, still as ACTION_SEND_MULTIPLE.
        assertEquals(java.util.Collections.singleton(first.getPath()), streams(jpg));

        Dialog share = edit(rcv, "first", R.id.ivshare);
        share.findViewById(R.id.ivpdf).performClick();
        Dialog naming = click(share, R.id.btnok);
        ((EditText) naming.findViewById(R.id.etdialog)).setText("One");
        // For one page, OK on the naming dialog is enough to build and share the PDF; no order
        // dialog is clicked.
        naming.findViewById(R.id.btnok).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent send = shadowOf(in).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(camScan, "Pdf/One.pdf"), pdf);
        // A single shared page gives a one-page PDF.
        assertEquals(1, pages(pdf));

        click(edit(rcv, "CScan-2", R.id.ivdelete), R.id.btnok);
        assertFalse(new File(doc, "CScan-2.jpg").exists());
        // After the delete, idling refreshes the list down to one page.
        idle();
        assertEquals(1, rcv.getAdapter().getItemCount());

        // Tapping the page opens it in the edit screen (inFile 1), whose save replaces the page.
        row(rcv, "first").findViewById(R.id.linearimage).performClick();
        Intent open = shadowOf(in).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_EditImage.class.getName(), open.getComponent().getClassName());
        assertEquals(1, CM_CAM_SCAN_Constant.inFile);
        CM_CAM_SCAN_EditImage ed = Robolectric.buildActivity(CM_CAM_SCAN_EditImage.class, open).setup().get();
        idle();
        // Rotating and saving turns the 600 by 800 page into 800 by 600. A single file left in the
        // folder shows the save overwrote first.jpg rather than adding a copy.
        ed.findViewById(R.id.tvrotate).performClick();
        ed.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals(1, doc.list().length);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(first.getPath());
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void pageWithoutExtensionTakenNameAndShareClosedWithBack() throws Exception {
        // A page file with no extension at all.
        jpeg(doc, "scan", Color.GREEN);
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        RecyclerView rcv = in.findViewById(R.id.recyclerviewif);

        // A page named without a dot is listed whole; renaming it to a taken name keeps both.
        Dialog rename = edit(rcv, "scan", R.id.ivrename);
        // The hint shows the whole name "scan", since there is no dot to cut an extension at.
        assertEquals("scan", ((EditText) rename.findViewById(R.id.etdialog)).getHint().toString());
        // The target name "CScan-1" becomes CScan-1.jpg, which already exists, so the rename is
        // refused.
        type(rename, "CScan-1");
        assertEquals("File Not Renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(doc, "scan").exists());
        Bitmap first = android.graphics.BitmapFactory.decodeFile(new File(doc, "CScan-1.jpg").getPath());
        // CScan-1.jpg must still be the red page and not overwritten; a threshold of 200 allows
        // for JPEG loss.
        assertTrue(Color.red(first.getPixel(10, 10)) > 200);

        // PDF picked, then the share dialog closed with back: the next share sends the JPEG.
        Dialog share = edit(rcv, "scan", R.id.ivshare);
        share.findViewById(R.id.ivpdf).performClick();
        // Closing with back must reset the PDF choice, so the next share's OK sends JPEGs.
        share.onBackPressed();
        idle();
        click(edit(rcv, "scan", R.id.ivshare), R.id.btnok);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(in).getNextStartedActivity().getAction());

        row(rcv, "scan").findViewById(R.id.linearimage).performClick();
        // Tapping a page stores its file name under "fname" in the home screen's preferences.
        assertEquals("scan", CM_CAM_SCAN_Sp.getString(in, CM_CAM_SCAN_Home.prefname, "fname"));
    }

    @Test
    public void pdfShareSendsNothingWhenNoPdfIsMade() {
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        // Share as PDF, cancelled at the naming dialog; a PDF made later is not shared.
        in.findViewById(R.id.ivshare).performClick();
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ivpdf).performClick();
        // OK on the share dialog opens the naming dialog, and cancel drops that PDF share.
        click(click(share, R.id.btnok), R.id.btncancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        in.findViewById(R.id.ivpdf).performClick();
        idle();
        // A PDF made later through the PDF button shows "Pdf Created", but no chooser may follow,
        // because the earlier share was cancelled.
        click(type(ShadowDialog.getLatestDialog(), "Later"), R.id.ivauto);
        assertEquals("Pdf Created", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(in).getNextStartedActivity());

        // A PDF that cannot be written is reported and not shared.
        in.findViewById(R.id.ivshare).performClick();
        idle();
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ivpdf).performClick();
        // The name "a/b" points into a subfolder "a" under Pdf that is never created, so writing
        // fails, the toast reports it and nothing is shared.
        click(type(click(share, R.id.btnok), "a/b"), R.id.ivauto);
        assertEquals("Pdf Not Created", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(in).getNextStartedActivity());
    }

    @Test
    public void browseOnlyHidesAddOptionsPdfAndShare() {
        // from = 1 still lists both pages but hides these five controls.
        CM_CAM_SCAN_Constant.from = 1;
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) in.findViewById(R.id.recyclerviewif)).getAdapter().getItemCount());
        for (int id : new int[]{R.id.ivoption, R.id.fabbutton, R.id.fabbutton2, R.id.ivpdf, R.id.ivshare})
            assertEquals(View.GONE, in.findViewById(id).getVisibility());
    }
}
