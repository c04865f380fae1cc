/*
 * Finds the activity's four layout views by id, writes them into its bound fields, and clears
 * those fields again on unbind. The one-argument constructor searches from the window's decor
 * view, so it can only work after setContentView. Each lookup fails if its view is missing or has
 * another type.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

public class PreviousScreeningActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here means the bindings were already released.
   */
  private PreviousScreeningActivity target;

  @UiThread
  public PreviousScreeningActivity_ViewBinding(PreviousScreeningActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviousScreeningActivity_ViewBinding(PreviousScreeningActivity target, View source) {
    this.target = target;

    target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", LinearLayout.class);
    target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
    target.no_data_txt = Utils.findRequiredViewAsType(source, R.id.no_data_txt, "field 'no_data_txt'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousScreeningActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_lay = null;
    target.parent_lay = null;
    target.title_txtview = null;
    target.no_data_txt = null;
  }
}
