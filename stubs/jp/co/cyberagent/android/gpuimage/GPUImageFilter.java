// Stand-in for GPUImage 1.x's GPUImageFilter (not served): the plain filter leaves the image as it
// is; each subclass gives its own colour operation in pixel(), or its own apply().
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageFilter {

    // Filters ARGB pixels of a w x h image into a new array; alpha is kept.
    public int[] apply(int[] px, int w, int h) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            out[i] = (c & 0xff000000) | (pixel(Color.red(c), Color.green(c), Color.blue(c)) & 0xffffff);
        }
        return out;
    }

    protected int pixel(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    static int luminance(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }
}
