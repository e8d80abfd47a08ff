/*
 * Records 16-bit mono PCM at 44100 Hz from audioSource on a background thread. Each block goes to
 * NativeAudioDecode, and the decoded bytes are queued one by one in queueData for readers on other
 * threads. startRecord initializes the decoder with decodeFlag, clears the queue and the header
 * flag, and starts the thread. stopRecord clears the recording flag and waits up to a second for
 * the loop to stop and release the recorder. setDecodeFlag therefore takes effect only at the next
 * startRecord.
 */
package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mf.audio.decode.NativeAudioDecode;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Audio-jack receiver: records the microphone input and decodes the reader's packets into queueData. */
public class MfAudioRecord {
    private static final String TAG = "mf.audio.record";
    private static final int RATE = 44100;
    /**
     * Set once the decoder reports a header and reset only by startRecord.
     */
    public static boolean mRecvHeaderData = false;
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();
    private static int bpsBase = 0;
    private static int[] decodeFlag = new int[2];
    /**
     * volatile so the recording loop sees stopRecord's false without locking.
     */
    private static volatile boolean recording;
    private static Thread thread;
    /** The raw recording of the last session, when startRecord was asked to keep it. */
    public static ByteArrayOutputStream rawData;

    public static int getBpsBase() {
        return bpsBase;
    }

    public static void setBpsBase(int base) {
        bpsBase = base;
    }

    public static void setDecodeFlag(int[] flags) {
        // Copied, so later changes to the caller's array do not reach the decoder.
        decodeFlag = flags.clone();
    }

    public static synchronized void startRecord(final boolean saveRaw, boolean unused) {
        // A start while already recording is ignored, keeping one thread and one queue.
        if (recording) return;
        NativeAudioDecode.init(decodeFlag);
        queueData.clear();
        mRecvHeaderData = false;
        rawData = saveRaw ? new ByteArrayOutputStream() : null;
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(saveRaw);
            }
        }, "MfAudioRecord");
        thread.start();
    }

    private static void record(boolean saveRaw) {
        // At least 4096 bytes, i.e. 2048 samples per read. getMinBufferSize returns a negative
        // error code for unsupported settings, which max also replaces with 4096.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord rec = null;
        try {
            rec = new AudioRecord(audioSource, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            rec.startRecording();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot record: " + e.getMessage());
            if (rec != null) rec.release();
            // Clearing the flag lets a later startRecord try again.
            recording = false;
            return;
        }
        short[] pcm = new short[size / 2];
        byte[] out = new byte[4096];
        while (recording) {
            int n = rec.read(pcm, 0, pcm.length);
            if (n <= 0) continue;
            if (saveRaw) {
                for (int i = 0; i < n; i++) {
                    // Low byte first: sample 0x1234 is written as 0x34 then 0x12.
                    rawData.write(pcm[i] & 0xff);
                    rawData.write((pcm[i] >> 8) & 0xff);
                }
            }
            int k = NativeAudioDecode.decode(pcm, n, out);
            if (NativeAudioDecode.headerReceived()) mRecvHeaderData = true;
            // Only the first k bytes of out are new for this block.
            for (int i = 0; i < k; i++) queueData.add(out[i]);
        }
        rec.stop();
        rec.release();
    }

    public static synchronized void stopRecord() {
        recording = false;
        if (thread != null) {
            try {
                // Waits at most one second. The field is dropped even if the thread is still
                // finishing, and the loop ends once its current read returns.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
