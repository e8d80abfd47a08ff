/*
 * Shows one of the member's server reports in a list. onCreate posts the member id to a page named
 * after the "report" extra through GetResponce. When the reply arrives on the main thread, a
 * Status of "1" sends the Data array to adapterFor, which picks the bean type and adapter. Any
 * other status shows the reply's Message in norecord, and a reply that cannot be read opens demo's
 * dialog.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Adapter.ExpressDmrReportAdapter;
import com.CyteTia.Adapter.MemberListAdapter;
import com.CyteTia.Adapter.TransactionHistoryAdapter;
import com.CyteTia.Adapter.TransactionHistoryBean;
import com.CyteTia.Adapter.WalletTransactionAdapter;
import com.CyteTia.Beans.ExpressDmrReportBean;
import com.CyteTia.Beans.MemberListBean;
import com.CyteTia.Beans.WalletTransactionBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One of the logged-in member's report lists, named by the extra "report": DmrReport, TransactionHistory, WalletLedger or MemberList. */
public class ReportActivity extends AppCompatActivity {

    private ListView list_report;
    private TextView norecord;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        final String report = getIntent().getStringExtra("report");
        list_report = findViewById(R.id.list_report);
        norecord = findViewById(R.id.norecord);

        // GetResponce reads key and data as parallel lists: the "url" entry becomes the address
        // and every other pair becomes a form field. Each key.add must therefore be matched by one
        // data.add in the same order.
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        // The page name is the extra itself, e.g. "WalletLedger" posts to WalletLedger.aspx. The
        // same string later picks the adapter in adapterFor, so the two must agree.
        data.add("https://dmr-api.example/PortalApp/DmrApi/" + report + ".aspx");
        key.add("Memberid");
        // When no member id is stored in the login preferences, an empty string is sent.
        data.add(getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", ""));
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    // GetResponce returns an empty string when the request fails, and new
                    // JSONObject throws on it. A network failure therefore ends in the catch
                    // below, as a missing key does.
                    JSONObject reply = new JSONObject(response);
                    // Only a Status of exactly "1" counts as having rows. For any other value the
                    // list stays empty and the server's Message is shown instead.
                    if (!reply.getString("Status").equals("1")) {
                        norecord.setText(reply.getString("Message"));
                        norecord.setVisibility(View.VISIBLE);
                    } else {
                        list_report.setAdapter(adapterFor(report, reply.getJSONArray("Data").toString()));
                    }
                } catch (Exception e) {
                    demo.showDialog(ReportActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Every name other than the three listed, MemberList included, falls to the member list case.
     * Each TypeToken subclass carries the generic List type past erasure, so Gson builds beans of
     * the named class rather than maps.
     */
    private ListAdapter adapterFor(String report, String rows) {
        Gson gson = new Gson();
        switch (report) {
            case "DmrReport":
                return new ExpressDmrReportAdapter(this, gson.<List<ExpressDmrReportBean>>fromJson(rows, new TypeToken<List<ExpressDmrReportBean>>() {}.getType()));
            case "TransactionHistory":
                return new TransactionHistoryAdapter(this, gson.<List<TransactionHistoryBean>>fromJson(rows, new TypeToken<List<TransactionHistoryBean>>() {}.getType()));
            case "WalletLedger":
                return new WalletTransactionAdapter(this, gson.<List<WalletTransactionBean>>fromJson(rows, new TypeToken<List<WalletTransactionBean>>() {}.getType()));
            default:
                return new MemberListAdapter(this, gson.<List<MemberListBean>>fromJson(rows, new TypeToken<List<MemberListBean>>() {}.getType()));
        }
    }
}
