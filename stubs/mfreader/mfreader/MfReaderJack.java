/*
 * Stand-in host side for the MoreFun reader on the audio jack: plugIn(reader) plugs it into the phone's headset
 * socket (a wired headset with microphone, announced by ACTION_HEADSET_PLUG). What the phone plays (Robolectric's
 * ShadowAudioTrack hands over the written audio to its listeners) the reader demodulates: biphase-mark code of 10
 * samples a bit, a level change at each bit boundary and one more in the middle of a '1'; a packet is a run of idle
 * '1' bits, then bytes LSB first each with an even parity bit: 0xAA, (bps << 6) + length high bits, length, data,
 * XOR of the length bytes and data, 0xFF. The packets' data are the frames the reader answers; its replies go back
 * the same way, modulated into the microphone signal that Robolectric's ShadowAudioRecord records from (its source),
 * 300 idle bits ahead of each packet (the SDK's default), silence in between. This class is also a shadow of
 * AudioTrack on top of ShadowAudioTrack: Robolectric's hands over audio written as bytes but not as 16-bit samples,
 * which is how MfAudioTrack writes, so it passes those to the same hand-over. Tests use it with
 * @Config(shadows = MfReaderJack.class).
 */
package mfreader;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(AudioTrack.class)
public class MfReaderJack extends ShadowAudioTrack {
    private static final int RATE = 44100, BIT = 10, LEADING = 300, AMPLITUDE = 12000;

    @Implementation
    protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
        byte[] b = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            b[2 * i] = (byte) data[off + i];
            b[2 * i + 1] = (byte) (data[off + i] >> 8);
        }
        return native_write_byte(b, 0, b.length, format, blocking) / 2;
    }

    /** Plugs the reader into the headset socket. */
    public static void plugIn(MfReader reader) throws IOException {
        final PipedOutputStream toReader = new PipedOutputStream();
        final BlockingQueue<short[]> signal = new LinkedBlockingQueue<short[]>();
        reader.attach(new PipedInputStream(toReader, 4096), new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                signal.add(modulate(Arrays.copyOfRange(b, off, off + len)));
            }
        });
        ShadowAudioTrack.addAudioDataListener(new OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
                try {
                    toReader.write(demodulate(pcm));
                    toReader.flush();
                } catch (IOException ignored) {
                }
            }
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            short[] playing = new short[0];
            int at;

            @Override
            public int readInShortArray(short[] pcm, int off, int n, boolean blocking) {
                if (at == playing.length) {
                    try {
                        short[] next = signal.poll(n * 1000L / RATE, TimeUnit.MILLISECONDS);
                        playing = next == null ? new short[n] : next;
                    } catch (InterruptedException e) {
                        playing = new short[n];
                    }
                    at = 0;
                }
                int k = Math.min(n, playing.length - at);
                System.arraycopy(playing, at, pcm, off, k);
                at += k;
                return k;
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        ShadowLooper.idleMainLooper();
    }

    /** The data of the whole packets in what the phone played (each write starts at a bit boundary). */
    static byte[] demodulate(byte[] pcm) {
        int n = pcm.length / (2 * BIT);
        int[] bits = new int[n];
        for (int i = 0; i < n; i++) bits[i] = (pcm[2 * i * BIT + 1] < 0) != (pcm[2 * (i * BIT + BIT / 2) + 1] < 0) ? 1 : 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int ones = 0;
        for (int i = 0; i < n; i++) {
            if (bits[i] == 1 || ones < 16) {
                ones = bits[i] == 1 ? ones + 1 : 0;
                continue;
            }
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            for (; i + 9 <= n; i += 9) {
                int v = 0, parity = 0;
                for (int j = 0; j < 8; j++) {
                    v |= bits[i + j] << j;
                    parity ^= bits[i + j];
                }
                if (parity != bits[i + 8]) break;
                p.write(v);
                byte[] b = p.toByteArray();
                if (b.length < 3 || b.length < (((b[1] & 0x3f) << 8) | (b[2] & 0xff)) + 5) continue;
                int lrc = 0;
                for (int j = 1; j < b.length - 2; j++) lrc ^= b[j];
                if ((b[0] & 0xff) == 0xAA && (byte) lrc == b[b.length - 2] && (b[b.length - 1] & 0xff) == 0xFF) {
                    data.write(b, 3, b.length - 5);
                }
                break;
            }
            ones = 0;
        }
        return data.toByteArray();
    }

    /** One packet of the data as the reader sends it: idle bits, the packet's bytes with parity, a few idle bits. */
    static short[] modulate(byte[] data) {
        byte[] p = new byte[data.length + 5];
        p[0] = (byte) 0xAA;
        p[1] = (byte) (data.length >> 8);
        p[2] = (byte) data.length;
        System.arraycopy(data, 0, p, 3, data.length);
        for (int j = 1; j < p.length - 2; j++) p[p.length - 2] ^= p[j];
        p[p.length - 1] = (byte) 0xFF;
        int[] bits = new int[LEADING + 9 * p.length + 20];
        Arrays.fill(bits, 1);
        for (int i = 0; i < p.length; i++) {
            int parity = 0;
            for (int j = 0; j < 8; j++) {
                bits[LEADING + 9 * i + j] = (p[i] >> j) & 1;
                parity ^= (p[i] >> j) & 1;
            }
            bits[LEADING + 9 * i + 8] = parity;
        }
        short[] s = new short[bits.length * BIT];
        int level = AMPLITUDE;
        for (int i = 0; i < bits.length; i++) {
            level = -level;
            for (int j = 0; j < BIT; j++) {
                if (j == BIT / 2 && bits[i] == 1) level = -level;
                s[i * BIT + j] = (short) level;
            }
        }
        return s;
    }
}
