/*
 * Binds ScreenImagesActivity's six view fields for ButterKnife: the constructor looks each id up
 * under a root view and assigns it to the matching field, and unbind nulls them again. Each
 * instance can be unbound once.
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

public class ScreenImagesActivity_ViewBinding implements Unbinder {
  private ScreenImagesActivity target;

  @UiThread
  public ScreenImagesActivity_ViewBinding(ScreenImagesActivity target) {
    // Uses the window's decor view as root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreenImagesActivity_ViewBinding(ScreenImagesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing under the root or the view has another
    // type; the quoted field name goes into that message.
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", LinearLayout.class);
    target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
    target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
    target.screening_txt = Utils.findRequiredViewAsType(source, R.id.screening_txt, "field 'screening_txt'", TextView.class);
    target.select_txtview = Utils.findRequiredViewAsType(source, R.id.select_txtview, "field 'select_txtview'", TextView.class);
    target.no_data_txt = Utils.findRequiredViewAsType(source, R.id.no_data_txt, "field 'no_data_txt'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenImagesActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent_lay = null;
    target.back_lay = null;
    target.title_txtview = null;
    target.screening_txt = null;
    target.select_txtview = null;
    target.no_data_txt = null;
  }
}
