/*
 * Collects passenger details for seats chosen earlier and submits them in two network steps: a
 * seat block request and then, if that succeeds, a booking request. setBodyUI1 reads the seat
 * selection and two passenger counts from the launching Intent. busaddView1 and busaddView2 then
 * inflate one form row per passenger into a shared LinearLayout, with the first group above the
 * second. Pressing the add button runs validationCheckbusbook, which stops at the first empty
 * field, builds the passenger JSON array into a field and starts the block task. The block reply
 * handler starts the book task, which reuses the same array; both tasks post off the main thread
 * and report back through runOnUiThread.
 */
package com.CyteTia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.CyteTia.Beans.BusSeatBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusBookingDetails extends AppCompatActivity {
List<Spinner> bus_spinnerIdtype_two,bus_spinnertitle_three,bus_spinnerGender_one;
List<Spinner> bus_spinnerIdtype_two2,bus_spinnertitle_three2,bus_spinnerGender_one2;
    List<EditText> bus_et_Firstone,bus_et_Lasttwo,bus_et_Emailthree,bus_et_numberforth,bus_et_AGEfive,bus_et_Addresssix;
    List<EditText> bus_et_Firstone2,bus_et_Lasttwo2,bus_et_Emailthree2,bus_et_numberforth2,bus_et_AGEfive2,bus_et_Addresssix2;
    List<TextView> bus_tt_Seat_name;
    List<TextView> bus_tt_Seat_name2;
    EditText mainBusedittext_FirstName,mainBusedittext_LastName,mainBusedittext_Email;
    EditText mainBusedittext_mobilenumber,mainBusedittext_AGE,mainBusedittext_Address;
    /**
     * Passenger counts for the two groups, taken as strings from the Intent extras Buscounter and
     * Buscounter2. They are parsed with Integer.parseInt wherever they are used, so a missing or
     * non-numeric extra throws NumberFormatException. A value of 0 skips that group's rows, its
     * validation and its JSON entries.
     */
    String buscountid,buscountid2;
    /**
     * Parsed copy of buscountid, set in busaddView1. It sizes the first group's view arrays and
     * bounds the validation and JSON loops, so it has to match those array lengths.
     */
    int busnumberofPlayersTolayout;
    TextView mainbusText_Seat_name;
    Spinner mainbus_spinnertitle,mainbus_spinnerGender,mainbus_spinnerIdtype;
    private Context activity;
    Demo demo = null;
    /**
     * TransId does not come from the Intent. onResume regenerates it each time the screen returns
     * to the foreground, and only the booking URL sends it.
     */
    String ResultIndex,TraceId,PublishedFare,TransId;
/**
 * Boarding and dropping point ids from the Intent, appended as is to both the block and the book
 * request URLs.
 */
String extrabordingpointing,extradroppointing;
    private ArrayList<BusSeatBean> busSeatBeans;
    SharedPreferences settings;
    String memberid,TokenId,Buscount,ServiceName,BusType,ArrivalTime,TravelName;


    /**
     * Passenger payload that validationCheckbusbook builds. Both the block task and the book task
     * serialize it as their request body, so the booking sends whatever the array holds when that
     * task starts.
     */
    JSONArray jsonArray;

    List<String> adultlist =new ArrayList<>();

    /**
     * context, ctx and activity all refer to this activity, and the code uses them interchangeably
     * for toasts and dialogs.
     */
    Context context = this;
    int busnumberofPlayersTolayout2;

    /**
     * Views of the first passenger group, one slot per row. Index i in each array belongs to the
     * row inflated on pass i of busaddView1 and to selected seat i.
     */
    EditText[] busedit_FirstName,busedit_LastName,editbet_Email,editbet_number,edittbet_AGE,edittbet_IdNumber,edittbet_Address;
    EditText[] et_busedit_FirstName,et_busedit_LastName,et_editbet_Email,et_editbet_number,et_edittbet_AGE,et_edittbet_Address;
    TextView[] texttbet_Seat_name,tt_bet_Seat_name,texttbet_Seat_name2;
    Spinner[] spinnerTitle,spinnerGender,spinnerIdtype,bus_spinnerGender,bus_spinnerIdtype,bus_spinnertitle;
    /**
     * Views of the second passenger group, allocated by busaddView2. Slot j belongs to selected
     * seat buscountid + j.
     */
    EditText[] busedit_FirstName2,busedit_LastName2,editbet_Email2,editbet_number2,edittbet_AGE2,edittbet_IdNumber2,edittbet_Address2;
    Spinner[] spinnerTitle2,spinnerGender2,spinnerIdtype2;

    ArrayList<BusSeatBean> buseatArrayList = null;
    /**
     * Selected seats with the first group's seats first, then the second group's. The list
     * supplies both the row seat labels and the Seat, Price and GST JSON for every passenger.
     */
    ArrayList<BusSeatBean> buseatArrayListbackafter = null;

   LinearLayout layoutList;
   Button button_add;
    Context ctx = this;
    /**
     * Source for TransId, replaced by a new SecureRandom on each onResume.
     */
    Random random;
    /**
     * Loads the member id, styles the status bar and then leaves all Intent parsing and form
     * building to setBodyUI1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_bus_booking_details);
        // The member id defaults to an empty string when the login preferences hold none; it is
        // sent as memberId in the booking URL.
        settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        memberid = settings.getString("Memberid","").toString();

        // On API 23 and above this clears the translucent status flag and lays the content out
        // behind the status bar with stable insets. Lollipop is an earlier level, so the nested
        // check always passes inside this branch and the bar takes colorPrimary. Below API 23 the
        // window keeps its default styling.
        if (Build.VERSION.SDK_INT >= 23){
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags &=  ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
        setBodyUI1();
    }



    /**
     * Reads the booking context from the Intent and builds the passenger rows. The order matters:
     * buseatArrayListbackafter must be loaded before busaddView1 and busaddView2, because both
     * read seat names from it. busaddView1 must also run first so that its rows sit above the
     * second group's rows in layoutList.
     */
    private void setBodyUI1() {
        button_add=findViewById(R.id.Busbutton_add);
        layoutList = findViewById(R.id.layout_list_bus);
        adultlist.add("Select");
        // demo only delegates to the base showDialog. Both post methods show it when a request
        // times out or the reply cannot be parsed as JSON.
        demo = new Demo() {
            @Override
            public void showDialog(Context ctx) {
                super.showDialog(ctx);
            }
        };
        // Turns off every main-thread policy check; the requests themselves run in
        // AsyncTask.doInBackground.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Intent intent = getIntent();
        if(intent!=null){
            // The ids, counts, point ids and fare are read as strings, and totalFare is later
            // parsed with Double.parseDouble for the booking URL. The two seat lists arrive as
            // serialized ArrayLists of BusSeatBean.
            TraceId = intent.getStringExtra("TraceId");
            ResultIndex = intent.getStringExtra("ResultIndex");
            buscountid = intent.getStringExtra("Buscounter");
            buscountid2 = intent.getStringExtra("Buscounter2");
            extradroppointing = intent.getStringExtra("droppoint");
            extrabordingpointing = intent.getStringExtra("bordingpoint");
            TokenId = intent.getStringExtra("TokenId");
            PublishedFare = intent.getStringExtra("totalFare");
            buseatArrayListbackafter = (ArrayList<BusSeatBean>) intent.getSerializableExtra("selected_details");
            buseatArrayList = (ArrayList<BusSeatBean>) intent.getSerializableExtra("Allbusseatdetails");
            System.out.print("............dffddfdfffd....."+buseatArrayListbackafter);
        }
        // Integer.parseInt throws on a null or non-numeric Buscounter extra, which ends onCreate
        // with an exception. A count of 0 or less builds no rows for this group, and the
        // validation and JSON steps skip the group through the same test.
        if (Integer.parseInt(buscountid) > 0) {
            busaddView1();

        }

        // Same rule for the second group. Its rows are appended after the first group's rows, and
        // its seats are read from position buscountid onward.
        if (Integer.parseInt(buscountid2) > 0) {
            busaddView2();


        }

        // Each press runs validation again and, if it passes, starts a new block-then-book
        // sequence. While the requests run, the non-cancelable progress dialog covers the screen.
        button_add.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                validationCheckbusbook();
            }
        });
    }


    /**
     * Validates every row of both groups, builds one JSON object per passenger and starts the
     * block task. The outer try turns any unchecked exception into a "Something Wrong" toast, and
     * then no request is sent. One example is a NumberFormatException from a non-numeric age or
     * seat field.
     */
    private void validationCheckbusbook() {
        try {

        if (Integer.parseInt(buscountid) > 0) {

            // Fields are checked row by row in a fixed order: title, first name, last name, email,
            // age, address, mobile number, gender, ID type, ID number. The first failure shows one
            // toast and returns, so each press gives a single message. Example: if row 0 is
            // complete and row 1 lacks only its email, the user sees please_enter_email and
            // nothing is sent.
            for (int i = 0; i < busnumberofPlayersTolayout; i++)
            {

                // Position 0 of each spinner counts as no choice, so the first entry of
                // titlebusnamespinner, Genderspinner and IdTypespinner works as a prompt.
                if (spinnerTitle[i].getSelectedItemPosition() == 0) {
                    Toast.makeText(ctx, "Please Select Title", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(busedit_FirstName[i].getText().toString().trim())) {
                    Toast.makeText(activity,getResources().getString(R.string.please_enter_firstname), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(busedit_LastName[i].getText().toString().trim())) {
                    Toast.makeText(activity,  getResources().getString(R.string.please_enter_lastname), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(editbet_Email[i].getText().toString().trim())) {
                    Toast.makeText(activity,  getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(edittbet_AGE[i].getText().toString().trim())) {
                    Toast.makeText(activity,  getResources().getString(R.string.please_enter_age), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(edittbet_Address[i].getText().toString().trim())) {
                    Toast.makeText(activity,  getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(editbet_number[i].getText().toString())) {
                    Toast.makeText(BusBookingDetails.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (spinnerGender[i].getSelectedItemPosition() == 0) {
                    Toast.makeText(BusBookingDetails.this, "Select Gender the Type  ", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (spinnerIdtype[i].getSelectedItemPosition() == 0) {
                    Toast.makeText(BusBookingDetails.this, "Select idtype the Type ", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (TextUtils.isEmpty(edittbet_IdNumber[i].getText().toString().trim())) {
                    Toast.makeText(activity,  getResources().getString(R.string.please_enter_idNumber), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
            if (Integer.parseInt(buscountid2) > 0) {

                // Same checks for the second group. They run only after every first-group row has
                // passed.
                for (int i = 0; i < busnumberofPlayersTolayout2; i++)
                {

                    if (spinnerTitle2[i].getSelectedItemPosition() == 0) {
                        Toast.makeText(ctx, "Please Select Title", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(busedit_FirstName2[i].getText().toString().trim())) {
                        Toast.makeText(activity,getResources().getString(R.string.please_enter_firstname), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(busedit_LastName2[i].getText().toString().trim())) {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_lastname), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(editbet_Email2[i].getText().toString().trim())) {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(edittbet_AGE2[i].getText().toString().trim())) {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_age), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(edittbet_Address2[i].getText().toString().trim())) {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(editbet_number2[i].getText().toString())) {
                        Toast.makeText(BusBookingDetails.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (spinnerGender2[i].getSelectedItemPosition() == 0) {
                        Toast.makeText(BusBookingDetails.this, "Select Gender the Type  ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (spinnerIdtype2[i].getSelectedItemPosition() == 0) {
                        Toast.makeText(BusBookingDetails.this, "Select idtype the Type ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (TextUtils.isEmpty(edittbet_IdNumber2[i].getText().toString().trim())) {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_idNumber), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            {
                // A new array is created on each press, so a retry after a failed block replaces
                // the previous payload rather than extending it.
                jsonArray = new JSONArray();
                if (Integer.valueOf(buscountid) > 0) {

                    for (int i = 0; i < busnumberofPlayersTolayout; i++){
                        try {
                            JSONObject passengerJson = new JSONObject();
                            JSONObject seatJson = new JSONObject();
                            JSONObject priceJson = new JSONObject();
                            JSONObject gstJson = new JSONObject();
                            // The lead flag is true only while the array is still empty, so the
                            // first passenger added overall becomes lead. With 2 first-group
                            // passengers, every second-group object gets false. With a first-group
                            // count of 0, the first second-group passenger is lead.
                            passengerJson.put("LeadPassenger", jsonArray.length() == 0);
                            passengerJson.put("PassengerId", 0);
                            passengerJson.put("Title", spinnerTitle[i].getSelectedItem().toString());
                            passengerJson.put("Address", edittbet_Address[i].getText().toString());
                            // Integer.parseInt throws NumberFormatException on a non-numeric age.
                            // That is not a JSONException, so it escapes the inner catch and ends
                            // the whole method at the outer catch.
                            passengerJson.put("Age", Integer.parseInt(edittbet_AGE[i].getText().toString()));
                            passengerJson.put("Email", editbet_Email[i].getText().toString());
                            passengerJson.put("FirstName", busedit_FirstName[i].getText().toString());

                            // Gender is sent as a number. The text Male in any letter case gives
                            // 1, and every other selection gives 2.
                            if (spinnerGender[i].getSelectedItem().toString().equalsIgnoreCase("Male")){
                                passengerJson.put("Gender", 1);
                            }else {
                                passengerJson.put("Gender", 2);
                            }
                            passengerJson.put("IdNumber", edittbet_IdNumber[i].getText().toString());
                            passengerJson.put("IdType", spinnerIdtype[i].getSelectedItem().toString());
                            passengerJson.put("LastName", busedit_LastName[i].getText().toString());
                            passengerJson.put("Phoneno", editbet_number[i].getText().toString());
                            passengerJson.put("Phoneno", editbet_number[i].getText().toString());

                            // Seat i of the selected list belongs to row i of the first group. Its
                            // string properties are converted to typed values: Integer.parseInt
                            // for height, seat type and width, and Double.parseDouble for fares
                            // and the seat index. Boolean.parseBoolean handles the flags, so any
                            // text other than true, in any case, gives false.
                            seatJson.put("ColumnNo", buseatArrayListbackafter.get(i).getColumnNo());
                            seatJson.put("Height", Integer.parseInt(buseatArrayListbackafter.get(i).getHeight()));
                            seatJson.put("IsLadiesSeat", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsLadiesSeat()));
                            seatJson.put("IsMalesSeat", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsMalesSeat()));
                            seatJson.put("IsUpper", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsUpper()));
                            seatJson.put("RowNo", buseatArrayListbackafter.get(i).getRowNo());
                            seatJson.put("SeatFare", Double.parseDouble(buseatArrayListbackafter.get(i).getSeatFare()));
                            seatJson.put("SeatIndex", Double.parseDouble(buseatArrayListbackafter.get(i).getSeatIndex()));
                            seatJson.put("SeatName", buseatArrayListbackafter.get(i).getSeatName());
                            seatJson.put("SeatStatus", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getSeatStatus()));
                            seatJson.put("SeatType", Integer.parseInt(buseatArrayListbackafter.get(i).getSeatType()));
                            seatJson.put("Width", Integer.parseInt(buseatArrayListbackafter.get(i).getWidth()));

                            // Every price field except the currency code is parsed as a double. A
                            // null or non-numeric string throws and stops the whole submission
                            // through the outer catch.
                            priceJson.put("CurrencyCode", buseatArrayListbackafter.get(i).getCurrencyCode());
                            priceJson.put("BasePrice", Double.parseDouble(buseatArrayListbackafter.get(i).getBasePrice()));
                            priceJson.put("Tax", Double.parseDouble(buseatArrayListbackafter.get(i).getTax()));
                            priceJson.put("OtherCharges", Double.parseDouble(buseatArrayListbackafter.get(i).getOtherCharges()));
                            priceJson.put("Discount", Double.parseDouble(buseatArrayListbackafter.get(i).getDiscount()));
                            priceJson.put("PublishedPrice", Double.parseDouble(buseatArrayListbackafter.get(i).getPublishedPrice()));
                            priceJson.put("PublishedPriceRoundedOff", Double.parseDouble(buseatArrayListbackafter.get(i).getPublishedPriceRoundedOff()));
                            priceJson.put("OfferedPrice", Double.parseDouble(buseatArrayListbackafter.get(i).getOfferedPrice()));
                            priceJson.put("OfferedPriceRoundedOff", Double.parseDouble(buseatArrayListbackafter.get(i).getOfferedPriceRoundedOff()));
                            priceJson.put("AgentCommission", Double.parseDouble(buseatArrayListbackafter.get(i).getAgentCommission()));
                            priceJson.put("AgentMarkUp", Double.parseDouble(buseatArrayListbackafter.get(i).getAgentMarkUp()));
                            priceJson.put("TDS", Double.parseDouble(buseatArrayListbackafter.get(i).getTDS()));

                            // GST amounts and rates, attached under Price as GST a few lines
                            // below.
                            gstJson.put("CGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getCGSTAmount()));
                            gstJson.put("CGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getCGSTRate()));
                            gstJson.put("CessAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getCessAmount()));
                            gstJson.put("CessRate", Double.parseDouble(buseatArrayListbackafter.get(i).getCessRate()));
                            gstJson.put("IGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getIGSTAmount()));
                            gstJson.put("IGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getIGSTRate()));
                            gstJson.put("SGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getSGSTAmount()));
                            gstJson.put("SGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getSGSTRate()));
                            gstJson.put("TaxableAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getTaxableAmount()));

                            // The nested objects are attached before they are filled. org.json
                            // keeps references, so Price and GST added afterwards still appear
                            // when the array is turned into a string. The result has the shape
                            // passenger.Seat.Price.GST.
                            passengerJson.put("Seat", seatJson);
                            seatJson.put("Price", priceJson);
                            priceJson.put("GST", gstJson);


                            // A JSONException for this passenger skips only its append, and the
                            // loop continues with the next row.
                            jsonArray.put(passengerJson);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d("jsonArray2", String.valueOf(jsonArray));

                }

                if (Integer.valueOf(buscountid2) > 0) {

                    // This local list shadows the field and starts at index buscountid, so index i
                    // here maps to selected seat buscountid + i. That is the same seat busaddView2
                    // showed for row i. Example: with 2 first-group passengers and 1 second-group
                    // passenger, this row uses selected seat 2.
                    List<BusSeatBean> buseatArrayListbackafter = this.buseatArrayListbackafter.subList(Integer.parseInt(buscountid), this.buseatArrayListbackafter.size());
                    for (int i = 0; i < busnumberofPlayersTolayout2; i++) {
                        try {
                            JSONObject passengerJson = new JSONObject();
                            JSONObject seatJson = new JSONObject();
                            JSONObject priceJson = new JSONObject();
                            JSONObject gstJson = new JSONObject();

                            passengerJson.put("LeadPassenger", jsonArray.length() == 0);
                            passengerJson.put("PassengerId", 0);
                            passengerJson.put("Title", spinnerTitle2[i].getSelectedItem().toString());
                            passengerJson.put("Address", edittbet_Address2[i].getText().toString());
                            passengerJson.put("Age", Integer.parseInt(edittbet_AGE2[i].getText().toString()));
                            passengerJson.put("Email", editbet_Email2[i].getText().toString());
                            passengerJson.put("FirstName", busedit_FirstName2[i].getText().toString());


                            if (spinnerGender2[i].getSelectedItem().toString().equalsIgnoreCase("Male")){
                                passengerJson.put("Gender", 1);
                            }else {
                                passengerJson.put("Gender", 2);
                            }
                            passengerJson.put("IdNumber", edittbet_IdNumber2[i].getText().toString());
                            passengerJson.put("IdType", spinnerIdtype2[i].getSelectedItem().toString());
                            passengerJson.put("LastName", busedit_LastName2[i].getText().toString());
                            passengerJson.put("Phoneno", editbet_number2[i].getText().toString());
                            passengerJson.put("Phoneno", editbet_number2[i].getText().toString());

                            seatJson.put("ColumnNo", buseatArrayListbackafter.get(i).getColumnNo());
                            seatJson.put("Height", Integer.parseInt(buseatArrayListbackafter.get(i).getHeight()));
                            seatJson.put("IsLadiesSeat", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsLadiesSeat()));
                            seatJson.put("IsMalesSeat", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsMalesSeat()));
                            seatJson.put("IsUpper", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getIsUpper()));
                            seatJson.put("RowNo", buseatArrayListbackafter.get(i).getRowNo());
                            seatJson.put("SeatFare", Double.parseDouble(buseatArrayListbackafter.get(i).getSeatFare()));
                            seatJson.put("SeatIndex", Double.parseDouble(buseatArrayListbackafter.get(i).getSeatIndex()));
                            seatJson.put("SeatName", buseatArrayListbackafter.get(i).getSeatName());
                            seatJson.put("SeatStatus", Boolean.parseBoolean(buseatArrayListbackafter.get(i).getSeatStatus()));
                            seatJson.put("SeatType", Integer.parseInt(buseatArrayListbackafter.get(i).getSeatType()));
                            seatJson.put("Width", Integer.parseInt(buseatArrayListbackafter.get(i).getWidth()));

                            priceJson.put("CurrencyCode", buseatArrayListbackafter.get(i).getCurrencyCode());
                            priceJson.put("BasePrice", Double.parseDouble(buseatArrayListbackafter.get(i).getBasePrice()));
                            priceJson.put("Tax", Double.parseDouble(buseatArrayListbackafter.get(i).getTax()));
                            priceJson.put("OtherCharges", Double.parseDouble(buseatArrayListbackafter.get(i).getOtherCharges()));
                            priceJson.put("Discount", Double.parseDouble(buseatArrayListbackafter.get(i).getDiscount()));
                            priceJson.put("PublishedPrice", Double.parseDouble(buseatArrayListbackafter.get(i).getPublishedPrice()));
                            priceJson.put("PublishedPriceRoundedOff", Double.parseDouble(buseatArrayListbackafter.get(i).getPublishedPriceRoundedOff()));
                            priceJson.put("OfferedPrice", Double.parseDouble(buseatArrayListbackafter.get(i).getOfferedPrice()));
                            priceJson.put("OfferedPriceRoundedOff", Double.parseDouble(buseatArrayListbackafter.get(i).getOfferedPriceRoundedOff()));
                            priceJson.put("AgentCommission", Double.parseDouble(buseatArrayListbackafter.get(i).getAgentCommission()));
                            priceJson.put("AgentMarkUp", Double.parseDouble(buseatArrayListbackafter.get(i).getAgentMarkUp()));
                            priceJson.put("TDS", Double.parseDouble(buseatArrayListbackafter.get(i).getTDS()));

                            gstJson.put("CGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getCGSTAmount()));
                            gstJson.put("CGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getCGSTRate()));
                            gstJson.put("CessAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getCessAmount()));
                            gstJson.put("CessRate", Double.parseDouble(buseatArrayListbackafter.get(i).getCessRate()));
                            gstJson.put("IGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getIGSTAmount()));
                            gstJson.put("IGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getIGSTRate()));
                            gstJson.put("SGSTAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getSGSTAmount()));
                            gstJson.put("SGSTRate", Double.parseDouble(buseatArrayListbackafter.get(i).getSGSTRate()));
                            gstJson.put("TaxableAmount", Double.parseDouble(buseatArrayListbackafter.get(i).getTaxableAmount()));

                            passengerJson.put("Seat", seatJson);
                            seatJson.put("Price", priceJson);
                            priceJson.put("GST", gstJson);


                            jsonArray.put(passengerJson);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d("jsonArray3", String.valueOf(jsonArray));

                }
                // Reached only after every row passed validation and the array is built. The block
                // task posts jsonArray and, on status 1, starts the book task.
                new executebusblockseatapi().execute();


            }
        }catch ( Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "Something Wrong", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Sizes every first-group view array to buscountid and inflates one bus_add_dyamically row per
     * passenger, appending each to layoutList at full width and content height. Each row's seat
     * label comes from selected seat i, so the selected list needs at least buscountid entries or
     * get(i) throws.
     */
    private void busaddView1() {

        busnumberofPlayersTolayout = Integer.parseInt(buscountid);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        busedit_FirstName=new EditText[busnumberofPlayersTolayout];
        busedit_LastName=new EditText[busnumberofPlayersTolayout];
        editbet_Email=new EditText[busnumberofPlayersTolayout];
        editbet_number=new EditText[busnumberofPlayersTolayout];
        edittbet_AGE=new EditText[busnumberofPlayersTolayout];
        edittbet_IdNumber=new EditText[busnumberofPlayersTolayout];
        edittbet_Address=new EditText[busnumberofPlayersTolayout];
        texttbet_Seat_name=new TextView[busnumberofPlayersTolayout];
        spinnerTitle=new Spinner[busnumberofPlayersTolayout];
        spinnerGender=new Spinner[busnumberofPlayersTolayout];
        spinnerIdtype=new Spinner[busnumberofPlayersTolayout];
        for (int i = 0; i < busnumberofPlayersTolayout; i++) {
            // The row is inflated with a null root, so it takes its layout params from lp when it
            // is added to the list.
            View view = inflater.inflate(R.layout.bus_add_dyamically, null, false);
            bus_et_Firstone = new ArrayList<EditText>();
            bus_et_Lasttwo = new ArrayList<EditText>();
            bus_et_Emailthree = new ArrayList<EditText>();
            bus_et_numberforth = new ArrayList<EditText>();
            bus_et_AGEfive = new ArrayList<EditText>();
            bus_et_Addresssix = new ArrayList<EditText>();
            bus_spinnerGender_one = new ArrayList<>();
            bus_spinnerIdtype_two = new ArrayList<>();
            bus_spinnertitle_three = new ArrayList<>();
            bus_tt_Seat_name =new ArrayList<TextView>();
            layoutList.addView(view, lp);
            // initialize views
            busedit_FirstName[i] = view.findViewById(R.id.busedit_FirstName);
            busedit_LastName[i] = view.findViewById(R.id.busedit_LastName);
            editbet_Email[i] = view.findViewById(R.id.editbet_Email);
            editbet_number[i] = view.findViewById(R.id.editbet_number);
            edittbet_AGE[i] = view.findViewById(R.id.edittbet_AGE);
            edittbet_IdNumber[i] = view.findViewById(R.id.et_id);
            edittbet_Address[i] = view.findViewById(R.id.edittbet_Address);
            texttbet_Seat_name[i] = view.findViewById(R.id.texttbet_Seat_name);
            texttbet_Seat_name[i].setText(buseatArrayListbackafter.get(i).getSeatName());

            spinnerTitle[i] = view.findViewById(R.id.spinnerTitle);
            spinnerGender[i] = view.findViewById(R.id.spinnerGender);
            spinnerIdtype[i] = view.findViewById(R.id.spinnerIdtype);
            // Each row gets new adapters over the resource arrays, and validation later rejects
            // position 0 of each spinner.
            ArrayAdapter ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.Genderspinner));
            spinnerGender[i].setAdapter(ad);
            ArrayAdapter idtype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.IdTypespinner));
            spinnerIdtype[i].setAdapter(idtype);
            ArrayAdapter title = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.titlebusnamespinner));
            spinnerTitle[i].setAdapter(title);

            bus_et_Firstone.add(mainBusedittext_FirstName);
            bus_et_Lasttwo.add(mainBusedittext_LastName);
            bus_et_Emailthree.add(mainBusedittext_Email);
            bus_et_numberforth.add(mainBusedittext_mobilenumber);
            bus_et_AGEfive.add(mainBusedittext_AGE);
            bus_et_Addresssix.add(mainBusedittext_Address);
            bus_tt_Seat_name.add(mainbusText_Seat_name);
            bus_spinnertitle_three.add(mainbus_spinnertitle);
            bus_spinnerGender_one.add(mainbus_spinnerGender);
            bus_spinnerIdtype_two.add(mainbus_spinnerIdtype);
        }

    }



    /**
     * Builds the second group the same way from bus_add_dyamicallys. Its rows land below the first
     * group's because busaddView1 already ran. Seat labels use selected seat buscountid + j, so
     * the selected list must hold at least buscountid + buscountid2 entries.
     */
    private void busaddView2() {
        busnumberofPlayersTolayout2 = Integer.parseInt(buscountid2);
        LayoutInflater inflater2 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        busedit_FirstName2=new EditText[busnumberofPlayersTolayout2];
        busedit_LastName2=new EditText[busnumberofPlayersTolayout2];
        editbet_Email2=new EditText[busnumberofPlayersTolayout2];
        editbet_number2=new EditText[busnumberofPlayersTolayout2];
        edittbet_AGE2=new EditText[busnumberofPlayersTolayout2];
        edittbet_IdNumber2=new EditText[busnumberofPlayersTolayout2];
        edittbet_Address2=new EditText[busnumberofPlayersTolayout2];
        texttbet_Seat_name2=new TextView[busnumberofPlayersTolayout2];
        spinnerTitle2=new Spinner[busnumberofPlayersTolayout2];
        spinnerGender2=new Spinner[busnumberofPlayersTolayout2];
        spinnerIdtype2=new Spinner[busnumberofPlayersTolayout2];
        for (int j = 0; j < busnumberofPlayersTolayout2; j++) {
            View view = inflater2.inflate(R.layout.bus_add_dyamicallys, null, false);
            bus_et_Firstone2 = new ArrayList<EditText>();
            bus_et_Lasttwo2 = new ArrayList<EditText>();
            bus_et_Emailthree2 = new ArrayList<EditText>();
            bus_et_numberforth2 = new ArrayList<EditText>();
            bus_et_AGEfive2 = new ArrayList<EditText>();
            bus_et_Addresssix2 = new ArrayList<EditText>();
            bus_spinnerGender_one2 = new ArrayList<>();
            bus_spinnerIdtype_two2 = new ArrayList<>();
            bus_spinnertitle_three2 = new ArrayList<>();
            bus_tt_Seat_name2 =new ArrayList<TextView>();
            layoutList.addView(view, lp2);
            // initialize views
            busedit_FirstName2[j] = view.findViewById(R.id.busedit_FirstName);
            busedit_LastName2[j] = view.findViewById(R.id.busedit_LastName);
            editbet_Email2[j] = view.findViewById(R.id.editbet_Email);
            editbet_number2[j] = view.findViewById(R.id.editbet_number);
            edittbet_AGE2[j] = view.findViewById(R.id.edittbet_AGE);
            edittbet_IdNumber2[j] = view.findViewById(R.id.et_id);
            edittbet_Address2[j] = view.findViewById(R.id.edittbet_Address);
            texttbet_Seat_name2[j] = view.findViewById(R.id.texttbet_Seat_name);
            // Example: with buscountid 3, row j 0 is labelled with selected seat 3, the first seat
            // after the first group's seats.
            texttbet_Seat_name2[j].setText(buseatArrayListbackafter.get(Integer.parseInt(buscountid) + j).getSeatName());
            spinnerTitle2[j] = view.findViewById(R.id.spinnerTitle);
            spinnerGender2[j] = view.findViewById(R.id.spinnerGender);
            spinnerIdtype2[j] = view.findViewById(R.id.spinnerIdtype);
            ArrayAdapter ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.Genderspinner));
            spinnerGender2[j].setAdapter(ad);
            ArrayAdapter idtype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.IdTypespinner));
            spinnerIdtype2[j].setAdapter(idtype);
            ArrayAdapter title = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.titlebusnamespinner));
            spinnerTitle2[j].setAdapter(title);

            bus_et_Firstone2.add(mainBusedittext_FirstName);
            bus_et_Lasttwo2.add(mainBusedittext_LastName);
            bus_et_Emailthree2.add(mainBusedittext_Email);
            bus_et_numberforth2.add(mainBusedittext_mobilenumber);
            bus_et_AGEfive2.add(mainBusedittext_AGE);
            bus_et_Addresssix2.add(mainBusedittext_Address);
            bus_tt_Seat_name2.add(mainbusText_Seat_name);
            bus_spinnertitle_three2.add(mainbus_spinnertitle);
            bus_spinnerGender_one2.add(mainbus_spinnerGender);
            bus_spinnerIdtype_two2.add(mainbus_spinnerIdtype);
        }

    }


    /**
     * Posts json to mURL and handles the block reply on the calling background thread, sending
     * every UI change through runOnUiThread. It returns the reply lines, each followed by a
     * carriage return, or null when an exception is caught. In either case, any follow-up work has
     * already been scheduled from inside the loop.
     */
    public String  executpostexecutebusblockseatapi(String mURL, String json)
    {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try
        {
            url = new URL(mURL);

            urlConnection = (HttpURLConnection) url.openConnection();
            // A POST with a JSON body and no caching. Connect and read timeouts are 95000 ms each,
            // so a server that never answers keeps the progress dialog up for about a minute and a
            // half per phase.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(95000);
            urlConnection.setReadTimeout(95000);

            // writeBytes writes only the low eight bits of each char, so the body goes out as
            // single-byte characters. The stream is closed before the reply is read.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(json);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer res = new StringBuffer();
            Log.d("res", String.valueOf(res));
            String temp = null;
            // each response line is parsed as a JSON object holding the block result
            while ((temp = reader.readLine()) != null)
            {
                res.append(temp);
                // A line that is not a complete JSON object, or has no BlockResult member, throws
                // JSONException. That leaves the loop and shows the demo dialog.
                JSONObject replyJson = new JSONObject(temp);
                final JSONObject jsonObject = replyJson.getJSONObject("BlockResult");

                // ResponseStatus is compared as text, ignoring case. Status 1 moves on to booking,
                // and 0, 2, 3 and 4 each show Error.ErrorMessage in a Snackbar. Any other value
                // shows nothing, and the method simply returns the text.
                if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("1"))
                {
                    // The booking task is started through a UI post, then a new thread, then a
                    // second UI post. The net effect is that executebusbookseatapi is created and
                    // executed on the main thread, where AsyncTask.execute and its ProgressDialog
                    // have to run.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new executebusbookseatapi().execute();

                                                }


                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            }catch ( Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("0")){
                    // jsonObject is final so these runnables can read it later on the main thread.
                    // A reply without an Error object is caught here and only printed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("4")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }


                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("3")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        }
                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("2")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }

                // The carriage return after each line is the only separator in the returned text.
                res.append('\r');
            }
            reader.close();

            return res.toString();
        }
        catch (SocketTimeoutException e1) {
            // A timeout shows the demo dialog on the main thread. SocketTimeoutException and
            // UnknownHostException are IOException subclasses, so Java requires their catches to
            // come before the IOException catch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e1.printStackTrace();
                }
            });
        }
        catch (MalformedURLException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null,e);
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // Any other I/O failure is logged only, and the user sees no message. This includes an
            // error status that makes getInputStream throw.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        catch (JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole reply, not just the failing line, is abandoned. The demo dialog
                    // appears and the method returns null.
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            // Any other exception is printed from the main thread, and the method returns null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        }
        finally
        {
            // Disconnect runs on every path, including the normal return from inside the try.
            if(urlConnection!=null)
                urlConnection.disconnect();
        }
        return null;
    }



    /**
     * Handles the request and reply the same way as the block call, but reads the reply from
     * BookResult. Status 1 ends the flow with a success dialog instead of starting another
     * request. Timeouts and unparsable replies show the demo dialog, and the method returns null
     * after any caught exception.
     */
    public String executpostexecutebusbookseatapi(String mURL, String json)
    {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try
        {
            url = new URL(mURL);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(95000);
            urlConnection.setReadTimeout(95000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(json);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer res = new StringBuffer();
            Log.d("res", String.valueOf(res));
            String temp = null;
            // each response line is parsed as a JSON object holding the booking result
            while ((temp = reader.readLine()) != null)
            {
                res.append(temp);

                JSONObject replyJson = new JSONObject(temp);
                // A reply without BookResult throws JSONException and shows the demo dialog
                // instead of a server message.
                final JSONObject jsonObject = replyJson.getJSONObject("BookResult");


                // Only status 1 shows the success dialog. Statuses 0, 2, 3 and 4 show
                // Error.ErrorMessage, and any other value leaves the filled form on screen with no
                // message.
                if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("1"))
                {
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {

                                          try {
                                              Thread thread = new Thread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      try {
                                                          runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  // The success dialog offers two actions. OK starts
                                                                  // BusMainActivity with CLEAR_TOP, which closes any
                                                                  // activities above an existing instance, and then
                                                                  // finishes this screen. Cancel only closes the
                                                                  // dialog and keeps the form.
                                                                  new SweetAlertDialog(BusBookingDetails.this, SweetAlertDialog.SUCCESS_TYPE)
                                                                          .setTitleText("congratulations")
                                                                          .setContentText("You Ticked Successfully Confirmed")
                                                                          .setConfirmText("OK!")
                                                                          .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                              @Override
                                                                              public void onClick(SweetAlertDialog sDialog) {
                                                                                  sDialog.dismissWithAnimation();
                                                                                  Intent i = new Intent(BusBookingDetails.this, BusMainActivity.class)
                                                                                          .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                  startActivity(i);
                                                                                  finish();
                                                                              }
                                                                          }).setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                                                                      @Override
                                                                      public void onClick(SweetAlertDialog sDialog) {
                                                                          sDialog.dismissWithAnimation();
                                                                      }
                                                                  }).show();
                                                              }
                                                          });
                                                      } catch (final Exception e) {
                                                          e.printStackTrace();
                                                      }
                                                  }
                                              });
                                              thread.start();
                                          }catch ( Exception e){
                                              e.printStackTrace();
                                          }

                                      }
                                  });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("0")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("2")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }


                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("3")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        }
                    });
                }
                else if(jsonObject.getString("ResponseStatus").equalsIgnoreCase("4")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("Error").getString("ErrorMessage"), Snackbar.LENGTH_SHORT).show();                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }

                res.append('\r');
            }
            reader.close();

            return res.toString();
        }
        catch (SocketTimeoutException e1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e1.printStackTrace();
                }
            });
        }
        catch (MalformedURLException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null,e);
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        catch (JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        }
        finally
        {
            if(urlConnection!=null)
                urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Block step. The ProgressDialog is created together with the task, which
     * validationCheckbusbook builds on the main thread. onPreExecute shows it as non-cancelable,
     * and onPostExecute cancels it once the request and its reply handling have returned.
     */
    class executebusblockseatapi extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd =  new ProgressDialog(BusBookingDetails.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The query carries the result index, trace id, token and the two point ids as given,
            // and the passenger array is the body.
            executpostexecutebusblockseatapi("https://travel-portal.example/PortalApp/BusApi/Block.aspx?" + "resultIndex=" + ResultIndex + "&traceId=" + TraceId + "&tokenId=" + TokenId + "&boardingPointId=" + extrabordingpointing + "&dropingPointId=" + extradroppointing, String.valueOf(jsonArray));


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.cancel();
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Booking step, started only from the block reply handler on status 1. Its dialog works as in
     * the block task, and it posts the same jsonArray that the block step sent.
     */
    class executebusbookseatapi extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd =  new ProgressDialog(BusBookingDetails.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // On top of the block parameters, the booking query adds the member id, TransId and
            // the fare parsed with Double.parseDouble, so a fare of 450 is sent as 450.0. A null
            // or non-numeric totalFare throws here on the background thread.
            executpostexecutebusbookseatapi("https://travel-portal.example/PortalApp/BusApi/Book.aspx?"+"memberId="+memberid+"&publishedFee="+Double.parseDouble(PublishedFare)+"&transId="+TransId+"&traceId=" +TraceId+ "&resultIndex="+ResultIndex +"&tokenId="+ TokenId+"&boardingPointId="+extrabordingpointing+"&dropingPointId="+extradroppointing,String.valueOf(jsonArray));


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.cancel();
            super.onPostExecute(aVoid);

        }
    }

    /**
     * A new transaction id is drawn on every resume, including the one after onCreate, so it is
     * set before any booking request can run. nextInt(10000001) gives 0 to 10000000, and %08d pads
     * the result to eight digits: 4213 becomes 00004213. The top value, 10000000, already has
     * eight digits.
     */
    @Override
    protected void onResume() {
        random = new SecureRandom();
        TransId= String.format("%08d", random.nextInt(10000001));
        super.onResume();
    }
}
