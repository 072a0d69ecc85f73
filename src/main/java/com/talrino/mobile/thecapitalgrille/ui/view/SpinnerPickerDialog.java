/*
 * Builds its whole layout in code: an optional arrow image over a padded panel holding month, day
 * and year NumberPickers plus Cancel and OK buttons. setUpPickers fills the pickers from the start
 * date, clamped to the maximum. applyLimits runs after every year or month change and narrows the
 * month and day so no date after the maximum can be chosen. Appearance and date setters are read
 * only when the views are created, so they take effect only if called before the dialog is shown.
 * The listener is read at click time, and when none is set the buttons just dismiss.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker with month, day and year spinners, limited to dates up to a maximum calendar.
 * The month handed to the listener is 0-based, as in {@link Calendar}.
 */
public class SpinnerPickerDialog extends DialogFragment {

    /**
     * Lowest year the year picker offers.
     */
    private static final int MIN_YEAR = 1900;

    /**
     * Callbacks of the picker; the host dismisses the dialog from onSetDate and onCancel.
     */
    public interface OnDialogListener {
        void onSetDate(int month, int day, int year);

        void onCancel();

        void onDismiss();
    }

    /**
     * Context used to build the views if set; otherwise the fragment's own context is used.
     */
    private Context mContext;
    private Drawable mDialogBackground;
    private Drawable mArrowButton;
    private Calendar mCalendar;
    private Calendar mMaxCalendar;
    private int mAllColor = Color.BLACK;
    private int mTextColor = Color.BLACK;
    private OnDialogListener mOnDialogListener;

    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    private NumberPicker mYearPicker;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDialogBackground(Drawable dialogBackground) {
        mDialogBackground = dialogBackground;
    }

    /**
     * The date shown first; null starts on the maximum date.
     */
    public void setCalendar(Calendar calendar) {
        // The calendar is cloned in setUpPickers, so the picker never changes the caller's object.
        mCalendar = calendar;
    }

    /**
     * Null makes every limit check use the current time, read afresh each time applyLimits runs.
     */
    public void setMaxCalendar(Calendar maxCalendar) {
        mMaxCalendar = maxCalendar;
    }

    /**
     * Color of the action buttons.
     */
    public void setAllColor(int allColor) {
        mAllColor = allColor;
    }

    /**
     * Color of the spinner text.
     */
    public void setmTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * Arrow shown above the picker, pointing at the field it fills.
     */
    public void setArrowButton(Drawable arrowButton) {
        mArrowButton = arrowButton;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        mOnDialogListener = onDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // A transparent window lets the panel's own background and the arrow above it show as
            // the dialog's shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = mContext != null ? mContext : requireContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp of padding, e.g. 32 pixels at density 2.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        if (mArrowButton != null) {
            ImageView arrow = new ImageView(context);
            arrow.setImageDrawable(mArrowButton);
            root.addView(arrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        if (mDialogBackground != null) {
            content.setBackground(mDialogBackground);
        } else {
            content.setBackgroundColor(Color.WHITE);
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        mMonthPicker = new NumberPicker(context);
        mDayPicker = new NumberPicker(context);
        mYearPicker = new NumberPicker(context);
        // Zero width with weight 1 splits the row into three equal columns; the other two pickers
        // get copies, so no params object is shared.
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        pickers.addView(mMonthPicker, pickerParams);
        pickers.addView(mDayPicker, new LinearLayout.LayoutParams(pickerParams));
        pickers.addView(mYearPicker, new LinearLayout.LayoutParams(pickerParams));
        content.addView(pickers);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancelButton = createButton(context, android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, this button does not dismiss; only the fallback path does.
                if (mOnDialogListener != null) {
                    mOnDialogListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        Button doneButton = createButton(context, android.R.string.ok);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialogListener != null) {
                    // The month is the picker's 0 to 11 index; the day and year are the numbers
                    // shown.
                    mOnDialogListener.onSetDate(mMonthPicker.getValue(), mDayPicker.getValue(),
                            mYearPicker.getValue());
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(doneButton);
        content.addView(buttons);

        // Must run after the three pickers exist, since it configures them directly.
        setUpPickers();
        return root;
    }

    private Button createButton(Context context, int textRes) {
        // The borderless style attribute gives flat text buttons, colored by mAllColor.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(textRes);
        button.setTextColor(mAllColor);
        return button;
    }

    private void setUpPickers() {
        Calendar max = mMaxCalendar != null ? mMaxCalendar : Calendar.getInstance();
        Calendar start = mCalendar != null ? (Calendar) mCalendar.clone() : (Calendar) max.clone();
        if (start.after(max)) {
            start = (Calendar) max.clone();
        }

        // Short month names are fixed to US English whatever the device language.
        String[] monthNames = new DateFormatSymbols(Locale.US).getShortMonths();
        String[] months = new String[12];
        // The month array has a thirteenth slot for calendars with 13 months, so only the first 12
        // are kept, matching the 0 to 11 range.
        System.arraycopy(monthNames, 0, months, 0, 12);

        // Spinner text can be colored from API 29 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mMonthPicker.setTextColor(mTextColor);
            mDayPicker.setTextColor(mTextColor);
            mYearPicker.setTextColor(mTextColor);
        }

        mYearPicker.setMinValue(MIN_YEAR);
        mYearPicker.setMaxValue(max.get(Calendar.YEAR));
        // Without wrapping, the year wheel stops at MIN_YEAR and at the maximum year instead of
        // cycling.
        mYearPicker.setWrapSelectorWheel(false);
        mYearPicker.setValue(start.get(Calendar.YEAR));

        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        mMonthPicker.setDisplayedValues(months);

        NumberPicker.OnValueChangeListener limitListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                applyLimits();
            }
        };
        // Only year and month need the check; day changes stay inside the day range applyLimits
        // has already set.
        mYearPicker.setOnValueChangedListener(limitListener);
        mMonthPicker.setOnValueChangedListener(limitListener);

        // NumberPicker.setValue does not fire the change listener, so applyLimits is called
        // explicitly at the end.
        mMonthPicker.setValue(start.get(Calendar.MONTH));
        mDayPicker.setMinValue(1);
        // The day range is opened to 31 before the start day is set, so a late day of the month is
        // not cut down before applyLimits knows the month.
        mDayPicker.setMaxValue(31);
        mDayPicker.setValue(start.get(Calendar.DAY_OF_MONTH));
        applyLimits();
    }

    /**
     * Keeps the month within the maximum date's year and the day within the month.
     */
    private void applyLimits() {
        Calendar max = mMaxCalendar != null ? mMaxCalendar : Calendar.getInstance();
        int year = mYearPicker.getValue();
        boolean isMaxYear = year == max.get(Calendar.YEAR);

        // Example: when the maximum is the 15th of month index 2 and its year is picked, a month
        // of 5 is pulled back to 2 and a day of 20 to 15.
        int monthLimit = isMaxYear ? max.get(Calendar.MONTH) : 11;
        if (mMonthPicker.getValue() > monthLimit) {
            mMonthPicker.setValue(monthLimit);
        }
        // Month names stay set, so only the selection is clamped, not the range.
        int month = mMonthPicker.getValue();

        Calendar monthCalendar = Calendar.getInstance();
        // Clearing first means no field of the current time is carried in; with day 1 the date can
        // never roll into the next month, as a carried 31st would for month index 1.
        monthCalendar.clear();
        monthCalendar.set(year, month, 1);
        // getActualMaximum gives 28 to 31, e.g. 29 for month index 1 in a leap year.
        int dayLimit = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (isMaxYear && month == max.get(Calendar.MONTH)) {
            dayLimit = Math.min(dayLimit, max.get(Calendar.DAY_OF_MONTH));
        }
        if (mDayPicker.getValue() > dayLimit) {
            mDayPicker.setValue(dayLimit);
        }
        // The maximum is set every time, so it also grows back, e.g. from 28 to 31 when moving
        // from month index 1 to 2, keeping the chosen day.
        mDayPicker.setMaxValue(dayLimit);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnDialogListener != null) {
            mOnDialogListener.onCancel();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDialogListener != null) {
            mOnDialogListener.onDismiss();
        }
    }
}
