// Stand-in for GPUImage 1.x's GPUImageContrastFilter (not served): scales each channel's distance
// from mid grey by the contrast (1 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(clamp((r - 127.5f) * contrast + 127.5f), clamp((g - 127.5f) * contrast + 127.5f),
                clamp((b - 127.5f) * contrast + 127.5f));
    }
}
