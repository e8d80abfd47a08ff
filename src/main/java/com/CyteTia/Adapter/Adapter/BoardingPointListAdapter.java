/*
 * Binds a list of boarding points to a ListView, one row per point showing its location and time.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.CyteTia.Adapter.Adapter;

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

public class BoardingPointListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    List<BoardingPointsDetailsbean> boardings = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;


    public BoardingPointListAdapter(Context mContext, List<BoardingPointsDetailsbean> boardings) {
        this.boardings = boardings;
        this.mContext = mContext;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is its position, so ids shift if the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise its cached holder
        // is reused from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_drop_item, parent, false);
            holder = new ViewHolder();
            holder.drp_place_text = convertView.findViewById(R.id.drp_place_text);
            holder.drp_place_time = convertView.findViewById(R.id.drp_place_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, recycled or not, so a reused row never shows the previous
        // point.
        holder.drp_place_text.setText(boardings.get(position).getCityPointLocation());
        holder.drp_place_time.setText(boardings.get(position).getCityPointTime());
        return convertView;
    }

    class ViewHolder {
        TextView drp_place_text, drp_place_time;
    }
}
