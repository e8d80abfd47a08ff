/*
 * Feeds a ListView with cancellation policy rows taken from the list passed in. Each row shows the
 * policy text, the charge joined to its type by a single space, and the getTimeBeforeDept value.
 * An item's position doubles as its id.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.Beans.Searchbustbeanscancel;
import com.CyteTia.R;

import java.util.ArrayList;

public class CancellationListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<Searchbustbeanscancel> policies;

    public CancellationListAdapter(Context context, ArrayList<Searchbustbeanscancel> list) {
        policies = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return policies.size();
    }

    @Override
    public Object getItem(int position) {
        return policies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list has none to reuse. Every text
        // is set again below, so nothing from an earlier row is left behind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_cancellation_item, parent, false);
        }
        // The charge line is a plain concatenation: a charge of 10 with type % shows "10 %".
        Searchbustbeanscancel policy = policies.get(position);
        ((TextView) convertView.findViewById(R.id.cancel_policy_text)).setText(policy.getPolicyString());
        ((TextView) convertView.findViewById(R.id.cancel_charge_text)).setText(policy.getCancellationCharge() + " " + policy.getCancellationChargeType());
        ((TextView) convertView.findViewById(R.id.cancel_time_text)).setText(policy.getTimeBeforeDept());
        return convertView;
    }
}
