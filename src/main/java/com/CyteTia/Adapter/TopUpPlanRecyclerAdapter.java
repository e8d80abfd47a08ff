/*
 * Lists the TOPUP plans of a BrowseTopUpPlanModel in a RecyclerView: each card shows amount,
 * description, validity and last-update text for one plan. Tapping a card sends its index and the
 * whole model to an optional InteractionListener. The holder's views are injected by ButterKnife
 * through the @BindView annotations.
 */
package com.CyteTia.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CyteTia.Beans.BrowseTopUpPlanModel;
import com.CyteTia.R;

public class TopUpPlanRecyclerAdapter extends RecyclerView.Adapter<TopUpPlanRecyclerAdapter.MyViewHolder> {

    BrowseTopUpPlanModel browsePlanModel;
    AppCompatActivity activity;

    private InteractionListener mListInteractionListener;

    public void setListInteractionListener(InteractionListener mListInteractionListener) {
        this.mListInteractionListener = mListInteractionListener;
    }

    /**
     * Takes an activity rather than a plain Context because the bind step reads the rupee string
     * from its resources.
     */
    public TopUpPlanRecyclerAdapter(AppCompatActivity activity, BrowseTopUpPlanModel browsePlanModel) {
        this.browsePlanModel = browsePlanModel;
        this.activity = activity;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prepaid_recharge_topup_plan_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every field comes from getRecords().getTOPUP() at this position; the amount is shown as
        // the rupee string, a space, and then the value, for example "₹ 199".
        holder.txtAmount.setText(activity.getResources().getString(R.string.rupee) + " " + browsePlanModel.getRecords().getTOPUP().get(position).getRs());
        holder.txtDetail.setText(browsePlanModel.getRecords().getTOPUP().get(position).getDesc());
        holder.txt_validity.setText(browsePlanModel.getRecords().getTOPUP().get(position).getValidity());
        holder.txt_last_update.setText(browsePlanModel.getRecords().getTOPUP().get(position).getLast_update());
        // The whole card is the click target, and the model is passed so the listener can look up
        // the plan by index.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListInteractionListener != null)
                    mListInteractionListener.onItemOnClick(position, browsePlanModel);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Any exception, such as null records or a null TOPUP list, is logged and treated as zero
        // rows, so onBindViewHolder is never called for an incomplete model.
        try {
            return browsePlanModel.getRecords().getTOPUP().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    public interface InteractionListener {
        void onItemOnClick(int position, BrowseTopUpPlanModel browsePlanModel);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.txt_amount)
        TextView txtAmount;
        @BindView(R.id.txt_detail)
        TextView txtDetail;
        @BindView(R.id.txt_validity)
        TextView txt_validity;
        @BindView(R.id.txt_last_update)
        TextView txt_last_update;
        @BindView(R.id.cardView)
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; it must run before any of them are used.
            ButterKnife.bind(this, itemView);

        }
    }
}
