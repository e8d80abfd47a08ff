/*
 * Binds booked flight tickets to a ListView row by row. Each row shows the ticket id, PNR, booking
 * id, fee, flight status, amount status and date added. Each row also has a close control that is
 * hidden for "Hold" tickets. A click on close goes to an optional InteractionListener, with the
 * row position and the whole ticket list, and any follow-up is left to that listener. Rows are
 * recycled with a ViewHolder kept in each view's tag.
 */
package com.CyteTia.Adapter.Adapter;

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

    /**
     * The constructor replaces this initial empty list with the caller's list, which is passed
     * unchanged to the listener on clicks.
     */
    List<BooklistflightTicketBean> booklistflightTicketBeans = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * this listener to handle onclick event
     */
    private BookListFlightTicketAdapter.InteractionListener mListInteractionListener;

    /**
     * May be called at any time; clicks made while no listener is set are ignored.
     */
    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }
    public BookListFlightTicketAdapter(Context mContext, List<BooklistflightTicketBean> booklistflightTicketBeans) {
        this.booklistflightTicketBeans = booklistflightTicketBeans;
        this.mContext = mContext;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is its position, so ids shift if the list changes.
        return position;
    }

    public interface InteractionListener {
        /**
         * called when the close button of a ticket row is clicked
         *
         * @param position         position of the clicked row
         * @param booklistflightTicketBeans the adapter's ticket list
         */
        void onItemOnClick(final int position, List<BooklistflightTicketBean> booklistflightTicketBeans);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bookinglist_flight_ticket_list, null);
            holder = new ViewHolder();
            holder.ticketId = convertView.findViewById(R.id.booklistticketId);
            holder.pNR = convertView.findViewById(R.id.booklistpNR);
            holder.bookingId = convertView.findViewById(R.id.booklistbookingId);
            holder.airPublishFee = convertView.findViewById(R.id.booklistairPublishFee);
            holder.flightStatus = convertView.findViewById(R.id.booklistflightStatus);
            holder.amountstatus = convertView.findViewById(R.id.booklistamountstatus);
            holder.dateaddenon = convertView.findViewById(R.id.dateaddenon);
            holder.btn_close = convertView.findViewById(R.id.booklistbtn_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The row's fields are all rebound on every call, so a recycled view never keeps the
        // previous ticket's text.
        BooklistflightTicketBean booklistflightTicketBean = (BooklistflightTicketBean) getItem(position);
        holder.ticketId.setText(booklistflightTicketBean.getTicketId());
        holder.pNR.setText(booklistflightTicketBean.getPNR());
        holder.bookingId.setText(booklistflightTicketBean.getBookingId());
        holder.airPublishFee.setText(booklistflightTicketBean.getAirPublishFee());
        holder.flightStatus.setText(booklistflightTicketBean.getFlightStatus());
        holder.amountstatus.setText(booklistflightTicketBean.getAmountstatus());
        holder.dateaddenon.setText(booklistflightTicketBean.getAddedon());

        // The status match ignores case, so "hold" or "HOLD" also hides close; any other status
        // shows it again, which a recycled row needs. A null status would throw here.
        if (booklistflightTicketBean.getFlightStatus().equalsIgnoreCase("Hold")) {
            holder.btn_close.setVisibility(View.GONE);
        } else {
            holder.btn_close.setVisibility(View.VISIBLE);
        }
        // The listener is set again on each bind so the click reports this call's position rather
        // than the row's earlier one.
        holder.btn_close.setOnClickListener(new View.OnClickListener() {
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
        TextView ticketId, pNR, bookingId, airPublishFee, flightStatus, amountstatus, dateaddenon;
        /**
         * The close control is a TextView, not a Button.
         */
        TextView btn_close;

    }
}
