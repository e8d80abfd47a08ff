/*
 * Stand-in for the air between the phone and AF card readers, under Robolectric: a shadow of BluetoothDevice that
 * gives each RFCOMM connection its own socket, wired to the AfReader placed at that address (or refused when no reader
 * is there), and inquiry(), which answers the phone's discovery with ACTION_FOUND for the readers in range.
 * Tests name it in @Config(shadows = ReaderAir.class).
 */
package afreader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class ReaderAir extends ShadowBluetoothDevice {
    private static final Map<String, AfReader> IN_RANGE = new ConcurrentHashMap<>();

    @RealObject private BluetoothDevice device;

    /** Switches the reader on next to the phone. */
    public static void place(AfReader reader) {
        IN_RANGE.put(reader.address.toUpperCase(), reader);
    }

    /** Answers a running discovery: one ACTION_FOUND per reader in range. */
    public static void inquiry() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) return;
        for (AfReader reader : IN_RANGE.values()) {
            BluetoothDevice found = adapter.getRemoteDevice(reader.address);
            shadowOf(found).setName(reader.name);
            Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                    .putExtra(BluetoothDevice.EXTRA_NAME, reader.name)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -52);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        AfReader reader = IN_RANGE.get(device.getAddress().toUpperCase());
        if (reader == null) {
            shadowOf(socket).setConnectException(new IOException("Host is down: no answer from " + device.getAddress()));
            socket.close();
        } else {
            reader.accept(socket);
        }
        return socket;
    }

    @Resetter
    public static void reset() {
        for (AfReader reader : IN_RANGE.values()) reader.switchOff();
        IN_RANGE.clear();
        ShadowBluetoothDevice.reset();
    }
}
