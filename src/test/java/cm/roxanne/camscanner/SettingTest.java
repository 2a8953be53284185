/*
 * Robolectric tests of the settings screen. They tap rows through their click handlers, then check
 * both the text shown and the values stored in the CamScanner preferences file. Helpers find a
 * view's clickable row, fill in and confirm the text dialog, and pick an entry in the list dialog.
 * Reopening the screen with open() shows that the values come back from storage.
 */
package cm.roxanne.camscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cm.roxanne.camscanner.activity.CM_CAM_SCAN_Setting;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The preferences file name that the screen writes to and that CM_CAM_SCAN_Sp reads from here.
     */
    static final String PREF = "CamScanner";

    static CM_CAM_SCAN_Setting open() {
        return Robolectric.buildActivity(CM_CAM_SCAN_Setting.class).setup().get();
    }

    static String text(CM_CAM_SCAN_Setting s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    static boolean checked(CM_CAM_SCAN_Setting s, int id) {
        return ((CheckBox) s.findViewById(id)).isChecked();
    }

    // The row holding the view; its android:onClick is the row's handler.
    static void clickRow(CM_CAM_SCAN_Setting s, int id) {
        // Climbs from the view to the first view that has a click listener, which may be the view
        // itself.
        View v = s.findViewById(id);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static Dialog type(String text) {
        // Works on the most recent dialog shown, so it must be called after the tap that opens
        // one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etdialog)).setText(text);
        // Returns the dialog so callers can check whether OK closed it.
        d.findViewById(R.id.btnok).performClick();
        return d;
    }

    // Picks row `pick` of the list dialog the row opens and presses Set.
    static void pick(CM_CAM_SCAN_Setting s, int id, int pick) {
        clickRow(s, id);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) d.findViewById(R.id.lvdialog);
        // No row view is passed; the position and the id are both pick.
        lv.performItemClick(null, pick, pick);
        // Only the picked row's radio button may be checked before Set is pressed.
        assertTrue(marked(lv, pick));
        d.findViewById(R.id.tvset).performClick();
        assertFalse(d.isShowing());
    }

    static boolean marked(ListView lv, int row) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so this reads the adapter's state rather
            // than the views on screen.
            RadioButton rb = (RadioButton) lv.getAdapter().getView(i, null, lv).findViewById(R.id.rbitem);
            // For pick 2, rows 0, 1 and 3 must be unchecked and row 2 checked; any other state
            // returns false.
            if (rb.isChecked() != (i == row)) return false;
        }
        return true;
    }

    @Test
    public void eachRowStoresAndShowsItsValueAfterRestart() {
        CM_CAM_SCAN_Setting s = open();
        // The defaults shown before anything has been stored.
        assertEquals("Auto", text(s, R.id.tvpageorien));
        assertEquals("A4", text(s, R.id.tvpagesize));
        assertEquals("Document X", text(s, R.id.tvdocname));

        // Turning protection on stores switch=1 at once and opens the password dialog that type
        // fills next.
        clickRow(s, R.id.switchpdf);
        assertEquals(1, CM_CAM_SCAN_Sp.getInt(s, PREF, "switch"));
        assertFalse(type("s3cret").isShowing());
        // Orientation index 2 shows as Landscape and page-size index 3 as Letter after the
        // restart.
        pick(s, R.id.tvpageorien, 2);
        pick(s, R.id.tvpagesize, 3);
        clickRow(s, R.id.switchmargin);
        clickRow(s, R.id.tvdocname);
        // The leading space is kept, and the row shows the stored name followed by " X".
        type(" Invoice");
        clickRow(s, R.id.switchcamera);

        // A new activity instance shows the values come from storage, not from the first
        // instance's views.
        s = open();
        assertEquals("s3cret", text(s, R.id.tvpass));
        assertTrue(checked(s, R.id.switchpdf));
        assertEquals("Landscape", text(s, R.id.tvpageorien));
        assertEquals("Letter", text(s, R.id.tvpagesize));
        assertTrue(checked(s, R.id.switchmargin));
        assertEquals(" Invoice X", text(s, R.id.tvdocname));
        assertTrue(checked(s, R.id.switchcamera));
        assertEquals(2, CM_CAM_SCAN_Sp.getInt(s, PREF, "orientation"));
        assertEquals(3, CM_CAM_SCAN_Sp.getInt(s, PREF, "pagesize"));
        assertEquals(1, CM_CAM_SCAN_Sp.getInt(s, PREF, "smargin"));
        assertEquals(1, CM_CAM_SCAN_Sp.getInt(s, PREF, "scamera"));
        assertEquals(" Invoice", CM_CAM_SCAN_Sp.getString(s, PREF, "docname"));

        // The reopened list dialog marks the stored page size, index 3.
        clickRow(s, R.id.tvpagesize);
        assertTrue(marked((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvdialog), 3));
        // A second tap turns the camera option off and stores 0.
        clickRow(s, R.id.switchcamera);
        assertEquals(0, CM_CAM_SCAN_Sp.getInt(s, PREF, "scamera"));
    }

    @Test
    public void refusedPasswordsKeepTheDialogAndCancelTurnsProtectionOff() {
        CM_CAM_SCAN_Setting s = open();
        clickRow(s, R.id.switchpdf);
        // A blank entry and "Default" are both refused, and the dialog stays open each time.
        for (String bad : new String[]{"  ", "Default"}) {
            assertTrue(type(bad).isShowing());
            assertEquals("Pdf password Should not be empty", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was stored, so getString's fallback "default" comes back.
        assertEquals("default", CM_CAM_SCAN_Sp.getString(s, PREF, "password"));

        // Cancel in the password dialog undoes the switch: it is unchecked and 0 is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancel).performClick();
        assertFalse(checked(s, R.id.switchpdf));
        assertEquals(0, CM_CAM_SCAN_Sp.getInt(s, PREF, "switch"));
        assertEquals("Pdf Protection Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankDocumentNameIsRefused() {
        CM_CAM_SCAN_Setting s = open();
        clickRow(s, R.id.tvdocname);
        // Unlike the password dialog, this dialog closes on a refused name.
        assertFalse(type(" ").isShowing());
        assertEquals("Default name Should not be empty", ShadowToast.getTextOfLatestToast());
        // Nothing is stored, and the row keeps its default text.
        assertEquals("default", CM_CAM_SCAN_Sp.getString(s, PREF, "docname"));
        assertEquals("Document X", text(s, R.id.tvdocname));
    }
}
