/*
 * Stand-in host side for the MoreFun reader: a Robolectric shadow of BluetoothDevice (on top of Robolectric's own
 * ShadowBluetoothDevice) whose RFCOMM sockets reach the MfReader stand-in at that address. Robolectric's shadow hands
 * out one socket for every device; this one gives each connection its own ShadowBluetoothSocket and joins its
 * input-stream feeder and output-stream sink to the reader; a socket to an address where no reader is, or where the
 * reader is switched off, fails to connect.
 * Tests use it with @Config(shadows = MfReaderBluetooth.class).
 */
package mfreader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class MfReaderBluetooth extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        MfReader reader = MfReader.at(device.getAddress());
        if (reader == null || !reader.on) shadow.setConnectException(new IOException("no reader at " + device.getAddress()));
        else {
            // each write reaches the reader at once: an unflushed pipe leaves its reader waiting up to a second
            PipedInputStream fromPhone = new PipedInputStream(4096);
            shadow.setOutputStream(new PipedOutputStream(fromPhone) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    super.write(b, off, len);
                    flush();
                }
            });
            reader.attach(fromPhone, shadow.getInputStreamFeeder());
        }
        return socket;
    }
}
