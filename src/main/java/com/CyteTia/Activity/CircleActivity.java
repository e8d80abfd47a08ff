/*
 * Loads the list of circles from the portal and shows their names in a ListView. A tap copies the
 * chosen circle's name and code into static fields of Mobile and closes the screen, so the screen
 * that opened it reads the choice from there. The circles list and the adapter's names are filled
 * in the same order, so a row position indexes both.
 */
package com.CyteTia.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Beans.CircleBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CircleActivity extends AppCompatActivity {

    private ListView lv_circle;
    /**
     * Filled only once, by the reply handler below; index i here is row i of the ListView.
     */
    private List<CircleBean> circles = new ArrayList<>();
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        setTitle("Select Circle");
        lv_circle = findViewById(R.id.lv_circle);
        lv_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes circles directly, because the adapter's names were
                // added in the same loop and order as the beans.
                Mobile.circlename = circles.get(position).getCircleName();
                Mobile.circlecode = circles.get(position).getCirclecode();
                finish();
            }
        });

        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://portal.example/App/CircleList.aspx");
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    // A reply without a "Circles" array throws and falls to the dialog below,
                    // leaving the list without an adapter.
                    JSONArray list = new JSONObject(response).getJSONArray("Circles");
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        circles.add(new Gson().fromJson(list.getString(i), CircleBean.class));
                        // circles.get(i) finds the bean just added only because circles starts
                        // empty and is filled only in this loop.
                        names.add(circles.get(i).getCircleName());
                    }
                    lv_circle.setAdapter(new ArrayAdapter<>(CircleActivity.this, android.R.layout.simple_list_item_1, names));
                } catch (Exception e) {
                    // Any parse or key failure ends here; the ListView then stays empty, so no row
                    // can be picked.
                    demo.showDialog(CircleActivity.this);
                }
            }
        }.execute();
    }
}
