/*
 * Wraps one attached USB HID reader found by its vendor and product id. factory locates it. open
 * gets USB permission, asking the user through a broadcast when it is not already held, and then
 * claim opens the device and takes interface 0 with its interrupt endpoints. The outcome goes to
 * an OnUsbHidDeviceListener. read and write then move reports over those endpoints until close
 * releases the interface, and both return -1 while no connection is held.
 */
package com.mf.mpos.message.comm.usbhid;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/** A USB HID reader (by vendor and product id): asks for permission, claims its interface, reads and writes reports. */
public class UsbHidDevice {
    /**
     * Ties the permission PendingIntent to the receiver registered in open, so both sides must use
     * this same string.
     */
    private static final String ACTION_PERMISSION = "com.mf.mpos.USB_PERMISSION";
    private final UsbManager manager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    /**
     * Set only while a permission request is pending; the receiver clears it after its single
     * broadcast.
     */
    private BroadcastReceiver permissionReceiver;

    private UsbHidDevice(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /** The attached device with these ids, or null. */
    public static UsbHidDevice factory(Context context, int vid, int pid) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == vid && d.getProductId() == pid) return new UsbHidDevice(manager, d);
        }
        return null;
    }

    public void open(final Context context, final OnUsbHidDeviceListener listener) {
        // Permission is already held, so claim runs at once and the listener is called
        // synchronously on the caller's thread.
        if (manager.hasPermission(device)) {
            report(listener, claim());
            return;
        }
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering on the first broadcast makes the receiver fire only once per
                // request.
                context.unregisterReceiver(this);
                permissionReceiver = null;
                // && short-circuits, so claim runs only when permission was granted; a missing
                // extra counts as denied.
                report(listener, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && claim());
            }
        };
        context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_PERMISSION));
        // setPackage makes the broadcast explicit to this app, and FLAG_MUTABLE lets the system
        // add EXTRA_PERMISSION_GRANTED to the intent.
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE));
    }

    private void report(OnUsbHidDeviceListener listener, boolean ok) {
        if (ok) listener.onUsbHidDeviceConnected(this);
        else listener.onUsbHidDeviceConnectFailed(this);
    }

    private boolean claim() {
        // Only interface 0 is used; if it has several interrupt endpoints of one direction, the
        // last one found wins.
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) continue;
            if (e.getDirection() == UsbConstants.USB_DIR_IN) in = e;
            else out = e;
        }
        connection = manager.openDevice(device);
        // Fails when openDevice returns null, when either endpoint is missing, or when the
        // interface can't be claimed; force=true detaches any kernel driver first.
        return connection != null && in != null && out != null && connection.claimInterface(usbInterface, true);
    }

    /** Reads one input report into buf; the count read, or a negative value. */
    public int read(byte[] buf, int timeoutMs) {
        if (connection == null) return -1;
        // Reads up to buf.length bytes with the caller's timeout; only the first returned-count
        // bytes of buf are valid.
        return connection.bulkTransfer(in, buf, buf.length, timeoutMs);
    }

    public int write(byte[] data, int len) {
        if (connection == null) return -1;
        // Sends only the first len bytes of data, with a fixed 1000 ms timeout.
        return connection.bulkTransfer(out, data, len, 1000);
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            // Nulling connection makes later read and write return -1 and makes a second close do
            // nothing.
            connection = null;
        }
    }
}
