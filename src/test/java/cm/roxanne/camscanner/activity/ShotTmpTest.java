package cm.roxanne.camscanner.activity;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.view.View;
import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import java.io.*;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShotTmpTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/work/main/target/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File doc = new File(Environment.getExternalStorageDirectory(), "CamScan/D");
        ArrayList<String> pages = new ArrayList<>();
        int[] c = {Color.LTGRAY, Color.CYAN, Color.GREEN};
        for (int i = 0; i < 3; i++) pages.add(ImageListTest.jpeg(doc, "p" + i + ".jpg", c[i]).getAbsolutePath());
        ImageList il = Robolectric.buildActivity(ImageList.class, new Intent().putStringArrayListExtra("path", pages).putExtra("pname", "x")).setup().get();
        ImageListTest.idle();
        shot(il.getWindow().getDecorView(), "shot_imagelist");
        PageEdit pe = Robolectric.buildActivity(PageEdit.class, new Intent().putExtra("path", pages.get(1))).setup().get();
        ImageListTest.idle();
        ImageListTest.addText(pe, "Hello");
        pe.findViewById(R.id.ivtext).performClick();
        ImageListTest.idle();
        shot(pe.getWindow().getDecorView(), "shot_pageedit");
        pe.findViewById(R.id.ivfont).performClick();
        android.app.Dialog d = ImageListTest.dialog();
        shot(d.getWindow().getDecorView(), "shot_font");
    }
}
