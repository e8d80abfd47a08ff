/*
 * Backs a ListView of wallet transactions: each row shows date, amount, a debit/credit label,
 * balance and narration from a WalletTransactionBean. Rows are recycled through a ViewHolder kept
 * in the view's tag, so views are looked up once per inflated row. The bean list is supplied by
 * the caller and held by reference.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.Beans.WalletTransactionBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class WalletTransactionAdapter extends BaseAdapter {

    List<WalletTransactionBean> walletTransactionBeans = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public WalletTransactionAdapter(Context context, List<WalletTransactionBean> walletTransactionBeans) {
        this.walletTransactionBeans = walletTransactionBeans;
        this.mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return walletTransactionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return walletTransactionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletTransactionAdapter.ViewHolder holder;

        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the ListView's layout
            // params without attaching the row, which ListView does itself.
            convertView = layoutInflater.inflate(R.layout.list_wallet_transaction, parent, false);
            holder = new WalletTransactionAdapter.ViewHolder();
            holder.date = convertView.findViewById(R.id.date_walletTransaction);
            holder.amount = convertView.findViewById(R.id.amount_walletTransaction);
            holder.factor = convertView.findViewById(R.id.factor_walletTransaction);
            holder.balance = convertView.findViewById(R.id.balance_walletTransaction);
            holder.narration = convertView.findViewById(R.id.narration_walletTransaction);

            convertView.setTag(holder);
        } else {
            holder = (WalletTransactionAdapter.ViewHolder) convertView.getTag();
        }
        WalletTransactionBean bean = (WalletTransactionBean) getItem(position);


        holder.date.setText(bean.getDate());
        // Amount and balance are converted with String.valueOf before display.
        holder.amount.setText(String.valueOf(bean.getAmount()));
        // The factor code is matched ignoring case, so "Dr" or "dr" shows "Debited" and "Cr" shows
        // "Credited"; any other value leaves the view's text unchanged.
        if (bean.getFactor().equalsIgnoreCase("Dr")) {
            holder.factor.setText("Debited");
        } else if (bean.getFactor().equalsIgnoreCase("Cr")) {
            holder.factor.setText("Credited");
        }
        holder.balance.setText(String.valueOf(bean.getBalance()));
        holder.narration.setText(bean.getNarration());

        // Logs each bound row's date under the tag "date...".
        Log.d("date...", bean.getDate());

        return convertView;
    }

    class ViewHolder {
        TextView date, amount, factor, balance, narration;
    }
}
