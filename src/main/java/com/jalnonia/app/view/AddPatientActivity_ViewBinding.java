/*
 * Binds each annotated view field of AddPatientActivity to its view and clears the fields again on
 * unbind. The one-argument constructor uses the window's decor view as the root. The two-argument
 * form finds each id under the given root and throws when a view is missing or has the wrong type.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class AddPatientActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it becomes null after unbind, which is how a repeated unbind is caught.
     */
    private AddPatientActivity target;

    @UiThread
    public AddPatientActivity_ViewBinding(AddPatientActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddPatientActivity_ViewBinding(AddPatientActivity target, View source) {
        this.target = target;

        target.back_lay = Utils.findRequiredViewAsType(source, R.id.back_lay, "field 'back_lay'", RelativeLayout.class);
        target.title_txtview = Utils.findRequiredViewAsType(source, R.id.title_txtview, "field 'title_txtview'", TextView.class);
        target.submit_add_btn = Utils.findRequiredViewAsType(source, R.id.submit_add_btn, "field 'submit_add_btn'", Button.class);
        target.parent_lay = Utils.findRequiredViewAsType(source, R.id.parent_lay, "field 'parent_lay'", RelativeLayout.class);
        target.select_gender = Utils.findRequiredViewAsType(source, R.id.select_gender, "field 'select_gender'", TextView.class);
        target.select_age = Utils.findRequiredViewAsType(source, R.id.select_age, "field 'select_age'", TextView.class);
        target.patient_name_edt = Utils.findRequiredViewAsType(source, R.id.patient_name_edt, "field 'patient_name_edt'", EditText.class);
        target.patient_lname_edt = Utils.findRequiredViewAsType(source, R.id.patient_lname_edt, "field 'patient_lname_edt'", EditText.class);
        target.patient_no_edt = Utils.findRequiredViewAsType(source, R.id.patient_no_edt, "field 'patient_no_edt'", EditText.class);
        target.patient_email_edt = Utils.findRequiredViewAsType(source, R.id.patient_email_edt, "field 'patient_email_edt'", EditText.class);
        // The layout id profile_imggg fills the field profile_imgg; the description string names
        // the field in any failure message.
        target.profile_imgg = Utils.findRequiredViewAsType(source, R.id.profile_imggg, "field 'profile_imgg'", CircleImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddPatientActivity target = this.target;
        // A second unbind throws here, because the line below has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back_lay = null;
        target.title_txtview = null;
        target.submit_add_btn = null;
        target.parent_lay = null;
        target.select_gender = null;
        target.select_age = null;
        target.patient_name_edt = null;
        target.patient_lname_edt = null;
        target.patient_no_edt = null;
        target.patient_email_edt = null;
        target.profile_imgg = null;
    }
}
