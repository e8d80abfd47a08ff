/*
 * Adapter for a ListView of dropping points: each list_drop_item row shows one point's location
 * and time. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.Beans.DroppingPointsDetailsbean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class DropingPointListAdapter extends BaseAdapter   {

    private Context mContext;
    private LayoutInflater layoutInflater;

    List<DroppingPointsDetailsbean> droppings = new ArrayList<>();

    public DropingPointListAdapter(Context context, List<DroppingPointsDetailsbean> list) {
        // Holds the caller's list itself, not a copy, and replaces the field's empty starting
        // list; a null list would fail in getCount.
        droppings = list;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return droppings.size();
    }

    @Override
    public Object getItem(int position) {
        return droppings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_drop_item, parent, false);


            viewHolder = new ViewHolder();
            viewHolder.drp_place_text = convertView.findViewById(R.id.drp_place_text);
            viewHolder.drp_place_time = convertView.findViewById(R.id.drp_place_time);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row is refilled, because a recycled view still shows the text of its last
        // position.
        viewHolder.drp_place_text.setText(droppings.get(position).getCityPointLocation());
        viewHolder.drp_place_time.setText(droppings.get(position).getCityPointTime());

        return convertView;
    }

    class ViewHolder {
        TextView drp_place_text;
        TextView drp_place_time;
    }
}
