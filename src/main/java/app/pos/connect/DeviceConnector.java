/*
 * Opens an RFCOMM link to a reader by MAC address and exchanges request and reply frames through a
 * BluetoothTransport. connect must succeed before sendAndReceive will send anything. Each send
 * first refreshes ready from the transport. The reply is then taken byte by byte from the
 * transport's queue until a whole AF frame arrives or one shared deadline passes.
 */
package app.pos.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.zenrebex.pos.library.inter.AFDevice;

import java.io.IOException;
import java.util.UUID;

// Bluetooth Classic link to an AF reader over the serial port profile; frames are 'A' 'F' LEN(BCD) ... ETX LRC
public class DeviceConnector {
    /**
     * The standard Serial Port Profile service UUID that the socket is created for.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Returned as the reply when bytes stop before the deadline; at two bytes it is shorter than
     * any whole frame, which has at least six.
     */
    private static final byte[] TIMEOUT_REPLY = {'0', '7'};
    public boolean ready;
    public BluetoothTransport transport = new BluetoothTransport();
    private AFDevice device;

    // timeout in milliseconds; throws when the reader does not answer the connection
    public void connect(String mac, Context context, long timeout) throws IOException {
        // Drops any earlier link so its transport is closed before the new socket is opened.
        close();
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        final BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(SPP_UUID);
        // socket.connect() blocks with no timeout of its own, so this thread closes the socket
        // after timeout ms if it is still unconnected, which makes connect throw.
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeout);
                    if (!socket.isConnected()) {
                        socket.close();
                    }
                } catch (InterruptedException | IOException e) {
                    // connected in time
                }
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        } finally {
            // Ends the watchdog's sleep once connect returns either way, so it does not close a
            // socket that connected in time.
            watchdog.interrupt();
        }
        transport.open(socket);
        ready = true;
        device = new AFDevice(remote.getName(), remote.getAddress(), "");
    }

    public boolean checkConnection() {
        ready = transport.isOpen();
        return ready;
    }

    public boolean isConnected() {
        return checkConnection();
    }

    public AFDevice getDevice() {
        return device;
    }

    // sends a frame and waits for the reader's whole reply frame; "07" on timeout, null when the link is down
    public byte[] sendAndReceive(byte[] frame, int timeoutSec) {
        if (frame == null || !checkConnection()) {
            return null;
        }
        transport.clearInput();
        if (transport.send(frame, timeoutSec) != frame.length) {
            return null;
        }
        // One deadline covers the whole reply, not each byte: with timeoutSec 5, every byte must
        // arrive within 5000 ms of the send.
        long deadline = System.currentTimeMillis() + timeoutSec * 1000L;
        try {
            int previous = -1;
            int b;
            while (true) {
                b = transport.next(deadline);
                if (b < 0) {
                    return TIMEOUT_REPLY;
                }
                // Bytes before the 'A' 'F' header are skipped; each byte becomes previous, so the
                // two must be adjacent.
                if (previous == 'A' && b == 'F') {
                    break;
                }
                previous = b;
            }
            int lenHigh = transport.next(deadline);
            int lenLow = transport.next(deadline);
            if (lenHigh < 0 || lenLow < 0) {
                return TIMEOUT_REPLY;
            }
            // The length is two BCD bytes read back as hex digits: 0x01 0x23 gives "0123", so 123.
            // A non-decimal nibble such as 0x1A throws NumberFormatException and the method
            // returns null.
            int length = Integer.parseInt(String.format("%02x%02x", lenHigh, lenLow));
            // Four header bytes plus the payload plus ETX and LRC, so a length of 123 gives a
            // 129-byte reply.
            byte[] reply = new byte[length + 6];
            reply[0] = 'A';
            reply[1] = 'F';
            reply[2] = (byte) lenHigh;
            reply[3] = (byte) lenLow;
            for (int i = 4; i < reply.length; i++) {
                b = transport.next(deadline);
                if (b < 0) {
                    return TIMEOUT_REPLY;
                }
                reply[i] = (byte) b;
            }
            return reply;
        } catch (InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    public void close() {
        ready = false;
        transport.close();
    }
}
