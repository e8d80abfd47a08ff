/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), with only the
 * members the AEPS SDK calls. It carries out Fino AEPS and micro-ATM requests against the AEPS server stand-in
 * (stubs/server/aeps), which encrypts them for it; see MainTransactionActivity.
 */
package com.finopaytech.finosdk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.finopaytech.finosdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's card-reader pairing screen (extra IS_PAIR_DEVICE): lists the Bluetooth devices paired with the phone; the
 * one picked becomes the micro-ATM reader (Utils.isMicroATMDevicePaired). Answers DeviceConnectionDtls "status|details".
 */
public class DeviceSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fino_activity_device_setting);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> devices = adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            answer("Not connected", "No Bluetooth device is paired with this phone");
            return;
        }
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) names.add(device.getName() + " (" + device.getAddress() + ")");
        ListView list = findViewById(R.id.lvFinoDevices);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            getSharedPreferences("finosdk", Context.MODE_PRIVATE).edit()
                    .putString("paired_device", devices.get(position).getAddress()).apply();
            answer("Connected", names.get(position));
        });
    }

    private void answer(String status, String details) {
        setResult(RESULT_OK, new Intent().putExtra("DeviceConnectionDtls", status + "|" + details));
        finish();
    }
}
