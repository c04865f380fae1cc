/*
 * Binds DocProfileActivity's @BindView fields to the views in its layout and clears them again on
 * unbind. The one-argument constructor searches under the activity window's decor view, so the
 * layout must already be set when binding runs. Each lookup uses findRequiredViewAsType, which
 * throws when the id is absent or the view has another type; dr_address is bound from
 * R.id.dr_edu_number.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DocProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which marks the bindings as cleared.
   */
  private DocProfileActivity target;

  @UiThread
  public DocProfileActivity_ViewBinding(DocProfileActivity target) {
    // Uses the decor view as the search root, so any view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocProfileActivity_ViewBinding(DocProfileActivity target, View source) {
    this.target = target;

    // Fields are assigned in this order, so if a lookup throws, the fields after it are left null.
    target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", RelativeLayout.class);
    target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
    target.submit_btn = Utils.findRequiredViewAsType(source, R.id.submit_btn, "field 'submit_btn'", TextView.class);
    target.update_btn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'update_btn'", TextView.class);
    target.dr_name = Utils.findRequiredViewAsType(source, R.id.dr_name, "field 'dr_name'", TextView.class);
    target.dr_user_id = Utils.findRequiredViewAsType(source, R.id.dr_user_id, "field 'dr_user_id'", TextView.class);
    target.dr_certificate_number = Utils.findRequiredViewAsType(source, R.id.dr_certificate_number, "field 'dr_certificate_number'", TextView.class);
    target.dr_speciality = Utils.findRequiredViewAsType(source, R.id.dr_speciality, "field 'dr_speciality'", TextView.class);
    target.dr_city = Utils.findRequiredViewAsType(source, R.id.dr_city, "field 'dr_city'", TextView.class);
    target.dr_email = Utils.findRequiredViewAsType(source, R.id.dr_email, "field 'dr_email'", EditText.class);
    target.dr_number = Utils.findRequiredViewAsType(source, R.id.dr_number, "field 'dr_number'", EditText.class);
    target.dr_address = Utils.findRequiredViewAsType(source, R.id.dr_edu_number, "field 'dr_address'", EditText.class);
    target.profile_img = Utils.findRequiredViewAsType(source, R.id.profile_img, "field 'profile_img'", CircleImageView.class);
    target.select_txtview = Utils.findRequiredViewAsType(source, R.id.select_txtview, "field 'select_txtview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocProfileActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the activity's references to the bound views.
    target.back_lay = null;
    target.parent_lay = null;
    target.title_txtview = null;
    target.submit_btn = null;
    target.update_btn = null;
    target.dr_name = null;
    target.dr_user_id = null;
    target.dr_certificate_number = null;
    target.dr_speciality = null;
    target.dr_city = null;
    target.dr_email = null;
    target.dr_number = null;
    target.dr_address = null;
    target.profile_img = null;
    target.select_txtview = null;
  }
}
