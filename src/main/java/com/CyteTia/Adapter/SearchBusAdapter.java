/*
 * Shows bus search results in a RecyclerView: each row fills its text views from the
 * Searchbustbeans at that position and wires four click targets. Three of them (dropping points,
 * boarding points, cancellation policy) open a modal AlertDialog whose ListView is filled from
 * that bus's own list through a separate list adapter. The booking button passes the row index and
 * the whole bus list to an optional InteractionListener, which the host sets with
 * setListInteractionListener. The adapter reads busList on every bind and count, so the list must
 * stay in step with what the RecyclerView was last notified about.
 */
package com.CyteTia.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.CyteTia.Beans.BoardingPointsDetailsbean;
import com.CyteTia.Beans.DroppingPointsDetailsbean;
import com.CyteTia.Beans.Searchbustbeans;
import com.CyteTia.Beans.Searchbustbeanscancel;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBusAdapter extends RecyclerView.Adapter<SearchBusAdapter.MyViewHolder> {
    List<Integer> data2;
    Context mContext;
    List<Searchbustbeans> busList;
    ArrayList<Searchbustbeanscancel> cancellationpoliciesbeans;
    ArrayList<BoardingPointsDetailsbean> boardingPointsDetailsbeans;
    ArrayList<DroppingPointsDetailsbean> droppingPointsDetailsbeans;
    private LayoutInflater layoutInflater;
    private InteractionListener mListInteractionListener;

    /**
     * Keeps the caller's lists by reference rather than copying them, so changes the caller makes
     * to busList show up here once the RecyclerView is notified.
     */
    public SearchBusAdapter(Context context, ArrayList<Searchbustbeans> busList, ArrayList<Searchbustbeanscancel> cancellationpoliciesbeans, ArrayList<BoardingPointsDetailsbean> boardingPointsDetailsbeans, ArrayList<DroppingPointsDetailsbean> droppingPointsDetailsbeans) {
        this.mContext = context;
        this.busList = busList;
        this.cancellationpoliciesbeans = cancellationpoliciesbeans;
        this.boardingPointsDetailsbeans = boardingPointsDetailsbeans;
        this.droppingPointsDetailsbeans = droppingPointsDetailsbeans;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The listener is optional; while it is null, tapping the booking button does nothing.
     */
    public void setListInteractionListener(InteractionListener mListInteractionListener) {
        this.mListInteractionListener = mListInteractionListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving it to the RecyclerView to attach the view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_search_bus, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every field is read from the bus at this adapter position, so a recycled holder is fully
        // overwritten on each bind.
        holder.ArrivalTime.setText(busList.get(position).getArrivalTime());
        holder.departure.setText(busList.get(position).getDepartureTime());
        holder.BusType.setText(busList.get(position).getBusType());
        holder.TravelName.setText(busList.get(position).getTravelName());
        holder.AvailableSeats.setText(busList.get(position).getAvailableSeats());
        // Appends a suffix to the seat count, so a value of "12" shows as "12 Seats Left".
        holder.AvailableSeats.setText(busList.get(position).getAvailableSeats()+" Seats Left");

        holder.Price.setText(busList.get(position).getCurrencyCode());
        // Prefixes the rupee sign and a period, so a published price of 450 shows as "₹.450".
        holder.PublishedPrice.setText("\u20B9."+busList.get(position).getPublishedPrice());
        // The listener captures the position given at bind time, so it keeps opening that row's
        // data until the holder is bound again.
        holder.DroppingPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDropingListDialog(busList.get(position).getDroppingPoints());

            }
        });

        holder.BordingPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBoardingListDialog(busList.get(position).getBoardingPoints());
            }
        });


        holder.CancellationPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCancellationDialog(busList.get(position).getCancellationPolicies());
            }
        });

        // Passes both the index and the full list so the listener can read any field of the chosen
        // bus.
        holder.Bookingbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null)
                    mListInteractionListener.onItemOnClick(position, busList);
            }
        });
    }

    /**
     * Builds a new dialog on each call: it inflates dialog_drop_list, wires its button to dismiss
     * the dialog, fills the ListView with the given points and shows it right away.
     */
    public void setDropingListDialog(List<DroppingPointsDetailsbean> droppingPointsDetailsbeans) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_drop_list, null);
        builder.setView(dialogView);
        // The dialog is created before the button is wired because the click handler must hold a
        // reference to it in order to dismiss it.
        AlertDialog alertDialog = builder.create();
        Button cancel = dialogView.findViewById(R.id.btn_DropingPoints);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        // An empty list yields a dialog with an empty ListView; the dialog is still shown.
        ListView dropListlistView = dialogView.findViewById(R.id.dropList);
        DropingPointListAdapter listAdapter = new DropingPointListAdapter(mContext,droppingPointsDetailsbeans);
        dropListlistView.setAdapter(listAdapter);
        alertDialog.show();
    }
    /**
     * Same steps as the dropping dialog, using the boarding layout, its close button and
     * BoardingPointListAdapter.
     */
    public void setBoardingListDialog(List<BoardingPointsDetailsbean> boardingPointsDetailsbeans) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_boarding_list, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        Button cancel = dialogView.findViewById(R.id.btn_BoardingPoints);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        ListView boarListlistView = dialogView.findViewById(R.id.bordingList);
        BoardingPointListAdapter listAdapter = new BoardingPointListAdapter(mContext,boardingPointsDetailsbeans);
        boarListlistView.setAdapter(listAdapter);
        alertDialog.show();
    }

    /**
     * Same steps as the other two dialogs, using the cancellation_policy layout and
     * CancellationListAdapter for the bus's policy entries.
     */
    public void setCancellationDialog( ArrayList<Searchbustbeanscancel> cancellationpoliciesbeans) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.cancellation_policy, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        Button cancel = dialogView.findViewById(R.id.btn_cancelpolicy);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        ListView cancelListView = dialogView.findViewById(R.id.cancellationList);
        CancellationListAdapter cancellationListAdapter = new CancellationListAdapter(mContext,cancellationpoliciesbeans);
        cancelListView.setAdapter(cancellationListAdapter);
        alertDialog.show();
    }

    /**
     * The row count is the current size of busList, which must match what the RecyclerView was
     * last told about.
     */
    @Override
    public int getItemCount() {
        return busList.size();
    }

    /**
     * Implemented by the host to react to a booking tap; position indexes into the passed list.
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<Searchbustbeans> busList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ArrivalTime,departure,BusType,AvailableSeats,TravelName,Price,PublishedPrice,CancellationPolicies,BordingPoints,DroppingPoints;
        Button Bookingbutton;

        /**
         * ButterKnife.bind runs first, and then each view is looked up by id and stored, so the
         * fields are set before onBindViewHolder reads them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ArrivalTime=itemView.findViewById(R.id.arrivalTime);
            departure=itemView.findViewById(R.id.departure);
            BusType=itemView.findViewById(R.id.busType);
            AvailableSeats=itemView.findViewById(R.id.availableSeats);
            TravelName=itemView.findViewById(R.id.travelName);
            Bookingbutton=itemView.findViewById(R.id.bookingbutton);
            Price=itemView.findViewById(R.id.busprice);
            PublishedPrice=itemView.findViewById(R.id.publishedPrice);
            CancellationPolicies=itemView.findViewById(R.id.cancellation);
            BordingPoints=itemView.findViewById(R.id.boarding);
            DroppingPoints=itemView.findViewById(R.id.dropping);

        }

        @Override
        public void onClick(View view) {
        }
    }
}
