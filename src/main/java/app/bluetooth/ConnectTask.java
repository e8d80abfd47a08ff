/*
 * A Runnable that connects BlueManager's shared connector to one address within a timeout and
 * reports the outcome to the state listener.
 */
package app.bluetooth;

import android.content.Context;

import app.pos.charutil.CharUtils;
import app.pos.connect.DeviceConnector;

import com.zenrebex.pos.library.inter.AFDevice;

// connects the reader on a worker thread and tells the state listener: 1 connected, 0 failed
public class ConnectTask implements Runnable {
    private final BlueManager blueManager;
    private final String address;
    private final long timeout;

    public ConnectTask(BlueManager blueManager, String address, long timeout) {
        this.blueManager = blueManager;
        this.address = address;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        DeviceConnector connector = BlueManager.getConnector(blueManager);
        try {
            // A thrown exception is only logged. The outcome is decided by isConnected below, so a
            // connector that still reports itself connected counts as success.
            connector.connect(address, (Context) BlueManager.getContextRef().get(), timeout);
        } catch (Exception e) {
            CharUtils.logError("ConnectTask", "connect failed::" + e);
        }
        if (connector.isConnected()) {
            // setConnectedDevice stores the connector's device in BlueManager, and its return
            // value is what the listener receives.
            AFDevice device = BlueManager.setConnectedDevice(blueManager, connector.getDevice());
            BlueManager.getStateListener(blueManager).conDeviceState(1, device);
        } else {
            BlueManager.getStateListener(blueManager).conDeviceState(0, null);
        }
    }
}
