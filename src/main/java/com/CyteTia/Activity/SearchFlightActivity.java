/*
 * Shows flight search results: onCreate reads the search criteria, token and trace id from the
 * launching intent and assembles them into a JSON request with one route segment. setBodyUI1 then
 * starts executeGetFlightSearch, which posts that body to the search endpoint off the main thread.
 * executePostFlightSearch parses the reply line by line and stores the returned TraceId and Origin
 * in fields. It builds one Searchfightbeans per result on a separate thread and hands the list to
 * a SearchFlightAdapter on the UI thread. Tapping a row calls onItemOnClick, which forwards the
 * token, trace id, passenger counts and the chosen result's fields to BookingDetails.
 */
package com.CyteTia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.SearchFlightAdapter;
import com.CyteTia.Beans.Searchfightbeans;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the adapter as its InteractionListener, so row taps arrive in
 * onItemOnClick.
 */
public class SearchFlightActivity extends AppCompatActivity implements SearchFlightAdapter.InteractionListener {
    RecyclerView FightsearchgrecyclerView;
    /**
     * Context handed to the adapter and to the error dialog; onCreate sets it to this activity
     * before any request starts.
     */
    private Context activity;
    LinearLayout linearLayout;
    SharedPreferences settings;
    private WifiManager wm;
    TextView Arrivaltext, Departuretext, Durationtime, Islccttext, Pubpricetext;
    Button bookingbutton;
    /**
     * Search values copied from the launching intent; TraceId is later replaced by the value in a
     * successful response, so the id passed to booking matches the search that produced the rows.
     */
    String PassengerCount, PassengerType, TraceId, AdultCount, DirectFlight, JourneyType, ChildCount, InfantCount, ResultIndex, LoginIp, OneStopFlight;
    String tokenid;
    @Nullable
    private String Origin;
    @Nullable
    private String FlightCabinClass;
    @Nullable
    private String PreferredDepartureTime;
    @Nullable
    private String PreferredArrivalTime;
    @Nullable
    private String Destination;
    /**
     * Created in setBodyUI1 before the request begins, so the error paths in
     * executePostFlightSearch can call showDialog on it.
     */
    Demo demo = null;
    Context context = this;
    private JSONObject jObj = null;
    Toolbar toolbar;
    /**
     * Request body posted by executeGetFlightSearch; it must be fully built in onCreate before
     * setBodyUI1 launches the task.
     */
    JSONObject jsonObjectMain;
    /**
     * Gson object holding only the Memberid read from shared preferences.
     */
    JsonObject jsonObject;
    private String memberid, msrno;

    /**
     * Rows shown by the adapter; filled on the parsing thread and only ever appended to, one entry
     * per parsed result.
     */
    private ArrayList<Searchfightbeans> searchfightbeans;
    private SearchFlightAdapter searchFlightAdapter;
    private String resOperators, todate, onewayservice_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchflightactivity);
        linearLayout = findViewById(R.id.linearclick);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Flight Ticket Details");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FightsearchgrecyclerView = findViewById(R.id.getsearchflight);

        // Clears translucent status, lays the content out behind the status bar and, on API 21 and
        // above, tints the bar with the primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = SearchFlightActivity.this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(SearchFlightActivity.this, R.color.colorPrimary)); //Here you can set color of your choice
            }
        }

        // LoginIp starts as the device's Wi-Fi IPv4 address in dotted form, but whenever the
        // intent is non-null it is replaced by the EndUserIp extra, which is null if that extra is
        // absent.
        wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
        @SuppressWarnings("deprecation")
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        LoginIp = ip;

        // Every extra is read as a String, and a missing extra leaves its field null; org.json's
        // put with a null value removes the key instead of storing it, so the request then omits
        // that key.
        final Intent intent = getIntent();
        if (intent != null) {
            AdultCount = intent.getStringExtra("AdultCount");
            ChildCount = intent.getStringExtra("ChildCount");
            InfantCount = intent.getStringExtra("InfantCount");
            JourneyType = intent.getStringExtra("JourneyType");
            DirectFlight = intent.getStringExtra("DirectFlight");
            OneStopFlight = intent.getStringExtra("OneStopFlight");
            //TOKEN ID
            tokenid = intent.getStringExtra("TokenId");
            //CURRENT LOGIN IP ADDRESS
            LoginIp = intent.getStringExtra("EndUserIp");
            //TRACEID
            TraceId = intent.getStringExtra("TraceId");
            Origin = intent.getStringExtra("Origin");
            Destination = intent.getStringExtra("Destination");
            FlightCabinClass = intent.getStringExtra("FlightCabinClass");
            PreferredDepartureTime = intent.getStringExtra("PreferredDepartureTime");
            PreferredArrivalTime = intent.getStringExtra("PreferredArrivalTime");
        }

        activity = SearchFlightActivity.this;
        searchfightbeans = new ArrayList<>();

        // Credentials, passenger counts and filter flags go at the root, and the route goes in a
        // Segments array holding one object, so each search describes a single leg.
        try {
            //MAIN JSONOBJECT
            jsonObjectMain = new JSONObject();
            jsonObjectMain.put("EndUserIp", LoginIp);
            jsonObjectMain.put("TokenId", tokenid);
            jsonObjectMain.put("AdultCount", AdultCount);
            jsonObjectMain.put("ChildCount", ChildCount);
            jsonObjectMain.put("InfantCount", InfantCount);
            jsonObjectMain.put("JourneyType", JourneyType);
            jsonObjectMain.put("DirectFlight", DirectFlight);
            jsonObjectMain.put("OneStopFlight", OneStopFlight);
            jsonObjectMain.put("TraceId", TraceId);
            /*
             SEGMENT ARRAY
             */
            JSONArray SegmentsArray = new JSONArray();
            JSONObject segmentsObject = new JSONObject();
            //Segments Array Data
            segmentsObject.put("Origin", Origin);
            segmentsObject.put("Destination", Destination);
            segmentsObject.put("FlightCabinClass", FlightCabinClass);
            // Appends a midnight time to the date, so an extra of the form YYYY-MM-DD is sent as
            // YYYY-MM-DDT00:00:00; a missing extra becomes the text nullT00:00:00, because string
            // concatenation renders null that way.
            segmentsObject.put("PreferredDepartureTime", PreferredDepartureTime + "T00:00:00");
            segmentsObject.put("PreferredArrivalTime", PreferredArrivalTime + "T00:00:00");
            SegmentsArray.put(segmentsObject);
            jsonObjectMain.put("Segments", SegmentsArray);
            Log.d("jsonarray", SegmentsArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Member id from the login preferences, defaulting to the empty string; it is also
        // appended to the search URL as a query parameter.
        settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        memberid = settings.getString("Memberid", "").toString();

        jsonObject = new JsonObject();
        jsonObject.addProperty("Memberid", memberid);
        // Must run last, after jsonObjectMain and memberid are set, because the task it starts
        // reads both.
        setBodyUI1();
    }

    private void setBodyUI1() {
        // Anonymous subclass that only forwards to Demo.showDialog; the request's timeout and JSON
        // error handlers call it.
        demo = new Demo() {
            @Override
            public void showDialog(Context activity) {
                super.showDialog(activity);
            }
        };

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        FightsearchgrecyclerView.setLayoutManager(mLayoutManager);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        FightsearchgrecyclerView.setHasFixedSize(true);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Starts the request asynchronously, so onCreate returns before any result is shown.
        new executeGetFlightSearch().execute();
    }

    /**
     * Posts urlParameters as JSON to targetURL and returns the response lines, each followed by a
     * carriage return, or null if any exception is caught. The screen is updated from inside as
     * each line is parsed, not from the returned string.
     */
    public String executePostFlightSearch(String targetURL, String urlParameters) {
        String ressult = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The length is the byte count of the body in the default charset; an ASCII body of
            // 120 characters gives a header of 120.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Both limits are 65000 ms, so a stalled connect or read gives up after 65 seconds and
            // lands in the SocketTimeoutException handler, which shows the Demo dialog.
            connection.setConnectTimeout(65000);
            connection.setReadTimeout(65000);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            InputStream in = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            final StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            String line;
            // Each line is parsed as a whole JSON object, so the reply must carry one complete
            // object per line; a line that is not valid JSON, or that lacks StatusCode, throws
            // JSONException and ends the read in the handler below.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                JSONObject object = new JSONObject(line);
                String statusCode = object.getString("StatusCode");
                // Only a StatusCode of 400 is acted on; a line with any other code is appended to
                // the result with no change to the screen.
                if (statusCode.equalsIgnoreCase("400")) {
                    JSONObject result = object.getJSONObject("Result");
                    final JSONObject Response = result.getJSONObject("Response");
                    final String responseStatus = Response.getString("ResponseStatus");
                    // ResponseStatus 1 leads to parsing the results; any other value shows the No
                    // Result Found snackbar.
                    if (responseStatus.equalsIgnoreCase("1")) {
                        // Stored so that onItemOnClick passes the response's TraceId to booking
                        // instead of the one from the intent.
                        TraceId = Response.getString("TraceId");
                        Origin = Response.getString("Origin");
                        //OPERATORS NAME
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final JSONArray results = Response.getJSONArray("Results");
                                                if (results != null) {
                                                    // Only the first inner array of Results is read, and
                                                    // each of its elements becomes one row.
                                                    final JSONArray jsonArray = results.getJSONArray(0);
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                        Searchfightbeans flight = new Searchfightbeans();
                                                        // Names come from the first segment of the first
                                                        // leg, so for a connecting flight the row shows the
                                                        // first hop: with hops A to B and B to C it shows A
                                                        // and B and the airline of A to B.
                                                        flight.setSourceName(jsonObject.getJSONArray("Segments").getJSONArray(0).getJSONObject(0).getJSONObject("Origin").getJSONObject("Airport").getString("AirportName"));
                                                        flight.setDestinationName(jsonObject.getJSONArray("Segments").getJSONArray(0).getJSONObject(0).getJSONObject("Destination").getJSONObject("Airport").getString("AirportName"));
                                                        flight.setAirlineName(jsonObject.getJSONArray("Segments").getJSONArray(0).getJSONObject(0).getJSONObject("Airline").getString("AirlineName"));
                                                        // Price is the BaseFare string exactly as sent,
                                                        // without any other Fare fields.
                                                        flight.setPrice(jsonObject.getJSONObject("Fare").getString("BaseFare"));
                                                        flight.setIslcc(jsonObject.getString("IsLCC"));
                                                        flight.setGSTAllowed(jsonObject.getString("GSTAllowed"));
                                                        flight.setIsGSTMandatory(jsonObject.getString("IsGSTMandatory"));
                                                        flight.setResultIndex(jsonObject.getString("ResultIndex"));
                                                        // AirlineCode is stored as the image key the adapter
                                                        // uses.
                                                        flight.setAirimges(jsonObject.getString("AirlineCode"));
                                                        searchfightbeans.add(flight);
                                                    }
                                                }
                                                // A new adapter is built over the shared list and
                                                // attached on the UI thread, since views may only be
                                                // touched there.
                                                searchFlightAdapter = new SearchFlightAdapter(activity, searchfightbeans);
                                                searchFlightAdapter.setListInteractionListener(SearchFlightActivity.this);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FightsearchgrecyclerView.setAdapter(searchFlightAdapter);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Snackbar.make(findViewById(android.R.id.content), "No Result Found", Snackbar.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // Each line is followed by a carriage return in the returned text.
                response.append('\r');
            }
            rd.close();
            ressult = response.toString();

        } catch (final SocketTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
        } catch (final MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (final UnknownHostException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (final JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        } finally {
            // Releases the connection on every path, including after a caught exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ressult;
    }

    /**
     * The toolbar up arrow behaves like back and plays the same slide-out animation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super.onBackPressed so it applies to the finishing
        // transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    @Override
    public void onItemOnClick(int position, List<Searchfightbeans> getsearchbeans) {
        Intent intent = new Intent(this, BookingDetails.class);
        intent.putExtra("TokenId", tokenid);
        intent.putExtra("TraceId", TraceId);
        intent.putExtra("AdultCount", AdultCount);
        intent.putExtra("ChildCount", ChildCount);
        intent.putExtra("InfantCount", InfantCount);
        intent.putExtra("InfantCounts", "0");
        intent.putExtra("ResultIndex", getsearchbeans.get(position).getResultIndex());
        intent.putExtra("isLCC", getsearchbeans.get(position).getIslcc());
        intent.putExtra("GSTAllowed", getsearchbeans.get(position).getGSTAllowed());
        intent.putExtra("IsGSTMandatory", getsearchbeans.get(position).getIsGSTMandatory());
        startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Runs the search on the AsyncTask worker and keeps a non-cancelable progress dialog over the
     * screen while it runs.
     */
    class executeGetFlightSearch extends AsyncTask<Void, Void, Void> {
        final ProgressDialog progressDialog = new ProgressDialog(SearchFlightActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Wait loading....");
            progressDialog.show();
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Posts the body to the search endpoint with memberid in the query string; the rows
            // reach the screen through the UI posts made inside executePostFlightSearch.
            executePostFlightSearch("https://flights.example/App/FlightApi/FlightSearch.aspx?memberid=" + memberid, String.valueOf(jsonObjectMain));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs once the request returns; the parsing thread may still be building rows, so the
            // dialog can close before the list appears.
            progressDialog.cancel();
            super.onPostExecute(aVoid);
        }
    }

}
