/*
 * Shows a 24-hour time picker dialog and reports the chosen time to a caller-given listener. The
 * dialog starts at a caller-given time, or at the current time when none is set. The setters take
 * effect only if called before onCreateDialog builds the dialog.
 */
package com.dorvavio.droid.common.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = null;
    private Calendar mTime = null;

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        mOnTimeSetListener = onTimeSetListener;
    }

    public void setTime(Calendar time) {
        mTime = time;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();

        if (mTime != null) {
            // Copies only the instant into a fresh Calendar, so the caller's Calendar is never
            // modified here.
            calendar.setTime(mTime.getTime());
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), mOnTimeSetListener, hour, minute, true);
    }
}
