// Stand-in for the MaterialNumberPicker library's NumberPickerDialog (not served by any registry
// here): an AlertDialog with a NumberPicker between the bounds; OK hands the value to the callback.
package adil.dev.lib.materialnumberpicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

public class NumberPickerDialog {

    public interface NumberPickerCallBack {
        void onSelectingValue(int value);
    }

    private final Context context;
    private final int min;
    private final int max;
    private final NumberPickerCallBack callBack;

    public NumberPickerDialog(Context context, int min, int max, NumberPickerCallBack callBack) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.callBack = callBack;
    }

    public void show() {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(min);
        picker.setWrapSelectorWheel(false);

        new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onSelectingValue(picker.getValue());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
