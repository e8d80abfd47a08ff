/*
 * Connects a TopUpPlanRecyclerAdapter.MyViewHolder to the views of its inflated row and later
 * releases them. The constructor resolves each required view by id and casts it to the expected
 * type, and unbind nulls the fields again.
 */
package com.CyteTia.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CyteTia.R;

public class TopUpPlanRecyclerAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private TopUpPlanRecyclerAdapter.MyViewHolder target;

    public TopUpPlanRecyclerAdapter$MyViewHolder_ViewBinding(TopUpPlanRecyclerAdapter.MyViewHolder target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType fails with an exception naming the field if the id is
        // missing from the layout or has the wrong type, so a mismatched layout fails at bind time
        // rather than later.
        target.txtAmount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'txtAmount'", TextView.class);
        target.txtDetail = Utils.findRequiredViewAsType(source, R.id.txt_detail, "field 'txtDetail'", TextView.class);
        target.txt_validity = Utils.findRequiredViewAsType(source, R.id.txt_validity, "field 'txt_validity'", TextView.class);
        target.txt_last_update = Utils.findRequiredViewAsType(source, R.id.txt_last_update, "field 'txt_last_update'", TextView.class);
        target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
    }

    @Override
    public void unbind() {
        TopUpPlanRecyclerAdapter.MyViewHolder target = this.target;
        // A second call to unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means the holder is no longer referenced from here even if a later
        // step fails.
        this.target = null;

        target.txtAmount = null;
        target.txtDetail = null;
        target.txt_validity = null;
        target.txt_last_update = null;
        target.cardView = null;
    }
}
