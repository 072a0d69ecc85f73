/*
 * Shows a full-screen confirmation for a private-dining request, filled from restaurant details
 * and the submitted form; the context must be a PrivateDiningActivity. The constructor builds
 * everything at once: it finds the views, picks which sections to show from the isFromLocation
 * flag, copies the data in, and wires the Done button to return to the main activity. Tapping the
 * restaurant phone opens a CommonPopupDialog to confirm a call, which then checks the CALL_PHONE
 * permission before dialing. Callers only need show(), and accessibilityModal() to move
 * accessibility focus.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.FormModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

public class ConfirmationDialog {

    private Dialog dialog;
    private TextView mRestaurantName;
    private TextView mRestaurantStreet;
    private TextView mRestaurantState;
    private TextView mRestaurantPhone;
    private TextView mGuests;
    private TextView mDate;
    private TextView mName;
    private TextView mPhone;
    private TextView mEmail;
    private TextView mLocationCount;

    private RelativeLayout mHeaderDialog;
    private LinearLayout mLocationContent;
    private LinearLayout mGuestCountContent;
    private LinearLayout mTimeContent;
    private LinearLayout mLocationCountContent;
    /**
     * Kept for the date formatting and the call intent; mappingData sets it before any code that
     * reads it.
     */
    private RestaurantDetail mRestaurantDetails;
    /**
     * The same object as context after a cast; used for the call popup, the permission check and
     * starting the call.
     */
    private PrivateDiningActivity privateDiningActivity;

    private Context context;

    public ConfirmationDialog(Context context, RestaurantDetail restaurantDetail,
                              FormModel formModel, boolean isFromLocation){

        this.context = context;
        createPickerDialog(restaurantDetail, formModel, isFromLocation);
    }

    private void createPickerDialog(RestaurantDetail restaurantDetail,
                                    FormModel formModel, boolean isFromLocation){
        // The cast throws ClassCastException for any context that is not a PrivateDiningActivity,
        // so the constructor needs that activity.
        privateDiningActivity = (PrivateDiningActivity) context;
        // A no-title-bar theme makes the confirmation fill the screen rather than float as a small
        // popup.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_confirmation);
        dialog.setCanceledOnTouchOutside(false);

        mRestaurantName = dialog.findViewById(R.id.restaurant_name);
        mRestaurantStreet = dialog.findViewById(R.id.restaurant_street);
        mRestaurantState = dialog.findViewById(R.id.restaurant_state);
        mRestaurantPhone = dialog.findViewById(R.id.restaurant_phone);
        mGuests = dialog.findViewById(R.id.number_of_guest);
        mDate = dialog.findViewById(R.id.date);
        mName = dialog.findViewById(R.id.name);
        mPhone = dialog.findViewById(R.id.phone);
        mEmail = dialog.findViewById(R.id.email);
        mLocationCount = dialog.findViewById(R.id.location_count);
        mHeaderDialog = dialog.findViewById(R.id.header_confirmation);

        mLocationContent = dialog.findViewById(R.id.locationContent);
        mGuestCountContent = dialog.findViewById(R.id.guestCountContent);
        mTimeContent = dialog.findViewById(R.id.timeContent);
        mLocationCountContent = dialog.findViewById(R.id.locationCountContent);

        // Visibility is set before the data is mapped; mapping fills text views whether their
        // section is visible or not.
        setDialogDisplay(isFromLocation);
        mappingData(restaurantDetail, formModel);
        TextView buttonDone = dialog.findViewById(R.id.doneBtn);
        // The home screen is started before dismiss, so the confirmation stays up until
        // MainActivity is launched.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHomeScreen();
                dialog.dismiss();
            }
        });
    }

    /**
     * With displayLocation true the location, guest and time sections show and the location-count
     * section hides; false gives exactly the reverse.
     */
    private void setDialogDisplay(boolean displayLocation){
        if(displayLocation){
            mLocationContent.setVisibility(View.VISIBLE);
            mGuestCountContent.setVisibility(View.VISIBLE);
            mTimeContent.setVisibility(View.VISIBLE);
            mLocationCountContent.setVisibility(View.GONE);
        } else {
            mLocationContent.setVisibility(View.GONE);
            mGuestCountContent.setVisibility(View.GONE);
            mTimeContent.setVisibility(View.GONE);
            mLocationCountContent.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sends an accessibility event on the header with the confirmation text, so a screen reader
     * can announce it; call after show().
     */
    public void accessibilityModal(){
        String focusTitle = context.getString(R.string.talk_confirmation_private_dining);
        CommonUtils.sendAccessibilityEvent(mHeaderDialog, focusTitle);
    }

    private void goToHomeScreen(){
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows the start even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Order matters: mRestaurantDetails must be stored first, because mappingFormUserData passes
     * it to the date formatter.
     */
    private void mappingData(RestaurantDetail restaurantDetail, FormModel formModel){
        mRestaurantDetails = restaurantDetail;
        mappingRestaurantDetailDataToView(restaurantDetail);
        mappingFormUserData(formModel);
    }

    /**
     * A null form changes nothing, and each null or empty field leaves its view with the layout's
     * text.
     */
    private void mappingFormUserData(FormModel formModel){
        if(formModel != null) {
            if (formModel.getGuest() != null && !formModel.getGuest().isEmpty()) {
                // The guest count is followed by a suffix from ReservationUtils based on that
                // count, such as a guest or guests word.
                String numberOfGuest = formModel.getGuest() + ReservationUtils.getGuestStringByCountOfGuest(formModel.getGuest());
                mGuests.setText(numberOfGuest);
            }

            // Time and date show only when both are non-empty; removing spaces turns a time such
            // as "7:30 PM" into "7:30PM", and the date is converted from MM/dd/yyyy to the
            // weekday-month-day-year pattern.
            if (formModel.getTime() != null && formModel.getDate() != null &&
                    !formModel.getTime().isEmpty() && !formModel.getDate().isEmpty()) {
                String dateFormat = "MM/dd/yyyy";
                String uiTimeFormat = "EEE, MMM d, yyyy";
                String mDateAndTime = formModel.getDate();
                String time = formModel.getTime().replace(" ", "");
                String date = CommonUtils.uiTimeFormatter(mDateAndTime, dateFormat, uiTimeFormat, mRestaurantDetails);
                mDate.setText(time + " " + date);
            }

            if (formModel.getName() != null && !formModel.getName().isEmpty()) {
                mName.setText(formModel.getName());
            }

            if (formModel.getPhoneNumber() != null && !formModel.getPhoneNumber().isEmpty()) {
                mPhone.setText(formModel.getPhoneNumber());
            }

            if (formModel.getEmail() != null && !formModel.getEmail().isEmpty()) {
                mEmail.setText(formModel.getEmail());
            }

            if (formModel.getLocationCount() != null && !formModel.getLocationCount().isEmpty()) {
                // A count of "3" is shown as "3 Locations", with no singular form.
                String locationCount = formModel.getLocationCount() + " Locations";
                mLocationCount.setText(locationCount);
            }
        }
    }

    /**
     * Only a null restaurant detail is checked; its name, address, address parts and phone are
     * read without null checks, and an empty value leaves the view unchanged.
     */
    private void mappingRestaurantDetailDataToView(RestaurantDetail restaurantDetail){
        if(restaurantDetail != null) {
            if (!restaurantDetail.getName().isEmpty()) {
                mRestaurantName.setText(restaurantDetail.getName());
            }

            if (!restaurantDetail.getAddress().getLineOne().isEmpty()) {
                mRestaurantStreet.setText(restaurantDetail.getAddress().getLineOne());
            }

            // The city, state and zip line is written only when all three are non-empty, in the
            // form "city, state zip".
            if (!restaurantDetail.getAddress().getCity().isEmpty() && !restaurantDetail.getAddress().getState().isEmpty() && !restaurantDetail.getAddress().getZipCode().isEmpty()) {
                mRestaurantState.setText(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + restaurantDetail.getAddress().getZipCode());
            }

            // The phone is shown formatted and made tappable only when present, so without a
            // number there is no call prompt.
            if (!restaurantDetail.getPhoneNumber().isEmpty()) {
                mRestaurantPhone.setText(CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber()));
                mRestaurantPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCallModal();
                    }
                });
            }
        }
    }

    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }

    private void showCallModal(){
        // The prompt uses the text already shown on screen: the restaurant name and the formatted
        // phone.
        final String call = "Call The Capital Grille - " + mRestaurantName.getText() + "?\n\n" + mRestaurantPhone.getText();
        final String yes = context.getResources().getString(R.string.ok_button);
        final String no = context.getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog dialogs = new CommonPopupDialog(privateDiningActivity);
        // Both listeners are set before createDialog and show, because CommonPopupDialog attaches
        // them only in show(); each one dismisses the popup itself.
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        });

        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall();
                dialogs.dismiss();
            }
        });
        // A null title hides the popup's title row, and the popup can be canceled by a touch
        // outside it.
        dialogs.createDialog(null , call, yes, no, true);
        dialogs.show();
    }

    private void startCall(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The dial URI joins a prefix from a string resource with the raw stored phone number, not
        // the formatted text shown on screen.
        String phoneNumber = context.getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetails.getPhoneNumber();
        intent.setData(Uri.parse(phoneNumber));
        // ACTION_CALL needs the CALL_PHONE permission at runtime; without it the user is pointed
        // to the settings dialog instead of the call being started.
        if (ActivityCompat.checkSelfPermission(privateDiningActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            privateDiningActivity.startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(privateDiningActivity, Manifest.permission.CALL_PHONE);
        }
    }
}
