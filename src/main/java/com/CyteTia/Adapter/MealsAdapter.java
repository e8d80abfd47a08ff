/*
 * Lists meal options, one code and description per row, backed by the caller's list. getView
 * recycles rows through a tag-stored ViewHolder and, on each bind, attaches a click handler to the
 * row's layout that passes the row's position and the whole list to an optional
 * InteractionListener.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyteTia.Beans.Mealsbeansclass;
import com.CyteTia.R;

import java.util.List;

public class MealsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    List<Mealsbeansclass> mealslistbeans;
    /**
     * May stay null, and clicks are then ignored. It is read at click time, so a listener set
     * after rows are shown still receives their taps.
     */
    private InteractionListener mListInteractionListener;

    public void setListInteractionListener(InteractionListener listInteractionListener) {
        this.mListInteractionListener = listInteractionListener;
    }
    public MealsAdapter(Context context, List<Mealsbeansclass> dialogsListArrayList) {
        mContext=context;
        mealslistbeans=dialogsListArrayList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mealslistbeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mealslistbeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows look up their views; reused rows take the holder saved in
        // their tag.
        if(convertView==null) {
            convertView = layoutInflater.inflate(R.layout.meals_list_item, parent, false);
            holder = new ViewHolder();
            holder.codenamelist = convertView.findViewById(R.id.codelist);
            holder.descriptionnamelist = convertView.findViewById(R.id.descriptionlist);
            holder.mealsrelative = convertView.findViewById(R.id.mainlayoutlinear);
            convertView.setTag(holder);

        }
        else
        {
            holder=(ViewHolder)convertView.getTag();

        }
        Mealsbeansclass item =(Mealsbeansclass)getItem(position);

        holder.codenamelist.setText(item.getCode());
        holder.descriptionnamelist.setText(item.getDescription());
        // A new handler is set on every bind so a recycled row reports its current position, not
        // the one it first showed.
        holder.mealsrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListInteractionListener != null) mListInteractionListener.onItemOnClick(position, mealslistbeans);
            }
        });

        return convertView;

    }
        class ViewHolder {
        TextView codenamelist;
        TextView descriptionnamelist;
        LinearLayout mealsrelative;
    }
    /**
     * Receives the full list with the position so the caller can read the tapped bean as
     * mealslistbeans.get(position).
     */
    public interface InteractionListener {
        void onItemOnClick(int position, List<Mealsbeansclass> mealslistbeans);
    }

}
