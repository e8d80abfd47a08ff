package app.pos.connect;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// RFCOMM (SPP) byte pipe to the reader: a reader thread queues what comes in, send writes a frame out
public class BluetoothTransport {
    /**
     * Set true before the reader thread starts and cleared by that thread, by send on a write
     * error, or by close.
     */
    public boolean ready;
    private BluetoothSocket socket;
    private OutputStream out;
    private final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();

    void open(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        final InputStream in = socket.getInputStream();
        // Drops bytes left from an earlier link so they are not read as part of the first reply on
        // this one.
        received.clear();
        ready = true;
        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int b;
                    while ((b = in.read()) >= 0) {
                        // Each byte is queued as an int from 0 to 255; read returns -1 only at end
                        // of stream, which ends the loop.
                        received.add(b);
                    }
                } catch (IOException e) {
                    // the link went down
                }
                // Only the reader of the current socket may clear ready, so a reader of a replaced
                // link that ends late cannot mark the new link down.
                if (BluetoothTransport.this.socket == socket) {
                    ready = false;
                }
            }
        }, "af-reader-in");
        // Daemon, so a read that never returns cannot keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    // writes the whole frame; the number of bytes written, 0 when the link is down
    public int send(byte[] data, int timeoutSec) {
        if (!ready || out == null) {
            return 0;
        }
        try {
            // One lock per transport, so frames sent from two threads are not interleaved on the
            // stream.
            synchronized (this) {
                out.write(data);
                out.flush();
            }
            return data.length;
        } catch (IOException e) {
            ready = false;
            return 0;
        }
    }

    // next byte from the reader, or -1 when none comes before the deadline
    int next(long deadline) throws InterruptedException {
        // The wait is whatever is left of the caller's deadline, floored at 0, so a passed
        // deadline still takes a byte already queued without waiting.
        Integer b = received.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        return b == null ? -1 : b;
    }

    void clearInput() {
        received.clear();
    }

    boolean isOpen() {
        return ready && socket != null && socket.isConnected();
    }

    void close() {
        ready = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
