/*
 * Stand-in for the native audio decoder library (libNativeAudioDecode, JNI) of the MoreFun SDK, which can't be had
 * here. It does the same job in plain Java: it demodulates the reader's audio-jack signal, the biphase-mark (F2F)
 * code that com.mf.mpos.audio.MfAudioTrack sends the other way (a level change at every bit boundary and one more
 * in the middle of a '1', 10 samples a bit at 44.1 kHz; bytes LSB first with an even parity bit; packets
 * 0xAA, (bps<<6)+lenH, lenL, data, LRC, 0xFF after a run of idle '1' bits), and hands back the packets' data. It also
 * draws QR codes for the reader's screen (genqrcode), with zxing.
 */
package com.mf.audio.decode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class NativeAudioDecode {
    private static final int SAMPLES_PER_BIT = 10;
    private static final int STX = 0xAA;
    private static final int ETX = 0xFF;

    private static boolean invert;
    private static int threshold = 1000;
    private static int level;
    private static int run;
    private static boolean halfOne;
    private static int ones;
    private static boolean inPacket;
    private static int bitCount;
    private static int currentByte;
    private static final byte[] packet = new byte[4096];
    private static int packetLen;
    private static boolean header;

    /** flags[0] != 0: the input is inverted; flags[1] > 0: the amplitude that counts as a level. */
    public static synchronized void init(int[] flags) {
        invert = flags != null && flags.length > 0 && flags[0] != 0;
        threshold = flags != null && flags.length > 1 && flags[1] > 0 ? flags[1] : 1000;
        level = 0;
        run = 0;
        halfOne = false;
        ones = 0;
        inPacket = false;
        header = false;
    }

    /** True once the start byte of a packet has been heard since the last call to init. */
    public static synchronized boolean headerReceived() {
        return header;
    }

    /**
     * Feeds n samples; writes the data of every whole packet (LRC checked) to out and returns how many bytes it wrote.
     */
    public static synchronized int decode(short[] pcm, int n, byte[] out) {
        int written = 0;
        for (int i = 0; i < n; i++) {
            int s = invert ? -pcm[i] : pcm[i];
            int l = s > threshold ? 1 : s < -threshold ? -1 : level;
            if (level != 0 && l != level) {
                written = edge(run, out, written);
                run = 0;
            }
            level = l;
            run++;
        }
        return written;
    }

    private static int edge(int samples, byte[] out, int written) {
        if (samples > SAMPLES_PER_BIT * 3 / 4) {
            halfOne = false;
            return bit(0, out, written);
        }
        if (halfOne) {
            halfOne = false;
            return bit(1, out, written);
        }
        halfOne = true;
        return written;
    }

    private static int bit(int b, byte[] out, int written) {
        if (!inPacket) {
            if (b == 1) {
                ones++;
                return written;
            }
            if (ones < 16) {
                ones = 0;
                return written;
            }
            inPacket = true;
            packetLen = 0;
            bitCount = 0;
            currentByte = 0;
        }
        ones = b == 1 ? ones + 1 : 0;
        if (bitCount < 8) currentByte |= b << bitCount;
        bitCount++;
        if (bitCount < 9) return written;
        packet[packetLen++] = (byte) currentByte;
        bitCount = 0;
        currentByte = 0;
        if (packetLen == 1 && (packet[0] & 0xff) != STX) {
            inPacket = false;
            return written;
        }
        if (packetLen == 1) header = true;
        if (packetLen < 3) return written;
        int len = ((packet[1] & 0x3f) << 8) | (packet[2] & 0xff);
        if (packetLen < len + 5) return written;
        inPacket = false;
        ones = 0;
        int lrc = 0;
        for (int i = 1; i < len + 3; i++) lrc ^= packet[i];
        if ((byte) lrc != packet[len + 3] || (packet[len + 4] & 0xff) != ETX) return written;
        int k = Math.min(len, out.length - written);
        System.arraycopy(packet, 3, out, written, k);
        return written + k;
    }

    /**
     * Draws the QR code of data[0 .. len) with scale pixels a module into out, rows of (width + 7) / 8 bytes, the
     * leftmost pixel in the top bit, a dark pixel a cleared bit; returns the width in pixels (0 if it can't be drawn
     * or doesn't fit). ecLevel 0 to 3 is L, M, Q, H; margin is in modules.
     */
    public static int genqrcode(byte[] data, int len, int scale, int ecLevel, int margin, byte[] out) {
        ByteMatrix m;
        try {
            m = Encoder.encode(new String(data, 0, len, StandardCharsets.ISO_8859_1),
                    new ErrorCorrectionLevel[]{ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q,
                            ErrorCorrectionLevel.H}[ecLevel & 3],
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "ISO-8859-1")).getMatrix();
        } catch (WriterException e) {
            return 0;
        }
        int modules = m.getWidth() + 2 * margin;
        int width = modules * scale;
        int stride = (width + 7) / 8;
        if (scale <= 0 || stride * width > out.length) return 0;
        java.util.Arrays.fill(out, 0, stride * width, (byte) 0xff);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x / scale - margin, my = y / scale - margin;
                if (mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my) == 1) {
                    out[y * stride + x / 8] &= (byte) ~(0x80 >> (x % 8));
                }
            }
        }
        return width;
    }
}
