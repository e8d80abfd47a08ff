/*
 * Shows member records in a list, one row per bean from the caller's list. getView reuses rows
 * through a ViewHolder kept in the row's tag, logs five fields under debug tags, and fills the
 * text views. The email and address rows appear only when the bean has a non-empty value for them.
 */
package com.CyteTia.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyteTia.Beans.MemberListBean;
import com.CyteTia.R;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Overwritten by the constructor, so the adapter reads the caller's own list.
     */
    List<MemberListBean> memberListBeans = new ArrayList<>();

    public MemberListAdapter(Context context, List<MemberListBean> memberListBeans) {
        this.memberListBeans = memberListBeans;
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return memberListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return memberListBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The eleven views are looked up only when a row is first inflated; a reused row brings
        // its holder back through getTag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.member_list_item, parent, false);
            holder = new ViewHolder();
            holder.membertype = convertView.findViewById(R.id.memberType);
            holder.memberid = convertView.findViewById(R.id.memberId);
            holder.name = convertView.findViewById(R.id.memberName);
            holder.email = convertView.findViewById(R.id.email);
            holder.mobile = convertView.findViewById(R.id.mobile);
            holder.status = convertView.findViewById(R.id.status);
            holder.address = convertView.findViewById(R.id.address);
            holder.ll_address = convertView.findViewById(R.id.ll_address);
            holder.ll_email = convertView.findViewById(R.id.ll_email);
            holder.ll_mobile = convertView.findViewById(R.id.ll_mobile);
            holder.ll_status = convertView.findViewById(R.id.ll_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberListBean item = (MemberListBean) getItem(position);


        // Log.d throws on a null message, so these five getters must not return null here.
        Log.d("Zmembertype",item.getMembertype());
        Log.d("Zmemberid",item.getMemberid());
        Log.d("Zname",item.getName());
        Log.d("Zmobile",item.getMobile());
        Log.d("Zstatus",item.getStatus());

        holder.membertype.setText(item.getMembertype());
        holder.memberid.setText(item.getMemberid());
        holder.name.setText(item.getName());
        // TextUtils.isEmpty is true for both null and "", so either hides the email row. Both
        // branches set visibility because a reused row may keep the state of the member it showed
        // before.
        if (!TextUtils.isEmpty(item.getEmail())) {
            holder.ll_email.setVisibility(View.VISIBLE);
            holder.email.setText(item.getEmail());
        } else {
            holder.ll_email.setVisibility(View.GONE);
        }
        // Mobile and status are written without an emptiness check; an empty value leaves a blank
        // field rather than hiding its row.
        holder.mobile.setText(item.getMobile());
        holder.status.setText(item.getStatus());
        if (!TextUtils.isEmpty(item.getAddress())) {
            holder.ll_address.setVisibility(View.VISIBLE);
            holder.address.setText(item.getAddress());
        } else {
            holder.ll_address.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {

        TextView membertype, memberid, name, email, mobile, status, address;
        LinearLayout ll_address, ll_email, ll_mobile, ll_status;
    }

}
