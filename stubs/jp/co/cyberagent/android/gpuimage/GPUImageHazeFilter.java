// Stand-in for GPUImage 1.x's GPUImageHazeFilter (not served): mixes a third of white haze in.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageHazeFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(clamp(r + (255 - r) / 3f), clamp(g + (255 - g) / 3f), clamp(b + (255 - b) / 3f));
    }
}
