// Stand-in for GPUImage 1.x's GPUImageHueBlendFilter (not served): no second image is set, so the
// hue is turned a third of the way round (red to green, green to blue, blue to red).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageHueBlendFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(b, r, g);
    }
}
