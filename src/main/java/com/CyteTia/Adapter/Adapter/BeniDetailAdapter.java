/*
 * Shows a remitter's beneficiaries as a RecyclerView list, with a transfer button and a delete
 * button on each row. Transfer passes the row's details to a DmrTransferAmount fragment. Delete
 * runs two requests in order: "benidel" asks for the deletion and, on a "TXN" status code, opens
 * an OTP dialog. The OTP from that dialog goes to "benidelvel", and success reloads the profile
 * screen. Each request runs on its own thread, shares the one progress dialog and posts its
 * results back through the activity's UI thread.
 */
package com.CyteTia.Adapter.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.Beans.BenDetailsBean;
import com.CyteTia.Fragments.DMRProfile;
import com.CyteTia.Fragments.DmrTransferAmount;
import com.CyteTia.R;
import com.CyteTia.Utills.ApiConstants;
import com.CyteTia.Utills.CommonUtils;
import com.CyteTia.Utills.GetResponce;
import com.CyteTia.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class BeniDetailAdapter extends RecyclerView.Adapter<BeniDetailAdapter.ViewHolder> {

    Context mContext;
    List<BenDetailsBean> data;
    private WifiManager wm;
    private GoogleProgressDialog progressDialog;
    /**
     * mCode is sent as "mcode" on every request; LoginIp is read again from the Wi-Fi connection
     * before each request.
     */
    private String mCode, LoginIp;
    /**
     * Used for runOnUiThread from the request threads and for the fragment transactions into
     * R.id.frameDmr.
     */
    private Activity activity;
    BeniDetailAdapter beniDetailAdapter;
    DMRProfile dmrProfileFrg;
    /**
     * Holds the open OTP dialog so the OTP success handler can dismiss it from another callback.
     */
    Dialog dialog;

    /**
     * Stores the caller's list reference itself, so rows and click handlers always read whatever
     * that list holds at that moment.
     */
    public BeniDetailAdapter(Context context, Activity activity, DMRProfile dmrProfileFrg, String mCode, List<BenDetailsBean> data) {
        this.mContext = context;
        this.data = data;
        this.activity = activity;
        this.mCode = mCode;
        this.dmrProfileFrg = dmrProfileFrg;
        // One progress dialog is created here and reused by both delete requests.
        progressDialog = new GoogleProgressDialog(context);
        beniDetailAdapter = new BeniDetailAdapter();
    }

    public BeniDetailAdapter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row shows the name, mobile, account number and IFSC of the bean at this position.
        holder.name.setText(data.get(position).getName());
        holder.mobile.setText(data.get(position).getMobile());
        holder.accnt_nmbr.setText(data.get(position).getAccnt_nmber());
        holder.ifsc.setText(data.get(position).getIfsc_code());

        // Any status other than exactly "1", including an empty string, shows "Verify"; "1" clears
        // the label. A null status would throw here.
        if (!data.get(position).getVerification_status().contentEquals("1")) {
            holder.verfi.setText("Verify");
        } else {
            holder.verfi.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return data.size();
    }

    /**
     * The holder is its own click listener for the delete image and the transfer button, and
     * onClick picks the action by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name, mobile, accnt_nmbr, ifsc, verfi;
        public Button btn_transfer;
        public ImageView btn_del;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            mobile = view.findViewById(R.id.mobile);
            accnt_nmbr = view.findViewById(R.id.accnt_nmnbr);
            ifsc = view.findViewById(R.id.ifsc_code);
            verfi = view.findViewById(R.id.verify_status);
            btn_del = view.findViewById(R.id.img_delete);
            btn_transfer = view.findViewById(R.id.btn_transfer);
            btn_del.setOnClickListener(this);
            btn_transfer.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_transfer:
                    // The position is read at click time rather than bind time, so a row that has
                    // moved since binding still maps to its current bean.
                    int position = getAdapterPosition();
                    DmrTransferAmount transferAmount = new DmrTransferAmount();
                    // The beneficiary's details travel to the transfer screen under these bundle
                    // keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("beniId", data.get(position).getId());
                    bundle.putString("remitId", data.get(position).getRemitid());
                    bundle.putString("bankName", data.get(position).getBankname());
                    bundle.putString("name", data.get(position).getName());
                    bundle.putString("accntNmbr", data.get(position).getAccnt_nmber());
                    bundle.putString("ifscCode", data.get(position).getIfsc_code());
                    bundle.putString("beniMob", data.get(position).getMobile());
                    transferAmount.setArguments(bundle);
                    // Replaces whatever is in frameDmr and adds the change to the back stack, so
                    // Back returns to this list.
                    activity.getFragmentManager().beginTransaction().replace(R.id.frameDmr, transferAmount).addToBackStack(null).commit();
                    break;
                case R.id.img_delete:
                    int position1 = getAdapterPosition();
                    // This only starts the deletion; nothing is removed until the OTP step
                    // succeeds.
                    callApiDelete(data.get(position1).getId(),
                            data.get(position1).getRemitid(), data.get(position1).getVerification_status());

                    break;
            }
        }
    }


    /**
     * Sends the first delete request for one beneficiary. The verification status argument is not
     * used in the body.
     */
    private void callApiDelete(final String id, final String remitid, String verificationStatus) {

        progressDialog.show();

        // key and data are parallel lists: entry i of key names entry i of data. For example,
        // index 5 pairs "beniid" with id. Adding a parameter needs matching adds in the same
        // order.
        final ArrayList<String> key = new ArrayList<>();
        // This local data shadows the adapter's beneficiary list for the rest of the method.
        final ArrayList<String> data = new ArrayList<>();

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The int IP from the Wi-Fi connection info is formatted as a dotted address string before
        // it is sent as "loginip".
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        data.add(ApiConstants.BaseUrl);
        data.add("benidel");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(id);
        data.add(remitid);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("beniid");
        key.add("remitid");

        // The request runs on a new thread because get() blocks until the response arrives.
        new Thread() {
            public void run() {
                GetResponce responce = new GetResponce(mContext, key, data);
                try {

                    String response = responce.execute().get().toString();
                    Log.d("response", response);

                    // The progress dialog is dismissed as soon as a response string exists, before
                    // the JSON is parsed.
                    progressDialog.dismiss();
                    final JSONObject jsonObject = new JSONObject(response);
                    // The reply nests its result under the operation name, here "benidel", with
                    // "statuscode" and "status" inside.
                    final JSONObject obj_inner = jsonObject.getJSONObject("benidel");
                    String statuscode = obj_inner.optString("statuscode");

                    // Only the exact status code "TXN" opens the OTP dialog; any other code shows
                    // the server's "status" text as a toast, on the UI thread.
                    if (statuscode.compareTo("TXN") == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOtpDialog(mContext, id, remitid);
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, obj_inner.optString("status"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final InterruptedException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "InterruptedException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final ExecutionException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "ExecutionException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Builds and shows a non-cancelable OTP dialog for one beneficiary; a non-empty OTP is passed
     * to callApisubmitOtp.
     */
    private void showOtpDialog(Context mContext, final String benid, final String remitid) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it; only the close image, cancel or a valid submit
        // do.
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_otp, null, false);

        final EditText otp_edit = layout.findViewById(R.id.edittext_otp);
        // The OTP field accepts at most 6 characters.
        otp_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        Button submit = layout.findViewById(R.id.btn_submitOtp);
        Button cancel = layout.findViewById(R.id.btn_cancelOtp);
        TextView resend = layout.findViewById(R.id.btn_resendOtp);
        // The resend control is hidden and its listener below does nothing.
        resend.setVisibility(View.GONE);
        ImageView close = layout.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open and shows a toast.
                if (TextUtils.isEmpty(otp_edit.getText().toString())) {
                    Toast.makeText(mContext, "please enter otp", Toast.LENGTH_SHORT).show();

                } else {
                    // The dialog is cancelled before the request starts, so the OTP text is read
                    // only once, on this line.
                    dialog.cancel();
                    callApisubmitOtp(benid, remitid, otp_edit.getText().toString());

                }

            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // mContext must be an Activity, or this cast throws; the soft keyboard is set to show and
        // the window to resize.
        Activity activity1 = (Activity) mContext;
        activity1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        // The dialog fills the screen width and wraps its content's height.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();

    }

    /**
     * Sends "benidelvel" with the beneficiary, remitter and entered OTP to confirm the deletion
     * started by callApiDelete.
     */
    private void callApisubmitOtp(final String beniId, final String remitId, final String otp) {

        progressDialog.show();

        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        data.add(ApiConstants.BaseUrl);
        data.add("benidelvel");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(beniId);
        data.add(remitId);
        // Same key/data pairing as the delete request, with the OTP as the eighth pair.
        data.add(otp);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("beniid");
        key.add("remitid");
        key.add("otp");

        new Thread() {
            public void run() {
                GetResponce responce = new GetResponce(mContext, key, data);
                try {

                    String response = responce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);

                    final JSONObject jsonObject = new JSONObject(response);
                    final JSONObject obj_inner = jsonObject.getJSONObject("benidelvel");
                    String statuscode = obj_inner.optString("statuscode");

                    // On "TXN", hides the keyboard and dismisses the dialog. It then swaps
                    // frameDmr to a new DMRProfile without adding to the back stack, so the list
                    // is rebuilt.
                    if (statuscode.compareTo("TXN") == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideSoftKeyboard(activity);
                                dialog.dismiss();
                                activity.getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();

                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, obj_inner.optString("status"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final InterruptedException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "InterruptedException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final ExecutionException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "ExecutionException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

}
