/*
 * Lists values in a RecyclerView, one text row each, and reports a tapped row to an ItemListener.
 * Each value is shown through String.valueOf, so the list may hold any object type. That same
 * string is what the listener receives.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.R;

import java.util.List;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.ViewHolder> {

    private Context context;
    /**
     * Raw List: a null element is shown, and reported on tap, as the text "null".
     */
    private List values;
    /**
     * May be null; taps are then ignored.
     */
    private ItemListener listener;

    public OperatorAdapter(Context context, List values, ItemListener itemListener) {
        this.context = context;
        this.values = values;
        this.listener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.operator_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String item = String.valueOf(values.get(position));
        holder.textView.setText(item);
        // A new click listener is set on every bind, replacing the one from the holder's previous
        // item. A recycled holder therefore reports the item it now shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.txt_operator);
        }
    }

    public interface ItemListener {
        void onItemClick(String item);
    }
}
