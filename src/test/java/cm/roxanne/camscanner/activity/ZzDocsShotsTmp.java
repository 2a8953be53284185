package cm.roxanne.camscanner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cm.roxanne.camscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzDocsShotsTmp extends DocumentsTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff808080);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/work/main/target/screens/docs_" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void shots() throws Exception {
        CM_CAM_SCAN_InsideFile in = Robolectric.buildActivity(CM_CAM_SCAN_InsideFile.class).setup().get();
        idle();
        in.findViewById(R.id.ivoption).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(in.getWindow().getDecorView(), "inside_menu");
        in.findViewById(R.id.ivpdf).performClick(); idle();
        Dialog order = type(ShadowDialog.getLatestDialog(), "x");
        idle();
        shot(order.getWindow().getDecorView(), "pdfop");
        order.dismiss();
        in.findViewById(R.id.ivpdf).performClick(); idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rename");
    }
}
