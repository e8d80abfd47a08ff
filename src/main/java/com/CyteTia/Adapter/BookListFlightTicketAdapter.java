/*
 * Shows booked flight tickets, each row with ticket, PNR, booking id, fee, flight status, amount
 * status and added date, in an AdapterView. Rows reuse views through a holder kept in the view
 * tag, and the close control is hidden for tickets on hold. A click on close goes to an optional
 * listener with the row position and the whole list.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.CyteTia.Beans.BooklistflightTicketBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class BookListFlightTicketAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    List<BooklistflightTicketBean> booklistflightTicketBeans = new ArrayList<>();

    public BookListFlightTicketAdapter(Context context, List<BooklistflightTicketBean> list) {
        booklistflightTicketBeans = list;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Optional; until it is set, close clicks do nothing.
     */
    private InteractionListener mListInteractionListener;

    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }

    /**
     * Receives the tapped position together with the full list so the caller can read that ticket.
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<BooklistflightTicketBean> booklistflightTicketBeans);
    }

    @Override
    public int getCount() {
        return booklistflightTicketBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return booklistflightTicketBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not ticket ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout params from the row XML's root are not applied.
            convertView = layoutInflater.inflate(R.layout.bookinglist_flight_ticket_list, null);

            viewHolder = new ViewHolder();

            viewHolder.ticketId = convertView.findViewById(R.id.booklistticketId);
            viewHolder.pNR = convertView.findViewById(R.id.booklistpNR);
            viewHolder.bookingId = convertView.findViewById(R.id.booklistbookingId);
            viewHolder.airPublishFee = convertView.findViewById(R.id.booklistairPublishFee);
            viewHolder.flightStatus = convertView.findViewById(R.id.booklistflightStatus);
            viewHolder.amountstatus = convertView.findViewById(R.id.booklistamountstatus);
            viewHolder.dateaddenon = convertView.findViewById(R.id.dateaddenon);
            viewHolder.btn_close = convertView.findViewById(R.id.booklistbtn_close);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Taken through getItem, i.e. by position in the stored list.
        BooklistflightTicketBean booklistflightTicketBean = (BooklistflightTicketBean) getItem(position);

        viewHolder.ticketId.setText(booklistflightTicketBean.getTicketId());
        viewHolder.pNR.setText(booklistflightTicketBean.getPNR());
        viewHolder.bookingId.setText(booklistflightTicketBean.getBookingId());
        viewHolder.airPublishFee.setText(booklistflightTicketBean.getAirPublishFee());
        viewHolder.flightStatus.setText(booklistflightTicketBean.getFlightStatus());
        viewHolder.amountstatus.setText(booklistflightTicketBean.getAmountstatus());
        viewHolder.dateaddenon.setText(booklistflightTicketBean.getAddedon());

        // Case-insensitive, so "Hold", "HOLD" or "hold" all hide the close control.
        if (booklistflightTicketBean.getFlightStatus().equalsIgnoreCase("Hold")){
            viewHolder.btn_close.setVisibility(View.GONE);
        }else {
            // Recycled rows may still have the button hidden
            viewHolder.btn_close.setVisibility(View.VISIBLE);
        }


        // A new listener on every call so the position captured is this row's current one, even
        // for a recycled view.
        viewHolder.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null) {
                    mListInteractionListener.onItemOnClick(position, booklistflightTicketBeans);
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
        TextView dateaddenon;
        /**
         * Held as a TextView although the id and use suggest a button; any view with a click
         * listener works here.
         */
        TextView btn_close;
    }
}
