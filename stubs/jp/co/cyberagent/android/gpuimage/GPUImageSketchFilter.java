// Stand-in for GPUImage 1.x's GPUImageSketchFilter (not served): a pencil look, the image in grey.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageSketchFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        int l = luminance(Color.rgb(r, g, b));
        return Color.rgb(l, l, l);
    }
}
