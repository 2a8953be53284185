/*
 * Runs a capture screen on the legacy android.hardware.Camera API. The camera is opened in
 * onResume and released in onPause, while the SurfaceHolder callbacks track whether the drawing
 * surface exists; the preview starts from whichever of the two arrives second. Every preview frame
 * is stored in frame. capture asks for a JPEG and falls back to converting the stored frame. It
 * then rotates the result by 90 degrees to match the display orientation, hands it to the crop
 * screen through a static field and starts that screen.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;

import java.io.IOException;

/**
 * In-app camera (setting "scamera" 0): shows the back camera's preview and, on capture, puts the
 * picture in CM_CAM_SCAN_Constant.clicked and opens the crop screen. The latest preview frame is
 * kept, so a capture whose JPEG comes back empty still has a picture.
 */
public class CM_CAM_SCAN_Camera extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Context context;
    SurfaceView surface;
    Camera camera;
    boolean hasSurface;
    // Latest preview frame (NV21) and its size.
    byte[] frame;
    int fwidth, fheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        surface = (SurfaceView) findViewById(R.id.surfaceview);
        surface.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws RuntimeException when the camera is held by another app or
            // cannot be connected, so the screen closes instead of running without one.
            camera = Camera.open();
        } catch (RuntimeException e) {
            CM_CAM_SCAN_Helper.show(context, "Camera not available");
            finish();
            return;
        }
        // The back camera is mounted landscape; the screen is used upright.
        camera.setDisplayOrientation(90);
        // The preview size is read on each open so nv21ToBitmap is given the dimensions of this
        // session's frames; frame is cleared so an older frame is never converted with these
        // sizes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        fwidth = size.width;
        fheight = size.height;
        frame = null;
        camera.setPreviewCallback(this);
        // surfaceCreated may already have fired, for example when the surface survived a pause, so
        // the preview is started here in that case.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Clearing the callback before release keeps onPreviewFrame from running on a released
            // camera; camera is nulled so capture and surfaceCreated see that there is none.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            CM_CAM_SCAN_Helper.showLog("CAM", e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the next surfaceCreated restarts the preview if the camera is
        // still open.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Only a reference to the latest buffer is kept; it is read only if a picture comes back
        // without usable JPEG data.
        frame = data;
    }

    public void capture(View v) {
        if (camera == null) {
            return;
        }
        // The shutter and raw callbacks are null, so only the JPEG callback runs. The preview
        // stops once a picture is taken, which is why the failure path restarts it.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap b = null;
                // decodeByteArray returns null for bytes it cannot decode, which also leads to the
                // preview-frame fallback.
                if (data != null && data.length > 0) {
                    b = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                if (b == null && frame != null) {
                    b = nv21ToBitmap(frame, fwidth, fheight);
                }
                if (b == null) {
                    CM_CAM_SCAN_Helper.show(context, "No picture, try again");
                    if (camera != null) {
                        camera.startPreview();
                    }
                    return;
                }
                // The 90-degree turn matches setDisplayOrientation(90), so the stored picture is
                // upright like the preview.
                CM_CAM_SCAN_Constant.clicked = CM_CAM_SCAN_Helper.RotateBitmap(b, 90);
                startActivity(new Intent(context, CM_CAM_SCAN_CropActivity.class));
            }
        });
    }

    /**
     * NV21: a full-size Y plane, then interleaved V,U at half resolution. Returns null when the
     * frame is shorter than the size says.
     */
    static Bitmap nv21ToBitmap(byte[] nv21, int w, int h) {
        // A w by h frame needs w*h luma bytes plus half as many chroma bytes; for 640x480 that is
        // 307200 + 153600 = 460800 bytes.
        if (nv21.length < w * h * 3 / 2) {
            return null;
        }
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            // Chroma row j>>1 serves both image rows 2k and 2k+1, and each chroma row holds w
            // bytes (w/2 V,U pairs); in a 4x2 frame, row 1 reads from index 8.
            int uv = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                int y = Math.max(0, (nv21[j * w + i] & 0xff) - 16);
                // i & ~1 rounds i down to even, so pixels 2 and 3 share the pair at uv+2 (V) and
                // uv+3 (U).
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                // The products are integer fixed point and >> 10 divides by 1024. With Y=16 and
                // V=U=128 all three sums are 0, giving black.
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int bl = clamp((1192 * y + 2066 * u) >> 10);
                argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | bl;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Keeps each channel within one byte so the shifts in the packing cannot spill into the
     * neighbouring channel or the alpha byte.
     */
    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
