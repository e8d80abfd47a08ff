/*
 * Lists bus bookings, copying six fields of each bean into a recycled row. A close button on each
 * row is hidden when the booking status is "Cancelled", compared without case, and shown
 * otherwise. Tapping it passes the row's position and the full booking list to an optional
 * InteractionListener looked up at click time, so a null listener simply drops the tap.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.CyteTia.Beans.NewbuslistBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class NewbuslistAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private InteractionListener mListInteractionListener;
    /**
     * Replaced by the constructor's argument; the adapter shares the caller's list rather than
     * copying it.
     */
    List<NewbuslistBean> newbuslistBeans = new ArrayList<>();

    public NewbuslistAdapter(Context context, List<NewbuslistBean> newbuslistBeans) {
        this.newbuslistBeans = newbuslistBeans;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }
    @Override
    public int getCount() {
        return newbuslistBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return newbuslistBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows look up their seven views; recycled rows recover them from the ViewHolder
        // stored as their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.items_bus_list, null);
            holder = new ViewHolder();
            holder.id = convertView.findViewById(R.id.id);
            holder.booking_id = convertView.findViewById(R.id.bookingid);
            holder.bookingstatus = convertView.findViewById(R.id.bookingstatus);
            holder.pnrno = convertView.findViewById(R.id.pnrno);
            holder.transactionid = convertView.findViewById(R.id.transactionid);
            holder.Amount = convertView.findViewById(R.id.Amount);
            holder.btn_close = convertView.findViewById(R.id.btn_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewbuslistBean item = (NewbuslistBean)getItem(position);

        holder.id.setText(item.getId());
        holder.booking_id.setText(item.getBooking_id());
        holder.bookingstatus.setText(item.getBookingstatus());
        holder.pnrno.setText(item.getPnrno());
        holder.transactionid.setText(item.getTransactionid());
        holder.Amount.setText(item.getAmount());
        // A null booking status would throw here, so each bean must carry one; matching ignores
        // case, so "CANCELLED" also hides the button.
        if(item.getBookingstatus().equalsIgnoreCase("Cancelled"))
        {
            holder.btn_close.setVisibility(View.GONE);
        }
        else
        {
            // recycled rows may still have the button hidden
            holder.btn_close.setVisibility(View.VISIBLE);
        }
        // Rebinding replaces the previous handler, so the captured position always matches the
        // row's current bean.
        holder.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null) {
                    mListInteractionListener.onItemOnClick(position, newbuslistBeans);
                }
            }
        });

        return convertView;
    }
    class ViewHolder {
        TextView id;
        TextView booking_id;
        TextView bookingstatus;
        TextView pnrno;
        TextView transactionid;
        TextView Amount;
        TextView btn_close;

    }

    /**
     * Receives the whole list plus the index, letting the caller read the tapped booking as
     * busListBeans.get(position).
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<NewbuslistBean> busListBeans);
    }

}
