// Stand-in for the MaterialNumberPicker library's GenderPickerDialog (not served by any registry
// here): an AlertDialog with a NumberPicker showing "Male" and "Female"; OK hands the chosen text
// to the listener.
package adil.dev.lib.materialnumberpicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

public class GenderPickerDialog {

    public interface OnGenderSelectListener {
        void onSelectingGender(String gender);
    }

    private static final String[] GENDERS = {"Male", "Female"};

    private final Context context;
    private OnGenderSelectListener listener;

    public GenderPickerDialog(Context context) {
        this.context = context;
    }

    public void setOnSelectingGender(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(GENDERS.length - 1);
        picker.setDisplayedValues(GENDERS);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);

        new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelectingGender(GENDERS[picker.getValue()]);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
