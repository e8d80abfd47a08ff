/*
 * Home screen with a three-column grid of six service tiles, buttons that open the money transfer,
 * report, travel and micro ATM screens, and the AEPS start. The report buttons all open
 * ReportActivity and differ only in the "report" extra. The AEPS button fills a PaisaNikalRequest
 * from the form and the stored member id, signs it with a SHA-256 checksum and opens the SDK's
 * IntermidiateActivity for a result. onActivityResult then writes the outcome into tv_aeps_result.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.HomeAdapter;
import com.CyteTia.R;
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration;
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest;
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse;
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalTransactionResponse;
import com.bridera.epmoney.epmoneylib.response_model.TransactionData;
import com.bridera.epmoney.epmoneylib.ui.activity.IntermidiateActivity;

import app.pos.charutil.HashUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DashboardActivity extends AppCompatActivity {

    /**
     * The tile order here matches the colour order in onCreate; both arrays must keep the same
     * length, or icon creation runs past the end of the colours.
     */
    String[] serviceNameList = {"Mobile", "Gas", "Data", "DTH", "BBPS", "Landline"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // the tiles check the KYC status before they open a screen, on this thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Each tile icon is a 48 x 48 square filled with one colour, paired index for index with
        // serviceNameList.
        int[] serviceIconColours = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00, 0xFF00838F};
        Bitmap[] serviceIconList = new Bitmap[serviceNameList.length];
        for (int i = 0; i < serviceIconList.length; i++) {
            serviceIconList[i] = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            serviceIconList[i].eraseColor(serviceIconColours[i]);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_services);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new HomeAdapter(this, serviceNameList, serviceIconList));

        findViewById(R.id.btn_dmr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, DmrActivity.class));
            }
        });
        findViewById(R.id.btn_dmr_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, ReportActivity.class).putExtra("report", "DmrReport"));
            }
        });
        findViewById(R.id.btn_txn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, ReportActivity.class).putExtra("report", "TransactionHistory"));
            }
        });
        findViewById(R.id.btn_wallet_ledger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, ReportActivity.class).putExtra("report", "WalletLedger"));
            }
        });
        findViewById(R.id.btn_member_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, ReportActivity.class).putExtra("report", "MemberList"));
            }
        });
        findViewById(R.id.btn_flight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, FlightMainActivity.class));
            }
        });
        findViewById(R.id.btn_bus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, BusMainActivity.class));
            }
        });
        findViewById(R.id.btn_bus_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, BusReport.class));
            }
        });
        findViewById(R.id.btn_aeps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAeps();
            }
        });
        findViewById(R.id.btn_micro_atm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, MicroAtmActivity.class));
            }
        });
    }

    /** Opens the AEPS SDK for the logged-in member (the agent) and the customer and service in the form. */
    private void startAeps() {
        // The agent is the logged-in member; with no stored Memberid it is the empty string, which
        // still goes into the checksum and the configuration.
        String agentId = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", "");
        boolean withdrawal = ((RadioButton) findViewById(R.id.rb_aeps_withdrawal)).isChecked();
        PaisaNikalRequest request = new PaisaNikalRequest();
        boolean fino = ((RadioButton) findViewById(R.id.rb_fino_aeps)).isChecked();
        boolean atm = ((RadioButton) findViewById(R.id.rb_micro_atm)).isChecked();
        // Micro ATM takes precedence over Fino, then the remaining case applies, and withdrawal
        // picks the first code of each pair. For example, Fino with withdrawal checked gives "1",
        // and neither ATM nor Fino with withdrawal unchecked gives "10".
        request.setServiceCode(atm ? (withdrawal ? "3" : "4") : fino ? (withdrawal ? "1" : "2") : withdrawal ? "11" : "10");
        request.setMobileNumber(((EditText) findViewById(R.id.et_aeps_mobile)).getText().toString().trim());
        // Only a withdrawal carries the typed amount; other services send "0".
        request.setAmount(withdrawal ? ((EditText) findViewById(R.id.et_aeps_amount)).getText().toString().trim() : "0");
        // The order id and the timestamp come from two separate clock reads, so they can differ
        // slightly.
        request.setOrderId("CYT" + System.currentTimeMillis());
        request.setTimeStemp(String.valueOf(System.currentTimeMillis() / 1000));
        request.setToken(getString(R.string.aeps_partner_token));
        // The checksum hashes values read back from the request, so it must be set last. It then
        // covers exactly what is sent: agent, order, mobile, amount, service, time and token,
        // joined by pipes.
        request.setCheckSum(sha256(agentId + "|" + request.getOrderId() + "|" + request.getMobileNumber() + "|" + request.getAmount()
                + "|" + request.getServiceCode() + "|" + request.getTimeStemp() + "|" + request.getToken()));
        Intent intent = new Intent(this, IntermidiateActivity.class);
        // The agent id is passed as both of the configuration's first two values.
        intent.putExtra("paisa_nikal_config", new PaisaNikalConfiguration(agentId, agentId, getString(R.string.aeps_environment)));
        intent.putExtra("paisa_nikal_request", request);
        // AEPS_REQUEST ties the SDK's answer to the check in onActivityResult below.
        startActivityForResult(intent, AEPS_REQUEST);
    }

    private static final int AEPS_REQUEST = 201;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any answer that carries extras is shown, whatever its
        // result code.
        if (requestCode == AEPS_REQUEST && data != null && data.getExtras() != null) {
            AepsTransactionResponse response = data.getExtras().getParcelable("aeps_response");
            PaisaNikalTransactionResponse finoResponse = data.getExtras().getParcelable("FINO_TRANSACTION_RESPONSE");
            TextView result = findViewById(R.id.tv_aeps_result);
            // A Fino response takes precedence when both extras are present. Among generic AEPS
            // responses, only RESPCODE 300 with DATA is shown with a balance; any other code is
            // shown as a failure.
            if (finoResponse != null) {
                TransactionData txn = finoResponse.getDATA();
                result.setText("Fino " + finoResponse.getRESPCODE() + " " + finoResponse.getRESPONSE() + ": " + finoResponse.getRESPMSG()
                        + ", service " + txn.getServiceType() + ", balance Rs " + txn.getBalanceAmount() + ", amount Rs " + txn.getTxnAmount());
            } else if (response == null) {
                result.setText("AEPS: no result");
            } else if (response.getRESPCODE() == 300 && response.getDATA() != null) {
                AepsTransactionResponse.DATA txn = response.getDATA();
                result.setText("AEPS " + response.getRESPMSG() + ": balance Rs " + txn.getBalanceAmount()
                        + ", Txn Id " + txn.getRetailerTxnId());
            } else {
                result.setText("AEPS failed (" + response.getRESPCODE() + "): " + response.getRESPMSG());
            }
        }
    }

    static String sha256(String text) {
        // BigInteger with sign 1 reads the digest as a positive number, and %064x pads it to 64
        // hex digits so leading zero bytes are kept: a digest starting 0x00 0x1f prints as
        // "001f...", not "1f...".
        return String.format("%064x", new BigInteger(1, HashUtils.digest(text.getBytes(StandardCharsets.UTF_8), "SHA-256")));
    }
}
