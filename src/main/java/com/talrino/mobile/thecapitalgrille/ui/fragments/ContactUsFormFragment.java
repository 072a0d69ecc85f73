/*
 * Collects a contact form (comment, first and last name, email entered twice, optional phone,
 * restaurant state and, when offered, a restaurant location) and posts it through ProfileService.
 * Picking a state looks up its code in the cached state list, geocodes the state name over HTTP on
 * a background task, then searches for restaurants near those coordinates and keeps those in that
 * state for the location picker. The pickers fill selectedStateCode, restaurantIdSelected and
 * restaurants, which generatePostBodyContactUs later reads, while mapValidate holds the keys that
 * failed the last validation. Views are bound in onViewCreated and listeners in onActivityCreated,
 * and every click is ignored while offline.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.ContactUsActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.ContactUsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState;
import com.talrino.mobile.thecapitalgrille.ui.model.Restaurants;
import com.talrino.mobile.thecapitalgrille.ui.model.StateModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PickerUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.Restaurant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFormFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Accepts an optional "+" code of one or two digits plus a space, a three-digit area code
     * optionally in parentheses, then three and four digits optionally split by a space, dot or
     * hyphen; "(555) 123-4567" and "+1 555.123.4567" match, while "555-1234" fails because after
     * "555-123" only one digit is left for the four-digit group.
     */
    public static final Pattern phonePattern = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");

    /**
     * Keys that validateText puts in its result, one per failing input; validateContactUsInfoData
     * matches them back to the error view and field to mark.
     */
    private static final String COMMENT_CONTACT_US = "contactUs";
    private static final String RESTAURANT_STATE_CONTACT_US = "restaurantState";
    private static final String RESTAURANT_LOCATION_CONTACT_US = "restaurantLocation";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String EMAIL = "email";
    private static final String CONFIRM_EMAIL = "confirmEmail";
    private static final String PHONE_NUMBER = "phoneNumber";

    private EditText commentField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText confirmEmailField;
    private EditText phoneNumberField;

    private TextView errorMessageComment;
    private TextView errorMessageFirstName;
    private TextView errorMessageLastName;
    private TextView errorMessageEmail;
    private TextView errorMessageConfirmEmail;
    private TextView errorMessagePhoneNumber;
    private TextView errorMessageRestaurantState;

    private Button restaurantStateBtn;
    private Button restaurantLocationBtn;
    private LinearLayout submitButton;
    /**
     * Set from the cached state list when a picked state name is found there, and sent as the
     * request's state; stays null until such a match.
     */
    protected String selectedStateCode;
    /**
     * Id of the restaurant chosen in the location picker and sent in the request; null if no
     * location was ever chosen.
     */
    protected String restaurantIdSelected;

    /**
     * Keys of the inputs that failed the last validation; null before the first submit, and an
     * empty list means the form may be sent.
     */
    private List<String> mapValidate;

    /**
     * Until a state search succeeds this is a fresh Restaurants, and openRestaurantLocationPicker
     * treats a null or empty list by showing its not-found dialog.
     */
    protected Restaurants restaurants = new Restaurants();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every input, button and error view; onActivityCreated and the validation methods
        // rely on these fields being set first.
        commentField = view.findViewById(R.id.comment_contact_us_field);
        firstNameField = view.findViewById(R.id.first_name_field);
        lastNameField = view.findViewById(R.id.last_name_field);
        emailField = view.findViewById(R.id.email_address_field);
        confirmEmailField = view.findViewById(R.id.confirm_email_address_field);
        phoneNumberField = view.findViewById(R.id.phone_number_field);
        restaurantStateBtn = view.findViewById(R.id.contact_us_restaurant_state);
        restaurantLocationBtn = view.findViewById(R.id.restaurant_location_btn);

        errorMessageComment = view.findViewById(R.id.comment_field_error);
        errorMessageFirstName = view.findViewById(R.id.first_name_error);
        errorMessageLastName = view.findViewById(R.id.last_name_error);
        errorMessageEmail = view.findViewById(R.id.email_error);
        errorMessageConfirmEmail = view.findViewById(R.id.confirm_email_error);
        errorMessagePhoneNumber = view.findViewById(R.id.phone_number_error);
        errorMessageRestaurantState = view.findViewById(R.id.unselect_restaurant_state);

        submitButton= view.findViewById(R.id.submit_btn);

        // Records the visit for analytics together with whether a location provider is on.
        TalrinoAnalyticUtils.trackStateNavigateToContactUs(getContext(), isGPSEnabled());
    }

    /**
     * True when either the GPS or the network location provider is enabled, so it reports location
     * availability rather than GPS alone.
     */
    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has filled the view fields. The
        // formatting watcher rewrites the phone text as the user types, so validation sees the
        // formatted value.
        submitButton.setOnClickListener(this);
        phoneNumberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        restaurantStateBtn.setOnClickListener(this);
        restaurantLocationBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no network every click, including submit, is dropped silently: no picker, no
        // validation and no message.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            switch (view.getId()) {
                case R.id.contact_us_restaurant_state:
                    onRestaurantStateBtnClicked();
                    break;
                case R.id.restaurant_location_btn:
                    openRestaurantLocationPicker();
                    break;
                case R.id.submit_btn:
                    onSubmitButtonClicked();
                    break;
                default:
                    break;
            }
        }
    }

    protected void openRestaurantLocationPicker() {
        String titleDialog = getResources().getString(R.string.reg_restaurant_location_button);
        List<Restaurant> restaurantLocation = restaurants.getRestaurants();
        // A null or empty list, as before any successful state search or after a state not found
        // in the cache, shows a not-found dialog instead of a picker.
        if (restaurantLocation != null && !restaurantLocation.isEmpty()) {
            PickerUtil pickerUtil = new PickerUtil(restaurantLocation, getActivity(), titleDialog);
            pickerUtil.setOnItemSelectedListener(new PickerUtil.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, int i, long l) {
                    // Index i points into the same list the picker was built from, so the stored
                    // id and the shown name belong to one restaurant.
                    restaurantIdSelected = restaurantLocation.get(i).getId();
                    restaurantLocationBtn.setText(restaurantLocation.get(i).getName());
                }
            });
            pickerUtil.showPickerDialog();
        } else {
            // Blank title; both OK and back just dismiss, and the negative callback does nothing.
            final CustomDialog dialog = new CustomDialog();
            dialog.setTitle("");
            dialog.setMessage(getActivity().getResources().getString(R.string.not_found_location_text));
            dialog.setPositiveButtonText(getString(R.string.ok_button));
            dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    dialog.dismiss();
                }

                @Override
                public void onBackPressed(boolean state) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show(getFragmentManager(), "No Location Dialog");
        }
    }

    /**
     * Shows the state names from the string array in a picker; a choice updates the state button,
     * resets the location button and tries to map the name to a state code before searching.
     */
    private void onRestaurantStateBtnClicked() {
        String titleDialog = getResources().getString(R.string.reg_restaurant_state_button);
        final String[] stateData = getResources().getStringArray(R.array.contact_us_restaurant_state);
        PickerUtil pickerUtil = new PickerUtil(stateData, getActivity(), titleDialog);

        pickerUtil.setOnItemSelectedListener(new PickerUtil.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, int i, long l) {
                // The cache is read on each selection, so the lookup reflects whatever state list
                // is cached at that moment.
                RestaurantState restaurantState = CacheUtils.getStateList(getActivity());
                restaurantStateBtn.setText(stateData[i]);
                // Resetting to the prompt text makes validateText demand a new location choice
                // while the button is visible.
                restaurantLocationBtn.setText(R.string.reg_restaurant_location_button);
                boolean foundFlag = false;
                if (restaurantState != null && !restaurantState.getAvailableStates().isEmpty()) {
                    for (StateModel stateModel : restaurantState.getAvailableStates()) {
                        // Names match ignoring case, so "texas" in the cache matches "Texas" in
                        // the array; the first match supplies selectedStateCode.
                        if (stateModel.getState().equalsIgnoreCase(stateData[i])) {
                            selectedStateCode = stateModel.getCode();
                            foundFlag = true;
                            break;
                        }
                    }
                }

                if (foundFlag) {
                    // The progress dialog shown here is hidden later by the geocode JSON failure
                    // path or by either restaurant search callback.
                    progressDialog(true);
                    geoCoderLocation(stateData[i]);
                }else {
                    com.talrino.mobile.thecapitalgrille.util.CommonUtils.setAnalyticsForUsageError("Create Account","Locations not found", "SERVER_ERROR");
                    // An empty list makes openRestaurantLocationPicker show the "not found" dialog
                    // rather than a picker. The button is hidden, so validation does not require
                    // a location.
                    restaurants.setRestaurants(new ArrayList<>());
                    restaurantLocationBtn.setVisibility(View.GONE);
                }
            }
        });
        pickerUtil.showPickerDialog();
    }

    /**
     * Geocodes the state name off the main thread, then on the main thread reads latitude and
     * longitude from the response and passes them to searchRestaurantLocation.
     */
    private void geoCoderLocation(final String state) {
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected String[] doInBackground(String... strings) {
                String response = "";
                try {
                    String rawLocation = state;
                    // Uri.encode makes the name safe for the query string, so "New York" becomes
                    // "New%20York".
                    String encodedLocation = Uri.encode(rawLocation);
                    String key = com.talrino.mobile.thecapitalgrille.util.CommonUtils.getGoogleApiGeoCoderBackup(getActivity());
                    // The URL is the configured geocode endpoint plus address and sensor
                    // parameters, with the value from getGoogleApiGeoCoderBackup concatenated
                    // right after them; no separator is added here.
                    response = getLatLongByURL(com.dorvavio.droid.talrino.config.PreferenceManager.CONFIG_GOOGLE_GEOCODE_URL.getStringValue(getActivity()) + "?address=" + encodedLocation + "&sensor=false" + key);
                    Log.d("response", "" + response);

                    return new String[]{response};

                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
                // Returning "error" rather than null sends onPostExecute down its JSON failure
                // path, since "error" is not valid JSON.
                return new String[]{"error"};
            }

            @Override
            protected void onPostExecute(String... result) {
                try {
                    // parse your JSON here
                    JSONObject jsonResponse = new JSONObject(result[0]);
                    double lat = com.talrino.mobile.thecapitalgrille.util.CommonUtils.getLongOrLatFromResponse(jsonResponse, "lat");
                    double lng = com.talrino.mobile.thecapitalgrille.util.CommonUtils.getLongOrLatFromResponse(jsonResponse, "lng");
                    // Coordinates travel on as decimal strings produced by Double.toString.
                    searchRestaurantLocation(Double.toString(lat),Double.toString(lng));

                } catch (JSONException e) {
                    Log.e("ERROR", "a json exception was thrown", e);
                    progressDialog(false);
                    showAlertDialog("Unable to determine location");
                }
            }
        }.execute();
    }

    /**
     * Asks LocationService for restaurants near the coordinates; success narrows them to the
     * selected state and makes the location button visible again, undoing a GONE left by an
     * earlier unmatched state. Failure only hides the progress dialog and leaves restaurants as it
     * was.
     */
    private void searchRestaurantLocation(String lat, String lng) {
        try {
            LocationService.getInstance().searchRestaurantByLatLong(getActivity(), lat, lng, 0, 20, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(final Object response) {
                   progressDialog(false);
                    // Replaces the whole list before filtering, so results from an earlier state
                    // never mix with these.
                    restaurants = CommonUtils.convertJsonToClass(response.toString(), Restaurants.class);
                    collectRestaurantData();
                    restaurantLocationBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(final String errorMessage) {
                    progressDialog(false);
                }
            });
        } catch (BaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only restaurants whose address state equals selectedStateCode ignoring case: with code
     * "TX", one in "tx" stays and one in "NY" is dropped. Expects the converted list to be
     * non-null; an empty list is left as it is.
     */
    private void collectRestaurantData() {
        List<Restaurant> foundRestaurantByState = new ArrayList<>();
        Restaurants restaurantsList = new Restaurants();

        if (!restaurants.getRestaurants().isEmpty()) {
            for (int index = 0; index < restaurants.getRestaurants().size(); index++) {
                if (restaurants.getRestaurants().get(index).getAddress().getState().equalsIgnoreCase(selectedStateCode)){
                    foundRestaurantByState.add(restaurants.getRestaurants().get(index));
                }
            }

            restaurantsList.setRestaurants(foundRestaurantByState);
            // Replacing the object means openRestaurantLocationPicker sees only filtered entries;
            // if none match it gets an empty list and shows its not-found dialog.
            restaurants = restaurantsList;
        }
    }

    /**
     * Performs a blocking GET and returns the body with its lines joined and line breaks dropped,
     * so it must run off the main thread, as doInBackground does. A non-200 status or any
     * exception yields an empty string.
     */
    public String getLatLongByURL(String requestURL) {

        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds, 15 seconds each.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            // Besides logging, a failure hides the progress dialog and shows the service-off
            // dialog; the empty result then also reaches the JSON error path in onPostExecute.
            progressDialog(false);
            com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
        }

        return response;
    }

    private void onSubmitButtonClicked() {
        // Progress is shown before validating; validation hides it when inputs fail, otherwise it
        // stays until a service callback or a BaseException hides it.
        progressDialog(true);
        validateContactUsInfoData();
        // The analytics event is sent on every press, whether or not the form is valid.
        TalrinoAnalyticUtils.trackActionSubmitContactUs(getString(R.string.contact_us_title));
        // validateContactUsInfoData always assigns mapValidate, so it is non-null here.
        if (mapValidate.isEmpty()) {
            try {
                ProfileService.getInstance().contactUsService(getActivity(), generatePostBodyContactUs(), new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        progressDialog(false);
                        showSuccessDialog();
                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog(false);
                        com.talrino.mobile.thecapitalgrille.util.CommonUtils.showServiceOffDialog(getActivity());
                    }
                });
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                progressDialog(false);
            }
        }
    }

    /**
     * Reads the inputs, clears old markers, then marks every failing input with its message, a red
     * border and fresh padding. Email and confirmation are trimmed before checking; the other
     * fields are checked as typed.
     */
    private void validateContactUsInfoData() {
        String commentInfo = commentField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String email = emailField.getText().toString().trim();
        String confirmEmail = confirmEmailField.getText().toString().trim();
        String phoneNumber = phoneNumberField.getText().toString();
        String restaurantState = restaurantStateBtn.getText().toString();

        // Clearing first means an input fixed since the last submit loses its red border and
        // message.
        resetErrorMessage();

        mapValidate = validateText(commentInfo, firstName, lastName, email, confirmEmail, phoneNumber, restaurantState);
        if (!mapValidate.isEmpty()) {

            for (int index = 0; index < mapValidate.size(); index++) {
                if (COMMENT_CONTACT_US.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageComment.setVisibility(View.VISIBLE);
                    commentField.setBackgroundResource(R.drawable.red_border_error);
                    // Padding is set again after the background because changing the background
                    // resource can replace the view's padding; the comment field also gets top
                    // padding.
                    commentField.setPadding(20, 20, 0, 0);
                }
                if (FIRST_NAME.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageFirstName.setVisibility(View.VISIBLE);
                    firstNameField.setBackgroundResource(R.drawable.red_border_error);
                    firstNameField.setPadding(20, 0, 0, 0);
                }
                if (LAST_NAME.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageLastName.setVisibility(View.VISIBLE);
                    lastNameField.setBackgroundResource(R.drawable.red_border_error);
                    lastNameField.setPadding(20, 0, 0, 0);
                }
                if (EMAIL.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageEmail.setVisibility(View.VISIBLE);
                    emailField.setBackgroundResource(R.drawable.red_border_error);
                    emailField.setPadding(20, 0, 0, 0);
                }
                if (CONFIRM_EMAIL.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageConfirmEmail.setVisibility(View.VISIBLE);
                    confirmEmailField.setBackgroundResource(R.drawable.red_border_error);
                    confirmEmailField.setPadding(20, 0, 0, 0);
                }
                if (PHONE_NUMBER.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessagePhoneNumber.setVisibility(View.VISIBLE);
                    phoneNumberField.setBackgroundResource(R.drawable.red_border_error);
                    phoneNumberField.setPadding(20, 0, 0, 0);
                }
                if (RESTAURANT_STATE_CONTACT_US.equalsIgnoreCase(mapValidate.get(index))) {
                    errorMessageRestaurantState.setVisibility(View.VISIBLE);
                    restaurantStateBtn.setBackgroundResource(R.drawable.red_border_error);
                    restaurantStateBtn.setPadding(20, 0, 0, 0);
                }
                if (RESTAURANT_LOCATION_CONTACT_US.equalsIgnoreCase(mapValidate.get(index))) {
                    // A missing location reuses the state error view, whose text validateText has
                    // already set.
                    errorMessageRestaurantState.setVisibility(View.VISIBLE);
                    restaurantLocationBtn.setBackgroundResource(R.drawable.red_border_error);
                    restaurantLocationBtn.setPadding(20, 0, 0, 0);
                }
            }
            progressDialog(false);
        }
    }

    /**
     * Collects the failing keys and sets each matching error text; the error views stay hidden
     * until the caller shows them.
     */
    private List<String> validateText(String commentInfo, String firstName, String lastName, String email, String confirmEmail, String phoneNumber, String restaurantState) {
        List<String> errorList = new ArrayList<>();
        if (CommonUtils.isEmptyTextOrNull(commentInfo)) {
            errorList.add(COMMENT_CONTACT_US);
            errorMessageComment.setText(R.string.comment_error_message);
        }

        if (CommonUtils.isEmptyTextOrNull(firstName)) {
            errorList.add(FIRST_NAME);
            errorMessageFirstName.setText(R.string.empty_first_name_alert);
        }
        if (CommonUtils.isEmptyTextOrNull(lastName)) {
            errorList.add(LAST_NAME);
            errorMessageLastName.setText(R.string.empty_last_name_alert);
        }
        // An empty email fails both this check and the confirmation check below, so both messages
        // appear.
        if (CommonUtils.isEmptyTextOrNull(email) || !isValidEmail(email)) {
            errorList.add(EMAIL);
            errorMessageEmail.setText(R.string.email_contact_us_error_message);
        }

        if (CommonUtils.isEmptyTextOrNull(email) || !email.equalsIgnoreCase(confirmEmail)) {
            errorList.add(CONFIRM_EMAIL);
            errorMessageConfirmEmail.setText(R.string.confirm_email_contact_us_error_message);
        }
        // The phone number is optional: empty passes, anything else must match phonePattern.
        if (!CommonUtils.isEmptyTextOrNull(phoneNumber) && !isValid(phoneNumber, phonePattern)) {
            errorList.add(PHONE_NUMBER);
            errorMessagePhoneNumber.setText(R.string.phone_number_error_message);
        }

        // The state counts as unselected while its button still shows the prompt string.
        if (restaurantState.equalsIgnoreCase(getString(R.string.reg_restaurant_state_button))) {
            errorList.add(RESTAURANT_STATE_CONTACT_US);
            errorMessageRestaurantState.setText(R.string.unselect_state_contact_us_error_message);
        }

        // A location is required only while its button is visible and still shows the prompt text
        // set when a state is picked.
        if (restaurantLocationBtn.getVisibility() == View.VISIBLE && restaurantLocationBtn.getText().toString().equalsIgnoreCase(getString(R.string.reg_restaurant_location_button))) {
            errorList.add(RESTAURANT_LOCATION_CONTACT_US);
            errorMessageRestaurantState.setText(R.string.unselect_state_contact_us_error_message);
        }
        return errorList;
    }

    /**
     * Whole-string match against the given pattern; it is used for the phone number despite the
     * parameter name.
     */
    private boolean isValid(String emailStr, Pattern pattern) {
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }

    private boolean isValidEmail(String emailStr) {
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(emailStr).matches();
    }

    private void resetErrorMessage() {
        // mapValidate is null before the first submit, hence the check.
        if (mapValidate != null && !mapValidate.isEmpty()) {
            mapValidate.clear();
        }

        // Hides all seven error views and restores the default backgrounds of every input and both
        // picker buttons.
        errorMessageComment.setVisibility(View.GONE);
        errorMessageFirstName.setVisibility(View.GONE);
        errorMessageLastName.setVisibility(View.GONE);
        errorMessageEmail.setVisibility(View.GONE);
        errorMessageConfirmEmail.setVisibility(View.GONE);
        errorMessageRestaurantState.setVisibility(View.GONE);
        errorMessagePhoneNumber.setVisibility(View.GONE);

        commentField.setBackgroundResource(R.color.tcg_brown_edit_text);
        firstNameField.setBackgroundResource(R.color.tcg_brown_edit_text);
        lastNameField.setBackgroundResource(R.color.tcg_brown_edit_text);
        emailField.setBackgroundResource(R.color.tcg_brown_edit_text);
        confirmEmailField.setBackgroundResource(R.color.tcg_brown_edit_text);
        phoneNumberField.setBackgroundResource(R.color.tcg_brown_edit_text);
        restaurantLocationBtn.setBackgroundResource(R.drawable.cg_border_btn);
        restaurantStateBtn.setBackgroundResource(R.drawable.cg_border_btn);
    }

    private void showSuccessDialog() {
        String title = "";
        // The success text is passed as the dialog message, with a blank title.
        String message = getResources().getString(R.string.contact_us_success_modal_title);
        String positiveText = getResources().getString(R.string.button_text_ok);
        showDialog(title,message,positiveText);
    }

    /**
     * The dialog's one button dismisses it and returns to the home page; isAdded skips that once
     * the fragment is detached, and the cast requires the host to be ContactUsActivity.
     */
    private void showDialog(String title, String message, String positiveText) {
        CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                sendNavigationToHomeScreen();
            }

            private void sendNavigationToHomeScreen() {
                if (isAdded()) {
                    ((ContactUsActivity) getActivity()).gotoHomePageNavigation();
                }
            }
        });
        dialogs.createDialog(title, message, positiveText, null, true);
        dialogs.show();
    }

    /**
     * Builds the request from the current inputs: question type fixed to APPCONCERN and version as
     * manufacturer, underscore and app version name, e.g. "Maker_4.2.0", or "Maker_" if the
     * package lookup fails. Text fields are read as typed, so the email is not trimmed here.
     */
    private ContactUsModel generatePostBodyContactUs() {

        String appVersionName = Build.MANUFACTURER;
        String mobileDeviceDetail = "";

        PackageInfo packageInfo = null;
        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            mobileDeviceDetail = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ContactUsModel contactUsModel = new ContactUsModel();
        contactUsModel.setQuestiontype("APPCONCERN");
        contactUsModel.setMobileAppVersion(appVersionName + "_" + mobileDeviceDetail);
        contactUsModel.setComments(commentField.getText().toString());
        contactUsModel.setFirstName(firstNameField.getText().toString());
        contactUsModel.setLastName(lastNameField.getText().toString());
        contactUsModel.setEmail(emailField.getText().toString());
        contactUsModel.setPhoneNumber(phoneNumberField.getText().toString());
        // Either value may be null if its picker never produced one.
        contactUsModel.setState(selectedStateCode);
        contactUsModel.setRestaurantId(restaurantIdSelected);

        return contactUsModel;
    }

    /**
     * These overrides give the header settings CustomFragment asks for: icon resource 0, no
     * literal title, the contact-us title resource and a centered title.
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.contact_us_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }
}
