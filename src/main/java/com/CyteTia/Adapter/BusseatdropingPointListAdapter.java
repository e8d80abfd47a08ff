/*
 * Lists dropping points for a bus seat selection, one string per row, with a parallel list of
 * index ids. Tapping the text passes its position and both lists to an optional listener so the
 * caller can pick the matching id. Rows reuse views through a holder kept in the view tag.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class BusseatdropingPointListAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater layoutInflater;

    List<String> dropingbusseat = new ArrayList<>();
    /**
     * Index ids parallel to the display strings, entry i for row i; typed ArrayList to match the
     * listener's signature.
     */
    ArrayList<String> dropingbusindexId = new ArrayList<>();

    public BusseatdropingPointListAdapter(Context context, List<String> list, ArrayList<String> indexid) {
        dropingbusseat = list;
        dropingbusindexId = indexid;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private InteractionListener mListInteractionListener;

    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }

    /**
     * Gets both lists so the caller can read the id at the tapped position, e.g. position 0 reads
     * dropingbusindexId.get(0).
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<String> dropingbusseat, ArrayList<String> dropingbusindexId);
    }

    @Override
    public int getCount() {
        // Row count comes from the display list only.
        return dropingbusseat.size();
    }

    @Override
    public Object getItem(int position) {
        return dropingbusseat.get(position);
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
            convertView = layoutInflater.inflate(R.layout.list_drop1_item, parent, false);

            viewHolder = new ViewHolder();
            // Only the text view is looked up; it also takes the click.
            viewHolder.drp_place_text = convertView.findViewById(R.id.drp_place1_text);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebound on every call so recycled rows report their current position
        viewHolder.drp_place_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener is set.
                if (mListInteractionListener != null) {
                    mListInteractionListener.onItemOnClick(position, dropingbusseat, dropingbusindexId);
                }
            }
        });

        // Set on every call so recycled rows show the current point.
        viewHolder.drp_place_text.setText(dropingbusseat.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView drp_place_text;
        TextView drp_place_time;
    }
}
