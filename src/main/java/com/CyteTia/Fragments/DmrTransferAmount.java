/*
 * Shows the chosen beneficiary's details from the fragment arguments. When the send button is
 * pressed with a non-empty amount, it posts a "transfer" operation to the relay with the member
 * code, device id, beneficiary id, remitter id and amount. The reply's transfer.status is always
 * shown as a toast. The amount field is cleared only when statuscode is TXN, so any other result
 * keeps the amount on screen.
 */
package com.CyteTia.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.ApiConstants;
import com.CyteTia.Utills.GetResponce;

import org.json.JSONObject;

import java.util.ArrayList;

/** Sends an amount to the beneficiary whose row's Transfer was tapped (arguments from BeniDetailAdapter). */
public class DmrTransferAmount extends Fragment {

    private EditText et_amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dmr_transfer, container, false);
        // Whoever opens this fragment must supply the arguments; every value shown and sent comes
        // from them. A missing key comes back null and appears as "null" in the text.
        final Bundle args = getArguments();
        TextView tv_beneficiary = view.findViewById(R.id.tv_beneficiary);
        // Three lines: "name (beniMob)", then the bank name, then "A/c number, IFSC code".
        tv_beneficiary.setText(args.getString("name") + " (" + args.getString("beniMob") + ")\n" + args.getString("bankName")
                + "\nA/c " + args.getString("accntNmbr") + ", IFSC " + args.getString("ifscCode"));
        et_amount = view.findViewById(R.id.et_amount);
        Button btn_send = view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. No numeric check is made, so the text is sent as
                // typed, less surrounding spaces.
                if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "Please enter Amount", Toast.LENGTH_SHORT).show();
                } else {
                    // args is final, so the listener reads the same beniId and remitId that filled
                    // the header.
                    transfer(args.getString("beniId"), args.getString("remitId"), et_amount.getText().toString().trim());
                }
            }
        });
        return view;
    }

    private void transfer(String beniId, String remitId, String amount) {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add(ApiConstants.BaseUrl);
        key.add("OPERATIONNAME");
        data.add("transfer");
        key.add("mcode");
        // Memberid from the login preferences, or an empty string when none is stored.
        data.add(getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", ""));
        key.add("deviceid");
        data.add(ApiConstants.deviceid);
        key.add("beniid");
        data.add(beniId);
        key.add("remitid");
        data.add(remitId);
        key.add("amount");
        data.add(amount);
        new GetResponce(getActivity(), key, data) {
            @Override
            protected void onPostExecute(String response) {
                // The reply can outlive the fragment's attachment. With no activity there is no
                // context for the toast, so the reply is dropped.
                if (getActivity() == null) return;
                try {
                    JSONObject transfer = new JSONObject(response).getJSONObject("transfer");
                    Toast.makeText(getActivity(), transfer.getString("status"), Toast.LENGTH_LONG).show();
                    // TXN is the only status code that clears the field.
                    if (transfer.getString("statuscode").equals("TXN")) {
                        et_amount.setText("");
                    }
                } catch (Exception e) {
                    // Reached on an empty reply from GetResponce, a missing transfer object, or a
                    // missing status key.
                    new Demo().showDialog(getActivity());
                }
            }
        }.execute();
    }
}
