package cm.roxanne.camscanner.activity;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class ZzScanDbgTest {
    @Test
    public void dbg() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final Exit a = Robolectric.buildActivity(Exit.class).setup().get();
        File f = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "x.jpg");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (OutputStream os = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, os); }
        Uri u = androidx.core.content.FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", f);
        System.out.println("URI " + u);
        InputStream in = a.getContentResolver().openInputStream(u);
        System.out.println("IN " + in + " " + in.available());
        Glide.with(a).load(u).asBitmap().listener(new RequestListener<Uri, Bitmap>() {
            public boolean onException(Exception e, Uri m, Target<Bitmap> t, boolean first) { System.out.println("EXC " + e); if (e != null) e.printStackTrace(System.out); return false; }
            public boolean onResourceReady(Bitmap r, Uri m, Target<Bitmap> t, boolean x, boolean y) { System.out.println("READY " + r.getWidth()); return false; }
        }).into(new SimpleTarget<Bitmap>() {
            public void onResourceReady(Bitmap r, GlideAnimation<? super Bitmap> g) { System.out.println("TARGET " + r.getWidth()); }
        });
        for (int i = 0; i < 2000; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().contains("glide") && !e.getKey().getName().contains("fifo")) continue;
            System.out.println("THREAD " + e.getKey().getName());
            for (StackTraceElement s : e.getValue()) System.out.println("    " + s);
        }
        android.app.Fragment fr = a.getFragmentManager().findFragmentByTag("com.bumptech.glide.manager");
        System.out.println("FRAG " + fr + " " + (fr == null ? "" : fr.isAdded() + " " + fr.isResumed()));
    }
}
