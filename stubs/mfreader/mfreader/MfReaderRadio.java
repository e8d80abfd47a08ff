/*
 * Stand-in host side for the MoreFun reader, with MfReaderBluetooth: a Robolectric shadow of BluetoothAdapter (on top
 * of Robolectric's own ShadowBluetoothAdapter) whose discovery finds the MfReader stand-ins that are switched on: each
 * is announced to the app with an ACTION_FOUND broadcast, as the phone's Bluetooth would. Tests use it with
 * @Config(shadows = {MfReaderBluetooth.class, MfReaderRadio.class}).
 */
package mfreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class MfReaderRadio extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        for (MfReader reader : MfReader.all()) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(reader.address));
            found.putExtra(BluetoothDevice.EXTRA_NAME, reader.name);
            RuntimeEnvironment.getApplication().sendBroadcast(found);
        }
        return started;
    }
}
