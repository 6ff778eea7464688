/*
 * Shows a system time picker for one text field and stores the chosen time under a given
 * preference key. configure must be called before show, passing the context, the field, the key
 * and the field's current HH:mm text. onCreateDialog opens the picker at that time, and onTimeSet
 * writes the padded result back to both the field and preferences.
 */
package bramerex.nadion.com.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    Context             context;
    SharedPreferences   prefs;
    TextView            targetView;
    String              prefKey;
    String              currentValue;

    /**
     * Only keeps references; nothing is read or shown until onCreateDialog.
     */
    public void         configure(Context ctx, TextView field, String prefKey, String currentValue) {

        context = ctx;
        targetView = field;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.prefKey = prefKey;
        this.currentValue = currentValue;
    }

    @Override
    public Dialog       onCreateDialog(Bundle savedInstanceState) {

        Calendar        c;
        int             hour;
        int             minute;

        // The picker opens at the field's "HH:mm" time, or else at the device's current time.
        // 24-hour mode follows the system setting.
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Takes characters 0 to 1 as hours and 3 to 4 as minutes, so "08:30" gives 8 and 30. This
        // relies on the two-digit form that onTimeSet writes.
        if (currentValue != null) {
            hour = Integer.parseInt(currentValue.substring(0, 2));
            minute = Integer.parseInt(currentValue.substring(3, 5));
        }
        // The fragment itself receives the chosen time through onTimeSet.
        return (new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity())));
    }

    @Override
    public void         onResume() {

        super.onResume();
        // Made again by the system, it was never configured: its field is gone.
        if (targetView == null)
            dismiss();
    }

    @Override
    public void         onTimeSet(TimePicker view, int hourOfDay, int minute) {

        String          hour = String.valueOf(hourOfDay);
        String          min = String.valueOf(minute);

        // pad hours and minutes to two digits
        if (hourOfDay < 10)
            hour = "0" + hour;
        if (minute < 10)
            min = "0" + min;

        // Example: 7 and 5 become "07:05", the same form onCreateDialog parses next time.
        targetView.setText(hour + ":" + min);
        // The field and the preference get the same string, so the visible value and the stored
        // value stay in step.
        prefs.edit().putString(prefKey, hour + ":" + min).apply();
    }
}
