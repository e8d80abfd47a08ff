/*
 * Shows a recharge form for the service type passed in the "mobile" extra. At start it loads that
 * type's operators from the portal into a spinner. A valid submit calls the static sendRecharge,
 * which posts the member id and the recharge details to the portal and shows the portal's Message
 * as a toast. The spinner's names and the operators list are filled in the same order, so a
 * spinner position indexes operators.
 */
package com.CyteTia.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Beans.OperatorBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Recharge extends AppCompatActivity implements View.OnClickListener {

    private String mobile;
    private TextView tv_title;
    private Spinner sp_operator;
    private EditText et_number, et_amount;
    private Button btn_recharge;
    /**
     * This list is filled only by the operator reply and never cleared, so its indexes match the
     * spinner's.
     */
    private List<OperatorBean> operators = new ArrayList<>();
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The caller must pass "mobile". It is both the title and the ServiceType sent to the
        // portal.
        mobile = getIntent().getStringExtra("mobile");
        tv_title = findViewById(R.id.tv_title);
        sp_operator = findViewById(R.id.sp_operator);
        et_number = findViewById(R.id.et_number);
        et_amount = findViewById(R.id.et_amount);
        btn_recharge = findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        // For example, "dth" gives the title "DTH Recharge".
        tv_title.setText(mobile.toUpperCase() + " Recharge");

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://portal.example/App/OperatorList.aspx");
        key.add("ServiceType");
        data.add(mobile);
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("Operators");
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        operators.add(new Gson().fromJson(list.getString(i), OperatorBean.class));
                        // operators.get(i) returns the bean just added only because the list
                        // starts empty and this loop is its only writer.
                        names.add(operators.get(i).getOperatorName());
                    }
                    sp_operator.setAdapter(new ArrayAdapter<>(Recharge.this, android.R.layout.simple_spinner_item, names));
                } catch (Exception e) {
                    // If parsing fails partway, the beans added so far stay in operators, but the
                    // spinner gets no adapter.
                    demo.showDialog(Recharge.this);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // An empty list means the operator reply never arrived or failed, so there is nothing to
        // select.
        if (operators.isEmpty()) {
            Toast.makeText(this, "Please select Operator", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_number.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Number", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Amount", Toast.LENGTH_SHORT).show();
        } else {
            // This screen never sends a circle; CircleCode goes to the portal as "".
            sendRecharge(this, mobile, operators.get(sp_operator.getSelectedItemPosition()).getOperatorCode(), "",
                    et_number.getText().toString().trim(), et_amount.getText().toString().trim());
        }
    }

    // sends a recharge of any kind for the logged-in member and shows the portal's reply
    static void sendRecharge(final Activity activity, String serviceType, String operatorCode, String circleCode, String number, String amount) {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://portal.example/App/Recharge.aspx");
        key.add("Memberid");
        // The member id is read from the login preferences at send time and is "" when it is
        // absent.
        data.add(activity.getSharedPreferences(activity.getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", ""));
        key.add("ServiceType");
        data.add(serviceType);
        key.add("OperatorCode");
        data.add(operatorCode);
        key.add("CircleCode");
        data.add(circleCode);
        key.add("Number");
        data.add(number);
        key.add("Amount");
        data.add(amount);
        new GetResponce(activity, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    // The Message is shown whatever the status, so a failed recharge is reported
                    // the same way as a successful one.
                    Toast.makeText(activity, new JSONObject(response).getString("Message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A new Demo is made here because this static method has no instance field to
                    // use.
                    new Demo().showDialog(activity);
                }
            }
        }.execute();
    }
}
