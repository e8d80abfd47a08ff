/*
 * A background poller: start spawns a thread that keeps reading up to 64 bytes, with a 100 ms
 * timeout, from the device CommUsbHid.getHidDevice returns, and appends each byte to queueData.
 * stop clears the flag and waits up to one second for the loop to end.
 */
package com.mf.mpos.message.comm.usbhid;

import com.mf.mpos.message.comm.CommUsbHid;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Reads the HID reader's 64-byte input reports into queueData until stopped. */
public class UsbHidThread implements Runnable {
    public ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();
    /**
     * volatile so the reading thread sees the false written by stop.
     */
    private volatile boolean running;
    private Thread thread;

    public void start() {
        running = true;
        thread = new Thread(this, "UsbHidThread");
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        byte[] report = new byte[64];
        while (running) {
            // The device is fetched again on each pass, so a replaced or closed device is picked
            // up.
            UsbHidDevice device = CommUsbHid.getHidDevice();
            int n = device == null ? -1 : device.read(report, 100);
            // A zero or negative count adds nothing.
            for (int i = 0; i < n; i++) queueData.add(report[i]);
        }
    }
}
