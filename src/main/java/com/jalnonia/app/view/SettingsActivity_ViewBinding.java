/*
 * Binds SettingsActivity's six view fields for ButterKnife: each id is looked up under a root view
 * and assigned to its field, and unbind sets them back to null.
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

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The decor view as root means setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Throws when an id is absent under the root or its view is not of the given class; the field
    // name is used in the error text.
    target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", LinearLayout.class);
    target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
    target.profile_txt = Utils.findRequiredViewAsType(source, R.id.profile_txt, "field 'profile_txt'", TextView.class);
    target.contact_us_txt = Utils.findRequiredViewAsType(source, R.id.contact_us_txt, "field 'contact_us_txt'", TextView.class);
    target.feedback_txt = Utils.findRequiredViewAsType(source, R.id.feedback_txt, "field 'feedback_txt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A cleared target marks the binding as spent, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_lay = null;
    target.parent_lay = null;
    target.title_txtview = null;
    target.profile_txt = null;
    target.contact_us_txt = null;
    target.feedback_txt = null;
  }
}
