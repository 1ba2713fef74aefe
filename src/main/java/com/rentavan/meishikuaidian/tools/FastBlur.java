/*
 * Blurs a bitmap by shrinking it to a quarter of each side and running three
 * horizontal-then-vertical box blurs of radius 4 over its ARGB pixels. Repeating the box blur
 * makes the result close to a Gaussian blur. The returned bitmap keeps the reduced size, so a
 * 400x300 input yields a 100x75 result.
 */
package com.rentavan.meishikuaidian.tools;

import android.graphics.Bitmap;

/**
 * @FileName FastBlur.java
 * @Description 图片模糊：缩小后做三次方框模糊，返回新图，不改动原图
 */
public class FastBlur {

    private static final int SCALE = 4;
    private static final int RADIUS = 4;

    public static Bitmap doBlur(Bitmap sentBitmap) {
        // The floor of 1 keeps tiny inputs valid: a 3-pixel-wide image gives 3 / 4 = 0, which
        // becomes 1.
        int w = Math.max(1, sentBitmap.getWidth() / SCALE);
        int h = Math.max(1, sentBitmap.getHeight() / SCALE);
        // Copied as a mutable ARGB_8888 bitmap so that setPixels works and every pixel is a 32-bit
        // ARGB int.
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            pix = blur(pix, w, h, 1, w);
            // The vertical pass swaps the roles: each column has h pixels spaced w apart, and
            // neighbouring columns are 1 apart.
            pix = blur(pix, h, w, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一个方向求半径RADIUS内的平均值；step为该方向上相邻像素的间隔，lineStep为相邻两行的间隔
     */
    private static int[] blur(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so the first pixel averages 5 samples
                // (indices 0 to 4) while interior pixels average 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    // An unsigned shift keeps alpha in 0..255 even when the top bit of the pixel
                    // is set.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel average, for example 1273 / 5 = 254.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
