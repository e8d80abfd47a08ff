/*
 * Fetches the buses for a route and date and lists them. onCreate reads the token, cities, date
 * and currency from the starting intent and posts them to BusSearch.aspx; the reply comes back
 * through the ResponseDelegate callbacks. A status "1" reply supplies the TraceId and the bus
 * list, which is bound to a fresh adapter on the UI thread. Tapping a bus passes TokenId, TraceId
 * and its ResultIndex to the seat screen. Any other status, or a reply that fails to parse, is
 * shown in the route line and in a toast.
 */
package com.CyteTia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.SearchBusAdapter;
import com.CyteTia.Beans.Searchbustbeans;
import com.CyteTia.R;
import com.CyteTia.ServerRequest.BaseRequestData;
import com.CyteTia.ServerRequest.RequestedServiceDataModel;
import com.CyteTia.ServerRequest.ResponseDelegate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The buses between the two cities on the journey date; Book on one goes on to its seats. */
public class BusSearchActivity extends AppCompatActivity implements ResponseDelegate {

    /**
     * Search inputs come from the intent. TraceId is set only by a successful reply and is read by
     * the item click, so it stays null until then.
     */
    String dateOfJourney, destinationId, originId, preferredCurrency, TokenId, TraceId;
    RecyclerView recyclerView;
    TextView route;
    /**
     * One list that the adapter shows; it is cleared before each refill so a second reply replaces
     * the buses rather than appending to them.
     */
    final ArrayList<Searchbustbeans> buses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search);
        Intent intent = getIntent();
        dateOfJourney = intent.getStringExtra("dateOfJourney");
        destinationId = intent.getStringExtra("destinationId");
        originId = intent.getStringExtra("originId");
        preferredCurrency = intent.getStringExtra("preferredCurrency");
        TokenId = intent.getStringExtra("TokenId");
        route = findViewById(R.id.tv_bus_route);
        route.setText("Buses on " + dateOfJourney);
        recyclerView = findViewById(R.id.rv_buses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        BaseRequestData object = new BaseRequestData();
        object.setWebservice("BusSearch.aspx");
        object.setTag(131);
        object.setServiceType(2);
        object.addParam("TokenId", TokenId);
        object.addParam("OriginId", originId);
        object.addParam("DestinationId", destinationId);
        object.addParam("DateOfJourney", dateOfJourney);
        object.addParam("PreferredCurrency", preferredCurrency);
        // This activity is both the context and the delegate, so the reply arrives at onSuccess,
        // onFailure or onNoNetwork below.
        RequestedServiceDataModel request = new RequestedServiceDataModel("https://bus-api.example/App/", this, this);
        request.setUser("BusApi");
        request.setBaseRequestData(object);
        request.execute();
    }

    @Override
    public void onSuccess(String result, BaseRequestData data) {
        try {
            final JSONObject reply = new JSONObject(result);
            // Any status other than "1" is a refusal whose Message is shown instead of a list; a
            // reply with no Status key throws and ends in "Something Wrong".
            if (!reply.getString("Status").equals("1")) {
                showMessage(reply.getString("Message"));
                return;
            }
            TraceId = reply.getString("TraceId");
            // Gson reads JSON text, not org.json objects, so the BusResults array is turned back
            // into a string and then parsed into beans.
            final List<Searchbustbeans> found = new Gson().fromJson(reply.getJSONArray("BusResults").toString(),
                    new TypeToken<List<Searchbustbeans>>() { }.getType());
            // Parsing runs on whatever thread calls onSuccess; only the view changes are posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buses.clear();
                    buses.addAll(found);
                    SearchBusAdapter adapter = new SearchBusAdapter(BusSearchActivity.this, buses, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    adapter.setListInteractionListener(new SearchBusAdapter.InteractionListener() {
                        @Override
                        public void onItemOnClick(int position, List<Searchbustbeans> busList) {
                            startActivity(new Intent(BusSearchActivity.this, BusSeatActivity.class)
                                    .putExtra("TokenId", TokenId)
                                    .putExtra("TraceId", TraceId)
                                    .putExtra("ResultIndex", busList.get(position).getResultIndex()));
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            showMessage("Something Wrong");
        }
    }

    /**
     * Replaces the "Buses on ..." heading with the message as well as toasting it, and can be
     * called from any thread.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                route.setText(message);
                Toast.makeText(BusSearchActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFailure(String error, BaseRequestData data) {
        Toast.makeText(this, "Server not responding, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoNetwork(String failure, BaseRequestData data) {
        Toast.makeText(this, "Please Check Your Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
