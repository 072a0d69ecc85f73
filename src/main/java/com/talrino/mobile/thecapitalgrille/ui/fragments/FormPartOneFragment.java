/*
 * Collects the first step of a private dining request (date, time and guest count) for one
 * restaurant, checks it, and passes it with the restaurant to the second form step. The restaurant
 * comes from the fragment arguments in onViewCreated. onResume replaces it when the stored
 * preferred restaurant id differs from the current one. The date and time pickers share one
 * Calendar, mCalendar, in the restaurant's time zone, and whichever picker is used first creates
 * it. Every click first needs a network connection, and Next goes through validateFormData before
 * goToFormTwoScreen.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.TimePickerFragment;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.FormModel;
import com.talrino.mobile.thecapitalgrille.ui.view.ToolTip;
import com.talrino.mobile.thecapitalgrille.ui.view.ToolTipView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class FormPartOneFragment extends CustomFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String EXTRA_RESTAURANT_DETAILS = "restaurantDetails";
    private static final String DATE_FORMAT_WITH_NAME_OF_DAY = "EEE, MMMM d, yyyy";
    /**
     * Passed with the start calendar to showDatePickerHolidayHours as the span of days the date
     * picker offers.
     */
    private static final int DAY_TO_MONTH_FROM_TODAY = 364;
    private View rootView;
    private TextView mRestaurantName;
    private TextView mFormTime, mFormDate;
    private EditText mNumberOfGuests;
    private TextView mDateErrorMessage, mTimeErrorMessage, mNumberOfGuestsErrorMessage;
    /**
     * Snapshot of the three field texts taken by validateFormData and copied into the FormModel;
     * guest starts as an empty string from the instance initializer.
     */
    private String date, time, guest;
    /**
     * The last formatted time and date; onResume writes them back into the views, but only when
     * both are set.
     */
    private String fromTimeValue;
    private String fromDateValue;
    /**
     * Set when the time picker had to create mCalendar with a default date, so onTimeSet also
     * fills in the date text once.
     */
    boolean isShowTimePickerFirst = false;
    /**
     * Keys ("date", "time", "guest") of the fields that failed the last check; it stays null until
     * validateFormData first runs, and the Next click reads it right after that call.
     */
    private List<String> mapValidate;
    private PrivateDiningActivity privateDiningActivity;
    private RestaurantDetail restaurantDetails;
    private TextView restaurantLocalMessage;
    /**
     * The selected date and time, shared by both pickers; it is null until the first picker result
     * or the first time-picker open.
     */
    private Calendar mCalendar = null;
    /**
     * Id of the restaurant on screen, compared in onResume with the stored preferred id to decide
     * whether to reload.
     */
    private String restaurantId;

    {
        guest = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_form_part_one, container, false);
        RelativeLayout full_layout = rootView.findViewById(R.id.form_part_one_parent);
        CommonUtils.setupUI(getActivity(), full_layout);

        LinearLayout mNextBtn = rootView.findViewById(R.id.next_button);
        LinearLayout mCallBtn = rootView.findViewById(R.id.call_btn);
        ImageView toolTip = rootView.findViewById(R.id.help_tooltip);
        LinearLayout mChangeLocalBtn = rootView.findViewById(R.id.change_location_btn);
        mNextBtn.setOnClickListener(this);
        mCallBtn.setOnClickListener(this);
        toolTip.setOnClickListener(this);
        mChangeLocalBtn.setOnClickListener(this);

        mRestaurantName = rootView.findViewById(R.id.restaurant_name);

        mFormTime = rootView.findViewById(R.id.form_time);
        mFormTime.setOnClickListener(this);

        mFormDate = rootView.findViewById(R.id.form_date);
        mFormDate.setContentDescription("Reservation Date, MM/DD/YYYY");
        mFormDate.setOnClickListener(this);

        mNumberOfGuests = rootView.findViewById(R.id.guest_number);
        Resources resources = getActivity().getResources();

        mNumberOfGuests.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(resources.getString(R.string.talk_number_of_guests_action)));

        mNumberOfGuests.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry, because setText inside afterTextChanged triggers
            // afterTextChanged again.
            private boolean mFormatting;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mFormatting) {
                    mFormatting = true;
                    String zeroStr = "0";
                    // A guest count of zero is cleared
                    if (!CommonUtils.isEmptyTextOrNull(editable.toString()) && zeroStr.equalsIgnoreCase(editable.toString())) {
                        mNumberOfGuests.setText("");
                    }
                    mFormatting = false;
                }
            }
        });
        mDateErrorMessage = rootView.findViewById(R.id.empty_date_alert);
        mTimeErrorMessage = rootView.findViewById(R.id.empty_time_alert);
        mNumberOfGuestsErrorMessage = rootView.findViewById(R.id.empty_guest_alert);
        restaurantLocalMessage = rootView.findViewById(R.id.holiday_message_brand_label);
        // The cast assumes the host is PrivateDiningActivity; any other host throws
        // ClassCastException here.
        privateDiningActivity = (PrivateDiningActivity) getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Setting for screen reader
        CommonUtils.sendAccessibilityEvent(view, getResources().getString(R.string.talk_private_dining_submit_form));
        // Arguments must be read first so that MappingRestaurantInfoContent has restaurantDetails
        // to show.
        getArgumentDetails();
        MappingRestaurantInfoContent();
    }

    /**
     * Shows the restaurant name, records its id, and makes the local holiday message visible when
     * searchLocalHolidayMessage finds one.
     */
    private void MappingRestaurantInfoContent(){
        // With no usable restaurant name nothing is mapped and restaurantId stays null. onResume
        // then loads the preferred restaurant, if one is stored.
        if(restaurantDetails!=null && restaurantDetails.getName()!=null && !restaurantDetails.getName().isEmpty()) {
            mRestaurantName.setText(restaurantDetails.getName());
            restaurantId = restaurantDetails.getId();
            if(restaurantDetails.getMessagesInfo()!=null) {
                String messageHeading = RestaurantHourUtil.getInstance().searchLocalHolidayMessage(restaurantDetails.getMessagesInfo());
                if(messageHeading!=null) {
                    restaurantLocalMessage.setText(messageHeading);
                    restaurantLocalMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The connection is checked before every button, tooltip included; offline, no click does
        // its own work.
        boolean isConnectedToInternet = com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity());
        if (isConnectedToInternet) {
            switch (view.getId()) {
                case R.id.next_button:
                    validateFormData();
                    // The second screen opens only when validation produced no error keys.
                    if (mapValidate.isEmpty()) {
                        goToFormTwoScreen();
                    }
                    break;
                case R.id.call_btn:
                    showCallModal();
                    break;
                case R.id.help_tooltip:
                    showToolTipView(view, Gravity.END, getResources().getString(R.string.private_dining_tooltip));
                    break;
                case R.id.change_location_btn:
                    goToLocationFinder();
                    break;
                case R.id.form_time:
                    setFormTimeContent();
                    break;
                case R.id.form_date:
                    // Starts from the current time in the restaurant's zone plus one day (adding
                    // to DAY_OF_WEEK moves by whole days), so the earliest offered date is
                    // tomorrow.
                    Calendar startCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetails);
                    startCalendar.add(Calendar.DAY_OF_WEEK, 1);

                    view.announceForAccessibility(getResources().getString(R.string.talk_reservation_date));
                    // The picker opens on the previously chosen date if there is one, otherwise on
                    // tomorrow.
                    showDatePickerHolidayHours(mCalendar != null ? mCalendar : startCalendar,
                            startCalendar,
                            DAY_TO_MONTH_FROM_TODAY,
                            restaurantDetails,
                            this);
                    break;
            }
        } else {
            privateDiningActivity.onShowOfflineMenu();
        }
    }

    /**
     * If no date was chosen yet, defaults mCalendar to tomorrow and flags isShowTimePickerFirst.
     * It then looks up the "PD" work hours for that date and presets the calendar to the opening
     * time, which overwrites any earlier chosen time. For example, an open value "17:30" gives
     * hour 17 from substring(0, 2) and minute 30 from substring(3, 5). The open string must be at
     * least five characters in HH:MM form, or substring or parseInt throws.
     */
    private void setFormTimeContent(){
        WorkHour workHour;
        if (mCalendar == null) {
            mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetails);
            mCalendar.add(Calendar.DAY_OF_WEEK, 1);
            isShowTimePickerFirst = true;
        }
        workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate("PD", mCalendar.getTime(), restaurantDetails.getRestHourInfo(),
                restaurantDetails.getSpecialHourInfo(), restaurantDetails.getTimeZoneInUTC());
        int hour = Integer.parseInt(workHour.getOpen().substring(0, 2));
        int minute = Integer.parseInt(workHour.getOpen().substring(3, 5));
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        // Guards the getFragmentManager and getResources calls, which need the fragment to be
        // attached.
        if (isAdded()) {
            SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY);
            dateFormatterUS.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            TimePickerFragment newFragment = new TimePickerFragment();
            newFragment.setTime(mCalendar);
            newFragment.setCalendar(DateUtils.instanceCalendarByTimeZone(restaurantDetails));
            newFragment.setInterval(10);
            newFragment.setOnTimeSetListener(this);
            // The bounds are computed from the selected day, formatted with its weekday name in
            // the restaurant's zone, so the picker's limits follow that day's hours.
            newFragment.setMax(ReservationUtils.getMaxTimePicker(0, dateFormatterUS.format(mCalendar.getTime()),
                    restaurantDetails,
                    mCalendar,
                    "PD"));
            newFragment.setMin(ReservationUtils.getMinTimePicker(dateFormatterUS.format(mCalendar.getTime()),
                    restaurantDetails,
                    mCalendar,
                    "PD",
                    false));
            newFragment.show(getFragmentManager(), getResources().getString(R.string.time_picker));
        }
    }

    private void getArgumentDetails() {
        Bundle mBundle = getArguments();
        // Without arguments, restaurantDetails keeps its current value, which is null on first
        // creation.
        if (mBundle == null) return;
        restaurantDetails = (RestaurantDetail) mBundle.getSerializable(EXTRA_RESTAURANT_DETAILS);
    }

    private void goToFormTwoScreen() {
        FormModel formModel = new FormModel();
        formModel.setDate(date);
        formModel.setTime(time);
        formModel.setGuest(guest);
        Bundle bundle = new Bundle();
        // Despite the key "restaurantName", the whole RestaurantDetail object is passed.
        bundle.putSerializable("restaurantName", restaurantDetails);
        bundle.putSerializable("formOneData", formModel);
        sendNavigationData(FragmentNavigation.FORM_TWO, bundle);
    }

    /**
     * Reads the three fields, builds the error list, hides every error label and then shows only
     * the ones listed; the progress dialog is turned off when anything failed.
     */
    private void validateFormData() {
        date = mFormDate.getText().toString();
        time = mFormTime.getText().toString();
        guest = mNumberOfGuests.getText().toString();
        mapValidate = validateText(date, time, guest);
        resetErrorMessage();
        if (!mapValidate.isEmpty()) {
            for (int i = 0; i < mapValidate.size(); i++) {
                if ("date".equalsIgnoreCase(mapValidate.get(i)))
                    mDateErrorMessage.setVisibility(View.VISIBLE);
                if ("time".equalsIgnoreCase(mapValidate.get(i)))
                    mTimeErrorMessage.setVisibility(View.VISIBLE);
                if ("guest".equalsIgnoreCase(mapValidate.get(i)))
                    mNumberOfGuestsErrorMessage.setVisibility(View.VISIBLE);
            }
            progressDialog(false);
        }
    }

    private void resetErrorMessage() {
        mDateErrorMessage.setVisibility(View.GONE);
        mTimeErrorMessage.setVisibility(View.GONE);
        mNumberOfGuestsErrorMessage.setVisibility(View.GONE);
    }

    private List<String> validateText(String date, String time, String guest) {
        List<String> errorMessage = new ArrayList<>();
        String empty = "";

        // An unchosen date or time is recognised only by the placeholder text still in the view,
        // compared ignoring case; any other text counts as chosen.
        if (date == null || "MM/DD/YYYY".equalsIgnoreCase(date)) {
            errorMessage.add("date");
            mDateErrorMessage.setText(R.string.unselect_date_alert);
        }
        if (time == null || "HH:MM".equalsIgnoreCase(time)) {
            errorMessage.add("time");
            mTimeErrorMessage.setText(R.string.unselect_time_alert);
        }
        // A guest count of "0" cannot reach this check as it stands, because the text watcher
        // clears it to empty first.
        if (guest == null || guest.isEmpty() || empty.equalsIgnoreCase(guest)) {
            errorMessage.add("guest");
            mNumberOfGuestsErrorMessage.setText(R.string.empty_guest_alert);
        }

        return errorMessage;
    }

    private void updateDateText() {
        // Formatting in the restaurant's time zone keeps the shown day the same as the day the
        // calendar holds for that restaurant.
        SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS("MM/dd/yyyy");
        dateFormatterUS.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
        fromDateValue = dateFormatterUS.format(mCalendar.getTime());
        mFormDate.setText(fromDateValue);
        mFormDate.setContentDescription("Reservation Date, " + fromDateValue);
    }

    private void goToLocationFinder() {
        Intent intent = new Intent(privateDiningActivity, LocationActivity.class);
        intent.putExtra("privateDining", true);
        // The location chosen there is picked up in onResume by comparing the stored preferred
        // restaurant id with restaurantId.
        startActivityForResult(intent, 1);
    }

    private void showCallModal() {

        // A null header is passed to createDialog, so the dialog gets only the body text and two
        // buttons.
        String dialogHeaderMsg = null;
        final String dialogPositiveBtnTxt = getResources().getString(R.string.ok_button);
        final String dialogNegativeBtnTxt = getResources().getString(R.string.private_dining_phone_cancel);
        final String dialogBodyMsg = "Call The Capital Grille - " + restaurantDetails.getName() + "?" + "\n\n" + CommonUtils.formatPhoneNumber(restaurantDetails.getPhoneNumber());

        final CommonPopupDialog dialogs = new CommonPopupDialog(privateDiningActivity);

        View.OnClickListener dialogNegativeBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        };

        View.OnClickListener dialogPositiveBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Dining Reservation Analytic Call In Private Dining
                HashMap<String, Object> map = new HashMap<>();
                map.put("tcg.bookDiningCall.LocationName", restaurantDetails.getName());
                map.put("tcg.bookDiningCall.LocationID", restaurantDetails.getRestaurantNumber());
                map.put("tcg.bookDiningCall.Dining", "Private");
                map.put("tcg.bookDiningCall.Number", restaurantDetails.getPhoneNumber());
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Dining Reservation Call-in", map);

                startCall();
                dialogs.dismiss();
            }
        };


        dialogs.setOnNegativeButtonClickListener(dialogNegativeBtnListener);
        dialogs.setOnPositiveButtonClickListener(dialogPositiveBtnListener);
        dialogs.createDialog(dialogHeaderMsg, dialogBodyMsg, dialogPositiveBtnTxt, dialogNegativeBtnTxt, true);

        dialogs.show();
    }

    private void startCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetails.getPhoneNumber()));

        // ACTION_CALL needs CALL_PHONE; without it the settings dialog is shown instead, and the
        // call is not retried afterwards.
        if (ActivityCompat.checkSelfPermission(privateDiningActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            privateDiningActivity.startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(privateDiningActivity, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the last picked values back into the views when the fragment resumes.
        if (fromTimeValue != null && fromDateValue != null) {
            mFormTime.setText(fromTimeValue);
            mFormDate.setText(fromDateValue);
            mFormDate.setContentDescription("Reservation Date, " + fromDateValue);
        }

        // With no current id, reloads if any preferred id is stored; otherwise reloads when the
        // ids differ ignoring case. For example, a current "12" and a stored "12" keep the data,
        // while a stored "15" reloads it.
        if (restaurantId == null ? PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity()) != null
                : !restaurantId.equalsIgnoreCase(PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity()))) {
            restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity());
            String restaurantDetailsStr = PreferenceManager.RESTAURANT_PREFERED.getStringValue(privateDiningActivity);
            // Replaces the restaurant with the stored JSON copy; mCalendar and the chosen date,
            // time and guest values are kept as they are.
            restaurantDetails = CommonUtils.convertResponseStringToJsonClass(privateDiningActivity,
                    restaurantDetailsStr,
                    RestaurantDetail.class);
            MappingRestaurantInfoContent();
        }
    }

    /**
     * The first date pick creates mCalendar at the current time in the restaurant's zone and only
     * sets the date, leaving the time text alone. Later picks also pull the kept time into that
     * day's "PD" hours: before opening it moves to the open time, after closing to the close time.
     * For example, 23:00 with a close of "22:00" becomes 22:00, and the time text is updated to
     * match.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        WorkHour workHour;

        if (mCalendar == null) {
            mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetails);
            setDateToCalendar(year, month, day);
        } else {
            setDateToCalendar(year, month, day);
            workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate("PD", mCalendar.getTime(), restaurantDetails.getRestHourInfo(),
                    restaurantDetails.getSpecialHourInfo(), restaurantDetails.getTimeZoneInUTC());
            if (!CommonUtils.isAfterOpenHour(mCalendar, workHour.getOpen())) {
                int hour = Integer.parseInt(workHour.getOpen().substring(0, 2));
                int minute = Integer.parseInt(workHour.getOpen().substring(3, 5));
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);

                fromTimeValue = DateUtils.convert24HoursTimeToAmPmTimeFormat(hour, minute);
                mFormTime.setText(fromTimeValue);
            } else if (CommonUtils.isAfterCloseHour(mCalendar, workHour.getClose())) {
                int hour = Integer.parseInt(workHour.getClose().substring(0, 2));
                int minute = Integer.parseInt(workHour.getClose().substring(3, 5));
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);

                fromTimeValue = DateUtils.convert24HoursTimeToAmPmTimeFormat(hour, minute);
                mFormTime.setText(fromTimeValue);
            }
        }
        updateDateText();

    }

    /**
     * The month is zero-based, as both Calendar.MONTH and the picker callback use it.
     */
    public void setDateToCalendar(int year, int month, int day){
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The text colour is switched to the primary colour once a real time is set.
        mFormTime.setTextColor(getResources().getColor(R.color.textColorPrimary));
        fromTimeValue = DateUtils.convert24HoursTimeToAmPmTimeFormat(hour, minute);
        mFormTime.setText(fromTimeValue);
        // mCalendar is not null here because setFormTimeContent creates it before it opens the
        // picker.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        // Fills the date text only when the time was chosen first; in that case the date is the
        // default set in setFormTimeContent.
        if (isShowTimePickerFirst) {
            isShowTimePickerFirst = false;
            updateDateText();
        }
    }

    private void showToolTipView(View anchorView, int gravity, CharSequence text) {
        showToolTipView(anchorView, gravity, text, 0);
    }

    private void showToolTipView(View anchorView, int gravity, CharSequence text, long delay) {
        showToolTipView(anchorView, null, gravity, text, delay);
    }

    /**
     * Toggles the tooltip. The anchor's tag holds the tooltip on screen, so a second click removes
     * it; tapping the tooltip clears the tag, so the next click builds a new one. A null parent is
     * passed through to ToolTipView.Builder.
     */
    private void showToolTipView(final View anchorView, ViewGroup toolTipViewParent, final int gravity, CharSequence text, long delay) {
        if (anchorView.getTag() != null) {
            ((ToolTipView) anchorView.getTag()).remove();
            anchorView.setTag(null);
        } else {
            final ToolTip toolTip = createToolTip(text);
            final ToolTipView toolTipView = createToolTipView(toolTip, anchorView, toolTipViewParent, gravity);
            if (delay > 0) {
                toolTipView.showDelayed(delay);
            } else {
                toolTipView.show();
            }
            anchorView.setTag(toolTipView);
            toolTipView.setOnToolTipClickedListener(new ToolTipView.OnToolTipClickedListener() {
                @Override
                public void onToolTipClicked(ToolTipView view) {
                    anchorView.setTag(null);
                }
            });
        }
    }

    /**
     * Builds a white tooltip with black text, using the padding_2dp dimension for both the padding
     * on all four sides and the corner radius.
     */
    private ToolTip createToolTip(CharSequence text) {

        Resources resources = getResources();
        int defaultPadding = resources.getDimensionPixelSize(R.dimen.padding_2dp);
        int textSize = resources.getDimensionPixelSize(R.dimen.text_size_9sp);
        int cornerRadius = resources.getDimensionPixelSize(R.dimen.padding_2dp);

        ToolTip toolTip = new ToolTip.Builder().withText(text).withTextColor(Color.BLACK).withTextSize(textSize).
                withBackgroundColor(Color.WHITE).withPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding).
                withCornerRadius(cornerRadius).build();

        return toolTip;
    }

    private ToolTipView createToolTipView(ToolTip toolTip, View anchorView, ViewGroup toolTipViewParent, int gravity) {
        return new ToolTipView.Builder(getActivity()).
                withAnchor(anchorView).withParent(toolTipViewParent).withToolTip(toolTip).withGravity(gravity).build();
    }

    /**
     * Title bar hooks used by CustomFragment: icon resource 0, the form_title string, a null title
     * string and no centring.
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.form_title;
    }

   @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
