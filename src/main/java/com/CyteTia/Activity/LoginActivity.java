/*
 * Checks the member id and password form and posts both to the portal's login page. On a
 * successful reply it saves the first member's Memberid and Msrno in the login preferences, opens
 * the dashboard and closes itself. Other screens read those preference keys.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Beans.LoginBeanClass;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_memberid, et_password;
    private Button btn_login;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_memberid = findViewById(R.id.et_memberid);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The member id is trimmed, but the password is sent exactly as typed, so leading or
        // trailing spaces stay part of it.
        if (TextUtils.isEmpty(et_memberid.getText().toString().trim())) {
            Toast.makeText(this, "Please enter Member Id", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> key = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            key.add("url");
            data.add("https://portal.example/App/Login.aspx");
            key.add("MemberID");
            data.add(et_memberid.getText().toString().trim());
            key.add("Password");
            data.add(et_password.getText().toString());
            new GetResponce(this, key, data) {
                @Override
                protected void onPostExecute(String response) {
                    // The reply is handed to onLogin so that parsing and branching stay outside
                    // the anonymous task.
                    onLogin(response);
                }
            }.execute();
        }
    }

    /**
     * Gson returns null for a null or empty reply, and malformed JSON throws. Both cases reach the
     * dialog branch through login == null.
     */
    private void onLogin(String response) {
        LoginBeanClass login;
        try {
            login = new Gson().fromJson(response, LoginBeanClass.class);
        } catch (Exception e) {
            login = null;
        }
        if (login == null) {
            demo.showDialog(this);
        } else if ("1".equals(login.getStatus()) && login.getData() != null && !login.getData().isEmpty()) {
            LoginBeanClass.DataBean member = login.getData().get(0);
            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).edit();
            editor.putString("Memberid", member.getMemberID());
            // MsrNo is stored as text. MicroAtmActivity reads it back under "Msrno" to build its
            // merchant data.
            editor.putString("Msrno", String.valueOf(member.getMsrNo()));
            editor.apply();
            startActivity(new Intent(this, DashboardActivity.class));
            // Finishing removes the login screen, so Back from the dashboard does not return to
            // it.
            finish();
        } else {
            // A parsed reply that is not a success, including Status "1" with empty Data, shows
            // the server's Message.
            Toast.makeText(this, login.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
