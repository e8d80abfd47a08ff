/*
 * Each blocking operation calls begin() to reset the shared done and ok flags, starts the GATT
 * request, then await() sleeps on lock until the matching callback calls finish() or WAIT_MS
 * passes. Because that one flag pair serves every operation, only one request may be outstanding
 * at a time. The expected order is setDevice, connect, discoverServices, then notification setup
 * and reads or writes; notified bytes pile up in queueData until the caller drains them or
 * disconnect clears them.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Blocking wrapper over one BLE GATT connection: each call waits for its callback; notified bytes go to queueData. */
public class BluetoothDeviceHelper {
    /**
     * This limit applies per operation, so connect followed by discoverServices can block for up
     * to 10 s in total.
     */
    private static final long WAIT_MS = 5000;
    private final Context context;
    private String address;
    private BluetoothGatt gatt;
    private final Object lock = new Object();
    private boolean done;
    private boolean ok;
    public boolean m_isConnected = false;
    /**
     * A concurrent queue, because callbacks add bytes on a Bluetooth thread while the caller polls
     * from its own.
     */
    public ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Any state change ends the pending wait, so a disconnect in the middle of a read or
            // write makes that call return false at once.
            m_isConnected = newState == BluetoothProfile.STATE_CONNECTED;
            finish(status == BluetoothGatt.GATT_SUCCESS && m_isConnected);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Notifications only feed the queue and never call finish, so they cannot complete a
            // pending operation.
            byte[] v = c.getValue();
            if (v != null) for (byte b : v) queueData.add(b);
        }
    };

    public BluetoothDeviceHelper(Context context) {
        this.context = context;
    }

    public void setDevice(String mac) {
        address = mac;
    }

    /**
     * This must run before the GATT call is issued: the callback may fire before await starts, and
     * resetting afterwards would erase that result and force a timeout.
     */
    private void begin() {
        synchronized (lock) {
            done = false;
            ok = false;
        }
    }

    private void finish(boolean result) {
        synchronized (lock) {
            ok = result;
            done = true;
            lock.notifyAll();
        }
    }

    private boolean await(boolean started) {
        // A request the stack refused, or a missing gatt, fails at once instead of waiting.
        if (!started) return false;
        synchronized (lock) {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (!done) {
                // Remaining time is recomputed after each wake-up, so a spurious wake at 1200 ms
                // leaves 3800 ms of waiting.
                long left = end - System.currentTimeMillis();
                // A callback that arrives after this timeout still sets done, and the next begin()
                // clears it.
                if (left <= 0) return false;
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return ok;
        }
    }

    public boolean connect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        begin();
        gatt = device.connectGatt(context, false, callback);
        return await(gatt != null);
    }

    public boolean discoverServices() {
        begin();
        return await(gatt != null && gatt.discoverServices());
    }

    public boolean isConnected() {
        return m_isConnected;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        return gatt != null && gatt.setCharacteristicNotification(c, enable);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic c) {
        begin();
        return await(gatt != null && gatt.readCharacteristic(c));
    }

    public boolean writeDescriptor(BluetoothGattDescriptor d) {
        begin();
        return await(gatt != null && gatt.writeDescriptor(d));
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        begin();
        return await(gatt != null && gatt.writeCharacteristic(c));
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // close() unregisters the callback, so the disconnect state change may never arrive;
            // that is why m_isConnected is cleared directly below and unread queued bytes are
            // dropped.
            gatt.close();
            gatt = null;
        }
        m_isConnected = false;
        queueData.clear();
    }
}
