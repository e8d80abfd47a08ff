/*
 * The search button and the mobile number remembered under RemitterMobile both go through search.
 * search checks the number and posts a "search" operation to the relay with the member code and
 * device id. On SUCCESS it stores the number, shows the sender's name and remaining monthly limit,
 * and hands the top-level beneficiaries array to BeniDetailAdapter. A refused search clears the
 * name and list and toasts the server's message. A reply that cannot be parsed opens Demo's
 * dialog.
 */
package com.CyteTia.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Adapter.BeniDetailAdapter;
import com.CyteTia.Beans.BenDetailsBean;
import com.CyteTia.Beans.SearchCustomerBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.ApiConstants;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Money transfer home: finds a remitter by mobile number and lists the remitter's beneficiaries. */
public class DMRProfile extends Fragment {

    private EditText et_remitter_mobile;
    private TextView tv_remitter;
    private RecyclerView rv_beneficiary;
    /**
     * Login preferences: they hold Memberid and also the last remitter number that was searched
     * successfully.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dmr_profile, container, false);
        et_remitter_mobile = view.findViewById(R.id.et_remitter_mobile);
        tv_remitter = view.findViewById(R.id.tv_remitter);
        rv_beneficiary = view.findViewById(R.id.rv_beneficiary);
        // A RecyclerView lays out nothing without a layout manager, so it is set here, before
        // search can attach an adapter.
        rv_beneficiary.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button btn_search = view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces around the number do not fail the format check in search.
                search(et_remitter_mobile.getText().toString().trim());
            }
        });
        // Must be assigned before the search call below, because search reads Memberid from prefs.
        prefs = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        // reloaded after a change to the list: show the same remitter again
        if (!TextUtils.isEmpty(prefs.getString("RemitterMobile", ""))) {
            et_remitter_mobile.setText(prefs.getString("RemitterMobile", ""));
            // A number is stored only after a successful search. Each time the view is built, the
            // last remitter is looked up again without a tap.
            search(prefs.getString("RemitterMobile", ""));
        }
        return view;
    }

    private void search(final String mobile) {
        // Ten digits, the first from 6 to 9. "9876543210" passes; "5876543210", "+919876543210" or
        // an empty field show the toast and send nothing.
        if (!mobile.matches("[6-9][0-9]{9}")) {
            Toast.makeText(getActivity(), "Please enter a valid Mobile Number", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent as mcode, and also handed to BeniDetailAdapter together with the beneficiaries.
        final String mCode = prefs.getString("Memberid", "");
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        // The "url" entry is the address GetResponce posts to. OPERATIONNAME "search" is sent as a
        // form field along with the rest.
        key.add("url");
        data.add(ApiConstants.BaseUrl);
        key.add("OPERATIONNAME");
        data.add("search");
        key.add("mcode");
        data.add(mCode);
        key.add("deviceid");
        data.add(ApiConstants.deviceid);
        key.add("mobile");
        data.add(mobile);
        new GetResponce(getActivity(), key, data) {
            @Override
            protected void onPostExecute(String response) {
                // The reply can arrive after the fragment has left its activity. getActivity() is
                // then null, and the toasts and adapter below need it, so the reply is dropped.
                if (getActivity() == null) return;
                try {
                    SearchCustomerBean.SearchBean search = new Gson().fromJson(response, SearchCustomerBean.class).getSearch();
                    // The literal is compared first, so a missing RESPONSE counts as a failure
                    // instead of throwing.
                    if (!"SUCCESS".equals(search.getRESPONSE())) {
                        // Clearing both keeps an earlier remitter's name and beneficiaries from
                        // staying on screen after a failed search.
                        tv_remitter.setText("");
                        rv_beneficiary.setAdapter(null);
                        Toast.makeText(getActivity(), search.getRESP_MSG(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Saved only on success, so a rebuilt screen searches again for this remitter.
                    prefs.edit().putString("RemitterMobile", mobile).apply();
                    SearchCustomerBean.SearchBean.DATABean sender = search.getDATA();
                    // Title, first and last name are joined by spaces, then e.g. "(9876543210),
                    // monthly limit left Rs 25000".
                    tv_remitter.setText(sender.getSENDER_TITLE() + " " + sender.getSEDNER_FNAME() + " " + sender.getSENDER_LNAME()
                            + " (" + mobile + "), monthly limit left Rs " + sender.getSENDER_MONTHLYBAL());
                    // The reply is parsed a second time as a JSONObject because the beneficiaries
                    // array is read from the top level, outside the search object. If the key is
                    // missing, getJSONArray throws and the catch handles it.
                    List<BenDetailsBean> beneficiaries = new Gson().fromJson(new JSONObject(response).getJSONArray("beneficiaries").toString(),
                            new TypeToken<List<BenDetailsBean>>() {}.getType());
                    rv_beneficiary.setAdapter(new BeniDetailAdapter(getActivity(), getActivity(), DMRProfile.this, mCode, beneficiaries));
                } catch (Exception e) {
                    // Any Gson or JSON failure, including a reply with no search object, ends
                    // here.
                    new Demo().showDialog(getActivity());
                }
            }
        }.execute();
    }
}
