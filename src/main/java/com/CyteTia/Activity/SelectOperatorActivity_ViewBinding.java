/*
 * Binds SelectOperatorActivity's toolbar and recyclerView fields: the constructors fill them from
 * the given view, by default the window's decor view, and unbind sets both back to null.
 */
package com.CyteTia.Activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.CyteTia.R;

public class SelectOperatorActivity_ViewBinding implements Unbinder {
  private SelectOperatorActivity target;

  @UiThread
  public SelectOperatorActivity_ViewBinding(SelectOperatorActivity target) {
    // Uses the whole window as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectOperatorActivity_ViewBinding(SelectOperatorActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type, naming
    // the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectOperatorActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
  }
}
