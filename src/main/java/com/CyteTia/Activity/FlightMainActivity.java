/*
 * Collects the origin, destination, date, passenger counts and cabin class for a one-way search.
 * At start it authenticates the member against the flight API and keeps the returned TokenId and
 * TraceId in fields. A valid search packs those with the form values and the device's Wi-Fi IP
 * into extras for SearchFlightActivity. The tickets button skips validation and opens
 * FlightTicketList.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;

import org.json.JSONObject;

import java.util.ArrayList;

/** The flight search form: gets the flight TokenId and TraceId at start and opens SearchFlightActivity. */
public class FlightMainActivity extends AppCompatActivity implements View.OnClickListener {

    // FlightCabinClass codes of the flight API, in the order of the spinner
    static final String[] CABINS = {"All", "Economy", "Premium Economy", "Business", "First"};
    /**
     * This array runs parallel to CABINS by index. For example, picking "Business" (position 3)
     * sends "4".
     */
    static final String[] CABIN_CODES = {"1", "2", "3", "4", "6"};

    private EditText et_origin, et_destination, et_date, et_adult, et_child, et_infant;
    private Spinner sp_cabin;
    private Button btn_search, btn_tickets;
    /**
     * Both fields stay null until the Authenticate reply comes back with Status "1". A search
     * started before that passes null for TokenId and TraceId.
     */
    String tokenid, TraceId;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_main);
        et_origin = findViewById(R.id.et_origin);
        et_destination = findViewById(R.id.et_destination);
        et_date = findViewById(R.id.et_date);
        et_adult = findViewById(R.id.et_adult);
        et_child = findViewById(R.id.et_child);
        et_infant = findViewById(R.id.et_infant);
        sp_cabin = findViewById(R.id.sp_cabin);
        btn_search = findViewById(R.id.btn_search);
        btn_tickets = findViewById(R.id.btn_tickets);
        sp_cabin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CABINS));
        btn_search.setOnClickListener(this);
        btn_tickets.setOnClickListener(this);

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://flights.example/App/FlightApi/Authenticate.aspx");
        key.add("memberid");
        // The member id comes from the login preferences and is "" when nobody has logged in.
        data.add(getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", ""));
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // Only Status "1" yields tokens; any other status shows the server's Message
                    // and leaves the fields unset.
                    if (reply.getString("Status").equals("1")) {
                        tokenid = reply.getString("TokenId");
                        TraceId = reply.getString("TraceId");
                    } else {
                        Toast.makeText(FlightMainActivity.this, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or lacks Status, TokenId, TraceId or Message,
                    // lands here.
                    demo.showDialog(FlightMainActivity.this);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Checking the tickets button first lets it work even when the form is empty.
        if (v == btn_tickets) {
            startActivity(new Intent(this, FlightTicketList.class));
        } else if (TextUtils.isEmpty(et_origin.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Origin", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_destination.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Destination", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_date.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_adult.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Adult count", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_child.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Child count", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_infant.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Infant count", Toast.LENGTH_SHORT).show();
        } else {
            // The EndUserIp is the IPv4 address of the current Wi-Fi connection, formatted as
            // dotted text.
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            @SuppressWarnings("deprecation")
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            String date = et_date.getText().toString().trim();
            Intent intent = new Intent(this, SearchFlightActivity.class);
            intent.putExtra("AdultCount", et_adult.getText().toString().trim());
            intent.putExtra("ChildCount", et_child.getText().toString().trim());
            intent.putExtra("InfantCount", et_infant.getText().toString().trim());
            // A search from this form is always one-way, with no direct-only or one-stop-only
            // filter.
            intent.putExtra("JourneyType", "1");
            intent.putExtra("DirectFlight", "false");
            intent.putExtra("OneStopFlight", "false");
            intent.putExtra("TokenId", tokenid);
            intent.putExtra("EndUserIp", ip);
            intent.putExtra("TraceId", TraceId);
            // Airport codes are upper-cased, so "del" is sent as "DEL".
            intent.putExtra("Origin", et_origin.getText().toString().trim().toUpperCase());
            intent.putExtra("Destination", et_destination.getText().toString().trim().toUpperCase());
            // The spinner position picks the matching code from CABIN_CODES.
            intent.putExtra("FlightCabinClass", CABIN_CODES[sp_cabin.getSelectedItemPosition()]);
            // The single date field fills both the departure and the arrival time.
            intent.putExtra("PreferredDepartureTime", date);
            intent.putExtra("PreferredArrivalTime", date);
            startActivity(intent);
        }
    }
}
