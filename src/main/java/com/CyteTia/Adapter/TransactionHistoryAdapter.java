/*
 * Backs a ListView of transaction history entries: each row shows operator, customer number,
 * amount, transaction and member ids, date, Aadhaar field and status from a
 * TransactionHistoryBean. getView inflates a row only when no recycled view is offered, caches its
 * TextViews in a ViewHolder stored as the view's tag, and on reuse reads them back from that tag.
 * The list comes from the caller and is held by reference.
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

public class TransactionHistoryAdapter extends BaseAdapter {

    /**
     * The inline empty list is replaced by the constructor argument, so a null list passed in
     * would be held as null.
     */
    List<TransactionHistoryBean> transactionHistoryBeans=new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public TransactionHistoryAdapter(Context context, List<TransactionHistoryBean> transactionHistoryBeans) {
        this.transactionHistoryBeans = transactionHistoryBeans;
        this.mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return transactionHistoryBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return transactionHistoryBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionHistoryAdapter.ViewHolder holder;

        // Only newly inflated rows look up their views; recycled rows get the same holder back
        // from the tag, which avoids a findViewById on every scroll.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.items_transacton_history, null);
            holder = new TransactionHistoryAdapter.ViewHolder();
            holder.operator= convertView.findViewById(R.id.operator);
            holder.cutomerNumber= convertView.findViewById(R.id.cutomerNumber);
            holder.baseAmount= convertView.findViewById(R.id.baseAmount);
            holder.transactionID= convertView.findViewById(R.id.transactionID);
            holder.memberID= convertView.findViewById(R.id.memberID);
            holder.date= convertView.findViewById(R.id.dated);
            holder.aadhar= convertView.findViewById(R.id.aadhar);
            holder.status= convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        } else {
            holder = (TransactionHistoryAdapter.ViewHolder) convertView.getTag();
        }
        // Every text view is rewritten for each position, so nothing from a recycled row's earlier
        // item stays visible.
        TransactionHistoryBean bean = (TransactionHistoryBean) getItem(position);


            holder.operator.setText(bean.getOperator());
            holder.cutomerNumber.setText(bean.getCutomerNumber());
            holder.baseAmount.setText(bean.getBaseAmount());
            holder.transactionID.setText(bean.getTransactionID());
            holder.memberID.setText(bean.getMemberID());
            holder.date.setText(bean.getDate());
            holder.aadhar.setText(bean.getAadhar());
            holder.status.setText(bean.getStatus());

        return convertView;
    }

    /**
     * Caches one row's TextViews; it is stored as the row view's tag and is valid only for views
     * inflated by this adapter.
     */
    class ViewHolder {
        TextView operator,cutomerNumber, baseAmount,
                transactionID, date,
                memberID, status, aadhar;


    }
}
