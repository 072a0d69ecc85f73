/*
 * Shows a full-screen, non-cancelable dialog that displays one reservation and lets the user share
 * it, open the restaurant on a map, call the restaurant or the guest phone number, or edit or
 * cancel the reservation. The constructor builds the dialog and fills every view from the model
 * through mappingData. The click handlers only read state that mappingData has already set, such
 * as the formatted date and time strings. Edit and cancel are reported through
 * OnSendNavigationListener, which the owning fragment must implement. Callers then call show().
 * The Done button either dismisses the dialog or also restarts MainActivity, depending on
 * isFromProfile.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.HashMap;

public class ConfirmationReservationDialog {
  /**
   * Selectors passed to showCallModal. Restaurant reads the number from the restaurant phone view;
   * phone reads it from the guest phone view.
   */
  static final int CALL_RESTAURANT = 0;
  static final int CALL_PHONE = 1;
  public static final String ERROR = "ERROR";
  public static final String RESERVATION_CONFIRMATION = "Reservation - Confirmation";
  private static final String EDIT_RESERVATION_DIALOG = "EDIT_RESERVATION_DIALOG";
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
  private TextView mDoneButton;
  private CustomButton mEdit;
  private CustomButton mCancel;
  private TextView reservationShare;
  private Context context;
  OnSendNavigationListener onSendNavigationListener;
  Fragment fragment;
  ReservationAdapterListModel reservationAdapterListModel;
  boolean isFromProfile;
  /**
   * Set by mappingData and reused in the cancel prompt text. If parsing fails they stay null, and
   * the prompt shows them as the text "null".
   */
  String timeReservation = null;
  String dateReservation = null;

  public ConfirmationReservationDialog(Context context,
      final ReservationAdapterListModel reservationAdapterListModel, Fragment fragment,
      boolean isFromProfile) {
    this.context = context;
    // Builds the dialog before fragment and listener are assigned. This is safe only because the
    // click handlers read those fields when clicked, not when they are created.
    createPickerDialog(reservationAdapterListModel);
    this.fragment = fragment;
    // The cast throws ClassCastException at construction if the fragment does not implement
    // OnSendNavigationListener.
    this.onSendNavigationListener = (OnSendNavigationListener) fragment;
    this.isFromProfile = isFromProfile;
  }

  private void createPickerDialog(final ReservationAdapterListModel reservationAdapterListModel) {
    dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_confirmation_reservation);
    // Back presses and outside touches cannot close the dialog. It closes only through Done, a
    // confirmed edit, or hide().
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    mRestaurantName = (TextView) dialog.findViewById(R.id.dialog_confirm_where);
    mRestaurantStreet = (TextView) dialog.findViewById(R.id.dialog_confirm_distance);
    mRestaurantState = (TextView) dialog.findViewById(R.id.dialog_confirm_details);
    mRestaurantPhone = (TextView) dialog.findViewById(R.id.dialog_confirm_phone_number_id);
    mGuests = (TextView) dialog.findViewById(R.id.dialog_confirm_guest);
    mDate = (TextView) dialog.findViewById(R.id.dialog_confirm_time_and_date);
    mName = (TextView) dialog.findViewById(R.id.dialog_confirm_name_id);
    mPhone = (TextView) dialog.findViewById(R.id.dialog_confirm_phone_number);
    mEmail = (TextView) dialog.findViewById(R.id.dialog_confirm_email_id);
    reservationShare = dialog.findViewById(R.id.reservation_share);

    mEdit = (CustomButton) dialog.findViewById(R.id.dialog_confirm_button_edit);
    mCancel = (CustomButton) dialog.findViewById(R.id.dialog_confirm_button_cancel);

    mappingData(reservationAdapterListModel);
    reservationShare.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The same location name and ID map goes to both analytics calls, so the two trackers
        // record matching parameters.
        HashMap<String, Object> dataMap = new HashMap();
        dataMap.put("tcg.shareReservation.LocationName", reservationAdapterListModel.getRestaurantName());
        dataMap.put("tcg.shareReservation.LocationID", reservationAdapterListModel.getRestaurantNumber());

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Share Reservation", dataMap);
        AppsFlyerLib.getInstance().trackEvent(context, "Share Reservation", dataMap);
        ReservationUtils.shareInfoClicked(reservationAdapterListModel);
      }
    });
    mDoneButton = (TextView) dialog.findViewById(R.id.done_botton);
    mDoneButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opened from the profile, Done only closes the dialog. Otherwise it also sends the user
        // back to MainActivity before dismissing.
        if (!isFromProfile) {
          goToLandingScreen();
        }
        dialog.dismiss();
      }
    });

    mRestaurantPhone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showCallModal(CALL_RESTAURANT);
      }
    });
    LinearLayout restaurantDetailLayout = (LinearLayout) dialog.findViewById(R.id.confirmation_restaurant_detail_layout);
    restaurantDetailLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openMaps(reservationAdapterListModel);
      }
    });

    mPhone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showCallModal(CALL_PHONE);
      }
    });

    mEdit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final CustomDialog dialogEdit = new CustomDialog();
        dialogEdit.setMessage("Edit My Reservation will take you back to the beginning of the "
            + "reservation process. ");
        dialogEdit.setPositiveButtonText("OK");
        dialogEdit.setNegativeButtonText("CANCEL");
        dialogEdit.setTitle("");
        dialogEdit.setOnDialogListener(new CustomDialog.OnDialogListener() {
          // Confirming hands the model to the owning fragment and then closes this confirmation
          // dialog as well as the prompt.
          @Override public void onPositiveButtonClicked() {
            onSendNavigationListener.onEditClicked(reservationAdapterListModel);
            hide();
          }

          @Override public void onBackPressed(boolean isBackButtonClicked) {
            dialogEdit.dismiss();
          }

          @Override public void onNegativeButtonClicked() {
            dialogEdit.dismiss();
          }
        });
        dialogEdit.show(fragment.getFragmentManager(), EDIT_RESERVATION_DIALOG);
      }
    });

    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Builds an HTML message that bolds the guest count, date and time. It relies on
        // dateReservation and timeReservation already set by mappingData. For example, with 4
        // guests and a parsed time of 6:30PM, the bold part reads as the count, the guest wording
        // from ReservationUtils, " on ", the date, then " at 6:30PM".
        if (context != null) {
          final CustomDialog dialogCancel = new CustomDialog();
          String numberOfGuests = reservationAdapterListModel.getNumberOfGuests();
          dialogCancel.setMessage(Html.fromHtml(context.getResources().getString(
              R.string.cancel_alert_confirmation_text) + " <b>"
              + numberOfGuests + ReservationUtils.getGuestStringByCountOfGuest(numberOfGuests)
              + " on " + dateReservation + " at " + timeReservation + "</b>"), true);
          dialogCancel.setPositiveButtonText(
              context.getResources().getString(R.string.button_text_yes));
          dialogCancel.setNegativeButtonText(
              context.getResources().getString(R.string.button_text_no));
          dialogCancel.setTitle("");
          dialogCancel.setOnDialogListener(new CustomDialog.OnDialogListener() {
            // Reports the cancel to the fragment and logs analytics. Only the prompt is dismissed
            // here; the confirmation dialog stays open.
            @Override public void onPositiveButtonClicked() {
              onSendNavigationListener.onCancelReservation(reservationAdapterListModel);
              HashMap<String, Object> dataMap = new HashMap();
              dataMap.put("tcg.reservationCancel.LocationName",
                  reservationAdapterListModel.getRestaurantName());
              dataMap.put("tcg.reservationCancel.LocationID",
                  reservationAdapterListModel.getRestaurantNumber());
              TalrinoAnalyticUtils.setActionAnalyticWithParam(
                  "Cancel Reservation", dataMap);
              AppsFlyerLib.getInstance()
                  .trackEvent(context, "Cancel Reservation", dataMap);
              dialogCancel.dismiss();
            }

            @Override public void onBackPressed(boolean isBackButtonClicked) {
              dialogCancel.dismiss();
            }

            @Override public void onNegativeButtonClicked() {
              dialogCancel.dismiss();
            }
          });
          dialogCancel.show(fragment.getFragmentManager(), "CANCEL_DIALOG");
        }
      }
    });
  }

  /**
   * Does nothing, with no message, when the model or either coordinate is null, or when there is
   * no context.
   */
  private void openMaps(ReservationAdapterListModel restaurantItem) {
    if (restaurantItem != null
        && restaurantItem.getLongitude() != null
        && restaurantItem.getLatitude() != null
    ) {
      if (context == null) {
        return;
      }
      Toast.makeText(context, "Opening Maps Application", Toast.LENGTH_SHORT).show();
      // A geo URI centered at 0,0 with a q query of "lat,lng(label)" makes the map app drop a
      // labeled pin at the restaurant. The label is the restaurant name followed by the first
      // address line.
      Uri gmmIntentUri = Uri.parse("geo:0,0?q=" +
          restaurantItem.getLatitude() +
          "," +
          restaurantItem.getLongitude() +
          "(" + restaurantItem.getRestaurantName() + " " + restaurantItem.getAddrLineOne()
          + ")");
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
      // Restricting the intent to the Maps package causes ActivityNotFoundException when that app
      // is absent, and that is what triggers the web fallback below.
      mapIntent.setPackage("com.google.android.apps.maps");
      try {
        context.startActivity(mapIntent);
      } catch (ActivityNotFoundException ex) {
        Log.e(ERROR, "an activity not found exception was thrown", ex);
        // Google Maps is not installed: fall back to the web directions page
        try {
          Uri uri =
              Uri.parse("https://maps.google.com/maps?f=d&daddr=" + restaurantItem.getLatitude()
                  + "," + restaurantItem.getLongitude() + "(" + restaurantItem.getRestaurantName()
                  + " " + restaurantItem.getAddrLineOne() + ")&mode=driving");
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          context.startActivity(intent);
        } catch (ActivityNotFoundException ex2) {
          Log.e(ERROR, "an activity not found exception was thrown", ex2);
        }
      }
    }
  }

  private void goToLandingScreen() {
    Intent intentHome = new Intent(context, MainActivity.class);
    // NEW_TASK lets startActivity work from a Context that may not be an Activity. CLEAR_TOP
    // removes any activities stacked above an existing MainActivity.
    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intentHome);
  }

  private void mappingData(final ReservationAdapterListModel reservationAdapterListModel) {
    // A null model leaves every view empty and the cached date and time null.
    if (reservationAdapterListModel != null) {
      this.reservationAdapterListModel = reservationAdapterListModel;
      mRestaurantName.setText(reservationAdapterListModel.getRestaurantName());
      mRestaurantStreet.setText(reservationAdapterListModel.getAddrLineOne());
      mRestaurantState.setText(reservationAdapterListModel.getCity()
          + " , "
          + reservationAdapterListModel.getState()
          + " "
          + reservationAdapterListModel.getZipCode()
      );
      mGuests.setText(reservationAdapterListModel.getNumberOfGuests()
          + ReservationUtils.getGuestStringByCountOfGuest(
          reservationAdapterListModel.getNumberOfGuests()));

      // Turns the raw "HH:mm:ss" and "yyyy-MM-dd" strings into display text. For example,
      // "18:30:00" becomes "6:30PM", and the date becomes weekday, month, day and year, such as
      // "Mon, Jan 5, …".
      SimpleDateFormatterUS inputFormatTime = new SimpleDateFormatterUS("HH:mm:ss");
      SimpleDateFormatterUS outputFormatTime = new SimpleDateFormatterUS("h:mma");
      SimpleDateFormatterUS inputFormatDate = new SimpleDateFormatterUS("yyyy-MM-dd");
      SimpleDateFormatterUS outputFormatDate = new SimpleDateFormatterUS("EEE, MMM d, yyyy");
      // Reset first so that a failed parse never leaves values from an earlier call.
      timeReservation = null;
      dateReservation = null;

      // The date is parsed before the time, so a non-null timeReservation means dateReservation is
      // non-null too. A failure on either one aborts the rest of the try.
      try {
        dateReservation = outputFormatDate.format(
            inputFormatDate.parse(reservationAdapterListModel.getDayReservation())
        );
        timeReservation = outputFormatTime.format(
            inputFormatTime.parse(reservationAdapterListModel.getTimeReservation())
        );
      } catch (final ParseException exception) {
        Log.e(ERROR, "a parse exception was thrown", exception);
      }

      // When the time did not parse, the date view keeps its layout text. Otherwise it shows, for
      // example, "6:30pm" followed by the date.
      if (timeReservation != null) {
        mDate.setText(timeReservation.toLowerCase()
            + " "
            + dateReservation
        );
      }

      String personName = reservationAdapterListModel.getFirstName();
      String lastName = reservationAdapterListModel.getLastName();
      // Capitalizes only the first letter and lowercases the rest, so "aBC" becomes "Abc". Both
      // names must be non-null and have at least one character.
      String personNamePrettyPrinted = personName.substring(0, 1).toUpperCase() + personName.substring(1).toLowerCase();
      String lastNamePrettyPrinted = lastName.substring(0, 1).toUpperCase() + lastName.substring(1).toLowerCase();
      mName.setText(personNamePrettyPrinted + " " + lastNamePrettyPrinted);
      // Both phone views hold formatted text, and showCallModal later dials that same displayed
      // text.
      mPhone.setText(CommonUtils.formatPhoneNumber(reservationAdapterListModel.getPhoneNo()));
      mEmail.setText(reservationAdapterListModel.getEmail());
      mRestaurantPhone.setText(
          CommonUtils.formatPhoneNumber(reservationAdapterListModel.getPhoneNumberRestaurant())
      );
    }
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }

  public void hide() {
    // dialog is always assigned in the constructor, so no null check is needed here, unlike in
    // show().
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public void showCallModal(int type) {
    String phoneNo = "";
    String msg = "";
    // Any other type value leaves phoneNo and msg empty, so the popup shows no message and dials
    // an empty number.
    switch (type) {
      case CALL_RESTAURANT:
        phoneNo = mRestaurantPhone.getText().toString();
        msg = "Call The Capital Grille - " + mRestaurantName.getText() + "?\n\n"
            + mRestaurantPhone.getText();
        break;
      case CALL_PHONE:
        phoneNo = mPhone.getText().toString();
        msg = "Call " + mPhone.getText() + "?\n\n";
        break;
      default:
        break;
    }
    String positiveButtonText = context.getResources().getString(R.string.ok_button);
    String negativeButtonText = context.getResources().getString(R.string.private_dining_phone_cancel);

    // Copied into a local that is never reassigned, so the anonymous listener below can capture
    // it.
    String phoneCallNumber = phoneNo;

    final CommonPopupDialog dialogs = new CommonPopupDialog(context);
    dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialogs.dismiss();
      }
    });
    dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startCall(phoneCallNumber);
        dialogs.dismiss();
      }
    });
    // The null first argument passes no title, so the popup shows only the question and the
    // number.
    dialogs.createDialog(null, msg, positiveButtonText, negativeButtonText, true);
    dialogs.show();
  }

  private void startCall(final String phoneNo) {
    Intent intent = new Intent(Intent.ACTION_CALL);
    // The number is appended to a prefix taken from a string resource, and Uri.parse turns the
    // result into the call target.
    intent.setData(Uri.parse(context.getResources().getString(R.string.rest_find_tel_numb) + phoneNo));
    // Permission is checked when the call is made. If CALL_PHONE is not granted, no call starts
    // and a settings dialog is shown instead of a runtime request.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE ) == PackageManager.PERMISSION_GRANTED) {
      context.startActivity(intent);
    } else{
      PermissionsUtil.getUtil().showSettingsDialog(context,Manifest.permission.CALL_PHONE);
    }
  }

  /**
   * Implemented by the fragment passed to the constructor. Each method receives the model that
   * this dialog shows.
   */
  public interface OnSendNavigationListener {

    void onEditClicked(ReservationAdapterListModel reservationItem);

    void onCancelReservation(ReservationAdapterListModel reservationItem);
  }
}
