/*
 * Assigns LoginActivity's five @BindView fields by looking each id up in a view tree, and sets
 * them back to null in unbind.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no source view given, the lookup runs over the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error that names the quoted field when the id is missing or the
    // view has another type.
    target.mobile_no_edt = Utils.findRequiredViewAsType(source, R.id.mobile_no_edt, "field 'mobile_no_edt'", EditText.class);
    target.user_id_edt = Utils.findRequiredViewAsType(source, R.id.user_id_edt, "field 'user_id_edt'", EditText.class);
    target.login_btn = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'login_btn'", Button.class);
    target.welcome_txt = Utils.findRequiredViewAsType(source, R.id.welcome_txt, "field 'welcome_txt'", TextView.class);
    target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Unbinding twice throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mobile_no_edt = null;
    target.user_id_edt = null;
    target.login_btn = null;
    target.welcome_txt = null;
    target.parent_lay = null;
  }
}
