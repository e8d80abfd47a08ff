/*
 * Shows flight search results in a RecyclerView: each row fills route, airline, price, duration
 * and GST fields from the Searchfightbeans at its position, loads an airline image with Picasso,
 * and reports booking taps to an optional InteractionListener. The host builds the adapter with
 * the result list and then sets the listener. The adapter keeps the caller's list by reference, so
 * the list must match what the RecyclerView was last notified about.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.CyteTia.Beans.Searchfightbeans;
import com.CyteTia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchFlightAdapter extends RecyclerView.Adapter<SearchFlightAdapter.MyViewHolder> {
    List<Integer> data2;
    Context mContext;
    List<Searchfightbeans> flightList;
    private LayoutInflater layoutInflater;
    private InteractionListener mListInteractionListener;

    /**
     * Optional; while it is null, booking taps do nothing.
     */
    public void setListInteractionListener(InteractionListener mListInteractionListener) {
        this.mListInteractionListener = mListInteractionListener;
    }

    public SearchFlightAdapter(Context context, ArrayList<Searchfightbeans> flightList) {
        this.mContext = context;
        this.flightList = flightList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, since the
        // RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_search_flight, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // All text comes from the flight at this position, so a recycled holder is fully
        // overwritten on each bind.
        holder.Departuretext.setText(flightList.get(position).getSourceName());
        holder.Arrivaltext.setText(flightList.get(position).getDestinationName());
        holder.Airlinename.setText(flightList.get(position).getAirlineName());
        holder.Pubpricetext.setText(flightList.get(position).getPrice());
        holder.Islccttext.setText(flightList.get(position).getIslcc());
        holder.duration.setText(flightList.get(position).getDuration());
        holder.GSTAllowed.setText(flightList.get(position).getGSTAllowed());
        holder.IsGSTMandatory.setText(flightList.get(position).getIsGSTMandatory());
        // The image URL is built from the item's image name plus a ".gif" suffix; the placeholder
        // drawable shows until the load finishes, and Picasso replaces any earlier request made
        // for the same ImageView when the holder is reused.
        Picasso.with(mContext)
                .load("https://images.example/flight/Images/flight/" + flightList.get(position).getAirimges() + ".gif")
                .placeholder(R.drawable.demo_user)
                .into(holder.Airimage);



        // The captured position is the one from bind time, and the whole list is passed so the
        // listener can read the chosen flight.
        holder.bookingbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null)
                    mListInteractionListener.onItemOnClick(position, flightList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size.
        return flightList.size();
    }

    public interface InteractionListener {
        void onItemOnClick(int position, List<Searchfightbeans> flightList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView Departuretext,Arrivaltext,Airlinename,Pubpricetext,Islccttext,duration,GSTAllowed,IsGSTMandatory;
        public ImageView Airimage;
        public Button bookingbutton;

        /**
         * After ButterKnife.bind, each view is looked up by id and stored so that onBindViewHolder
         * can set it directly.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            Departuretext=itemView.findViewById(R.id.Departuretext);
            Arrivaltext=itemView.findViewById(R.id.Arrivaltext);
            duration=itemView.findViewById(R.id.Durationtime);
            Airlinename=itemView.findViewById(R.id.Airlinename);
            Pubpricetext=itemView.findViewById(R.id.Pubpricetext);
            Islccttext=itemView.findViewById(R.id.Islccttext);
            Airimage=itemView.findViewById(R.id.Airimage);
            bookingbutton=itemView.findViewById(R.id.bookingbutton);
            GSTAllowed=itemView.findViewById(R.id.GSTAllowed);
            IsGSTMandatory=itemView.findViewById(R.id.IsGSTMandatory);

        }

        @Override
        public void onClick(View view) {
        }
    }
}
