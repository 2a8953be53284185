// Stand-in for GPUImage 1.x's GPUImageThresholdEdgeDetection (not served): white where the grey
// level jumps by more than a tenth to the right or below neighbour, black elsewhere.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageThresholdEdgeDetection extends GPUImageFilter {

    @Override
    public int[] apply(int[] px, int w, int h) {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int l = luminance(px[y * w + x]);
                int dx = x + 1 < w ? Math.abs(luminance(px[y * w + x + 1]) - l) : 0;
                int dy = y + 1 < h ? Math.abs(luminance(px[(y + 1) * w + x]) - l) : 0;
                out[y * w + x] = (px[y * w + x] & 0xff000000) | (Math.max(dx, dy) > 25 ? 0xffffff : 0);
            }
        }
        return out;
    }
}
