/*
 * Blurs a bitmap into a new ARGB_8888 bitmap: toBlur reads the pixels, runs a horizontal pass into
 * a scratch array and a vertical pass back into the first array, then writes the result out.
 */
package com.ralsaren.smarttaillight.common;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the average of the pixels within radius, first along rows, then
 * along columns.
 */
public class FastBlurUtil {

    public static Bitmap toBlur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, tmp, w, h, radius, true);
        blur(tmp, pix, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One pass of the blur: each output pixel averages each ARGB channel separately over up to
     * 2r+1 neighbours along its row or its column.
     */
    private static void blur(int[] in, int[] out, int w, int h, int r, boolean rows) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = -r; k <= r; k++) {
                    int xx = rows ? x + k : x;
                    int yy = rows ? y : y + k;
                    // Neighbours past the edge are skipped rather than clamped, so edge pixels
                    // average fewer values: with r = 1 the pixel at x = 0 averages 2 pixels, not
                    // 3.
                    if (xx < 0 || xx >= w || yy < 0 || yy >= h) {
                        continue;
                    }
                    int c = in[yy * w + xx];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
