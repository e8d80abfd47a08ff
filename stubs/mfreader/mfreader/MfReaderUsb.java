/*
 * Stand-in host side for the MoreFun reader over USB: plugIn(reader) attaches it to the phone as a HID device
 * (vendor 0x15B0, product 0xA500; one HID interface with an interrupt IN and an interrupt OUT endpoint of 64 bytes).
 * This Robolectric shadow of UsbDeviceConnection (on top of Robolectric's own ShadowUsbDeviceConnection, which hands
 * what the phone sends out on its outgoing stream) joins a claimed connection to the reader: its output reports carry
 * the phone's frames to the reader, and its input reports the reader's replies, cut into 64-byte reports padded with
 * zeros; an IN transfer with no report waiting times out (-1). Permission is the phone's USB permission dialog, which
 * the holder allows unless the holder cancels (Permission, a shadow of UsbManager on top of Robolectric's
 * ShadowUsbManager). Tests use them with @Config(shadows = {MfReaderUsb.class, MfReaderUsb.Permission.class}).
 */
package mfreader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class MfReaderUsb extends ShadowUsbDeviceConnection {
    private static final Map<UsbDevice, MfReader> plugged = new ConcurrentHashMap<UsbDevice, MfReader>();
    @RealObject
    private UsbDeviceConnection connection;
    private final BlockingQueue<byte[]> inReports = new LinkedBlockingQueue<byte[]>();

    /** Plugs the reader into the phone's USB port. */
    public static void plugIn(final MfReader reader) {
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "HID", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x15B0, 0xA500, 0, 0, 0, "MoreFun", reader.name, "1.00",
                new UsbConfiguration[]{config}, reader.serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return reader.serialNumber;
                    }
                });
        plugged.put(device, reader);
        ShadowUsbManager usb = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
        usb.addOrUpdateUsbDevice(device, false);
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        MfReader reader = plugged.get((UsbDevice) ReflectionHelpers.getField(connection, "mDevice"));
        if (reader == null || !super.claimInterface(intf, force)) return false;
        reader.attach(getOutgoingDataStream(), new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int i = off; i < off + len; i += 64) inReports.add(Arrays.copyOf(Arrays.copyOfRange(b, i, Math.min(i + 64, off + len)), 64));
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) return super.bulkTransfer(endpoint, buffer, length, timeout);
        try {
            // A timeout of 0 gives -1 at once when no report waits, whereas Android takes 0 as no
            // timeout and waits for one.
            byte[] report = inReports.poll(timeout, TimeUnit.MILLISECONDS);
            if (report == null) return -1;
            int n = Math.min(length, report.length);
            System.arraycopy(report, 0, buffer, 0, n);
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /** The phone's USB permission dialog: the holder allows the app to use the device, unless the holder cancels. */
    @Implements(UsbManager.class)
    public static class Permission extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            MfReader reader = plugged.get(device);
            boolean allowed = reader == null || reader.holder != MfReader.Holder.CANCELS;
            if (allowed) grantPermission(device);
            Intent result = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allowed);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, result);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }
}
