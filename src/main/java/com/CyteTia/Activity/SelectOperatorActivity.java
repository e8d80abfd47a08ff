/*
 * Lets the user pick a mobile operator from a two-column grid, taking names from Mobile.Prepaid
 * when the static Mobile.servicetype is "1" or from Mobile.Postpaid when it is "2". A tap on a
 * cell copies that operator's name and code into Mobile.operatorname and Mobile.operatorcode,
 * opens CircleActivity and finishes this screen. Mobile.servicetype and the matching list must be
 * filled before this activity starts.
 */
package com.CyteTia.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CyteTia.Adapter.OperatorAdapter;
import com.CyteTia.R;
import com.CyteTia.Utills.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class SelectOperatorActivity extends AppCompatActivity implements OperatorAdapter.ItemListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Operator names in the same order as the chosen Mobile list, so a grid position indexes that
     * list directly.
     */
    List arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in-from-right animation for this screen's entry.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = SelectOperatorActivity.this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(SelectOperatorActivity.this, R.color.colorPrimaryDark)); //Here you can set color of your choice
            }
        }
        // Must follow setContentView, since binding looks up toolbar and recyclerView in the
        // inflated layout, and setBodyUI relies on both being set.
        ButterKnife.bind(this);
        setBodyUI();
    }

    private void setBodyUI() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Operator");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        arrayList = new ArrayList();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(SelectOperatorActivity.this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Any servicetype other than 1 or 2 leaves the grid empty; equalsIgnoreCase throws if
        // servicetype is null.
        if (Mobile.servicetype.equalsIgnoreCase("1")){
            for (int i = 0; i < Mobile.Prepaid.size(); i++) {
                arrayList.add(Mobile.Prepaid.get(i).getOperatorName());
            }
       }else  if (Mobile.servicetype.equalsIgnoreCase("2")){
            for (int i = 0; i < Mobile.Postpaid.size(); i++) {
                arrayList.add(Mobile.Postpaid.get(i).getOperatorName());
            }
        }
        OperatorAdapter adapter = new OperatorAdapter(SelectOperatorActivity.this, arrayList, this);
        recyclerView.setAdapter(adapter);
        // Position maps straight into Mobile.Prepaid or Mobile.Postpaid because arrayList was
        // filled from that list in order, so tapping cell 3 picks entry 3.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(SelectOperatorActivity.this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (Mobile.servicetype.equalsIgnoreCase("1")) {
                    Mobile.operatorname=Mobile.Prepaid.get(position).getOperatorName();
                    Mobile.operatorcode=Mobile.Prepaid.get(position).getOperatorCode();
                    Intent intent = new Intent(SelectOperatorActivity.this, CircleActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from CircleActivity skips the
                    // operator grid.
                    finish();
                }else  if (Mobile.servicetype.equalsIgnoreCase("2")){
                    Mobile.operatorname=Mobile.Postpaid.get(position).getOperatorName();
                    Mobile.operatorcode=Mobile.Postpaid.get(position).getOperatorCode();
                    Intent intent = new Intent(SelectOperatorActivity.this, CircleActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void onItemClick(String item) {
        Toast.makeText(getApplicationContext(), item + " is clicked", Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Plays the slide-out-right animation when leaving this screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
