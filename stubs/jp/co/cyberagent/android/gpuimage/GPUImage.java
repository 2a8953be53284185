// Stand-in for GPUImage 1.x (jp.co.cyberagent.android:gpuimage, not served): the real library
// renders filters with OpenGL, which cannot run here, so this keeps the image and filter and
// computes the filtered bitmap on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    // The GL version redraws its surface here; the CPU version works when the bitmap is asked for.
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        return Bitmap.createBitmap(filter.apply(px, w, h), w, h, Bitmap.Config.ARGB_8888);
    }
}
