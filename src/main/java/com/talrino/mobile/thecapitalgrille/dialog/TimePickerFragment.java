/*
 * Creates a CustomTimePickerDialog in onCreateDialog from values stored beforehand through the
 * setters: a base calendar, an initial time, optional minimum and maximum times, and a minute
 * interval. The setters only assign fields, so they must be called before the dialog is created.
 * The chosen time is delivered through the OnTimeSetListener handed to the picker.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    public static final int DEFAULT_INTERVAL = 30;

    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = null;
    private Calendar mTime = null;
    private Calendar mMinTime = null;
    private Calendar mMaxTime = null;
    private Calendar mCalendar= null;
    /**
     * The step in minutes between selectable times; 0 is replaced by DEFAULT_INTERVAL in
     * onCreateDialog, while other values pass through unchanged.
     */
    private int mInterval = DEFAULT_INTERVAL; // 30 min by default

    public Calendar getCalendar() {
        return this.mCalendar;
    }

    public void setCalendar(Calendar _calendar) {
        this.mCalendar = _calendar;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        mOnTimeSetListener = onTimeSetListener;
    }

    public void setTime(Calendar _time) {
        mTime = _time;
    }

    public void setMin(Calendar _time) {
        mMinTime = _time;
    }

    public void setMax(Calendar _time){
        mMaxTime = _time;
    }

    public void setInterval(int i) {
        mInterval = i;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use mCalendar, or the current time if it is not set.
        Calendar now = mCalendar == null ? Calendar.getInstance() : mCalendar;

        // The initial selection falls back from mTime to mCalendar, then to the current time.
        Calendar selected = null == mTime ? now : mTime;

        int hour = selected.get(Calendar.HOUR_OF_DAY);
        int minute = selected.get(Calendar.MINUTE);
        int ampm = selected.get(Calendar.AM_PM);

        // An interval of 0 is replaced with 30 here and written back to the field.
        if(mInterval == 0)
            mInterval = DEFAULT_INTERVAL;

        CustomTimePickerDialog tpd = new CustomTimePickerDialog(getActivity(), mOnTimeSetListener,
                hour, minute, false, ampm, mInterval);

        // Properly sets min and max values to TimePickerDialog
        tpd.setMinValue(hour, minute);
        // The minimum is first set to the initial hour and minute, then replaced by mMinTime's
        // hour and minute when setMin was called.
        if(null != mMinTime)
            tpd.setMinValue(mMinTime.get(Calendar.HOUR_OF_DAY), mMinTime.get(Calendar.MINUTE));

        // A maximum is applied only when setMax was called; otherwise the picker keeps its own
        // default.
        if(null != mMaxTime){
            tpd.setMaxValue(mMaxTime.get(Calendar.HOUR_OF_DAY), mMaxTime.get(Calendar.MINUTE));
        }
        return tpd;
    }
}
