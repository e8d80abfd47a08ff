package com.CyteTia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.HomeAdapter;
import com.CyteTia.R;

public class DashboardActivity extends AppCompatActivity {

    String[] serviceNameList = {"Mobile", "Gas", "Data", "DTH", "BBPS", "Landline"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // the tiles check the KYC status before they open a screen, on this thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Bitmap[] serviceIconList = new Bitmap[serviceNameList.length];
        for (int i = 0; i < serviceIconList.length; i++) {
            serviceIconList[i] = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_services);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new HomeAdapter(this, serviceNameList, serviceIconList));

        findViewById(R.id.btn_dmr).setOnClickListener(v -> startActivity(new Intent(this, DmrActivity.class)));
        findViewById(R.id.btn_dmr_report).setOnClickListener(v -> startActivity(new Intent(this, ReportActivity.class).putExtra("report", "DmrReport")));
        findViewById(R.id.btn_txn_history).setOnClickListener(v -> startActivity(new Intent(this, ReportActivity.class).putExtra("report", "TransactionHistory")));
        findViewById(R.id.btn_wallet_ledger).setOnClickListener(v -> startActivity(new Intent(this, ReportActivity.class).putExtra("report", "WalletLedger")));
        findViewById(R.id.btn_member_list).setOnClickListener(v -> startActivity(new Intent(this, ReportActivity.class).putExtra("report", "MemberList")));
        findViewById(R.id.btn_flight).setOnClickListener(v -> startActivity(new Intent(this, FlightMainActivity.class)));
        findViewById(R.id.btn_micro_atm).setOnClickListener(v -> startActivity(new Intent(this, MicroAtmActivity.class)));
    }
}
