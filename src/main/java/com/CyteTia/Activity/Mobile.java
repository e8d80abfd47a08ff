/*
 * Mobile recharge screen. It loads the operator list into the static Prepaid and Postpaid lists
 * and keeps the chosen operator and circle in static fields, which onResume shows on return from
 * the operator screen. Browse Plan fetches the plans for that operator and circle, and tapping a
 * plan passes its Rs value to BrowsePrice, which was given the amount field in onCreate. Recharge
 * validates the form and hands it to Recharge.sendRecharge.
 */
package com.CyteTia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.TopUpPlanRecyclerAdapter;
import com.CyteTia.Beans.BrowsePrice;
import com.CyteTia.Beans.BrowseTopUpPlanModel;
import com.CyteTia.Beans.OperatorBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Mobile extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are static, so they outlive the activity and other screens can see them;
     * onCreate resets all of them on each new visit.
     */
    public static String servicetype = "1";
    public static List<OperatorBean> Prepaid = new ArrayList<>();
    public static List<OperatorBean> Postpaid = new ArrayList<>();
    public static String operatorname, operatorcode, circlename, circlecode;

    private RadioButton rb_prepaid, rb_postpaid;
    private EditText et_number, et_amount;
    private TextView tv_operator, tv_circle;
    private Button btn_browse_plan, btn_recharge;
    private RecyclerView rv_plans;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        rb_prepaid = findViewById(R.id.rb_prepaid);
        rb_postpaid = findViewById(R.id.rb_postpaid);
        et_number = findViewById(R.id.et_number);
        et_amount = findViewById(R.id.et_amount);
        tv_operator = findViewById(R.id.tv_operator);
        tv_circle = findViewById(R.id.tv_circle);
        btn_browse_plan = findViewById(R.id.btn_browse_plan);
        btn_recharge = findViewById(R.id.btn_recharge);
        rv_plans = findViewById(R.id.rv_plans);
        rv_plans.setLayoutManager(new LinearLayoutManager(this));
        for (View view : new View[]{rb_prepaid, rb_postpaid, tv_operator, btn_browse_plan, btn_recharge}) {
            view.setOnClickListener(this);
        }
        BrowsePrice.setId(et_amount);
        servicetype = "1";
        // Clears the last visit's choices and lists; without this an old operator could be sent
        // with a recharge, and a reload would duplicate the operators.
        operatorname = operatorcode = circlename = circlecode = null;
        Prepaid.clear();
        Postpaid.clear();
        loadOperators();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_operator.setText(operatorname);
        tv_circle.setText(circlename);
    }

    private void loadOperators() {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://portal.example/App/OperatorList.aspx");
        key.add("ServiceType");
        data.add("mobile");
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONArray operators = new JSONObject(response).getJSONArray("Operators");
                    for (int i = 0; i < operators.length(); i++) {
                        // Operators with ServiceTypeID "2" go to Postpaid and all others to
                        // Prepaid.
                        OperatorBean bean = new Gson().fromJson(operators.getString(i), OperatorBean.class);
                        (bean.getServiceTypeID().equals("2") ? Postpaid : Prepaid).add(bean);
                    }
                } catch (Exception e) {
                    // Any failure, including a reply without an Operators array, stops the loop
                    // and shows the server error dialog; operators added before it stay in the
                    // lists.
                    demo.showDialog(Mobile.this);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == rb_prepaid || v == rb_postpaid) {
            // Switching type clears the operator, since it was picked for the other type; the
            // circle is kept.
            servicetype = v == rb_prepaid ? "1" : "2";
            operatorname = operatorcode = null;
            tv_operator.setText(null);
        } else if (v == tv_operator) {
            startActivity(new Intent(this, SelectOperatorActivity.class));
        } else if (TextUtils.isEmpty(operatorcode) || TextUtils.isEmpty(circlecode)) {
            Toast.makeText(this, "Please select Operator and Circle", Toast.LENGTH_SHORT).show();
        } else if (v == btn_browse_plan) {
            browsePlans();
        } else if (et_number.getText().toString().trim().length() != 10) {
            Toast.makeText(this, "Please enter valid Mobile Number", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Amount", Toast.LENGTH_SHORT).show();
        } else {
            // servicetype "1" maps to prepaid and any other value to postpaid.
            Recharge.sendRecharge(this, servicetype.equals("1") ? "prepaid" : "postpaid", operatorcode, circlecode,
                    et_number.getText().toString().trim(), et_amount.getText().toString().trim());
        }
    }

    private void browsePlans() {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://portal.example/App/BrowsePlan.aspx");
        key.add("OperatorCode");
        data.add(operatorcode);
        key.add("CircleCode");
        data.add(circlecode);
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    BrowseTopUpPlanModel plans = new Gson().fromJson(response, BrowseTopUpPlanModel.class);
                    TopUpPlanRecyclerAdapter adapter = new TopUpPlanRecyclerAdapter(Mobile.this, plans);
                    adapter.setListInteractionListener(new TopUpPlanRecyclerAdapter.InteractionListener() {
                        @Override
                        public void onItemOnClick(int position, BrowseTopUpPlanModel plansModel) {
                            // The adapter position indexes the TOPUP records directly, so the
                            // adapter's rows must be those records in the same order.
                            BrowsePrice.setPrice(plansModel.getRecords().getTOPUP().get(position).getRs());
                        }
                    });
                    rv_plans.setAdapter(adapter);
                    // An empty plan set still replaces the old list, and then a toast is shown.
                    if (adapter.getItemCount() == 0) {
                        Toast.makeText(Mobile.this, "No Plans found!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    demo.showDialog(Mobile.this);
                }
            }
        }.execute();
    }
}
