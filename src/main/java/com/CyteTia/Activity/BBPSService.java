/*
 * A bill-payment screen driven by chained server calls. The category list loads at start, and
 * choosing a category loads its billers. Choosing a biller sets the input hint, clears both fields
 * and shows the fetch button only when Isbillfetch is "true". One click handler serves both
 * buttons: it checks the biller and the entered value, then either fetches the bill amount or
 * pays. Every call goes through request and post, and each reply is handled in a Reply callback
 * run from onPostExecute.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Beans.BbpsBen;
import com.CyteTia.Beans.Bbgetbillinfobeans;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BBPSService extends AppCompatActivity implements View.OnClickListener {

    private Spinner sp_category, sp_biller;
    private EditText et_field, et_amount;
    private Button btn_fetch, btn_pay;
    /**
     * Each category reply replaces this list wholesale. The spinner's positions index into it, so
     * the list and the adapter must keep the same order.
     */
    private List<BbpsBen> categories = new ArrayList<>();
    private List<Bbgetbillinfobeans> billers = new ArrayList<>();
    /**
     * Stays null until a biller is picked, and onClick checks that before anything else.
     */
    private Bbgetbillinfobeans biller;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbps);
        sp_category = findViewById(R.id.sp_category);
        sp_biller = findViewById(R.id.sp_biller);
        et_field = findViewById(R.id.et_field);
        et_amount = findViewById(R.id.et_amount);
        btn_fetch = findViewById(R.id.btn_fetch);
        btn_pay = findViewById(R.id.btn_pay);
        btn_fetch.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The positions match because the category adapter is built from this same list,
                // in order.
                loadBillers(categories.get(position).getBiller_category());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_biller.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                biller = billers.get(position);
                et_field.setHint(biller.getDisplayname());
                et_field.setText("");
                et_amount.setText("");
                // The comparison ignores case, so "TRUE" also shows the button; any other value
                // hides it and leaves only Pay.
                btn_fetch.setVisibility(biller.getIsbillfetch().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        post(request("BbpsCategory.aspx"), new Reply() {
            @Override
            public void onReply(String response) {
                categories = new Gson().fromJson(response, new TypeToken<List<BbpsBen>>() {}.getType());
                List<String> names = new ArrayList<>();
                for (BbpsBen category : categories) {
                    names.add(category.getBiller_category());
                }
                sp_category.setAdapter(new ArrayAdapter<>(BBPSService.this, android.R.layout.simple_spinner_item, names));
            }
        });
    }

    private void loadBillers(String category) {
        ArrayList<String>[] request = request("BbpsBillers.aspx");
        request[0].add("BillerCategory");
        request[1].add(category);
        post(request, new Reply() {
            @Override
            public void onReply(String response) {
                // Replaces billers. The field biller keeps the old bean until another biller is
                // selected.
                billers = new Gson().fromJson(response, new TypeToken<List<Bbgetbillinfobeans>>() {}.getType());
                List<String> names = new ArrayList<>();
                for (Bbgetbillinfobeans bean : billers) {
                    names.add(bean.getBillerName());
                }
                sp_biller.setAdapter(new ArrayAdapter<>(BBPSService.this, android.R.layout.simple_spinner_item, names));
            }
        });
    }

    @Override
    public void onClick(View v) {
        String value = et_field.getText().toString().trim();
        if (biller == null) {
            Toast.makeText(this, "Please select Biller", Toast.LENGTH_SHORT).show();
        } else if (!value.matches(biller.getValidationexp())) {
            Toast.makeText(this, "Please enter valid " + biller.getDisplayname(), Toast.LENGTH_SHORT).show();
        } else if (v == btn_fetch) {
            ArrayList<String>[] request = request("BbpsFetchBill.aspx");
            request[0].add("BillerId");
            request[1].add(biller.getBillerId());
            request[0].add("Value");
            request[1].add(value);
            post(request, new Reply() {
                @Override
                public void onReply(String response) throws Exception {
                    JSONObject bill = new JSONObject(response);
                    // Only a Status of "1" fills in the amount; the server's Message is shown
                    // either way.
                    if (bill.getString("Status").equals("1")) {
                        et_amount.setText(bill.getString("Amount"));
                    }
                    Toast.makeText(BBPSService.this, bill.getString("Message"), Toast.LENGTH_LONG).show();
                }
            });
        } else if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Amount", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String>[] request = request("BbpsPay.aspx");
            request[0].add("Memberid");
            // Sends the member id saved at login with the payment; it is empty text when none is
            // stored.
            request[1].add(getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", ""));
            request[0].add("BillerId");
            request[1].add(biller.getBillerId());
            request[0].add("Value");
            request[1].add(value);
            request[0].add("Amount");
            request[1].add(et_amount.getText().toString().trim());
            post(request, new Reply() {
                @Override
                public void onReply(String response) throws Exception {
                    Toast.makeText(BBPSService.this, new JSONObject(response).getString("Message"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds the two parallel lists that GetResponce takes. Index 0 holds keys and index 1 holds
     * values, paired by position, and the page's full address is the first pair under "url".
     * Callers append further pairs to both lists in the same order.
     */
    private ArrayList<String>[] request(String page) {
        ArrayList<String>[] request = new ArrayList[]{new ArrayList<String>(), new ArrayList<String>()};
        request[0].add("url");
        request[1].add("https://portal.example/App/" + page);
        return request;
    }

    /**
     * Runs the request and hands the response text to reply. Any exception the reply throws, such
     * as unparsable JSON or a missing key, shows demo's dialog instead.
     */
    private void post(ArrayList<String>[] request, final Reply reply) {
        new GetResponce(this, request[0], request[1]) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    reply.onReply(response);
                } catch (Exception e) {
                    demo.showDialog(BBPSService.this);
                }
            }
        }.execute();
    }

    /**
     * Lets each callback throw, so JSON errors all reach the single catch in post.
     */
    interface Reply {
        void onReply(String response) throws Exception;
    }
}
