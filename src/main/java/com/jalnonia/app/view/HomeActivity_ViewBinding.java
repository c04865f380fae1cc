/*
 * Assigns HomeActivity's six @BindView fields by looking each id up in a view tree, and sets them
 * back to null in unbind. The swipe container and the RecyclerView are found by the activity
 * itself and are not handled here.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // With no source view given, the lookup runs over the activity window's decor view, which
    // contains the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks that the id exists and has the stated type. The quoted field
    // name is used in its error message when either check fails.
    target.add_patient_btn = Utils.findRequiredViewAsType(source, R.id.add_patient_btn, "field 'add_patient_btn'", Button.class);
    target.search_txt = Utils.findRequiredViewAsType(source, R.id.search_txt, "field 'search_txt'", EditText.class);
    target.search_no_data = Utils.findRequiredViewAsType(source, R.id.search_no_data, "field 'search_no_data'", TextView.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", LinearLayout.class);
    target.profile_image = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profile_image'", ImageView.class);
    target.no_data_txt = Utils.findRequiredViewAsType(source, R.id.no_data_txt, "field 'no_data_txt'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // activity.
    this.target = null;

    target.add_patient_btn = null;
    target.search_txt = null;
    target.search_no_data = null;
    target.parent_lay = null;
    target.profile_image = null;
    target.no_data_txt = null;
  }
}
