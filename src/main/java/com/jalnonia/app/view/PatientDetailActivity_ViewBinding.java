/*
 * Connects each @BindView field of PatientDetailActivity to its view by id, and later clears those
 * fields. The one-argument constructor searches the activity's decor view. Each lookup goes
 * through Utils.findRequiredViewAsType, which fails with the given field description if the id is
 * missing or the view has the wrong type. unbind nulls the same fields and may run only once.
 */
package com.jalnonia.app.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnonia.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PatientDetailActivity_ViewBinding implements Unbinder {
    private PatientDetailActivity target;

    @UiThread
    public PatientDetailActivity_ViewBinding(PatientDetailActivity target) {
        // Uses the decor view as the search root, so the content view must already be set, as
        // onCreate does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PatientDetailActivity_ViewBinding(PatientDetailActivity target, View source) {
        this.target = target;

        // These assignments match the activity's @BindView fields one for one; adding a binding to
        // the activity means adding a line here and a matching null in unbind.
        target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
        target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
        target.prev_screen_txtview = Utils.findRequiredViewAsType(source, R.id.prev_screen_txtview, "field 'prev_screen_txtview'", TextView.class);
        target.new_screen_txtview = Utils.findRequiredViewAsType(source, R.id.new_screen_txtview, "field 'new_screen_txtview'", TextView.class);
        target.patient_name = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patient_name'", TextView.class);
        target.patient_age = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'patient_age'", TextView.class);
        target.patient_gender = Utils.findRequiredViewAsType(source, R.id.patient_gender, "field 'patient_gender'", TextView.class);
        target.patient_number = Utils.findRequiredViewAsType(source, R.id.patient_number, "field 'patient_number'", TextView.class);
        target.patient_email = Utils.findRequiredViewAsType(source, R.id.patient_email, "field 'patient_email'", TextView.class);
        target.select_txtview = Utils.findRequiredViewAsType(source, R.id.select_txtview, "field 'select_txtview'", TextView.class);
        target.update_btn = Utils.findRequiredViewAsType(source, R.id.update_btn, "field 'update_btn'", TextView.class);
        target.patient_lname_edt = Utils.findRequiredViewAsType(source, R.id.patient_lname_edt, "field 'patient_lname_edt'", TextView.class);
        target.patient_fname_edt = Utils.findRequiredViewAsType(source, R.id.patient_fname_edt, "field 'patient_fname_edt'", TextView.class);
        target.profile_img = Utils.findRequiredViewAsType(source, R.id.profile_img, "field 'profile_img'", CircleImageView.class);
        target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PatientDetailActivity target = this.target;
        // A second call throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so this binding no longer holds a reference to the activity.
        this.target = null;

        // After this, the activity's view fields are null, and any listener that still reads them
        // would throw a NullPointerException.
        target.back_lay = null;
        target.title_txtview = null;
        target.prev_screen_txtview = null;
        target.new_screen_txtview = null;
        target.patient_name = null;
        target.patient_age = null;
        target.patient_gender = null;
        target.patient_number = null;
        target.patient_email = null;
        target.select_txtview = null;
        target.update_btn = null;
        target.patient_lname_edt = null;
        target.patient_fname_edt = null;
        target.profile_img = null;
        target.parent_lay = null;
    }
}
