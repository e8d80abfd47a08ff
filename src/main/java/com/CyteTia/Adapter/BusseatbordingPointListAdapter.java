/*
 * Lists boarding points for a bus seat selection, showing one string per row, with a second
 * parallel list of index ids. Tapping a row passes its position and both lists to an optional
 * listener so the caller can pick the matching id. Rows reuse views through a holder stored in the
 * view tag.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class BusseatbordingPointListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * Display strings; the row count comes from this list alone.
     */
    List<String> bordingbusseat = new ArrayList<>();
    /**
     * Index ids parallel to the display strings: entry i belongs to row i. It is not checked
     * against the other list's size.
     */
    List<String> bordingbusindexId = new ArrayList<>();

    private InteractionListener mListInteractionListener;

    public BusseatbordingPointListAdapter(Context context, List<String> list, List<String> indexid) {
        bordingbusseat = list;
        bordingbusindexId = indexid;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * for list onItemClickInterface
     */
    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }

    /**
     * Gets both lists so the caller can look up the id at the same position, e.g. position 2 reads
     * bordingbusindexId.get(2).
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<String> bordingbusseat, List<String> bordingbusindexId);
    }

    @Override
    public int getCount() {
        return bordingbusseat.size();
    }

    @Override
    public Object getItem(int position) {
        return bordingbusseat.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_drop_item1, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.drp_place_text = convertView.findViewById(R.id.drp_place_text1);
            // The whole row layout takes the click, not just the text.
            viewHolder.linar = convertView.findViewById(R.id.linar);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebound on every call so recycled rows report their current position
        viewHolder.linar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null) {
                    // Clicks are ignored until a listener is set.
                    mListInteractionListener.onItemOnClick(position, bordingbusseat, bordingbusindexId);
                }
            }
        });

        // Set on every call so recycled rows show the current point.
        viewHolder.drp_place_text.setText(bordingbusseat.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView drp_place_text;
        TextView drp_place_time;
        LinearLayout linar;
    }
}
