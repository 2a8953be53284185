// Stand-in for GPUImage 1.x's GPUImageDilationFilter (not served): each pixel takes the brightest
// grey of its 3x3 neighbourhood, so light areas grow.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageDilationFilter extends GPUImageFilter {

    @Override
    public int[] apply(int[] px, int w, int h) {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int max = 0;
                for (int dy = Math.max(0, y - 1); dy <= Math.min(h - 1, y + 1); dy++)
                    for (int dx = Math.max(0, x - 1); dx <= Math.min(w - 1, x + 1); dx++)
                        max = Math.max(max, luminance(px[dy * w + dx]));
                out[y * w + x] = (px[y * w + x] & 0xff000000) | (Color.rgb(max, max, max) & 0xffffff);
            }
        }
        return out;
    }
}
