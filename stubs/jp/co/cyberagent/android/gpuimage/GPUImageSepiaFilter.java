// Stand-in for GPUImage 1.x's GPUImageSepiaFilter (not served): the usual sepia colour matrix.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageSepiaFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(clamp(0.393f * r + 0.769f * g + 0.189f * b), clamp(0.349f * r + 0.686f * g + 0.168f * b),
                clamp(0.272f * r + 0.534f * g + 0.131f * b));
    }
}
