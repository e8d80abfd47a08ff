/*
 * Shows saved beneficiaries (name, mobile, account number, IFSC and a verify label) in a
 * RecyclerView and handles the two buttons on each row. The transfer button packs the row's fields
 * into a Bundle and swaps a DmrTransferAmount fragment into frameDmr. Deletion is a two-step
 * server exchange. callApiDelete sends "benidel"; a "TXN" reply opens the OTP dialog, and
 * submitting it runs callApisubmitOtp with "benidelvel", which on "TXN" loads a fresh DMRProfile.
 * Each request runs on its own thread, and toasts, the dialog and fragment changes are posted back
 * with activity.runOnUiThread; the shared progressDialog and dialog fields link the steps.
 */
package com.CyteTia.Adapter;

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
    /**
     * Beneficiary rows, read by position both when binding and when a button is clicked; the
     * caller's list is stored by reference.
     */
    List<BenDetailsBean> data;
    /**
     * Sent as the "mcode" field in both server requests.
     */
    private String mCode;
    /**
     * OTP dialog created in showOtpDialog; the success path of callApisubmitOtp dismisses it again
     * from the UI thread.
     */
    Dialog dialog;
    DMRProfile dmrProfileFrg;
    /**
     * Needed for the fragment manager, for runOnUiThread from the request threads and for hiding
     * the keyboard.
     */
    private Activity activity;
    /**
     * One spinner shared by both requests: shown before a request thread starts, and dismissed
     * once a response arrives or an interrupt or execution error is caught.
     */
    private GoogleProgressDialog progressDialog;

    /**
     * Refreshed at the start of each request; LoginIp holds the Wi-Fi IPv4 address in dotted form
     * and is sent as "loginip".
     */
    private WifiManager wm;
    private String LoginIp;

    BeniDetailAdapter beniDetailAdapter;

    /**
     * Only stores references and builds the progress dialog; no request is made until a row button
     * is clicked.
     */
    public BeniDetailAdapter(Context applicationContext, Activity mActivity, DMRProfile dmrProfileFrg, String mCode, List<BenDetailsBean> benDetails) {
        this.mContext = applicationContext;
        this.data = benDetails;
        activity = mActivity;
        this.mCode = mCode;
        this.dmrProfileFrg = dmrProfileFrg;
        progressDialog = new GoogleProgressDialog(applicationContext);
        beniDetailAdapter = new BeniDetailAdapter();
    }

    public BeniDetailAdapter() {

    }

    /**
     * Inflates with the parent but without attaching, so the row's layout params apply while
     * RecyclerView handles adding it.
     */
    @Override
    public BeniDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout

        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BeniDetailAdapter.ViewHolder viewHolder, final int position) {
        // Each field is set on every bind, so a recycled holder never shows an earlier row's
        // values.
        final TextView name = viewHolder.name;
        name.setText(data.get(position).getName());

        TextView mobile = viewHolder.mobile;
        mobile.setText(data.get(position).getMobile());

        TextView accnt_nmbr = viewHolder.accnt_nmbr;
        accnt_nmbr.setText(data.get(position).getAccnt_nmber());

        TextView ifsc = viewHolder.ifsc;
        ifsc.setText(data.get(position).getIfsc_code());

        // Any status other than exactly "1" shows "Verify", e.g. "0" or "" gives "Verify", while
        // "1" clears the label. Both branches set text so a recycled holder drops its old label.
        if (data.get(position).getVerification_status().compareTo("1") != 0) {
            viewHolder.verfi.setText("Verify");
        } else {
            viewHolder.verfi.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // Counts the stored list, so additions or removals in it change the count.
        return data.size();
    }

    /**
     * Inner, non-static class so clicks can reach the adapter's list, activity and request
     * methods. The holder itself listens to both buttons and tells them apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, mobile, accnt_nmbr, ifsc, verfi;
        public Button btn_transfer;
        public ImageView btn_del;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.mobile = itemView.findViewById(R.id.mobile);
            this.accnt_nmbr = itemView.findViewById(R.id.accnt_nmnbr);
            this.ifsc = itemView.findViewById(R.id.ifsc_code);
            this.verfi = itemView.findViewById(R.id.verify_status);
            this.btn_transfer = itemView.findViewById(R.id.btn_transfer);
            this.btn_del = itemView.findViewById(R.id.img_delete);

            btn_del.setOnClickListener(this);
            btn_transfer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position;
            switch (v.getId()) {
                case R.id.btn_transfer:
                    // Position is read at click time rather than captured at bind, so it reflects
                    // moves since the row was bound.
                    position = getAdapterPosition();
                    DmrTransferAmount transferAmount = new DmrTransferAmount();
                    Bundle bundle = new Bundle();

                    // Seven string arguments go to DmrTransferAmount; renaming a key here changes
                    // the name that fragment receives the value under.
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
                    position = getAdapterPosition();
                    // Starts only the first step of deletion; nothing is removed from the list
                    // here, and the verification status is passed along but not sent.
                    callApiDelete(data.get(position).getId(), data.get(position).getRemitid(), data.get(position).getVerification_status());
                    break;
            }
        }
    }


    /**
     * First step of deletion: sends the beneficiary and remitter ids and, on a "TXN" reply, asks
     * the user for an OTP.
     */
    private void callApiDelete(final String id, final String remitid, String verification_status) {
        progressDialog.show();

        // Parallel lists: the value at index i of data pairs with the name at index i of key, e.g.
        // index 1 pairs "OPERATIONNAME" with "benidel". A new field must go into both lists at the
        // same index. This local data hides the adapter's beneficiary list field.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();


        // Read on every call, so a network change between requests is picked up.
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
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

        // The request waits on get(), so it runs on a separate thread; each toast or dialog it
        // triggers is posted back with runOnUiThread.
        Thread th = new Thread() {
            @Override
            public void run() {

                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get().toString();

                    Log.d("response", response);
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // The result is nested under the operation name; a missing key throws
                    // JSONException, which falls to the generic catch below.
                    final JSONObject obj_inner = jsonObject.getJSONObject("benidel");

                    // Only a statuscode of exactly "TXN" moves on to the OTP step; any other code
                    // shows the server's "status" text.
                    if ((obj_inner.optString("statuscode").compareTo("TXN")) == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // id and remitid are carried into the dialog so the OTP submit
                                // targets the same beneficiary.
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

                } catch (InterruptedException e) {
                    // Interrupt and execution failures close the spinner and show the exception
                    // type as the toast text.
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "InterruptedException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "ExecutionException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // JSON and other errors end here with only a stack trace; for parse errors the
                    // spinner was already dismissed before parsing.
                    e.printStackTrace();
                }
            }
        };

        th.start();

    }

    /**
     * Must run on the UI thread, and context must be an Activity because it is cast to set the
     * soft-input mode. setCancelable(false) blocks Back and outside taps, so only the close icon,
     * the cancel button or a non-empty submit close it.
     */
    private void showOtpDialog(final Context context, final String benid, final String remitid) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_otp, null, false);
        final EditText otp_edit = view.findViewById(R.id.edittext_otp);
        // Caps input at 6 characters; shorter input that is not empty still passes the submit
        // check.
        otp_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        Button btn_submitOtp = view.findViewById(R.id.btn_submitOtp);
        Button btn_cancelOtp = view.findViewById(R.id.btn_cancelOtp);
        TextView btn_resendOtp = view.findViewById(R.id.btn_resendOtp);
        // Resend is hidden in this flow.
        btn_resendOtp.setVisibility(View.GONE);

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_cancelOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_submitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open with a toast; otherwise the dialog closes
                // before the second request starts.
                if (TextUtils.isEmpty(otp_edit.getText().toString())) {
                    Toast.makeText(mContext, "please enter otp", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.cancel();
                    callApisubmitOtp(benid, remitid, otp_edit.getText().toString());
                }
            }
        });

        btn_resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full width, wrapped height, centered; set after setContentView on the dialog's own
        // window.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Second step of deletion: same key and value layout as callApiDelete, with operation
     * "benidelvel" and "otp" added at index 7.
     */
    private void callApisubmitOtp(final String benid, final String remitid, final String otp) {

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
        data.add(benid);
        data.add(remitid);
        data.add(otp);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("beniid");
        key.add("remitid");
        key.add("otp");

        // Same thread, wait and runOnUiThread pattern as the first request.
        Thread saveupdatethread = new Thread() {
            @Override
            public void run() {

                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Result is nested under "benidelvel"; a missing key falls to the generic
                    // catch.
                    final JSONObject obj_inner = jsonObject.getJSONObject("benidelvel");

                    if ((obj_inner.optString("statuscode").compareTo("TXN")) == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the keyboard opened for OTP entry, then replaces frameDmr
                                // with a new DMRProfile without a back-stack entry, so the screen
                                // is rebuilt rather than this adapter's list being edited.
                                CommonUtils.hideSoftKeyboard(activity);
                                dialog.dismiss();
                                activity.getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any code other than "TXN" shows the server's status text; the
                                // dialog was already closed on submit.
                                Toast.makeText(mContext, obj_inner.optString("status"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Failures close the spinner and show the exception type as the toast text.
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "InterruptedException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "ExecutionException", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // JSON and other errors only print the stack trace.
                    e.printStackTrace();
                }
            }
        };

        saveupdatethread.start();
    }


}
