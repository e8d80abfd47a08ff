/*
 * Shows express DMR report entries in an AdapterView, one bean per row, reading the caller's list
 * on every call. getCount sizes the list, getItem fetches the bean, and getView copies that bean
 * into a recycled row. Each row's seven TextViews are found once and cached in a ViewHolder stored
 * as the row's tag, so later binds skip the lookups.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyteTia.Beans.ExpressDmrReportBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressDmrReportAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Replaced by the constructor's argument, so the adapter shares the caller's list rather than
     * a copy; changes to it show once the data set is reported as changed.
     */
    List<ExpressDmrReportBean> expressDmrReportBeans = new ArrayList<>();

    public ExpressDmrReportAdapter(Context context, List<ExpressDmrReportBean> expressDmrReportBeans) {
        this.expressDmrReportBeans = expressDmrReportBeans;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return expressDmrReportBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return expressDmrReportBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressDmrReportAdapter.ViewHolder holder;

        // A null convertView means no row is free for reuse; a reused row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_express_dmr_report, parent, false);
            holder = new ExpressDmrReportAdapter.ViewHolder();
            holder.txnId = convertView.findViewById(R.id.txn_id);
            holder.amount = convertView.findViewById(R.id.amount);
            holder.create_date = convertView.findViewById(R.id.create_date);
            holder.status = convertView.findViewById(R.id.status);
            holder.agentId = convertView.findViewById(R.id.agent_id);
            holder.acc_no = convertView.findViewById(R.id.acc_no);
            holder.ifsc = convertView.findViewById(R.id.ifsc);
            convertView.setTag(holder);
        } else {
            holder = (ExpressDmrReportAdapter.ViewHolder) convertView.getTag();
        }

        ExpressDmrReportBean item = (ExpressDmrReportBean) getItem(position);

        // The txnId view shows the agent order id; these five values pass through String.valueOf
        // so their getters need not return strings, while the date and member id go to setText
        // directly.
        holder.txnId.setText(String.valueOf(item.getAgentOrderId()));
        holder.acc_no.setText(String.valueOf(item.getBeneAC()));
        holder.ifsc.setText(String.valueOf(item.getIfsc()));
        holder.amount.setText(String.valueOf(item.getAmount()));
        holder.status.setText(String.valueOf(item.getStatus()));
        holder.create_date.setText(item.getCreatedate());
        holder.agentId.setText(item.getMemberID());

        return convertView;
    }

    class ViewHolder {

        TextView txnId, amount, create_date, status, agentId, acc_no, ifsc;
    }
}
