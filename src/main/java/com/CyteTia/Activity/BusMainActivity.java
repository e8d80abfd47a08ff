/*
 * Shows a bus search form whose two autocomplete city boxes are filled from a remote city list,
 * with a date picker, and passes the chosen cities, date and an authentication token to
 * BusSearchActivity. onCreate wires the views and calls setBodyUI1, which starts the city-list
 * request and an authentication request in the background. onSuccess parses the city list into
 * three index-aligned lists that the item-click handlers read to turn a picked city name into its
 * CityId. onClick checks the form and starts the search screen only when both IDs, a different
 * destination and a date are set.
 */
package com.CyteTia.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.ServerRequest.BaseRequestData;
import com.CyteTia.ServerRequest.RequestedServiceDataModel;
import com.CyteTia.ServerRequest.ResponseDelegate;
import com.CyteTia.Utills.Util;
import com.google.android.material.snackbar.Snackbar;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusMainActivity extends AppCompatActivity implements View.OnClickListener, ResponseDelegate {
    /**
     * shortnamebus and shortnamedgnbus hold the CityId of the picked source and destination;
     * tokenid is filled by executePost from the authentication response.
     */
    private String shortnamebus, shortnamedgnbus, tokenid, dateOfJourney, destinationId, originId, preferredCurrency,indr,fromId,toId,cityListJson;
    private Button searchbtn;
    private AutoCompleteTextView from, to;
    private final Calendar myCalendar = Calendar.getInstance();
    private int mYear, mMonth, mDay;
    private TextView selectDate;
    private LinearLayout ll_anim;
    private Context activity;
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * CityNamebus, shortnameIdbus and shortnameIdDgnbus are filled in the same loop, so index i in
     * each refers to the same city.
     */
    ArrayList<String> CityidNamebus;
    ArrayList<String> CityNamebus;
    List<String> shortnameIdbus, shortnameIdDgnbus;
    private ViewFlipper simpleViewFlipper;
    private SharedPreferences sharedPreferences;
    String currentDate, nextDate;
    Demo demo = null;


    private ArrayList<String> placeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_main);
        ll_anim = findViewById(R.id.ll_anim);
        from = findViewById(R.id.autoCompleteTextView1);
        to = findViewById(R.id.autoCompleteTextView2);
        selectDate = findViewById(R.id.selectDate);
        searchbtn = findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(this);

        placeID = new ArrayList<>();
        simpleViewFlipper = findViewById(R.id.simpleViewFlipper);
        // Each child view of the flipper is shown for 3000 ms before it moves on to the next.
        simpleViewFlipper.startFlipping();
        simpleViewFlipper.setFlipInterval(3000);
        setBodyUI1();

        // Runs when the user confirms a date in the dialog that selectDate opens.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Writes the picked day both to the visible label and to currentDate before the
                // calendar is moved on.
                updateLabel();

                // the journey date sent to the search screen is the day after the picked one
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                // Calendar is lenient by default, so picking the last day of a month gives day 32,
                // 31 or similar, which rolls over to the first of the next month.
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth+1);
                updateLabel2();

            }

        };
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on whatever day myCalendar last held, which after a pick is the
                // day after the picked one.
                new DatePickerDialog(BusMainActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

            }

    /**
     * Creates the timeout dialog helper, starts the city-list request, sets up the city lists and
     * click handlers, then starts the token request.
     */
    private void setBodyUI1() {

        // executePost shows this dialog from its timeout handler, so it has to exist before
        // executebusGettoken runs.
        demo = new Demo() {
            @Override
            public void showDialog(Context activity) {
                super.showDialog(activity);

            }
        };

        if (Build.VERSION.SDK_INT > 9) {
            // permitAll turns off StrictMode checks on the main thread, so network work started
            // from it does not raise a policy violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            serverRequestForBustList();
        }
        CityidNamebus = new ArrayList<>();
        CityNamebus = new ArrayList<>();
        shortnameIdbus = new ArrayList<>();
        shortnameIdDgnbus = new ArrayList<>();
        activity = BusMainActivity.this;

        from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Finds the picked name in CityNamebus and takes the CityId at the same index;
                // with duplicate names the first match wins.
                String selection = (String) adapterView.getItemAtPosition(i);
                for (int ii = 0; ii < CityNamebus.size(); ii++) {
                    if (CityNamebus.get(ii).equals(selection)) {
                        shortnamebus = shortnameIdbus.get(ii);
                        break;
                    }
                }
            }
        });

        to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same lookup as for the source box, reading the ID from shortnameIdDgnbus.
                String selectionfrmdgn = (String) adapterView.getItemAtPosition(i);
                for (int i1 = 0; i1 < CityNamebus.size(); i1++) {
                    if (CityNamebus.get(i1).equals(selectionfrmdgn)) {
                        shortnamedgnbus = shortnameIdDgnbus.get(i1);
                        break;
                    }
                }
            }
        });

        // Fetches the token that onClick later passes on as the TokenId extra.
        new executebusGettoken().execute();


    }

    @Override
    public void onClick(View v) {
        // Checks run in order (source, destination, not the same city, date) and only the first
        // failing one shows a message.
        if(v==searchbtn) {
            if (TextUtils.isEmpty(shortnamebus)) {
                Toast.makeText(this, "Please select Source", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(shortnamedgnbus)) {
                Toast.makeText(this, "Please select Destination", Toast.LENGTH_SHORT).show();
            } else if (shortnamebus.equalsIgnoreCase(shortnamedgnbus)) {
                Toast.makeText(this, "Please select Different Destination", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(selectDate.getText().toString())) {
                Toast.makeText(this, "Please select Date", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(BusMainActivity.this, BusSearchActivity.class);
                // nextDate is the day after the one shown in selectDate, as set in the date
                // listener.
                intent.putExtra("dateOfJourney", nextDate);
                intent.putExtra("destinationId", shortnamedgnbus);
                intent.putExtra("originId", shortnamebus);
                intent.putExtra("preferredCurrency", "INR");
                intent.putExtra("TokenId", tokenid);
                startActivity(intent);
            }
        }

    }


    /**
     * Posts to BusCityList.aspx with tag 130; onSuccess uses that tag to recognise the reply.
     * Without a connection only a toast is shown and no request is made.
     */
    private void serverRequestForBustList() {
        if (Util.isOnline(this)) {
            requestedServiceDataModel = new RequestedServiceDataModel("https://bus-api.example/App/",BusMainActivity.this,this);
            BaseRequestData object = new BaseRequestData();
            object.setWebservice("BusCityList.aspx");
            object.setTag(130);
            object.setServiceType(2);
            requestedServiceDataModel.setWebServiceType("");
            requestedServiceDataModel.setUser("BusApi");
            requestedServiceDataModel.setBaseRequestData(object);

            requestedServiceDataModel.execute();

        } else {
            Toast.makeText(this, "Please Check Your Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /********************************
     * Json Result getting From Server
     * *******************************/

    @Override
    public void onSuccess(String result, BaseRequestData data) {
        if (data.getTag() == 130) {
            try {
                // Removes any quote marks at the very start and end of the reply, which arrives as
                // a quoted string.
                result = result.replaceAll("^\"+|\"+$", "");
                // Turns an array sent as a quoted string, such as "BusCities":"[...]", into a real
                // array, "BusCities":[...], so getJSONArray can read it.
                cityListJson = result.replaceAll("\"\\[", "[").replaceAll("\\]\"", "]");

                final JSONObject jasonobj = new JSONObject(cityListJson);


                // Only a Status of "1" counts as success; any other value shows a "Something
                // Wrong" snackbar.
                if (jasonobj.getString("Status").equalsIgnoreCase("1")) {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The parse loop runs on a new thread and the adapter is set up
                                // afterwards on the UI thread, because views may only be changed
                                // there.
                                Thread backThread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            JSONArray cityList = jasonobj.getJSONArray("BusCities");
                                            for (int i = 0; i < cityList.length(); i++) {
                                                // A city that fails to parse is logged and the loop
                                                // goes on with the next one.
                                                try {
                                                    JSONObject c = cityList.getJSONObject(i);
                                                    shortnameIdbus.add(c.getString("CityId"));
                                                    CityNamebus.add(c.getString("CityName"));
                                                    shortnameIdDgnbus.add(c.getString("CityId"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Both boxes share one adapter over CityNamebus, so
                                                    // they offer the same city names.
                                                    ArrayAdapter adapter = new ArrayAdapter(BusMainActivity.this, android.R.layout.select_dialog_item, CityNamebus);
                                                    // A threshold of 1 shows suggestions as soon as one
                                                    // character is typed.
                                                    from.setThreshold(1);
                                                    from.setAdapter(adapter);
                                                    from.setTextColor(Color.BLACK);

                                                    //to spinner
                                                    to.setThreshold(1);
                                                    to.setAdapter(adapter);
                                                    to.setTextColor(Color.BLACK);



                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                backThread.start();
                            } catch (Exception e) {
                                Toast.makeText(BusMainActivity.this, "message", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content), "Something Wrong", Snackbar.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        e.printStackTrace();
                        Snackbar.make(findViewById(android.R.id.content), "Something Wrong", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(String error, BaseRequestData data) {
        Toast.makeText(this, "No Data Plans found!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoNetwork(String failure, BaseRequestData data) {

    }


    /**
     * Sends a POST with an empty body and returns the response lines, each followed by '\r', or
     * null on any error. As a side effect, tokenid ends up holding the last line read.
     */
    public String executePost(String targetURL) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Connect and read timeouts are 95000 ms each, so a stalled server can hold the
            // calling thread for up to about 95 seconds per phase.
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // tokenid is overwritten on every line, so for a one-line reply it holds that
                // whole line.
                tokenid=line;
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException E) {
            // The timeout dialog has to be shown on the UI thread because this method runs on an
            // AsyncTask worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    E.printStackTrace();
                }
            });
            return null;
        } catch (MalformedURLException e) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);

            return null;
        } catch (UnknownHostException u) {
            u.printStackTrace();
            return null;
        } catch (IOException b) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, b);

            return null;
        } catch (Exception e) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
            return null;
        } finally {

            // Runs on success and on every error path, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog while it runs the city-list request on a worker
     * thread, then closes the dialog.
     */
    class executegetBuslistspinner extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(BusMainActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            serverRequestForBustList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            pd.cancel();
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Runs executePost against the authentication URL on a worker thread behind a progress dialog.
     * The returned string is not used; the token reaches the activity only through tokenid.
     */
    class executebusGettoken extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(BusMainActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://bus-api.example/App/BusApi/BusAuthenticate.aspx";
            executePost(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            pd.cancel();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Formats as yyyy-MM-dd with Locale.US, so the digits stay Western whatever the device locale
     * is.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        selectDate.setText(sdf.format(myCalendar.getTime()));
       currentDate = sdf.format(myCalendar.getTime());
    }

    /**
     * Uses the same format as updateLabel but only stores nextDate and does not touch the visible
     * label.
     */
    private void updateLabel2() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        nextDate = sdf.format(myCalendar.getTime());
    }



}
