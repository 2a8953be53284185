// Stand-in for GPUImage 1.x's GPUImageColorInvertFilter (not served): inverts every channel.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(255 - r, 255 - g, 255 - b);
    }
}
