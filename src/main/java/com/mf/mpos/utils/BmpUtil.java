package com.mf.mpos.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmaps for the reader's screen: one bit a pixel, rows padded to whole bytes, a dark pixel is 1. */
public class BmpUtil {

    public static byte[] changeSingleBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                if (Color.alpha(c) > 127 && grey < 128) out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return out;
    }
}
