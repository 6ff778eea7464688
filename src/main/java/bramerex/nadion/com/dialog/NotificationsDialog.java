/*
 * Shows a title-less notification settings dialog with three things: a pass notification mode
 * chosen from three radios, sunrise and sunset alerts, and a do-not-disturb window with from and
 * to times. attachContext must run before the dialog is shown, because it supplies the context and
 * the default SharedPreferences that every other method reads. onCreateView binds the views and
 * fills them from preferences. It then attaches listeners that write each change straight back to
 * preferences; the pass, sunrise and sunset listeners also call
 * AppUtils.startPassNotificationService. Time fields are edited through TimePickerFragment, which
 * writes the same from_time and to_time keys this dialog reads.
 */
package bramerex.nadion.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bramerex.nadion.com.R;
import bramerex.nadion.com.util.AppUtils;

public class NotificationsDialog extends DialogFragment {

    /**
     * Set only by attachContext. While it is null, onCreateView builds no view and onResume
     * dismisses the dialog.
     */
    Context             context;

    RadioButton         visiblePassesRadio;
    RadioButton         allPassesRadio;
    RadioButton         disablePassesRadio;
    CheckBox            sunrisesCheck;
    CheckBox            sunsetsCheck;
    CheckBox            dndCheckBox;
    TextView            fromTimeView;
    TextView            toTimeView;
    RelativeLayout      inactiveHoursLayout;
    Button              closeButton;
    /**
     * Default shared preferences of the attached context, holding every key this dialog reads and
     * writes.
     */
    SharedPreferences   prefs;

    /**
     * Copies stored preferences into the widgets. It runs before any listener is attached, so
     * these setChecked calls neither write preferences back nor start the notification service.
     */
    private void         restoreSettings() {

        // Pass mode is stored as 0 for visible passes, 1 for all passes and 2 for disabled, with 2
        // as the default. Any other stored value leaves all three radios unchecked.
        if (prefs.getInt("PREFS_PASSES_NOTIFICATIONS", 2) == 0)
            visiblePassesRadio.setChecked(true);
        else if (prefs.getInt("PREFS_PASSES_NOTIFICATIONS", 2) == 1)
            allPassesRadio.setChecked(true);
        else if (prefs.getInt("PREFS_PASSES_NOTIFICATIONS", 2) == 2)
            disablePassesRadio.setChecked(true);

        if (prefs.getBoolean("prefs_notifications_sunrises", false))
            sunrisesCheck.setChecked(true);
        else sunrisesCheck.setChecked(false);

        if (prefs.getBoolean("prefs_notifications_sunsets", false))
            sunsetsCheck.setChecked(true);
        else sunsetsCheck.setChecked(false);

        // The inactive-hours row is shown only while do-not-disturb is on.
        if (prefs.getBoolean("prefs_notifications_dndh", false)) {
            dndCheckBox.setChecked(true);
            inactiveHoursLayout.setVisibility(View.VISIBLE);
        } else {
            dndCheckBox.setChecked(false);
            inactiveHoursLayout.setVisibility(View.GONE);
        }

        // With both sunrise and sunset alerts off, the do-not-disturb checkbox and its hours are
        // hidden whatever dndh holds. For example, sunrises false, sunsets false and dndh true
        // still end hidden.
        if (!sunsetsCheck.isChecked() && !sunrisesCheck.isChecked()) {
            inactiveHoursLayout.setVisibility(View.GONE);
            dndCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the dialog is shown. A fragment created without this call has a null
     * context and prefs.
     */
    public void         attachContext(Context ctx) {
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public Dialog       onCreateDialog(Bundle savedInstanceState) {

        Dialog          dlg;

        // Builds the default dialog and removes its title bar. requestFeature has to run before
        // the dialog's content is set, which is why it happens here and not in onCreateView.
        dlg = super.onCreateDialog(savedInstanceState);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setCanceledOnTouchOutside(true);
        return (dlg);
    }

    @Override
    public View         onCreateView(LayoutInflater inflater, ViewGroup appViewGroup,
                                     Bundle appBundle) {
        View            view = null;

        // Without attachContext there are no preferences to read, so no view is built.
        if (context == null)
            return (null);

        view = inflater.inflate(R.layout.notificatinos_dialog, appViewGroup);
        visiblePassesRadio = (RadioButton) view.findViewById(R.id.radioButtonVisiblePasses);
        allPassesRadio = (RadioButton) view.findViewById(R.id.radioButtonAllPasses);
        disablePassesRadio = (RadioButton) view.findViewById(R.id.radioButtonDisablePassesNotifications);
        sunrisesCheck = (CheckBox) view.findViewById(R.id.notifications_sunrises);
        sunsetsCheck = (CheckBox) view.findViewById(R.id.notifications_sunsets);
        dndCheckBox = (CheckBox) view.findViewById(R.id.notifications_do_not_disturb_checkbox);
        inactiveHoursLayout = (RelativeLayout) view.findViewById(R.id.inactive_hours_layout);
        closeButton = (Button) view.findViewById(R.id.notifications_close_button);
        fromTimeView = (TextView) view.findViewById(R.id.time_picker_from);
        // The defaults 23:00 and 08:00 are in the two-digit HH:mm form that TimePickerFragment
        // parses.
        fromTimeView.setText(prefs.getString("from_time", "23:00"));
        toTimeView = (TextView) view.findViewById(R.id.time_picker_to);
        toTimeView.setText(prefs.getString("to_time", "08:00"));

        // restore last settings (shared preferences)
        restoreSettings();

        // listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each radio stores its mode number, then calls AppUtils.startPassNotificationService
        // after the write.
        visiblePassesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt("PREFS_PASSES_NOTIFICATIONS", 0).apply();
                AppUtils.startPassNotificationService(context);
            }
        });
        allPassesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt("PREFS_PASSES_NOTIFICATIONS", 1).apply();
                AppUtils.startPassNotificationService(context);
            }
        });
        disablePassesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt("PREFS_PASSES_NOTIFICATIONS", 2).apply();
                AppUtils.startPassNotificationService(context);
            }
        });
        // Stores the sunrise flag and calls the service starter. It then applies the same rule as
        // restoreSettings: do-not-disturb is offered only while sunrises or sunsets is on, and its
        // hours show only if it is also checked.
        sunrisesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("prefs_notifications_sunrises", isChecked).apply();
                AppUtils.startPassNotificationService(context);
                if (!isChecked && !sunsetsCheck.isChecked()) {
                    inactiveHoursLayout.setVisibility(View.GONE);
                    dndCheckBox.setVisibility(View.GONE);
                } else {
                    // Turning an alert back on restores the hours row only when do-not-disturb is
                    // already checked.
                    if (dndCheckBox.isChecked())
                        inactiveHoursLayout.setVisibility(View.VISIBLE);
                    dndCheckBox.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same as the sunrise listener, with the two checkboxes swapped.
        sunsetsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("prefs_notifications_sunsets", isChecked).apply();
                AppUtils.startPassNotificationService(context);
                if (!isChecked && !sunrisesCheck.isChecked()) {
                    inactiveHoursLayout.setVisibility(View.GONE);
                    dndCheckBox.setVisibility(View.GONE);
                } else {
                    if (dndCheckBox.isChecked())
                        inactiveHoursLayout.setVisibility(View.VISIBLE);
                    dndCheckBox.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only the stored flag and the hours row change here; this toggle does not call
        // startPassNotificationService.
        dndCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("prefs_notifications_dndh", isChecked).apply();
                if (isChecked)
                    inactiveHoursLayout.setVisibility(View.VISIBLE);
                else inactiveHoursLayout.setVisibility(View.GONE);
            }
        });
        // Opens a picker bound to this field and the from_time key. The picker updates both the
        // field's text and the stored value once a time is set.
        fromTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePicker = new TimePickerFragment();
                timePicker.configure(context, fromTimeView, "from_time", fromTimeView.getText().toString());
                timePicker.show(getFragmentManager(), "TimePicker");
            }
        });
        // Same as the from field, but bound to the to_time key.
        toTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePicker = new TimePickerFragment();
                timePicker.configure(context, toTimeView, "to_time", toTimeView.getText().toString());
                timePicker.show(getFragmentManager(), "TimePicker");
            }
        });
        return (view);
    }

    @Override
    public void         onResume() {

        super.onResume();
        // Covers a dialog recreated without attachContext, for which onCreateView built no view.
        if (context == null)
            dismiss();
    }
}
