/*
 * Drives the home screen's service tiles, pairing each name with the icon at the same index. Each
 * bind reads the member id and number from the "LoginPrefs" preferences into a JSON object and
 * builds a fresh Demo, both kept in adapter fields. A tap runs Demo's video KYC status check with
 * that JSON, then reads the status Demo holds and opens the screen for the tile's position only
 * when it reads "true". Because these fields are shared, every tile's click uses whatever the most
 * recent bind stored.
 */
package com.CyteTia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CyteTia.Activity.BBPSService;
import com.CyteTia.Activity.Mobile;
import com.CyteTia.Activity.Recharge;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.google.gson.JsonObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    /**
     * Reassigned on every bind; the click listeners read this field at tap time rather than
     * keeping their own instance.
     */
    Demo demo=null;
    private Activity activity;
    String[] serviceNameList;
    Bitmap[] serviceIconList;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String memberid;
    private String msr;
    private String devip;
    private String user_id;
    private String mcode;
    private String MemberTypeID;
    JsonObject jsonObject;

    /**
     * The icon array must hold at least as many entries as the name array, since the count comes
     * from the names and both are indexed by the same position.
     */
    public HomeAdapter(Activity activity, String[] serviceNameList, Bitmap[] serviceIconList) {
        this.activity=activity;
        this.serviceNameList=serviceNameList;
        this.serviceIconList=serviceIconList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout parameters but not attached, as
        // RecyclerView attaches them itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.ivLogo.setImageBitmap(serviceIconList[position]);
        holder.serviceName.setText(serviceNameList[position]);

        // Missing preference keys yield empty strings, so the JSON then carries empty memberid and
        // msrno values.
        sharedPreferences = activity.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        memberid = (sharedPreferences.getString("Memberid", ""));
        msr=(sharedPreferences.getString("Msrno", ""));

        jsonObject = new JsonObject();
        jsonObject.addProperty("memberid", memberid);
        jsonObject.addProperty("msrno",msr);

        // Both overrides only call through to Demo's own methods, so this instance behaves as a
        // plain Demo.
        demo=new Demo() {
            @Override
            public void showDialog(Context context) {
                super.showDialog(context);
            }

            @Override
            public String executeVideoKYCStatusCheck(Activity activity, String url, String jsonstring) {
                return super.executeVideoKYCStatusCheck(activity, url, jsonstring);
            }
        };

        // A new listener replaces the old one on each bind, so a recycled holder acts on the
        // position it was last bound to.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position 0 opens Mobile and 4 opens BBPSService; 1, 2, 3 and 5 open Recharge
                // with the "mobile" extra set to gas, data, dth or landline; any other position
                // does nothing.
                if (position==0)
                {
                    // The status is read right after this call returns, so the screen opens only
                    // if the check has set it to "true" by then.
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent mobile=new Intent(activity, Mobile.class);
                        activity.startActivity(mobile);
                    }

                }
                else if (position==1)
                {
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent gas=new Intent(activity, Recharge.class);
                        gas.putExtra("mobile","gas");
                        activity.startActivity(gas);
                    }
                }
                else if (position==2)
                {
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent data=new Intent(activity, Recharge.class);
                        data.putExtra("mobile","data");
                        activity.startActivity(data);
                    }
                }
                else if (position==3)
                {
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent dth=new Intent(activity, Recharge.class);
                        dth.putExtra("mobile","dth");
                        activity.startActivity(dth);
                    }
                }
                else if (position==4)
                {
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent bbps=new Intent(activity, BBPSService.class);
                        activity.startActivity(bbps);
                    }
                }
                else if (position==5)
                {
                    demo.executeVideoKYCStatusCheck(activity,"https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus",String.valueOf(jsonObject));

                    if (demo.status.equalsIgnoreCase("true"))
                    {
                        Intent landline=new Intent(activity, Recharge.class);
                        landline.putExtra("mobile","landline");
                        activity.startActivity(landline);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceNameList.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_logo)
        ImageView ivLogo;
        @BindView(R.id.txt)
        TextView serviceName;
        @BindView(R.id.card_view)
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the three annotated fields through
            // HomeAdapter$MyViewHolder_ViewBinding, so they are set before onBindViewHolder uses
            // them.
            ButterKnife.bind(this,view);
        }
    }
}
