/*
 * Loads one bus's seat layout from BusSeatLayout.aspx, using the token, trace id and result index
 * from the intent. onSuccess parses the seats, boarding points and dropping points, then hands
 * them to show on the UI thread. show builds a checkbox per seat and the two point lists. Ticking
 * a seat flags it on its bean and refreshes the fare total. Continue groups the flagged seats by
 * deck and starts BusBookingDetails once a seat and both points are chosen. allSeats is the shared
 * record that every step reads.
 */
package com.CyteTia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Adapter.BusseatbordingPointListAdapter;
import com.CyteTia.Adapter.BusseatdropingPointListAdapter;
import com.CyteTia.Beans.BusSeatBean;
import com.CyteTia.R;
import com.CyteTia.ServerRequest.BaseRequestData;
import com.CyteTia.ServerRequest.RequestedServiceDataModel;
import com.CyteTia.ServerRequest.ResponseDelegate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** One bus's seats from the server's layout, with its boarding and dropping points; Continue goes to the passengers. */
public class BusSeatActivity extends AppCompatActivity implements ResponseDelegate {

    /**
     * The two point ids stay null until a row in the matching list is tapped, and next refuses to
     * continue while either is null.
     */
    String TokenId, TraceId, ResultIndex, boardingPointId, droppingPointId;
    /**
     * Holds every seat of the layout with its selection flag; total and next both scan it.
     */
    ArrayList<BusSeatBean> allSeats = new ArrayList<>();
    LinearLayout seatsLayout;
    TextView boardingText, droppingText, totalFare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_seat);
        TokenId = getIntent().getStringExtra("TokenId");
        TraceId = getIntent().getStringExtra("TraceId");
        ResultIndex = getIntent().getStringExtra("ResultIndex");
        seatsLayout = findViewById(R.id.ll_seats);
        boardingText = findViewById(R.id.tv_boarding);
        droppingText = findViewById(R.id.tv_dropping);
        totalFare = findViewById(R.id.tv_total_fare);
        findViewById(R.id.btn_seat_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        BaseRequestData object = new BaseRequestData();
        object.setWebservice("BusSeatLayout.aspx");
        object.setTag(132);
        object.setServiceType(2);
        object.addParam("TokenId", TokenId);
        object.addParam("TraceId", TraceId);
        object.addParam("ResultIndex", ResultIndex);
        RequestedServiceDataModel request = new RequestedServiceDataModel("https://bus-api.example/App/", this, this);
        request.setUser("BusApi");
        request.setBaseRequestData(object);
        request.execute();
    }

    @Override
    public void onSuccess(String result, BaseRequestData data) {
        // Parsing runs on whichever thread delivered the reply; only the toasts and show are moved
        // to the UI thread.
        try {
            JSONObject reply = new JSONObject(result);
            if (!reply.getString("Status").equals("1")) {
                final String message = reply.getString("Message");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BusSeatActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            List<BusSeatBean> seats = new Gson().fromJson(reply.getJSONArray("Seats").toString(), new TypeToken<List<BusSeatBean>>() { }.getType());
            ArrayList<String> boardingNames = new ArrayList<>(), boardingIds = new ArrayList<>();
            ArrayList<String> droppingNames = new ArrayList<>(), droppingIds = new ArrayList<>();
            // A missing BoardingPoints or DroppingPoints array throws and ends in the catch below,
            // so no seats are shown either.
            points(reply.getJSONArray("BoardingPoints"), boardingNames, boardingIds);
            points(reply.getJSONArray("DroppingPoints"), droppingNames, droppingIds);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(seats, boardingNames, boardingIds, droppingNames, droppingIds);
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BusSeatActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void points(JSONArray list, List<String> names, List<String> ids) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject point = list.getJSONObject(i);
            // names and ids are filled in step, so a position in one list matches the same point
            // in the other. A point reads like "Bus Stand (06:30)".
            names.add(point.getString("CityPointLocation") + " (" + point.getString("CityPointTime") + ")");
            ids.add(point.getString("CityPointIndex"));
        }
    }

    private void show(List<BusSeatBean> seats, List<String> boardingNames, List<String> boardingIds,
                      List<String> droppingNames, ArrayList<String> droppingIds) {
        // Seats are appended to allSeats, which the checkbox listeners, total and next read later.
        allSeats.addAll(seats);
        for (BusSeatBean seat : allSeats) {
            CheckBox box = new CheckBox(this);
            // Boolean.parseBoolean treats only a case-insensitive "true" as true. Any other flag
            // value therefore counts as lower deck and not ladies, and a seat whose status is not
            // "true" is shown disabled. A ladies seat on the lower deck priced 450 reads "L4 lower
            // ladies  ₹450".
            box.setText(seat.getSeatName() + (Boolean.parseBoolean(seat.getIsUpper()) ? " upper" : " lower")
                    + (Boolean.parseBoolean(seat.getIsLadiesSeat()) ? " ladies" : "") + "  \u20B9" + seat.getPublishedPrice());
            box.setEnabled(Boolean.parseBoolean(seat.getSeatStatus()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The flag lives on the bean, so total and next see it without reading the
                    // checkboxes.
                    seat.setSelected(checked);
                    totalFare.setText("Total \u20B9" + total());
                }
            });
            seatsLayout.addView(box);
        }
        BusseatbordingPointListAdapter boarding = new BusseatbordingPointListAdapter(this, boardingNames, boardingIds);
        boarding.setListInteractionListener(new BusseatbordingPointListAdapter.InteractionListener() {
            @Override
            public void onItemOnClick(int position, List<String> names, List<String> ids) {
                boardingPointId = ids.get(position);
                boardingText.setText(names.get(position));
            }
        });
        ((ListView) findViewById(R.id.list_boarding)).setAdapter(boarding);
        BusseatdropingPointListAdapter dropping = new BusseatdropingPointListAdapter(this, droppingNames, droppingIds);
        dropping.setListInteractionListener(new BusseatdropingPointListAdapter.InteractionListener() {
            @Override
            public void onItemOnClick(int position, List<String> names, ArrayList<String> ids) {
                droppingPointId = ids.get(position);
                droppingText.setText(names.get(position));
            }
        });
        ((ListView) findViewById(R.id.list_dropping)).setAdapter(dropping);
    }

    /**
     * Sums the published prices of flagged seats as BigDecimal, so 450.50 and 300 give exactly
     * 750.50. Price text that is not a decimal number makes new BigDecimal throw.
     */
    private BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;
        for (BusSeatBean seat : allSeats) {
            if (seat.isSelected()) total = total.add(new BigDecimal(seat.getPublishedPrice()));
        }
        return total;
    }

    /** The lower deck's seats go to BusBookingDetails as the first group, the upper deck's as the second. */
    private void next() {
        ArrayList<BusSeatBean> lower = new ArrayList<>(), upper = new ArrayList<>();
        for (BusSeatBean seat : allSeats) {
            // Each flagged seat lands in exactly one deck list.
            if (seat.isSelected()) (Boolean.parseBoolean(seat.getIsUpper()) ? upper : lower).add(seat);
        }
        // The checks run in order, so only the first missing choice is reported.
        if (lower.isEmpty() && upper.isEmpty()) {
            Toast.makeText(this, "Please select a Seat", Toast.LENGTH_SHORT).show();
        } else if (boardingPointId == null) {
            Toast.makeText(this, "Please select Boarding Point", Toast.LENGTH_SHORT).show();
        } else if (droppingPointId == null) {
            Toast.makeText(this, "Please select Dropping Point", Toast.LENGTH_SHORT).show();
        } else {
            // Lower-deck seats come first in selected, matching the two counts sent with it. Two
            // lower seats and one upper seat give Buscounter "2", Buscounter2 "1" and a three-seat
            // list.
            ArrayList<BusSeatBean> selected = new ArrayList<>(lower);
            selected.addAll(upper);
            startActivity(new Intent(this, BusBookingDetails.class)
                    .putExtra("TraceId", TraceId)
                    .putExtra("ResultIndex", ResultIndex)
                    .putExtra("Buscounter", String.valueOf(lower.size()))
                    .putExtra("Buscounter2", String.valueOf(upper.size()))
                    .putExtra("droppoint", droppingPointId)
                    .putExtra("bordingpoint", boardingPointId)
                    .putExtra("TokenId", TokenId)
                    .putExtra("totalFare", total().toPlainString())
                    .putExtra("selected_details", selected)
                    .putExtra("Allbusseatdetails", allSeats));
        }
    }

    @Override
    public void onFailure(String error, BaseRequestData data) {
        // Failures only show a message. No seats are drawn, and Continue then reports that no seat
        // is selected.
        Toast.makeText(this, "Server not responding, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoNetwork(String failure, BaseRequestData data) {
        Toast.makeText(this, "Please Check Your Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
