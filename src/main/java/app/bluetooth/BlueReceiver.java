/*
 * Turns Bluetooth broadcasts into updates of the shared BlueManager state and calls to its state
 * listener. A found device is added to BlueManager's device list only when its name contains one
 * of blueManager.deviceTypes and its address is not already in the list. It is then reported as
 * scanDeviceState(1, device). The end of discovery is reported as scanDeviceState(0, null). A link
 * loss of the connected device closes the connector, clears the connected device and reports
 * conDeviceState(2, device).
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pos.charutil.CharUtils;

import com.zenrebex.pos.library.inter.AFDevice;

import java.util.List;

// Bluetooth broadcasts for BlueManager: found readers, end of discovery, link loss
public class BlueReceiver extends BroadcastReceiver {
    private final BlueManager blueManager;

    public BlueReceiver(BlueManager blueManager) {
        this.blueManager = blueManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null) {
            String name = device.getName();
            List<AFDevice> devices = BlueManager.getDeviceList(blueManager);
            if (!CharUtils.containsAny(name, blueManager.deviceTypes)
                    || CharUtils.containsDeviceAddress(device.getAddress(), devices)) {
                return;
            }
            // When the broadcast carries no signal strength, Short.MIN_VALUE is used, so the
            // device's third field reads "-32768".
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            AFDevice found = new AFDevice(name, device.getAddress(), String.valueOf(rssi));
            devices.add(found);
            BlueManager.getStateListener(blueManager).scanDeviceState(1, found);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The flag makes the finish report fire once for each scan that BlueManager marked as
            // running; a finish broadcast that arrives with the flag already false is ignored.
            if (blueManager.discovering) {
                blueManager.discovering = false;
                BlueManager.getStateListener(blueManager).scanDeviceState(0, null);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && device != null) {
            AFDevice connected = BlueManager.getConnectedDevice(blueManager);
            // Addresses are compared ignoring case, and a disconnect of any other device leaves
            // the current connection untouched.
            if (connected != null && device.getAddress().equalsIgnoreCase(connected.getAddress())) {
                BlueManager.getConnector(blueManager).close();
                BlueManager.setConnectedDevice(blueManager, null);
                BlueManager.getStateListener(blueManager).conDeviceState(2, connected);
            }
        }
    }
}
