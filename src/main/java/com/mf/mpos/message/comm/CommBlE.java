/*
 * Implements IComm over a BLE GATT link through BluetoothDeviceHelper. init enables the adapter
 * and creates the helper, so it has to run before connect, isConnected, send or recv, which all
 * use deviceHelper. connect resets the helper, connects, retries service discovery and finds the
 * first known UART service. It then picks the matching pair of characteristics and turns on
 * notifications. send writes in small chunks to rxCharacteristic. Received bytes land in the
 * helper's queueData, which available, recv and clear read.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.mf.mpos.util.Misc;

import java.util.UUID;

public class CommBlE implements IComm {
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt  bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGattCharacteristic txCharacteristic, rxCharacteristic;
    String TAG = "CommBlE";

    boolean onCharacteristicWriteed;
    /**
     * The three arrays are parallel: connect uses the index of the first service found to pick the
     * tx and rx UUIDs, so a new service needs entries at the same position in all three.
     * Four-character entries are short forms that String2UUID expands.
     */
    UUID[] array_uart_uuid = {
            String2UUID("FFF0"),
            String2UUID("49535343-FE7D-4AE5-8FA9-9FAFD205E455"),
            String2UUID("18F0"),
            String2UUID("FF00"),
            String2UUID("0000FFF0-0000-1000-8000-00805F9B34FB")
    };
    String[]  array_tx_uuid = {
            "FFF1",
            "49535343-1E4D-4BD9-BA61-23C647249616",
            "2AF0",
            "FF01",
            "0000FFF4-0000-1000-8000-00805F9B34FB"
    };
    String[]  array_rx_uuid = {
            "FFF2",
            "49535343-8841-43F4-A8D4-ECBE34729BB3",
            "2AF1",
            "FF02",
            "0000FFF1-0000-1000-8000-00805F9B34FB"
    };
    boolean connected = false;
    private BluetoothDeviceHelper deviceHelper;
    @Override
    public void destory() {
        disconnect();
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // 获取蓝牙适配器，并启用app的BLE
        BluetoothManager btManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Asks the adapter to turn on; the returned boolean is not checked.
        btManager.getAdapter().enable();
        deviceHelper = new BluetoothDeviceHelper(this.context);
    }
    /**
     * Expands a 4-character short form into the Bluetooth base UUID; for example, "FFF0" becomes
     * "0000FFF0-0000-1000-8000-00805F9B34FB". Other lengths pass unchanged to UUID.fromString,
     * which throws IllegalArgumentException on a malformed string.
     */
    private static UUID String2UUID(String uuid)
    {
        String s = uuid;
        if (s.length() == 4) {
            s = String.format("0000%s-0000-1000-8000-00805F9B34FB", uuid);
        }
        return UUID.fromString(s);
    }
    @Override
    public boolean isConnected()
    {
        // Both flags are needed: connected is set only after the characteristics are found, while
        // m_isConnected is kept by the helper.
        return connected && deviceHelper.m_isConnected;
    }

    @Override
    public boolean connect(String addr) {
        if (addr == null) {
            return false;
        }
        if (addr.length() == 0) {
            return false;
        }

        // Drops any earlier link before pointing the helper at the new address.
        connected = false;
        deviceHelper.disconnect();
        deviceHelper.setDevice(addr);
        if (deviceHelper.connect()) {
            // Discovery is tried at most 3 times and stops at the first success. If the helper's
            // connect fails, discovery is skipped and the isConnected check below returns false.
            for (int i = 3; i > 0; i--) {
                Log.w(TAG,"connect: discoverServices ntry = "+i);
                if (deviceHelper.discoverServices()) {
                    break;
                }
            }
        }
        if (!deviceHelper.isConnected())
            return false;
        BluetoothGattService uartsvc = null;

        int n = 0;
        // The first service found wins, and n is left at its index. If none matches, n ends equal
        // to the array length, but the null check returns before n is used.
        for (n = 0; n < array_uart_uuid.length; n++) {
            uartsvc = deviceHelper.getBluetoothGatt().getService(array_uart_uuid[n]);
            if (uartsvc != null)
                break;
        }

        if (uartsvc == null) {
            Log.w(TAG,"uartsvc == null ");
            return false;
        }

        txCharacteristic = uartsvc.getCharacteristic(String2UUID(array_tx_uuid[n]));
        rxCharacteristic = uartsvc.getCharacteristic(String2UUID(array_rx_uuid[n]));
        if ((txCharacteristic == null) || (rxCharacteristic == null)) {
            return false;

        }
        // Set as soon as both characteristics exist, so the return value does not depend on the
        // notification setup below succeeding.
        connected = true;
        Log.w(TAG,"connected");
        Log.w(TAG,"tx.getProperties()="+txCharacteristic.getProperties());
        // 设置连接
        if((txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            boolean ok = deviceHelper.setCharacteristicNotification(txCharacteristic,true);
            Log.w(TAG,"setCharacteristicNotification:  "+ok);

            deviceHelper.readCharacteristic(txCharacteristic);
            for(BluetoothGattDescriptor descriptor : txCharacteristic.getDescriptors()) {//sometimes there is more than one
                // 开启数据接收
                if((txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);// indicates there is notification
                } else if((txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);// indicates there is indication
                }

                ok = deviceHelper.writeDescriptor(descriptor);
                Log.w(TAG,"writeDescriptor :  "+descriptor.getUuid()+" "+ok);
            }
        }
        else
        {
            Log.w(TAG,"getCharacteristic : tx == null  || rx != null ) ");
        }
        return connected;
    }

    @Override
    public void disconnect() {
        deviceHelper.disconnect();
        connected = false;
    }


    @Override
    public int send(byte[] bytes, int ofs, int len) {
        //循环写数据
        int woffset = 0;
        while(woffset < len) {
            // 每次最多写入17字节
            int n = len - woffset;
            // Each write carries at most 17 bytes; for example, len 40 goes out as 17, 17 and 6.
            if (n > 17) {
                n = 17;
            }
            // 写入特征数据
            rxCharacteristic.setValue(Misc.getByteArray(bytes, ofs + woffset, n));
            // 发送数据
            if(!deviceHelper.writeCharacteristic(rxCharacteristic))
            {
                // On a failed write it stops and returns the bytes sent so far; for example, if
                // the second chunk fails, it returns 17.
                break;
            }
            woffset += n;
        }
        return woffset;
    }

    @Override
    public int available() {
        return deviceHelper.queueData.size();
    }
    @Override
    public void clear() {
        // Discards received bytes that have not been read.
        deviceHelper.queueData.clear();
    }

    @Override
    public int recv(byte[] bytes, int ofs, int len) {
        int i = 0;

        while(i<len&&!deviceHelper.queueData.isEmpty())
        {
            // The emptiness test runs outside the lock and only the poll runs inside it. The
            // method returns the bytes copied, 0 when nothing is queued, and never waits for data.
            synchronized (deviceHelper.queueData) {
                bytes[i+ofs] = deviceHelper.queueData.poll();
                i++;
            }
        }

        return i;
    }
}
