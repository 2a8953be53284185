/*
 * Robolectric tests drive the tag screens end to end: Home's tag tab, its add, rename and delete
 * dialogs, the list of one tag's documents and the browse-only document view. Every test starts
 * from the fixture built in setUp: three document folders on emulated external storage, two filed
 * under the ungrouped tag and one under a "Work" tag, so the tag list opens with two rows. Small
 * helpers open the tag list, run the main looper, fetch a bound row's view, and fill and confirm
 * the latest text dialog. Most checks read both the helper's stored tags and documents and the
 * rebound RecyclerView rows, so a change must reach the store and the screen.
 */
package cm.roxanne.camscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Home;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_InsideFile;
import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Particular_tag;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    Application app;
    /**
     * The helper's built-in tag; the tests expect it to be listed first and never to be renamed or
     * deleted.
     */
    String ungroup = CM_CAM_SCAN_Helper.tag_ungroup;
    /**
     * Folders made in setUp: docA and docB start under the ungrouped tag, docC under Work.
     */
    File docA, docB, docC;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the activities reach the camera and storage without a
        // runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask background work runs on the calling thread, so loading and counting are done
        // once the looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Document folders live under CamScan on Robolectric's emulated external storage.
        File root = new File(Environment.getExternalStorageDirectory(), "CamScan");
        docA = doc(root, "Doc A");
        docB = doc(root, "Doc B");
        docC = doc(root, "Doc C");
        CM_CAM_SCAN_Helper.insertData(app, docA.getPath(), ungroup);
        CM_CAM_SCAN_Helper.insertData(app, docB.getPath(), ungroup);
        // Work is added as a tag before docC is filed under it, and getTags then returns the
        // ungrouped tag followed by Work.
        CM_CAM_SCAN_Helper.insertTag(app, "Work");
        CM_CAM_SCAN_Helper.insertData(app, docC.getPath(), "Work");
    }

    /**
     * Makes a document folder holding one empty page file, named like the scanned pages the app
     * writes.
     */
    static File doc(File root, String name) throws Exception {
        File d = new File(root, name);
        d.mkdirs();
        new File(d, "CScan-1.jpg").createNewFile();
        return d;
    }

    /**
     * Builds Home through its whole lifecycle, clicks the tag tab and idles so the tag
     * RecyclerView is laid out and its first rows are bound before callers read them through
     * row().
     */
    RecyclerView openTags() {
        CM_CAM_SCAN_Home home = Robolectric.buildActivity(CM_CAM_SCAN_Home.class).setup().get();
        home.findViewById(R.id.linearnavtag).performClick();
        idle();
        return (RecyclerView) home.findViewById(R.id.recyclerviewtag);
    }

    /**
     * Runs every task queued on the main looper, such as posted adapter updates and work started
     * by clicks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, for
        // example one scrolled off screen, and this line then throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the latest dialog uses the shared etdialog and btnok layout that both the add and
     * rename prompts show.
     */
    static void dialogOk(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etdialog)).setText(text);
        d.findViewById(R.id.btnok).performClick();
        idle();
    }

    @Test
    public void tagsScreenListsUngroupFirstWithCountsAndCreatesTags() {
        RecyclerView rv = openTags();
        // Row 0 is the ungrouped tag, with its first letter in the badge and a count of 2 for docA
        // and docB; Work follows with 1 for docC.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(ungroup, text(row(rv, 0), R.id.tvtagname));
        assertEquals(ungroup.substring(0, 1), text(row(rv, 0), R.id.tvbigc));
        assertEquals("2", text(row(rv, 0), R.id.tvcount));
        assertEquals("Work", text(row(rv, 1), R.id.tvtagname));
        assertEquals("1", text(row(rv, 1), R.id.tvcount));

        View fab = rv.getRootView().findViewById(R.id.fabbutton);
        fab.performClick();
        // A name of only spaces is refused with a toast, and the stored tags stay at two.
        dialogOk("   ");
        assertEquals("Tag Name is not Valid", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CM_CAM_SCAN_Helper.getTags(app).size());

        fab.performClick();
        dialogOk("Bills");
        // The list is looked up again from the root view instead of reusing rv, so the check holds
        // whether the screen rebinds the list or replaces it.
        rv = (RecyclerView) rv.getRootView().findViewById(R.id.recyclerviewtag);
        assertEquals(3, rv.getAdapter().getItemCount());
        // A new tag is added at the end with a count of 0, as nothing is filed under it yet.
        assertEquals("Bills", text(row(rv, 2), R.id.tvtagname));
        assertEquals("0", text(row(rv, 2), R.id.tvcount));
    }

    @Test
    public void editModeRenamesAndDeletesTagsKeepingTheirDocuments() {
        RecyclerView rv = openTags();
        View root = rv.getRootView();
        // ivoption turns on edit mode: the static Home.edit flag becomes 1, the option icon hides,
        // and rows after the ungrouped one show a delete icon in place of their count.
        root.findViewById(R.id.ivoption).performClick();
        idle();
        assertEquals(1, CM_CAM_SCAN_Home.edit);
        assertEquals(View.GONE, root.findViewById(R.id.ivoption).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ivdelete).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ivdelete).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tvcount).getVisibility());

        // In edit mode a tap on a row opens the rename dialog, and renaming keeps docC filed under
        // the new name.
        row(rv, 1).findViewById(R.id.lineartag).performClick();
        dialogOk("Office");
        assertEquals(Arrays.asList(ungroup, "Office"), CM_CAM_SCAN_Helper.getTags(app));
        assertEquals(Arrays.asList(docC), CM_CAM_SCAN_Helper.getData(app, "Office"));
        rv = (RecyclerView) root.findViewById(R.id.recyclerviewtag);
        assertEquals("Office", text(row(rv, 1), R.id.tvtagname));

        // Deleting Office files its document back under the ungrouped tag, so that count goes from
        // 2 to 3 and docC is not lost.
        row(rv, 1).findViewById(R.id.ivdelete).performClick();
        idle();
        assertEquals(Arrays.asList(ungroup), CM_CAM_SCAN_Helper.getTags(app));
        assertEquals(3, CM_CAM_SCAN_Helper.getCount(app, ungroup));
        rv = (RecyclerView) root.findViewById(R.id.recyclerviewtag);
        assertEquals("3", text(row(rv, 0), R.id.tvcount));

        // In edit mode the FAB leaves edit mode instead of opening the add dialog.
        root.findViewById(R.id.fabbutton).performClick();
        idle();
        assertEquals(0, CM_CAM_SCAN_Home.edit);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivoption).getVisibility());
    }

    @Test
    public void tappingATagOpensItsExistingDocumentsBrowseOnly() {
        // docA is also filed under Work and then deleted from disk, so the Work list must leave
        // out the missing folder and show only Doc C.
        CM_CAM_SCAN_Helper.insertData(app, docA.getPath(), "Work");
        CM_CAM_SCAN_Helper.deleteFolder(docA);
        RecyclerView rv = openTags();
        View r = row(rv, 1);
        int[] at = new int[2];
        r.getLocationInWindow(at);
        int[] rvAt = new int[2];
        rv.getLocationInWindow(rvAt);
        // The centre of the row is worked out relative to the RecyclerView, because
        // dispatchTouchEvent on rv takes coordinates in the list's own frame.
        float x = at[0] - rvAt[0] + r.getWidth() / 2f, y = at[1] - rvAt[1] + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // Opening a tag stores it in the static selectedTag and starts Particular_tag; that intent
        // is then used to build the activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_Particular_tag.class.getName(), next.getComponent().getClassName());
        assertEquals("Work", CM_CAM_SCAN_Constant.selectedTag);
        CM_CAM_SCAN_Particular_tag tag = Robolectric.buildActivity(CM_CAM_SCAN_Particular_tag.class, next).setup().get();
        idle();
        assertEquals("Work", text(tag.getWindow().getDecorView(), R.id.my_header_text));
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.recyclerviewtag);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Doc C", text(row(list, 0), R.id.tvname));

        // Tapping a document's image stores it in selectedFile and opens InsideFile, which,
        // reached from a tag, must hide every option, add, PDF and share control checked below.
        row(list, 0).findViewById(R.id.linearimage).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CM_CAM_SCAN_InsideFile.class.getName(), next.getComponent().getClassName());
        assertEquals(docC, CM_CAM_SCAN_Constant.selectedFile);
        CM_CAM_SCAN_InsideFile inside = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class, next).setup().get();
        idle();
        for (int id : new int[]{R.id.ivoption, R.id.fabbutton, R.id.fabbutton2, R.id.ivpdf, R.id.ivshare})
            assertEquals(View.GONE, inside.findViewById(id).getVisibility());
    }

    /** Opens row 0's edit menu and picks rename, delete or share. */
    static Dialog pick(RecyclerView list, int choice) {
        // Each call opens a fresh edit menu, so the dialog returned is whichever one the chosen
        // item opened, such as the share or delete prompt.
        row(list, 0).findViewById(R.id.ivedit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tagListShareStartsOnJpegAndRefreshRereadsItsDocuments() {
        // Home is opened first as in normal use; the tag list is then built directly, with
        // selectedTag set in place of an intent.
        openTags();
        CM_CAM_SCAN_Constant.selectedTag = "Work";
        CM_CAM_SCAN_Particular_tag tag = Robolectric.buildActivity(CM_CAM_SCAN_Particular_tag.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.recyclerviewtag);

        // PDF picked, then the share dialog closed with back: the next share sends the pages.
        Dialog share = pick(list, R.id.ivshare);
        share.findViewById(R.id.ivpdf).performClick();
        // Back closes the share dialog without confirming, which leaves the PDF choice unused.
        share.onBackPressed();
        idle();
        pick(list, R.id.ivshare).findViewById(R.id.btnok).performClick();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app).getNextStartedActivity().getAction());

        // Doc B filed under the tag and Doc C deleted here: the refresh lists just Doc B.
        CM_CAM_SCAN_Helper.insertData(app, docB.getPath(), "Work");
        // The refresh reads the tag's documents again instead of removing one row, which is why
        // docB, filed after the list was built, shows up.
        pick(list, R.id.ivdelete).findViewById(R.id.btnok).performClick();
        idle();
        assertFalse(docC.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Doc B", text(row(list, 0), R.id.tvname));
    }

    @Test
    public void theFixedFirstTagStaysUneditableOnARecycledRow() {
        // With the ungrouped tag and Work this makes 32 rows, more than one screen, so scrolling
        // to 31, the last row, and back makes the top rows get recycled and bound again.
        for (int i = 0; i < 30; i++) CM_CAM_SCAN_Helper.insertTag(app, "Tag " + i);
        RecyclerView rv = openTags();
        View root = rv.getRootView();
        root.findViewById(R.id.ivoption).performClick();
        idle();
        rv = (RecyclerView) root.findViewById(R.id.recyclerviewtag);
        rv.scrollToPosition(31);
        idle();
        rv.scrollToPosition(0);
        idle();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ivdelete).getVisibility());
        // After the rows are bound again in edit mode, row 1 still has its delete icon and row 0
        // still has none.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ivdelete).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        row(rv, 0).findViewById(R.id.lineartag).performClick();
        idle();
        // A tap on row 0 opens no rename dialog, so the latest dialog is still the one from before
        // the tap.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tagWithoutDocumentsShowsEmptyText() {
        // A tag with no documents shows the empty text and folder icon; isShown also checks parent
        // views, so this confirms the list is really hidden.
        CM_CAM_SCAN_Helper.insertTag(app, "Empty");
        CM_CAM_SCAN_Constant.selectedTag = "Empty";
        CM_CAM_SCAN_Particular_tag tag = Robolectric.buildActivity(CM_CAM_SCAN_Particular_tag.class).setup().get();
        assertEquals(View.VISIBLE, tag.findViewById(R.id.tvtext).getVisibility());
        assertEquals(View.VISIBLE, tag.findViewById(R.id.ivfolder).getVisibility());
        assertFalse(tag.findViewById(R.id.recyclerviewtag).isShown());
    }
}
