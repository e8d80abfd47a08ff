/*
 * The SDK's cached manufacturer list fills the reader spinner, and two entries are seeded into the
 * cache when it is empty. Each button sends the chosen reader, the service type, the amount and
 * merchant details to one SDK screen, and start() writes some of these into the SDK's shared
 * preferences first. The screen's result intent is formatted into the result text view.
 */
package com.CyteTia.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.R;
import com.eldevex.microatmsdk.MicroAtmKeyInjectionScreen;
import com.eldevex.microatmsdk.MicroAtmPaymentScreen;
import com.eldevex.microatmsdk.data.MicroAtmManufacturerModel;
import com.eldevex.microatmsdk.data.MiniStatementModel;
import com.eldevex.microatmsdk.datacache.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Micro ATM entry: the merchant picks the reader kind (from the SDK's cached manufacturer list), the service and
 * the amount; the SDK's key injection screen (keys, EMV set-up, limits, then the transaction) or its payment screen
 * runs it and its result extras are shown here.
 */
public class MicroAtmActivity extends AppCompatActivity {

    /** The SDK's TYPE for each entry of R.array.microatm_services. */
    static final int[] TYPES = {2, 3, 4, 7, 8, 9, 10};

    /**
     * This one DataSource serves both the manufacturer cache and the SDK preference writes in
     * start().
     */
    private DataSource dataSource;
    /**
     * The list is kept in spinner order, so the selected position picks the reader whose id is
     * stored.
     */
    private List<MicroAtmManufacturerModel> readers;
    private Spinner readerSpinner, serviceSpinner;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_atm);
        dataSource = new DataSource(this);
        // The cache is seeded only when empty, so on later runs the spinner shows whatever the
        // cache holds.
        if (dataSource.microAtmManufacturer.getAllManufacturerDevices().isEmpty()) {
            dataSource.microAtmManufacturer.cacheManufacturerDevices(new ArrayList<>(Arrays.asList(
                    manufacturer(1, "AF mPOS (AF60S)"), manufacturer(2, "MoreFun (MP series)"))));
        }
        readers = dataSource.microAtmManufacturer.getAllManufacturerDevices();
        List<String> names = new ArrayList<>();
        for (MicroAtmManufacturerModel m : readers) names.add(m.getName());
        readerSpinner = findViewById(R.id.sp_reader);
        readerSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        serviceSpinner = findViewById(R.id.sp_service);
        resultTv = findViewById(R.id.tv_result);
        findViewById(R.id.btn_key_injection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(MicroAtmKeyInjectionScreen.class);
            }
        });
        findViewById(R.id.btn_transaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(MicroAtmPaymentScreen.class);
            }
        });
    }

    private static MicroAtmManufacturerModel manufacturer(int id, String name) {
        MicroAtmManufacturerModel m = new MicroAtmManufacturerModel();
        m.setId(id);
        m.setName(name);
        return m;
    }

    /** Stores what the SDK screens read (reader kind, merchant) and starts the screen for a result. */
    private void start(Class<?> screen) {
        String amount = ((EditText) findViewById(R.id.et_amount)).getText().toString();
        int type = TYPES[serviceSpinner.getSelectedItemPosition()];
        // Only types 2 and 3 require an amount; the other service types may start with an empty
        // one.
        if ((type == 2 || type == 3) && amount.trim().isEmpty()) {
            Toast.makeText(this, "Please enter Amount", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences login = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        // The reader's id is stored as text; with the seeded list, picking the second entry stores
        // "2".
        dataSource.shardPreferences.set("MICROATM_MANUFACTURER", String.valueOf(readers.get(readerSpinner.getSelectedItemPosition()).getId()));
        // The merchant JSON is built by string concatenation from Msrno. For example, Msrno 57
        // gives {"id":57}, and a missing value gives {"id":0}.
        dataSource.shardPreferences.set("MERCHANT_DATA", "{\"id\":" + login.getString("Msrno", "0") + "}");
        dataSource.shardPreferences.set("MERCHANT_ID", login.getString("Memberid", ""));
        Location location = null;
        try {
            // A missing location permission throws SecurityException, and a missing network
            // provider throws IllegalArgumentException. Either one, or no fix yet, leaves location
            // null and sends 0.0.
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // no location: the SDK sends 0, 0
        }
        // The MAC stays "" unless a bonded device's address starts with one of the two prefixes.
        // When several match, the last one in the loop wins.
        String mac = "";
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null) {
            for (BluetoothDevice d : bluetooth.getBondedDevices()) {
                if (d.getAddress().startsWith("47") || d.getAddress().startsWith("04:23")) mac = d.getAddress();
            }
        }
        // TXN_ID is "CT" followed by the current milliseconds, and the IMEI extra carries the
        // ANDROID_ID.
        Intent intent = new Intent(this, screen)
                .putExtra("SUPER_MERCHANTID", getString(R.string.microatm_super_merchant_id))
                .putExtra("MOBILE_NUMBER", ((EditText) findViewById(R.id.et_mobile)).getText().toString())
                .putExtra("AMOUNT", amount)
                .putExtra("REMARKS", "CyteTia Micro ATM")
                .putExtra("TXN_ID", "CT" + System.currentTimeMillis())
                .putExtra("IMEI", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .putExtra("LATITUDE", location == null ? 0.0 : location.getLatitude())
                .putExtra("LONGITUDE", location == null ? 0.0 : location.getLongitude())
                .putExtra("DEVICE_MAC", mac)
                .putExtra("TYPE", type);
        // Clearing the result first means a failed or abandoned run does not leave the previous
        // result on screen.
        resultTv.setText("");
        // Request code 1 is the only one used, and onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent shows only whether the result code was RESULT_OK.
        if (data == null) {
            resultTv.setText(resultCode == RESULT_OK ? "Reader keys loaded" : "Cancelled");
            return;
        }
        // Extras that are missing fall back to false, 0 or null, and a null is shown as the text
        // "null".
        StringBuilder text = new StringBuilder()
                .append(data.getBooleanExtra("TRANS_STATUS", false) ? "Success" : "Failed").append(": ")
                .append(data.getStringExtra("MESSAGE"))
                .append("\nAmount: Rs ").append(data.getDoubleExtra("TRANS_AMOUNT", 0))
                .append("\nBalance: Rs ").append(data.getDoubleExtra("BALANCE_AMOUNT", 0))
                .append("\nRRN: ").append(data.getStringExtra("RRN"))
                .append("\nType: ").append(data.getIntExtra("TYPE", 0))
                .append("\nTxn Id: ").append(data.getStringExtra("TXN_ID"));
        // The mini statement list is optional, and each row adds one line after the summary.
        ArrayList<MiniStatementModel> list = data.getParcelableArrayListExtra("LIST");
        if (list != null) {
            for (MiniStatementModel row : list) {
                text.append('\n').append(row.getDate()).append(' ').append(row.getNarration()).append(' ')
                        .append(row.getTxnType()).append(" Rs ").append(row.getAmount());
            }
        }
        resultTv.setText(text);
    }
}
