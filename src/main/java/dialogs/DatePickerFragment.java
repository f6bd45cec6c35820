/*
 * Shows a DatePickerDialog that starts on the current date and passes the chosen date on to
 * TVScheduleActivity.updateDate.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import ralledex.com.ralledex.activities.TVScheduleActivity;

/**
 * The TV schedule's date picker on Android TV: the platform's date picker dialog, opened on
 * today's date; the date set is handed to the schedule screen that shows it.
 */
public class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, like the month the dialog reports back.
        return new android.app.DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // In any other host the chosen date is dropped; the month is passed on still zero-based,
        // where 0 is January.
        if (getActivity() instanceof TVScheduleActivity) {
            ((TVScheduleActivity) getActivity()).updateDate(year, month, dayOfMonth);
        }
    }
}
