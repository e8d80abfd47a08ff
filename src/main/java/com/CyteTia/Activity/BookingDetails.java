/*
 * Reads the flight search data from the launching intent and builds one passenger form per adult,
 * child and infant. It loads the flight's meal options from SSR.aspx into a list, and picking a
 * meal stores one code for the whole booking. Book checks each form in order, builds a JSON
 * passenger array and posts it to Book.aspx; on success it disables the button and shows the PNR
 * and ticket id. passengerViews and paxTypes grow together, so index i in both refers to the same
 * traveller.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Adapter.MealsAdapter;
import com.CyteTia.Beans.Mealsbeansclass;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Flight passenger details: one form per traveller, a meal for the booking, then Book (wallet, PNR, ticket). */
public class BookingDetails extends AppCompatActivity implements MealsAdapter.InteractionListener {

    /**
     * Filled from intent extras in onCreate. TokenId, TraceId and ResultIndex go with both server
     * calls; isLCC goes only with the booking.
     */
    String TokenId, TraceId, AdultCount, ChildCount, InfantCount, ResultIndex, isLCC, GSTAllowed, IsGSTMandatory, memberid;
    private LinearLayout layout_list_flight;
    private ListView list_meals;
    private TextView tv_meal, tv_booking_result;
    private Button btn_book;
    private List<View> passengerViews = new ArrayList<>();
    private List<String> paxTypes = new ArrayList<>();
    /**
     * Stays empty until a meal is chosen, so booking without a choice sends an empty MealCode for
     * every passenger.
     */
    private String mealCode = "";
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        layout_list_flight = findViewById(R.id.layout_list_flight);
        list_meals = findViewById(R.id.list_meals);
        tv_meal = findViewById(R.id.tv_meal);
        tv_booking_result = findViewById(R.id.tv_booking_result);
        btn_book = findViewById(R.id.btn_book);
        memberid = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", "");

        TokenId = getIntent().getStringExtra("TokenId");
        TraceId = getIntent().getStringExtra("TraceId");
        AdultCount = getIntent().getStringExtra("AdultCount");
        ChildCount = getIntent().getStringExtra("ChildCount");
        InfantCount = getIntent().getStringExtra("InfantCount");
        ResultIndex = getIntent().getStringExtra("ResultIndex");
        isLCC = getIntent().getStringExtra("isLCC");
        GSTAllowed = getIntent().getStringExtra("GSTAllowed");
        IsGSTMandatory = getIntent().getStringExtra("IsGSTMandatory");

        // This order fixes the form order: adults come first, so the first adult becomes the lead
        // passenger.
        addPassengers("Adult", "1", AdultCount);
        addPassengers("Child", "2", ChildCount);
        addPassengers("Infant", "3", InfantCount);

        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://flights.example/App/FlightApi/SSR.aspx");
        key.add("TokenId");
        data.add(TokenId);
        key.add("TraceId");
        data.add(TraceId);
        key.add("ResultIndex");
        data.add(ResultIndex);
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // Only a Status of "1" carries a Meals array. Otherwise the server's Message
                    // is shown and the meal list stays empty.
                    if (reply.getString("Status").equals("1")) {
                        List<Mealsbeansclass> meals = new Gson().fromJson(reply.getJSONArray("Meals").toString(),
                                new TypeToken<List<Mealsbeansclass>>() {}.getType());
                        MealsAdapter mealsAdapter = new MealsAdapter(BookingDetails.this, meals);
                        mealsAdapter.setListInteractionListener(BookingDetails.this);
                        list_meals.setAdapter(mealsAdapter);
                    } else {
                        Toast.makeText(BookingDetails.this, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    demo.showDialog(BookingDetails.this);
                }
            }
        }.execute();
    }

    private void addPassengers(String label, String paxType, String count) {
        // A missing or empty count gives no forms, and text that is not a whole number makes
        // Integer.parseInt throw. With AdultCount "2" the loop adds "Adult 1" and "Adult 2", each
        // with PaxType "1".
        int n = count == null || count.isEmpty() ? 0 : Integer.parseInt(count);
        for (int i = 1; i <= n; i++) {
            // Inflating against the container without attaching gives the form the container's
            // layout params; addView then attaches it exactly once.
            View form = getLayoutInflater().inflate(R.layout.flight_passenger_item, layout_list_flight, false);
            ((TextView) form.findViewById(R.id.tv_paxtype)).setText(label + " " + i);
            layout_list_flight.addView(form);
            passengerViews.add(form);
            paxTypes.add(paxType);
        }
    }

    @Override
    public void onItemOnClick(int position, List<Mealsbeansclass> meals) {
        // meals is the adapter's own list, so position indexes it directly, and a later pick
        // overwrites the earlier one.
        mealCode = meals.get(position).getCode();
        tv_meal.setText(meals.get(position).getDescription());
    }

    private void book() {
        JSONArray passengers = new JSONArray();
        try {
            // Passengers are checked in form order. The first empty field stops the booking, and
            // the message does not say which traveller it belongs to.
            for (int i = 0; i < passengerViews.size(); i++) {
                View form = passengerViews.get(i);
                String first = ((EditText) form.findViewById(R.id.et_FirstName)).getText().toString().trim();
                String last = ((EditText) form.findViewById(R.id.et_LastName)).getText().toString().trim();
                String age = ((EditText) form.findViewById(R.id.et_Age)).getText().toString().trim();
                if (TextUtils.isEmpty(first)) {
                    Toast.makeText(this, "Please enter First Name", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(last)) {
                    Toast.makeText(this, "Please enter Last Name", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(age)) {
                    Toast.makeText(this, "Please enter Age", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject pax = new JSONObject();
                pax.put("FirstName", first);
                pax.put("LastName", last);
                pax.put("Age", age);
                pax.put("PaxType", paxTypes.get(i));
                // Only the first form is marked as lead; that is the first adult whenever
                // AdultCount is at least 1.
                pax.put("IsLeadPax", i == 0);
                // infants get no meal of their own
                pax.put("MealCode", paxTypes.get(i).equals("3") ? "" : mealCode);
                passengers.put(pax);
            }
        } catch (Exception e) {
            // JSONObject.put can throw JSONException; the booking is then dropped and only a stack
            // trace is printed.
            e.printStackTrace();
            return;
        }

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        // memberid travels in the query string, while the other fields go as key and value pairs.
        data.add("https://flights.example/App/FlightApi/Book.aspx?memberid=" + memberid);
        key.add("TokenId");
        data.add(TokenId);
        key.add("TraceId");
        data.add(TraceId);
        key.add("ResultIndex");
        data.add(ResultIndex);
        key.add("IsLCC");
        data.add(isLCC);
        key.add("Passengers");
        // The whole passenger array is sent as a single JSON text value.
        data.add(passengers.toString());
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.getString("Status").equals("1")) {
                        // Disabling the button after a confirmed booking stops a second tap from
                        // booking again.
                        btn_book.setEnabled(false);
                        tv_booking_result.setText("PNR " + reply.getString("PNR") + ", Ticket " + reply.getString("TicketId")
                                + "\n" + reply.getString("Message"));
                    } else {
                        Toast.makeText(BookingDetails.this, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse failure or missing key, including a missing PNR or TicketId on a
                    // success reply, shows demo's dialog.
                    demo.showDialog(BookingDetails.this);
                }
            }
        }.execute();
    }
}
