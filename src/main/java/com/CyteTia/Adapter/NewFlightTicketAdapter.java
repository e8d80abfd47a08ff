/*
 * Lists booked flight tickets, filling each recycled row from a bean and giving each row a close
 * button. The button is hidden for tickets whose flight status reads "Cancelled" in any case and
 * shown otherwise. Its click hands the row's position and the whole ticket list to an optional
 * InteractionListener, which the caller sets through setListInteractionListener and which is
 * looked up at the moment of the click.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.CyteTia.Beans.NewflightTicketBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class NewFlightTicketAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private InteractionListener mListInteractionListener;
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's list and reflects
     * its changes after a data set refresh.
     */
    List<NewflightTicketBean> newflightTicketBeans = new ArrayList<>();

    public NewFlightTicketAdapter(Context context, List<NewflightTicketBean> newflightTicketBeans) {
        this.newflightTicketBeans = newflightTicketBeans;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }
    @Override
    public int getCount() {
        return newflightTicketBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return newflightTicketBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift when tickets are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the ViewHolder tag; reused rows
        // skip the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.items_flight_ticket_list, null);
            holder = new ViewHolder();
            holder.ticketId = convertView.findViewById(R.id.ticketId);
            holder.pNR = convertView.findViewById(R.id.pNR);
            holder.bookingId = convertView.findViewById(R.id.bookingId);
            holder.airPublishFee = convertView.findViewById(R.id.airPublishFee);
            holder.flightStatus = convertView.findViewById(R.id.flightStatus);
            holder.amountstatus = convertView.findViewById(R.id.amountstatus);
            holder.btn_close = convertView.findViewById(R.id.btn_close);
            holder.dateaddenon = convertView.findViewById(R.id.listdateaddenon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewflightTicketBean item = (NewflightTicketBean)getItem(position);

        holder.ticketId.setText(item.getTicketId());
        holder.pNR.setText(item.getPNR());
        holder.bookingId.setText(item.getBookingId());
        holder.airPublishFee.setText(item.getAirPublishFee());
        holder.flightStatus.setText(item.getFlightStatus());
        holder.amountstatus.setText(item.getAmountstatus());
        holder.dateaddenon.setText(item.getAddedon());
        // The comparison ignores case, so "cancelled" or "CANCELLED" also hide the button; a null
        // flight status would throw here, so every bean needs one.
        if(item.getFlightStatus().equalsIgnoreCase("Cancelled"))
        {
            holder.btn_close.setVisibility(View.GONE);
        }
        else
        {
            // recycled rows may still have the button hidden
            holder.btn_close.setVisibility(View.VISIBLE);
        }

        // Set anew on each bind so a reused row reports the position it now shows, not the one it
        // held earlier.
        holder.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null) {
                    mListInteractionListener.onItemOnClick(position, newflightTicketBeans);
                }
            }
        });
        return convertView;
    }
    class ViewHolder {
        TextView ticketId;
        TextView pNR;
        TextView bookingId;
        TextView airPublishFee;
        TextView flightStatus;
        TextView amountstatus;
        TextView btn_close;
        TextView dateaddenon;
    }

    /**
     * Gets the whole list so the caller can look up the tapped ticket by position, for example
     * index 2 for the third row.
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<NewflightTicketBean> flightTicketBeans);
    }
}
