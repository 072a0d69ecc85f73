/*
 * Extends BaseTimePickerDialog with a time picker whose minute spinner moves in steps of
 * timePickerInterval and whose time is held between a minimum and a maximum. When the dialog is
 * attached to a window, it finds the platform TimePicker and its internal hour and AM/PM spinners
 * by resource name. It then installs listeners that clamp out-of-range choices and call
 * updateTime. The positive button reports the hour and the minute step scaled back to real minutes
 * through the callback.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dorvavio.droid.talrino.ui.dialog.BaseTimePickerDialog;

class CustomTimePickerDialog extends BaseTimePickerDialog {
    private static final String AM_PM = "amPm";
    private static final String HOUR = "hour";
    private static final String ERROR = "ERROR";
    private static final String COM_ANDROID_INTERNAL_ID = "com.android.internal.R$id";
    /**
     * Cut-off between minute limits that are turned into a spinner step (divided by
     * timePickerInterval) and limits that are written to the spinner as they are.
     */
    private static final int TEN_MINUTE = 10;


    CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute,
                           boolean is24HourView, int minInterval, int mMaxDate) {
        super(context, callBack, hourOfDay, minute, is24HourView, minInterval, mMaxDate);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports a time, and only when both a callback and a picker
        // exist; other buttons do nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE && callback != null && timePicker != null) {
            timePicker.clearFocus();

            // The minute spinner holds a step index, so it is multiplied back: with an interval of
            // 15 and currentMinute 2 the callback gets 30.
            callback.onTimeSet(timePicker, currentHour,
                    currentMinute * timePickerInterval);
        }
    }

    /**
     * This function use to set min max minute spinner on time picker
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Platform views are looked up by name in the android package. If a name is not found,
            // a later call on the missing view throws, the catch below logs it, and the rest of
            // the setup is skipped.
            int timePickerId = Resources.getSystem().getIdentifier("timePicker", "id", "android");
            timePicker = (TimePicker) findViewById(timePickerId);
            setMinuteSpinner(timePicker);
            int hourSpinnerId = Resources.getSystem().getIdentifier(HOUR, "id", "android");
            mHourSpinner = (NumberPicker) timePicker.findViewById(hourSpinnerId);
            // Blocking descendant focus keeps the spinner's inner text field from taking focus.
            mHourSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
                    // Range clamping runs only in 12-hour mode, after mappingMHourSpinnerVal;
                    // updateTime runs in both modes.
                    if (!is24HourView) {
                        mappingMHourSpinnerVal(spinner, oldVal, newVal);
                        checkRangeHourSpinner();
                    }
                    updateTime();
                }

            });
            int amPmId = Resources.getSystem().getIdentifier(AM_PM, "id", "android");
            mAmPmSpinner = (NumberPicker) timePicker.findViewById(amPmId);
            mAmPmSpinner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // on value change listener
            mAmPmSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int mOldValue, int mNewValue) {
                    picker.requestFocus();
                    // Each AM/PM change flips mIsAm first, so the range checks below test the time
                    // on the other half of the day.
                    mIsAm = !mIsAm;
                    int hour = mHourSpinner.getValue();
                    int minute = (mMinuteSpinner.getValue())
                            * timePickerInterval;
                    // A time past the maximum snaps to the maximum hour and minute, and one before
                    // the minimum snaps to the minimum. In both cases mIsAm follows the hour it
                    // snapped to.
                    if (!insideMaxRange(hour, minute)) {
                        // set the current hour
                        mHourSpinner.setValue(mMaxHour);
                        // set the current minute
                        if (mMaxMinute > TEN_MINUTE) {
                            // With an interval of 15 and a maximum minute of 45, the spinner is
                            // set to step 3.
                            mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
                        } else {
                            mMinuteSpinner.setValue(mMaxMinute);
                        }
                        // if the hour is in max range set the am pm
                        mIsAm = isAM(mMaxHour);
                    } else if (!insideMinRange(hour, minute)) {
                        // set the current hour
                        mHourSpinner.setValue(mMinHour);
                        if (mMinMinute > TEN_MINUTE) {
                            mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
                        } else {
                            setMinuteSpinnerValue();
                        }
                        mIsAm = isAM(mMinHour);
                    }
                    // Runs whether or not a clamp happened, so the AM/PM control and the stored
                    // time agree with mIsAm.
                    updateAmPmControl();
                    updateTime();

                }
            });
            updateTime();
        } catch (Exception e) {
            Log.e(ERROR, "an exception was thrown", e);
        }

    }

    /**
     * This function use to check the hour spinner max min range
     */
    private void checkRangeHourSpinner() {
        // Same clamp as the AM/PM listener, applied after an hour change; the minute is compared
        // in real minutes by multiplying the step index by the interval.
        if (!insideMaxRange(mHourSpinner.getValue(), mMinuteSpinner
                .getValue() * timePickerInterval)) {
            // set the current hour
            mHourSpinner.setValue(mMaxHour);
            if (mMaxMinute > TEN_MINUTE) {
                mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
            } else {
                mMinuteSpinner.setValue(mMaxMinute);
            }
        } else if (!insideMinRange(mHourSpinner.getValue(), mMinuteSpinner.getValue()
                * timePickerInterval)) {
            mHourSpinner.setValue(mMinHour);

            if (mMinMinute > TEN_MINUTE) {
                mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
            } else {
                // A failure while setting the minimum minute is logged, and the hour already set
                // stays in place.
                try {
                    mMinuteSpinner.setValue(mMinMinute);
                } catch (Exception e) {
                    Log.e(ERROR, "an exception was thrown", e);
                }

            }
        }
    }

    /**
     * This function use to set minute spinner value
     */
    private void setMinuteSpinnerValue() {
        try {
            // Writes mMinMinute only when it lies inside the spinner's current range; otherwise
            // the minute is left as it was.
            if (mMinMinute >= mMinuteSpinner.getMinValue() && mMinMinute <= mMinuteSpinner.getMaxValue()) {
                mMinuteSpinner.setValue(mMinMinute);
            }
        } catch (Exception e) {
            Log.e(ERROR, "an exception was thrown", e);
        }
    }
}
