package com.dorvavio.droid.talrino.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dorvavio.droid.common.utils.LOG;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time picker dialog with a minute interval and min/max time limits
 */
public class BaseTimePickerDialog extends TimePickerDialog {

    /*----------------------------------------------------*/
    /*               View control variables               */
    /* ---------------------------------------------------*/
    protected int timePickerInterval = 10;
    /**
     * Found by id inside the platform TimePicker; any may stay null until looked up, and
     * mMinuteSpinner holds an index, not minutes.
     */
    protected NumberPicker mHourSpinner, mMinuteSpinner, mAmPmSpinner;
    protected TimePicker timePicker;
    protected int currentHour;
    protected int currentMinute;
    protected boolean is24HourView = false;

    /*----------------------------------------------------*/
    /*               TimePicker variables                 */
    /* ---------------------------------------------------*/
    protected static final int HOURS_IN_HALF_DAY = 12;
    protected OnTimeSetListener callback;
    public static final int BUILD_VERSION_NOUGAT = 24;
    public static final int MODE_SPINNER = 1;

    /*----------------------------------------------------*/
    /*               State-identified variables           */
    /* ---------------------------------------------------*/
    protected boolean mIsAm = false;
    /**
     * Limits are in 24-hour form; defaults 24:60 and 0:00 allow every time.
     */
    protected int mMaxHour = 24, mMinHour = 0, mMaxMinute = 60, mMinMinute = 0;

    /**
     * Compatibility with other picker dialogs
     *
     * @param context            The parent context.
     * @param callBack           How parent is notified.
     * @param hourOfDay          The initial hour.
     * @param minute             The initial minute.
     * @param is24HourView       True if this is a 24 hour view,or false if this
     *                           is an AM/PM view.
     * @param amPm               0 if the initial time is AM
     * @param interval           Minute step of the picker
     */
    public BaseTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                int minute, boolean is24HourView, int amPm, int interval) {

        // The minute is passed as an index of interval steps, e.g. 35 with step 10 becomes 3.
        super(context, THEME_HOLO_DARK, callBack, hourOfDay, minute / interval, is24HourView);

        this.timePickerInterval = interval;
        this.is24HourView = is24HourView;
        this.callback = callBack;
        this.mIsAm = amPm == Calendar.AM;
        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {
        // on Android 7.0 the spinner mode is replaced by the clock delegate, restore the spinner one
        if (Build.VERSION.SDK_INT == BUILD_VERSION_NOUGAT) {
            try {
                // Internal resource ids are read reflectively because they are not public API.
                Class<?> classForid = Class.forName("com.android.internal.R$styleable");
                Field timePickerStyleableField = classForid.getField("TimePicker");
                int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
                final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
                Field timePickerModeStyleableField = classForid.getField("TimePicker_timePickerMode");
                int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
                final int mode = a.getInt(timePickerModeStyleable, MODE_SPINNER);
                a.recycle();
                if (mode != MODE_SPINNER) {
                    Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
                    Field delegateField = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
                    TimePicker picker = ((TimePicker) delegateField.get(this));
                    Field spinnerDelegateField = findField(TimePicker.class, delegateClass, "mDelegate");
                    if (spinnerDelegateField != null && picker != null) {
                        Object o = spinnerDelegateField.get(picker);
                        Class<?> spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                        // The delegate is replaced only when it is not already the spinner kind.
                        if (o.getClass() != spinnerDelegateClass) {
                            spinnerDelegateField.set(picker, null);
                            picker.removeAllViews();
                            Constructor constructor = spinnerDelegateClass.getConstructor(
                                    new Class[]{TimePicker.class, Context.class,
                                            AttributeSet.class, Integer.TYPE, Integer.TYPE});
                            constructor.setAccessible(true);
                            Object spinnerDelegate = constructor.newInstance(picker, context, null,
                                    android.R.attr.timePickerStyle, 0);
                            spinnerDelegateField.set(picker, spinnerDelegate);
                            picker.setIs24HourView(is24HourView);
                            picker.setCurrentHour(hourOfDay);
                            // The picker is rebuilt, so its state and listener must be set again,
                            // the minute as a step index like in the constructor.
                            picker.setCurrentMinute(minute / timePickerInterval);
                            picker.setOnTimeChangedListener(this);
                        }
                    }
                }
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Tries the field by name first, then falls back to the first declared field of the given
     * type; returns null if neither is found.
     */
    private static Field findField(Class clazz, Class type, String name) {
        try {
            final Field declaredField = clazz.getDeclaredField(name);
            declaredField.setAccessible(true);
            return declaredField;
        } catch (NoSuchFieldException e) {
            LOG.e("error", e);
        }
        for (final Field field : clazz.getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Set min hour and minute
     * @param hour - min hour
     * @param minute - min minute
     */
    public void setMinValue(int hour, int minute) {
        mMinHour = hour;
        mMinMinute = minute;
    }

    /**
     * Set max hour and minute
     * @param hour - max hour
     * @param minute - max minute
     */
    public void setMaxValue(int hour, int minute) {
        mMaxHour = hour;
        mMaxMinute = minute;
    }

    /**
     * This part manage between max value and min value
     * @param picker - number picker
     * @param oldVal - old hour
     * @param newVal - new hour
     */
    protected void mappingMHourSpinnerVal(NumberPicker picker, int oldVal, int newVal) {
        // Decides which direction the wheel moved, treating the 12 to 1 step as forward and 1 to
        // 12 as backward.
        boolean changeToAm = (!(oldVal == 12 && newVal == 1) && ((oldVal == 1 && newVal == 12)
                || (newVal <= oldVal && newVal < oldVal))) ? true : false;

        if (changeToAm) {
            if (!insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                // When the new hour breaks a limit, flipping AM/PM is tried first; if it still
                // breaks one, the flip is undone and the hour is clamped or reverted.
                mIsAm = !mIsAm;
                // last step is to check if we will still violate the limits
                if (insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)
                        && insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                    picker.setValue(newVal);
                    updateAmPmControl();
                } else {
                    mIsAm = !mIsAm;
                    picker.setValue(getMinHour12Hour());
                }
            } else if (!insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                mIsAm = !mIsAm;
                // last step is to check if we will still violate the limits
                if (insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)
                        && insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                    picker.setValue(newVal);
                    updateAmPmControl();
                } else {
                    mIsAm = !mIsAm;
                    picker.setValue(oldVal);
                }
            }
        } else {
            if (!insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                mIsAm = !mIsAm;
                // last step is to check if we will still violate the limits
                if (insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)
                        && insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                    picker.setValue(newVal);
                    updateAmPmControl();
                } else {
                    mIsAm = !mIsAm;
                    picker.setValue(getMaxHour12Hour());
                }
            } else if (!insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                mIsAm = !mIsAm;
                // last step is to check if we will still violate the limits
                if (insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)
                        && insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval)) {
                    picker.setValue(newVal);
                    updateAmPmControl();
                } else {
                    mIsAm = !mIsAm;
                    picker.setValue(oldVal);
                }
            }
        }
    }

    /**
     * Set Minute selector
     *
     * @param timePicker
     * @throws Exception
     */
    protected void setMinuteSpinner(TimePicker timePicker) throws Exception {
        // Looks up the platform's internal minute wheel by resource name; if absent the cast
        // result is null and the next line throws.
        int timeId = Resources.getSystem().getIdentifier("minute", "id", "android");
        mMinuteSpinner = (NumberPicker) timePicker.findViewById(timeId);
        mMinuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinuteSpinner.setMinValue(0);
        // With step 10 the wheel covers indices 0..5 for labels 00..50; the step must divide 60
        // for the labels to line up.
        mMinuteSpinner.setMaxValue((60 / timePickerInterval) - 1);
        List<String> displayedValues = new ArrayList<String>();
        for (int i = 0; i < 60; i += timePickerInterval) {
            displayedValues.add(String.format("%02d", i));
        }
        mMinuteSpinner.setDisplayedValues(displayedValues.toArray(
                new String[displayedValues.size() - 1]));
        mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the index back to minutes before the range check, e.g. index 4 with
                // step 10 is 40.
                int minute = newVal * timePickerInterval;
                if (mHourSpinner != null) {
                    // revert the minute if it leaves the allowed range
                    if (!insideMinRange(mHourSpinner.getValue(), minute)) {
                        picker.setValue(oldVal);
                    } else if (!insideMaxRange(mHourSpinner.getValue(), minute)) {
                        picker.setValue(oldVal);
                    }
                }
                updateTime();
            }
        });
    }

    /**
     * This get max value when open time is 12h and check case you are opening time AM
     * @return max value
     */

    protected int getMaxHour12Hour() {
        // Converts a 24-hour limit to the 12-hour wheel, e.g. 17 becomes 5; 12 and below stay as
        // is.
        int maxHour = mMaxHour;
        if (maxHour > 12) {
            maxHour = maxHour - 12;
        }
        return maxHour;
    }

    /**
     * This get min value when open time is 12h and check case you are opening time AM
     * @return min value
     */
    protected int getMinHour12Hour() {
        int minHour = mMinHour;
        if (minHour > 12) {
            minHour = minHour - 12;
        }
        return minHour;
    }

    /**
     * This check current value is less max value
     * @param hour - current hour in timepicker
     * @param minute - current minute in timepicker
     * @return boolean
     */
    protected boolean insideMaxRange(int hour, int minute) {
        // Maps the 12-hour wheel to 24-hour form for comparing with limits: AM 12 becomes 24, PM
        // adds 12 except for 12.
        hour = is24HourView ? hour : (mIsAm ? (hour == HOURS_IN_HALF_DAY ? hour + HOURS_IN_HALF_DAY : hour) :
                (hour == HOURS_IN_HALF_DAY ? hour : hour + HOURS_IN_HALF_DAY));
        if (hour > mMaxHour) {
            return false;
        } else if (hour == mMaxHour && minute > mMaxMinute) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This check current value is more min value
     * @param hour - current hour in timepicker
     * @param minute - current minute in timepicker
     * @return boolean
     */
    protected boolean insideMinRange(int hour, int minute) {
        hour = is24HourView ? hour : (mIsAm ? (hour == HOURS_IN_HALF_DAY ? hour + HOURS_IN_HALF_DAY : hour) :
                (hour == HOURS_IN_HALF_DAY ? hour : hour + HOURS_IN_HALF_DAY));

        if (hour < mMinHour) {
            return false;
        } else if (hour == mMinHour && minute < mMinMinute) {
            return false;
        } else {
            return true;
        }
    }

    protected void updateAmPmControl() {
        if (is24HourView) {
            if (mAmPmSpinner != null) {
                mAmPmSpinner.setVisibility(View.GONE);
            }
        } else {
            // Relies on Calendar.AM and PM being 0 and 1, matching the AM/PM wheel values.
            int index = mIsAm ? Calendar.AM : Calendar.PM;
            if (mAmPmSpinner != null) {
                mAmPmSpinner.setValue(index);
                mAmPmSpinner.setVisibility(View.VISIBLE);
            }
        }
        timePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Set the current time of the clock.
     */
    protected void updateTime() {
        // Only a zero minute gets zero padding, so 5 would show as "5".
        String minute = String.format("%d", mMinuteSpinner.getValue() * timePickerInterval);
        if ("0".equalsIgnoreCase(minute)) {
            minute = "00";
        }
        int hour = mHourSpinner.getValue();
        hour = is24HourView ? hour
                : (mIsAm ? (hour == HOURS_IN_HALF_DAY ? hour + HOURS_IN_HALF_DAY : hour) :
                (hour == HOURS_IN_HALF_DAY ? hour : hour + HOURS_IN_HALF_DAY));
        String am = mIsAm ? "AM" : "PM";
        currentHour = hour;
        // Stores the wheel index, not minutes, unlike currentHour which is in 24-hour form.
        currentMinute = mMinuteSpinner.getValue();
        setTitle(mHourSpinner.getValue() + ":" + minute + " " + am);
    }

    protected boolean isAM(int hourOfDay) {
        // Hour 24 counts as AM, matching the AM 12 to 24 mapping used in the range checks.
        return hourOfDay < 12 || hourOfDay == 24;
    }

}
