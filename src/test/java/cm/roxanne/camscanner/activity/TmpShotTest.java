package cm.roxanne.camscanner.activity;

import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;

@RunWith(RobolectricTestRunner.class)
public class TmpShotTest {
    static void save(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream o = new FileOutputStream("target/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
    }
    @Test public void shots() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(r -> r.run());
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(page); c.drawColor(Color.rgb(250, 240, 200));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); p.setTextSize(48);
        c.drawText("Hello scanner", 40, 200, p); p.setColor(Color.RED); c.drawRect(40, 300, 300, 500, p);
        p.setColor(Color.BLUE); c.drawRect(300, 300, 560, 500, p);
        CM_CAM_SCAN_Constant.Cropped = page;
        CM_CAM_SCAN_EditImage a = Robolectric.buildActivity(CM_CAM_SCAN_EditImage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(a.getWindow().getDecorView(), "shot_edit");
        a.findViewById(R.id.tvsetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        save(d.getWindow().getDecorView(), "shot_bright");
        a.findViewById(R.id.tvocr).performClick();
        System.out.println("OCR>>" + CM_CAM_SCAN_Constant.ocr + "<<");
        CM_CAM_SCAN_OcrResult r = Robolectric.buildActivity(CM_CAM_SCAN_OcrResult.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(r.getWindow().getDecorView(), "shot_ocr");
    }
}
