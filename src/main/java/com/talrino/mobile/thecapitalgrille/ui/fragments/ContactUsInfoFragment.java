/*
 * Collects visitor details (names, email, zip, restaurant state and location, visit date and time)
 * and, on submit, validates them and shows a success dialog that leads to the settings screen.
 * onCreateView binds the views, routes date, time and submit taps to onClick, and builds two popup
 * lists for state and location whose own listeners replace the ones set just before. Submit runs
 * validateContactUsInfoData, which fills the shared mapValidate list through validateText and
 * shows one error label per failed key; onClick reads that list straight afterwards. Date and time
 * choices come back through onDateSet and onTimeSet, and each tap or menu action is checked for
 * network first.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.ContactUsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ContactUsInfoFragment extends CustomFragment implements View.OnClickListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Whole-string match: a first word of ASCII letters, then any number of further words, each
     * after one space, made of letters, dots or apostrophes. "Mary Ann" and "Ann O'Neil" pass;
     * "O'Neil", "Jean-Luc" and "Ann " with a trailing space fail.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z]+(\\s[a-zA-Z\\.\\']+)*$");
    /**
     * These keys, plus "zip", "state" and "location", are what validateText puts into mapValidate
     * and what validateContactUsInfoData compares against, ignoring case.
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL = "email";
    private View rootView;
    private RelativeLayout mSubmitBtn;
    private TextView mTimePickerVisit;
    private TextView mDatePickerVisit;
    private TextView mRestaurantState;
    private TextView mRestaurantLocation;
    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mEmailField;
    private EditText mZipCode;

    private TextView mFirstNameErrorMessage;
    private TextView mLastNameErrorMessage;
    private TextView mEmailErrorMessage;
    private TextView mZipCodeErrorMessage;
    private TextView mStateErrorMessage;
    private TextView mLocationErrorMessage;

    /**
     * Keys of the fields that failed the last submit, in field order; null until the first submit
     * and empty when every field passes.
     */
    private List<String> mapValidate;
    /**
     * Holds the chosen visit date; it starts at the current moment, and onDateSet changes only its
     * year, month and day.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Cast of the host activity; a host of any other type makes onCreateView throw
     * ClassCastException.
     */
    private ContactUsActivity contactUsActivity;

    private TextView selectStateTextView;
    private TextView selectLocationTextView;
    private ListPopupWindow stateList;
    private ListPopupWindow locationList;
    /**
     * True while the state popup is meant to be open; it also keeps the location popup from
     * opening.
     */
    private boolean hasOpenStateList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contact_us_info, container, false);
        mFirstNameField = (EditText) rootView.findViewById(R.id.firstNameText);
        mLastNameField = (EditText) rootView.findViewById(R.id.lastNameText);
        mEmailField = (EditText) rootView.findViewById(R.id.emailAddressText);
        mZipCode = (EditText) rootView.findViewById(R.id.zipCodeText);
        mTimePickerVisit = (TextView) rootView.findViewById(R.id.time_visit);
        mTimePickerVisit.setOnClickListener(this);
        mDatePickerVisit = (TextView) rootView.findViewById(R.id.date_visit);
        mDatePickerVisit.setOnClickListener(this);
        mRestaurantState = (TextView) rootView.findViewById(R.id.restaurant_state);
        // The state and location listeners set here are replaced by the dropdown setup called at
        // the end of this method, so those taps never reach onClick.
        mRestaurantState.setOnClickListener(this);
        mRestaurantLocation = (TextView) rootView.findViewById(R.id.restaurant_location);
        mRestaurantLocation.setOnClickListener(this);
        mSubmitBtn = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
        mSubmitBtn.setOnClickListener(this);
        mFirstNameErrorMessage = (TextView) rootView.findViewById(R.id.empty_first_name_alert);
        mLastNameErrorMessage = (TextView) rootView.findViewById(R.id.empty_last_name_alert);
        mEmailErrorMessage = (TextView) rootView.findViewById(R.id.empty_email_alert);
        mZipCodeErrorMessage = (TextView) rootView.findViewById(R.id.empty_zip_code_alert);
        mStateErrorMessage = (TextView) rootView.findViewById(R.id.unselect_restaurant_state_alert);
        mLocationErrorMessage = (TextView) rootView.findViewById(R.id.unselect_restaurant_location_alert);
        contactUsActivity = (ContactUsActivity) getActivity();
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Must run after rootView is inflated, since both dropdown methods look up their anchors
        // in it.
        setDropdownStateArgument();
        setDropdownLocationArgument();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Offline, any item shows the activity's offline dialog and is then passed to super, so
        // the jump to settings only happens online.
        boolean isOnline = CommonUtils.isNetworkAvailable(getActivity());
        if (isOnline) {
            if (item.getItemId() == R.id.menu_edit) {
                goToSettingPage();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            contactUsActivity.showOfflineModeDialog();
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.contact_us_title;
    }

    @Override
    public void onClick(View v) {
        // Offline taps do nothing at all, including submit, and no message is shown here.
        boolean isOnline = CommonUtils.isNetworkAvailable(getActivity());
        if (isOnline) {
            switch (v.getId()) {
                case R.id.date_visit:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(System.currentTimeMillis()));
                    // Passes a fresh calendar at the current time in the first and third positions
                    // and the stored visit date in the second.
                    showDatePicker(calendar, mCalendar, calendar, this);
                    break;
                case R.id.time_visit:
                    showTimePicker(Calendar.getInstance(), this);
                    break;
                case R.id.submitBtn:
                    validateContactUsInfoData();
                    // mapValidate was just reassigned by the call above, so this reads the result
                    // of this tap only.
                    if (mapValidate.isEmpty()) {
                        showSuccessDialog();
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar today = Calendar.getInstance();

        // Only dates up to today are accepted
        Calendar selected = (Calendar) today.clone();
        // The clone keeps today's exact time of day, so picking today compares equal and is
        // accepted while tomorrow is after and ignored; a calendar taken later would carry a later
        // time and make today count as the future.
        selected.set(year, monthOfYear, dayOfMonth);

        // A future date is dropped with no message, and the shown date stays as it was.
        if (!selected.after(today)) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateText();
        }

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Switches the label to the primary text colour; the chosen time is only shown as text and
        // is not stored in mCalendar.
        mTimePickerVisit.setTextColor(getResources().getColor(R.color.textColorPrimary));
        mTimePickerVisit.setText(DateUtils.convert24HoursTimeToAmPmTimeFormat(hourOfDay, minute));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both popups are created in onCreateView, so this assumes the view was created before the
        // fragment is destroyed.
        stateList.dismiss();
        locationList.dismiss();
    }

    private void goToSettingPage() {
        Bundle bundle = new Bundle();
        // The flag is wrapped in a Bundle stored under its own extra key, so the settings screen
        // must read that extra as a Bundle first.
        bundle.putBoolean("fromContactUsInfo", true);
        Intent settings = new Intent(getActivity(), SettingsActivity.class);
        settings.putExtra("intentFromContactUs", bundle);
        startActivity(settings);
        // Finishing the host activity takes the contact screens off the back stack, so Back from
        // settings does not return here.
        getActivity().finish();
    }

    private void validateContactUsInfoData() {
        // validateText also sets each error label's text; the labels are then all hidden and only
        // the failed ones shown, so labels left over from an earlier submit disappear.
        mapValidate = validateText(mFirstNameField.getText().toString(),
                mLastNameField.getText().toString(), mEmailField.getText().toString(),
                mZipCode.getText().toString(), mRestaurantState.getText().toString(), mRestaurantLocation.getText().toString());
        resetErrorMessage();
        if (!mapValidate.isEmpty()) {

            // Each field adds at most one key, so at most six labels show. For example, an empty
            // last name and an invalid email give ["lastName", "email"] and show just those two
            // labels.
            for (int count = 0; count < mapValidate.size(); count++) {
                if (FIRST_NAME.equalsIgnoreCase(mapValidate.get(count))) {
                    mFirstNameErrorMessage.setVisibility(View.VISIBLE);
                }
                if (LAST_NAME.equalsIgnoreCase(mapValidate.get(count))) {
                    mLastNameErrorMessage.setVisibility(View.VISIBLE);
                }
                if (EMAIL.equalsIgnoreCase(mapValidate.get(count))) {
                    mEmailErrorMessage.setVisibility(View.VISIBLE);
                }
                if ("zip".equalsIgnoreCase(mapValidate.get(count))) {
                    mZipCodeErrorMessage.setVisibility(View.VISIBLE);
                }
                if ("state".equalsIgnoreCase(mapValidate.get(count))) {
                    mStateErrorMessage.setVisibility(View.VISIBLE);
                }
                if ("location".equalsIgnoreCase(mapValidate.get(count))) {
                    mLocationErrorMessage.setVisibility(View.VISIBLE);
                }
            }

            // Dismisses the progress dialog when validation fails; on success this method makes no
            // such call.
            progressDialog(false);
        }
    }

    private List<String> validateText(String firstName, String lastName, String email,
                                      String zipCode, String restaurantState, String restaurantLocation) {
        List<String> list = new ArrayList<>();
        // Empty is tested first, and only a non-empty value goes on to the pattern check, so each
        // name gets one of its two messages at most.
        if (firstName == null || "".equalsIgnoreCase(firstName)) {
            list.add(FIRST_NAME);
            mFirstNameErrorMessage.setText(R.string.empty_first_name_alert);
        } else {
            if (!isValid(firstName, namePattern)) {
                list.add("firstName");
                mFirstNameErrorMessage.setText(R.string.invalid_first_name_alert);
            }
        }
        if (lastName == null || "".equalsIgnoreCase(lastName)) {
            list.add(LAST_NAME);
            mLastNameErrorMessage.setText(R.string.empty_last_name_alert);
        } else {
            if (!isValid(lastName, namePattern)) {
                list.add("lastName");
                mLastNameErrorMessage.setText(R.string.invalid_last_name_alert);
            }
        }
        if (email == null || "".equalsIgnoreCase(email)) {
            list.add(EMAIL);
            mEmailErrorMessage.setText(R.string.reg_error_email_empty);
        } else {
            if (!isValidEmail(email)) {
                list.add(EMAIL);
                mEmailErrorMessage.setText(R.string.reg_error_email_invalid);
            }
        }
        // Zip is only tested for being empty; any non-empty text passes.
        if (zipCode == null || "".equalsIgnoreCase(zipCode)) {
            list.add("zip");
            mZipCodeErrorMessage.setText(R.string.reg_error_zipcode_empty);
        }
        // State and location count as unchosen while their text still equals these prompt strings,
        // compared ignoring case; any other text, such as a chosen list item, passes.
        if (restaurantState == null || "Select Restaurant State*".equalsIgnoreCase(restaurantState)) {
            list.add("state");
            mStateErrorMessage.setText(R.string.select_state_error_message);
        }
        if (restaurantLocation == null || "Select Restaurant Location*".equalsIgnoreCase(restaurantLocation)) {
            list.add("location");
            mLocationErrorMessage.setText(R.string.select_location_error_message);
        }

        return list;
    }

    private boolean isValid(final String name, final Pattern pattern) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(name).matches();
    }

    private boolean isValidEmail(String email) {
        // Uses the platform's built-in email address pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Hides every label; validateContactUsInfoData relies on this to clear labels before showing
     * the current failures.
     */
    private void resetErrorMessage() {
        mFirstNameErrorMessage.setVisibility(View.GONE);
        mLastNameErrorMessage.setVisibility(View.GONE);
        mEmailErrorMessage.setVisibility(View.GONE);
        mZipCodeErrorMessage.setVisibility(View.GONE);
        mStateErrorMessage.setVisibility(View.GONE);
        mLocationErrorMessage.setVisibility(View.GONE);
    }

    private void setDropdownStateArgument() {
        // Items come from a string-array resource, and the popup is anchored to the state text
        // view.
        stateList = new ListPopupWindow(getActivity());
        selectStateTextView = (TextView) rootView.findViewById(R.id.restaurant_state);
        final ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.us_restaurant_state,
                R.layout.list_item);
        stateList.setAdapter(stateAdapter);
        stateList.setAnchorView(selectStateTextView);
        // Any dismissal, including a tap outside the popup, clears the flag so the next tap shows
        // the list again.
        stateList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hasOpenStateList = false;
            }
        });
        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Shows the chosen item as the field's text, which validateText later compares
                // against the prompt.
                selectStateTextView.setText(stateAdapter.getItem(i).toString());
                stateList.dismiss();
                hasOpenStateList = false;
            }
        });
        selectStateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle guard. A tap while the flag is set only clears it. The flag is also
                // cleared whenever the popup is dismissed, so the next tap reopens the list.
                if (!hasOpenStateList) {
                    hasOpenStateList = true;
                    stateList.show();
                } else {
                    hasOpenStateList = false;
                }
            }
        });
    }

    /**
     * Built like the state list, but with no dismiss listener and no flag of its own.
     */
    private void setDropdownLocationArgument() {
        locationList = new ListPopupWindow(getActivity());
        selectLocationTextView = (TextView) rootView.findViewById(R.id.restaurant_location);
        final ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.tcg_restarant_location,
                R.layout.list_item);
        locationList.setAdapter(locationAdapter);
        locationList.setAnchorView(selectLocationTextView);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectLocationTextView.setText(locationAdapter.getItem(i).toString());
                locationList.dismiss();
            }
        });
        selectLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only while the state flag is clear, and a tap while it is set is ignored;
                // otherwise every tap calls show again.
                if (!hasOpenStateList) {
                    locationList.show();
                }
            }
        });
    }

    private void showSuccessDialog() {
        String message = getResources().getString(R.string.contact_us_success_modal_message);
        showDialog(getResources().getString(R.string.contact_us_success_modal_title), message,
                getResources().getString(R.string.button_text_ok));
    }

    private void showDialog(String title, String message, String positiveText) {

        // The OK button dismisses the dialog and then goes to settings, which also finishes this
        // activity.
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                goToSettingPage();
            }
        });
        dialogs.createDialog(title, message, positiveText, null, true);
        dialogs.show();
    }

    private void updateDateText() {
        // Two-digit month and day with a four-digit year; for example month 3, day 5 gives text
        // starting "03/05/".
        SimpleDateFormatterUS myFormat = new SimpleDateFormatterUS("MM/dd/yyyy");
        mDatePickerVisit.setText(myFormat.format(mCalendar.getTime()));
    }
}
