/*
 * Checks that createQRcode.createQR output decodes back to its text with ZXing, and that empty
 * text yields null. decode unpacks the 1-bit-per-pixel buffer into ARGB pixels framed by a white
 * margin, then reads them as a pure barcode.
 */
package com.mf.mpos.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** What callers get from createQRcode. */
@RunWith(RobolectricTestRunner.class)
public class CallerHelpersTest {
    @Test
    public void qrCodesDecodeToTheirText() throws Exception {
        String text = "https://pay.example/q/42";
        createQRcode.QrData qr = createQRcode.createQR(text);
        assertEquals(text, decode(qr));
        assertNull(createQRcode.createQR(""));
    }

    /** Reads a packed bitmap (rows of (width + 7) / 8 bytes, dark = bit cleared) with a white border. */
    static String decode(createQRcode.QrData qr) throws Exception {
        // A row takes (width + 7) / 8 bytes, so width 21 gives 3 bytes; the height follows from
        // the buffer length. An 8-pixel white margin is added on each side.
        int stride = (qr.width + 7) / 8, height = qr.buffer.length / stride, pad = 8, w = qr.width + 2 * pad;
        int[] pixels = new int[w * (height + 2 * pad)];
        java.util.Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < qr.width; x++)
                if ((qr.buffer[y * stride + x / 8] & (0x80 >> (x % 8))) == 0) pixels[(y + pad) * w + x + pad] = 0xff000000;
        // PURE_BARCODE tells the reader the image holds only the code, unrotated, with the margin
        // around it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, height + 2 * pad, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
