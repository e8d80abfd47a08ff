/*
 * Stand-in host side for the MoreFun reader over Bluetooth LE: the MfReader as a GATT peripheral with the serial
 * service FFF0 (notify characteristic FFF1 carries its replies, write characteristic FFF2 takes the phone's frames).
 * advertise(reader) makes it answer GATT connections to its address; this Robolectric shadow of BluetoothGatt (on
 * top of Robolectric's own ShadowBluetoothGatt) passes what the phone writes to the reader and sends the reader's
 * replies back as notifications, 20 bytes each, once the phone has enabled them. Tests use it with
 * @Config(shadows = MfReaderGatt.class).
 */
package mfreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class MfReaderGatt extends ShadowBluetoothGatt {
    static final UUID SERVICE = uuid("FFF0"), TX = uuid("FFF1"), RX = uuid("FFF2"), CCCD = uuid("2902");
    @RealObject
    private BluetoothGatt gatt;
    private PipedOutputStream toReader;

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805F9B34FB");
    }

    /** The reader answers GATT connections to its address (it is switched on and advertising). */
    public static void advertise(final MfReader reader) {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address));
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ((MfReaderGatt) Shadow.extract(gatt)).open(reader);
            }
        });
    }

    private void open(MfReader reader) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        addDiscoverableService(service);
        allowCharacteristicNotification(tx);
        try {
            toReader = new PipedOutputStream();
            reader.attach(new PipedInputStream(toReader, 4096), new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (!Arrays.equals(tx.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
                    for (int i = off; i < off + len; i += 20) {
                        byte[] value = Arrays.copyOfRange(b, i, Math.min(i + 20, off + len));
                        tx.setValue(value);
                        getGattCallback().onCharacteristicChanged(gatt, tx, value);
                    }
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        connect();
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        if (toReader != null && c.getUuid().equals(RX)) {
            try {
                toReader.write(c.getValue());
                toReader.flush();
            } catch (IOException e) {
                return false;
            }
        }
        return super.writeCharacteristic(c);
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        if (toReader != null) {
            try {
                toReader.close();
            } catch (IOException ignored) {
            }
            toReader = null;
        }
    }
}
