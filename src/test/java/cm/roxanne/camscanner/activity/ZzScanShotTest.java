package cm.roxanne.camscanner.activity;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.*;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;

@RunWith(RobolectricTestRunner.class)
public class ZzScanShotTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (OutputStream os = new FileOutputStream("/work/main/target/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
    }
    @Test
    public void shots() throws Exception {
        shot(Robolectric.buildActivity(CM_CAM_SCAN_Camera.class).setup().get(), "scan_camera");
        Bitmap q = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(q).drawColor(Color.LTGRAY);
        Paint p = new Paint(); p.setColor(Color.DKGRAY);
        new Canvas(q).drawRect(60, 80, 420, 560, p);
        CM_CAM_SCAN_Constant.clicked = q;
        CM_CAM_SCAN_CropActivity c = Robolectric.buildActivity(CM_CAM_SCAN_CropActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.corners.pts[0] = 100; c.corners.pts[1] = 120; c.corners.invalidate();
        shot(c, "scan_crop");
    }
}
