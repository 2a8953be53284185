/*
 * Crop screen: the picture left in CM_CAM_SCAN_Constant.clicked is drawn by CornerView. CornerView
 * keeps four handles in image coordinates and converts between view and image space through a fit
 * matrix and its inverse, both set in onSizeChanged, which Android calls before the view's first
 * draw. Both button handlers call crop(), which asks the view for a perspective-corrected bitmap
 * and stores it in CM_CAM_SCAN_Constant.Cropped only on success; the next screen is started only
 * then.
 */
package cm.roxanne.camscanner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cm.roxanne.camscanner.R;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Constant;
import cm.roxanne.camscanner.util.CM_CAM_SCAN_Helper;

/**
 * Shows CM_CAM_SCAN_Constant.clicked with four corner handles. Done maps the quadrilateral they
 * mark to an upright image in CM_CAM_SCAN_Constant.Cropped and opens the edit screen; sign does
 * the same but opens the signature screen.
 */
public class CM_CAM_SCAN_CropActivity extends Activity {

    Context context;
    CornerView corners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_cam_scan_activity_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorAccent));
        }
        // Without a picture there is nothing for CornerView to size itself on, so the screen
        // closes first.
        if (CM_CAM_SCAN_Constant.clicked == null) {
            CM_CAM_SCAN_Helper.show(context, "Could not load the image");
            finish();
            return;
        }
        corners = new CornerView(context, CM_CAM_SCAN_Constant.clicked);
        ((FrameLayout) findViewById(R.id.cropframe)).addView(corners);
    }

    public void done(View v) {
        if (crop()) {
            startActivity(new Intent(context, CM_CAM_SCAN_EditImage.class));
        }
    }

    public void sign(View v) {
        if (crop()) {
            startActivity(new Intent(context, SignActivity.class));
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    private boolean crop() {
        // A null result means the handles enclose too little or no mappable area; the user stays
        // here to move them.
        Bitmap b = corners.crop();
        if (b == null) {
            CM_CAM_SCAN_Helper.show(context, "Select a larger area");
            return false;
        }
        CM_CAM_SCAN_Constant.Cropped = b;
        return true;
    }

    /**
     * The image fitted in the view, with handles kept in image pixels: top-left, top-right,
     * bottom-right, bottom-left, as x,y pairs.
     */
    public static class CornerView extends View {
        Bitmap bitmap;
        float[] pts;
        /**
         * fit maps image pixels to view pixels and unfit is its inverse; both stay identity until
         * the first onSizeChanged.
         */
        Matrix fit = new Matrix(), unfit = new Matrix();
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG), handle = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * radius is the handle size in pixels; drag is the index 0-3 of the handle being moved, or
         * -1 when none is.
         */
        int radius, drag = -1;

        public CornerView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // The handles start at the image's four corners, so an untouched crop returns the
            // whole picture.
            pts = new float[]{0, 0, w, 0, w, h, 0, h};
            radius = CM_CAM_SCAN_Helper.dpToPx(context, 12);
            line.setColor(context.getResources().getColor(R.color.colorAccent));
            line.setStrokeWidth(CM_CAM_SCAN_Helper.dpToPx(context, 2));
            handle.setColor(context.getResources().getColor(R.color.colorAccenttrans));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit inside the view, leaving room for the handles at the edges.
            fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(radius, radius, w - radius, h - radius), Matrix.ScaleToFit.CENTER);
            // For a 1000x2000 image in a 540x960 view with radius 30, the target box is 480x900,
            // the scale is min(0.48, 0.45) = 0.45, and the 450x900 image is centred at x = 45.
            fit.invert(unfit);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, fit, null);
            float[] p = new float[8];
            // Handles are kept in image pixels and mapped to view pixels on every draw, so they
            // stay on the same image points when the view is resized.
            fit.mapPoints(p, pts);
            for (int i = 0; i < 4; i++) {
                // n wraps from 3 to 0, so the fourth edge closes the quadrilateral.
                int n = (i + 1) % 4;
                canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * n], p[2 * n + 1], line);
                canvas.drawCircle(p[2 * i], p[2 * i + 1], radius, handle);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] t = {event.getX(), event.getY()};
            // The touch is converted to image pixels so it compares directly with pts.
            unfit.mapPoints(t);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The nearest handle within a finger's reach (in view pixels) is taken.
                float reach = unfit.mapRadius(radius * 4);
                drag = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(pts[2 * i] - t[0], pts[2 * i + 1] - t[1]);
                    // reach shrinks to each hit's distance, so a later handle wins only when it is
                    // closer; mapRadius had turned the four-radius reach in view pixels into image
                    // pixels.
                    if (d < reach) {
                        reach = d;
                        drag = i;
                    }
                }
                // Returning false for ACTION_DOWN away from every handle tells Android this view
                // wants none of the rest of the gesture.
                return drag != -1;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && drag != -1) {
                // Clamping to the bitmap's bounds keeps every handle on the image, so crop never
                // maps corners from outside it.
                pts[2 * drag] = Math.max(0, Math.min(bitmap.getWidth(), t[0]));
                pts[2 * drag + 1] = Math.max(0, Math.min(bitmap.getHeight(), t[1]));
                invalidate();
                return true;
            }
            // UP, CANCEL and any other action end the drag.
            drag = -1;
            return true;
        }

        /**
         * Maps the handles' quadrilateral onto a rectangle as wide and tall as its longer
         * opposite sides; null when the handles give no area.
         */
        public Bitmap crop() {
            // Top (0-1) and bottom (3-2) give the width, left (0-3) and right (1-2) the height.
            // Handles at (10,20), (410,30), (400,330), (0,320) give sides of about 400.1 across
            // and 300.2 down, so a 400x300 output.
            int w = Math.round(Math.max(side(0, 1), side(3, 2)));
            int h = Math.round(Math.max(side(0, 3), side(1, 2)));
            Matrix m = new Matrix();
            // setPolyToPoly with four point pairs returns false when no transform maps the handles
            // onto the rectangle; sizes under 2 are refused as too small.
            if (w < 2 || h < 2 || !m.setPolyToPoly(pts, 0, new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4)) {
                return null;
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The matrix carries the image under the handles onto the output rectangle, and parts
            // outside the quadrilateral land outside the bitmap; filtering smooths the resampling.
            new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }

        private float side(int a, int b) {
            return (float) Math.hypot(pts[2 * a] - pts[2 * b], pts[2 * a + 1] - pts[2 * b + 1]);
        }
    }
}
