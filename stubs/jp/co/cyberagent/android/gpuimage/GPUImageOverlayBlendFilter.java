// Stand-in for GPUImage 1.x's GPUImageOverlayBlendFilter (not served): no second image is set, so
// the image is overlaid on itself, darkening darks and lightening lights.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageOverlayBlendFilter extends GPUImageFilter {

    @Override
    protected int pixel(int r, int g, int b) {
        return Color.rgb(overlay(r), overlay(g), overlay(b));
    }

    private static int overlay(int c) {
        return c < 128 ? 2 * c * c / 255 : 255 - 2 * (255 - c) * (255 - c) / 255;
    }
}
