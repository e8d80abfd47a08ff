/*
 * Binds the views of a BusReport screen to its fields by resource ID and routes clicks on the
 * from-date row, the to-date row and the find button to BusReport.onViewClicked. The constructor
 * does all the lookups at once, and unbind clears the fields and removes the three listeners,
 * after which the binding cannot be used again.
 */
package com.CyteTia.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.CyteTia.R;
import com.google.android.material.appbar.AppBarLayout;

public class BusReport_ViewBinding implements Unbinder {
  private BusReport target;

  /**
   * Keeps the three clickable views so unbind can remove their listeners after the target's fields
   * have been cleared.
   */
  private View viewLlDateFrom;

  private View viewLlDateTo;

  private View viewBtnFind;

  /**
   * Uses the window's decor view as the root, so every view in the activity's layout can be found.
   */
  public BusReport_ViewBinding(BusReport target) {
    this(target, target.getWindow().getDecorView());
  }

  public BusReport_ViewBinding(final BusReport target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is missing or the view has another type, so a layout
    // without one of these views fails here rather than later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.txtFromDate = Utils.findRequiredViewAsType(source, R.id.txt_from_datebus, "field 'txtFromDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_date_frombus, "field 'llDateFrom' and method 'onViewClicked'");
    target.llDateFrom = Utils.castView(view, R.id.ll_date_frombus, "field 'llDateFrom'", LinearLayout.class);
    viewLlDateFrom = view;
    // DebouncingOnClickListener drops clicks that come too fast after one that was just handled,
    // so a double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.txtToDate = Utils.findRequiredViewAsType(source, R.id.txt_to_datebus, "field 'txtToDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_date_tobus, "field 'llDateTo' and method 'onViewClicked'");
    target.llDateTo = Utils.castView(view, R.id.ll_date_tobus, "field 'llDateTo'", LinearLayout.class);
    viewLlDateTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lll = Utils.findRequiredViewAsType(source, R.id.lllbus, "field 'lll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_findbus, "field 'btnFind' and method 'onViewClicked'");
    target.btnFind = Utils.castView(view, R.id.btn_findbus, "field 'btnFind'", Button.class);
    viewBtnFind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llFind = Utils.findRequiredViewAsType(source, R.id.ll_findbus, "field 'llFind'", LinearLayout.class);
    target.rlFind = Utils.findRequiredViewAsType(source, R.id.rl_findbus, "field 'rlFind'", RelativeLayout.class);
    target.listSearch = Utils.findRequiredViewAsType(source, R.id.list_searchbus, "field 'listSearch'", ListView.class);
    target.norecord = Utils.findRequiredViewAsType(source, R.id.norecordbus, "field 'norecord'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BusReport target = this.target;
    // A second call to unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.txtFromDate = null;
    target.llDateFrom = null;
    target.txtToDate = null;
    target.llDateTo = null;
    target.lll = null;
    target.btnFind = null;
    target.llFind = null;
    target.rlFind = null;
    target.listSearch = null;
    target.norecord = null;

    viewLlDateFrom.setOnClickListener(null);
    viewLlDateFrom = null;
    viewLlDateTo.setOnClickListener(null);
    viewLlDateTo = null;
    viewBtnFind.setOnClickListener(null);
    viewBtnFind = null;
  }
}
