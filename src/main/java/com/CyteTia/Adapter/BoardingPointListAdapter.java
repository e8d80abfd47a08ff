/*
 * Lists boarding points as a location and its time in each row of an AdapterView, reusing row
 * views through a holder stored in the view tag.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.Beans.BoardingPointsDetailsbean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class BoardingPointListAdapter extends BaseAdapter   {

    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * Replaced by the constructor's list; the caller's list is kept by reference.
     */
    List<BoardingPointsDetailsbean> boardings = new ArrayList<>();

    public BoardingPointListAdapter(Context context, List<BoardingPointsDetailsbean> list) {
        boardings = list;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return boardings.size();
    }

    @Override
    public Object getItem(int position) {
        return boardings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_drop_item, parent, false);


            viewHolder = new ViewHolder();
            viewHolder.drp_place_text = convertView.findViewById(R.id.drp_place_text);
            viewHolder.drp_place_time = convertView.findViewById(R.id.drp_place_time);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every call so recycled rows show the current point.
        viewHolder.drp_place_text.setText(boardings.get(position).getCityPointLocation());
        viewHolder.drp_place_time.setText(boardings.get(position).getCityPointTime());

        return convertView;
    }

    class ViewHolder {
        TextView drp_place_text;
        TextView drp_place_time;
    }
}
