/*
 * Shows the member's bus bookings between two dates, both starting at today. The search and each
 * cancellation go through request, which posts to the portal's BusApi pages with MemberId and a
 * tag. onSuccess tells the replies apart by that tag: 140 for the list and 141 for a cancel. A
 * cancel reply shows its message and then re-sends the search, so the list reflects the change.
 */
package com.CyteTia.Activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.CyteTia.Adapter.NewbuslistAdapter;
import com.CyteTia.Beans.NewbuslistBean;
import com.CyteTia.R;
import com.CyteTia.ServerRequest.BaseRequestData;
import com.CyteTia.ServerRequest.RequestedServiceDataModel;
import com.CyteTia.ServerRequest.ResponseDelegate;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The member's bus bookings between two dates; a row's cancel button cancels that booking. */
public class BusReport extends AppCompatActivity implements ResponseDelegate {

    Toolbar toolbar;
    AppBarLayout appbar;
    TextView txtFromDate;
    LinearLayout llDateFrom;
    TextView txtToDate;
    LinearLayout llDateTo;
    LinearLayout lll;
    Button btnFind;
    LinearLayout llFind;
    RelativeLayout rlFind;
    ListView listSearch;
    RelativeLayout norecord;

    String memberid;
    /**
     * Dates are kept and sent as yyyy-MM-dd text. Locale.US keeps the digits ASCII whatever the
     * device language.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_report);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Bus Bookings");
        memberid = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", "");
        // Both ends start at today, so the first search covers a single day.
        String today = format.format(Calendar.getInstance().getTime());
        txtFromDate.setText(today);
        txtToDate.setText(today);
    }

    /**
     * Dispatches on the view id. The two date rows open a picker for their own field, and the find
     * button sends the search with the fields' current text under tag 140.
     */
    void onViewClicked(View view) {
        if (view.getId() == R.id.ll_date_frombus) {
            pickDate(txtFromDate);
        } else if (view.getId() == R.id.ll_date_tobus) {
            pickDate(txtToDate);
        } else if (view.getId() == R.id.btn_findbus) {
            request("BusBookingList.aspx", 140, "FromDate", txtFromDate.getText().toString(), "ToDate", txtToDate.getText().toString());
        }
    }

    private void pickDate(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker's month is zero-based, like Calendar's, so it is passed through
                // unchanged.
                calendar.set(year, month, day);
                target.setText(format.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Sends a request for the member to the portal's bus pages, with further parameters given as name, value pairs. */
    private void request(String page, int tag, String... params) {
        // Parameters after page and tag must come in an even count; an odd count makes params[i +
        // 1] run past the end and throw. With "FromDate", a, "ToDate", b the request carries
        // MemberId, FromDate and ToDate.
        BaseRequestData object = new BaseRequestData();
        object.setWebservice(page);
        object.setTag(tag);
        object.setServiceType(2);
        object.addParam("MemberId", memberid);
        for (int i = 0; i < params.length; i += 2) {
            object.addParam(params[i], params[i + 1]);
        }
        RequestedServiceDataModel model = new RequestedServiceDataModel("https://travel-portal.example/PortalApp/", this, this);
        model.setUser("BusApi");
        model.setBaseRequestData(object);
        model.execute();
    }

    @Override
    public void onSuccess(final String result, final BaseRequestData data) {
        // Parsing and all view changes happen inside runOnUiThread, so the views are touched only
        // from the UI thread, whichever thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = new JSONObject(result);
                    // A cancel reply carries no list. Its message is shown, then btnFind is passed
                    // to onViewClicked, which re-sends the search when its id is btn_findbus.
                    if (data.getTag() == 141) {
                        Toast.makeText(BusReport.this, reply.getString("Message"), Toast.LENGTH_LONG).show();
                        onViewClicked(btnFind);
                        return;
                    }
                    // A list reply whose Status is anything other than "1" hides the list and
                    // shows the no-record view.
                    if (!reply.getString("Status").equals("1")) {
                        listSearch.setVisibility(View.GONE);
                        norecord.setVisibility(View.VISIBLE);
                        return;
                    }
                    List<NewbuslistBean> bookings = new Gson().fromJson(reply.getJSONArray("Bookings").toString(),
                            new TypeToken<List<NewbuslistBean>>() { }.getType());
                    NewbuslistAdapter adapter = new NewbuslistAdapter(BusReport.this, bookings);
                    adapter.setListInteractionListener(new NewbuslistAdapter.InteractionListener() {
                        @Override
                        public void onItemOnClick(int position, List<NewbuslistBean> busListBeans) {
                            // Cancels the booking on the tapped row. It reads the adapter's list,
                            // so position matches the row.
                            request("BusCancel.aspx", 141, "BookingId", busListBeans.get(position).getBooking_id());
                        }
                    });
                    listSearch.setAdapter(adapter);
                    listSearch.setVisibility(View.VISIBLE);
                    norecord.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Unparsable JSON or a missing key ends here and leaves the list as it was.
                    Toast.makeText(BusReport.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onFailure(String error, BaseRequestData data) {
        // Failure and no-network replies only show a message; the list and the dates stay
        // unchanged.
        Toast.makeText(this, "Server not responding, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoNetwork(String failure, BaseRequestData data) {
        Toast.makeText(this, "Please Check Your Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
