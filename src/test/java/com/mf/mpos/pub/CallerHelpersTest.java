package com.mf.mpos.pub;

import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mf.mpos.lefu.StartPBOCResult;
import com.mf.mpos.message.MFSDKManager;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;

/** What callers get from lefu.StartPBOCResult, MFSDKManager's command codes and createQRcode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MfReaderBluetooth.class)
public class CallerHelpersTest {
    @After
    public void tearDown() {
        Controler.disconnectPos();
        Controler.Destory();
        MfReader.removeAll();
    }

    @Test
    public void pbocResultKeepsTheIcDataAndHasNoPin() {
        StartPBOCResult result = new StartPBOCResult();
        result.setICCardData(new byte[]{(byte) 0x9F, 0x26});
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x26}, result.getICCardData());
        assertNull(result.getPwdData());
    }

    @Test
    public void commandCodesReachTheReader() {
        MfReader.install(MAC, NAME);
        Controler.Init(RuntimeEnvironment.getApplication(), CommEnum.CONNECTMODE.BLUETOOTH, 6);
        Controler.connectPos(MAC);
        MessageRecv reset = Controler.Trans(new MessageSend(MFSDKManager.RESET));
        assertEquals(CommEnum.COMMRET.NOERROR, reset.getCommRet());
        assertEquals(MFSDKManager.RESET, reset.getCmd());
        assertEquals("no EMV transaction to read", CommEnum.COMMRET.OTHERERR,
                Controler.Trans(new MessageSend(MFSDKManager.GET_ICCARD_TRADE_DATA)).getCommRet());
    }

    @Test
    public void qrCodesDecodeToTheirText() throws Exception {
        String text = "https://pay.example/q/42";
        createQRcode.QrData qr = createQRcode.createQR(text);
        assertEquals(text, decode(qr));
        createQRcode.QrData jni = createQRcode.createQRcodejni(text);
        assertTrue(jni.width >= 0x20);
        assertEquals(text, decode(jni));
        assertNull(createQRcode.createQR(""));
    }

    /** Reads a packed bitmap (rows of (width + 7) / 8 bytes, dark = bit cleared) with a white border. */
    static String decode(createQRcode.QrData qr) throws Exception {
        int stride = (qr.width + 7) / 8, height = qr.buffer.length / stride, pad = 8, w = qr.width + 2 * pad;
        int[] pixels = new int[w * (height + 2 * pad)];
        java.util.Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < qr.width; x++)
                if ((qr.buffer[y * stride + x / 8] & (0x80 >> (x % 8))) == 0) pixels[(y + pad) * w + x + pad] = 0xff000000;
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, height + 2 * pad, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
