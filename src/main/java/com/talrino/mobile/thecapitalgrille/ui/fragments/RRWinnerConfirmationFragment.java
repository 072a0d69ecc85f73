/*
 * Shows a reservation-rescue winner their congratulation text and enrolled restaurant, then
 * records whether they accept or reject the reservation. onCreate reads the user profile from
 * preferences and the restaurant detail from the arguments. onActivityCreated fills in the texts,
 * then either maps the restaurant to the views or first fetches it by the enrolled restaurant id.
 * The accept button, and both choices in the decline popup, go through
 * checkIdleTimeReservationRescue, which submits only during the announcement window. The
 * submission callback stores the returned profile and navigates to the final confirmation screen
 * with the winner flag and the restaurant detail, while service failures and unparsable responses
 * end in an error or alert dialog.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.CustomDialogVerticalButton;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.SubmissionModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserInfoSweepStakeModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.SweepStakesModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Winner confirmation screen.
 * Shows the Congratulation texts and Other basic information about the enrolled restaurant.
 * <p>
 * Provides an Accept Reservation and Decline reservation button. Selecting Accept submits an
 * accepted status; selecting Decline asks for confirmation before submitting the choice.
 */

public class RRWinnerConfirmationFragment extends CustomFragment implements View.OnClickListener {

  /**
   * Enrolled status values sent in the submission body: an accept choice sends ACCEPTED, and every
   * other choice sends REJECTED.
   */
  private static final String ACCEPTED = "accepted";
  private static final String REJECTED = "rejected";

  /**
   * RESERVATION_RESCUE names the sweepstake in the request body, ANNOUNCEMENT_DATE is the event
   * status (matched ignoring case) that allows a submission, and WINNER is the enrolled status
   * that isWinnerConfirmation compares against.
   */
  private static final String RESERVATION_RESCUE = "Reservation Rescue";
  private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
  private static final String WINNER = "3";

  private TextView mWinnerCongratulationMessage;
  private TextView mWinnerConfirmationMessage;
  private TextView mStatusMessageText;
  private TextView restaurantName;
  private TextView addressLineOne;
  private TextView addressLineTwo;
  private TextView phoneNo;
  private ImageView restaurantImage;
  /**
   * Shared by onCreate, which loads it from preferences, the submission callback, which replaces
   * it with the server response, and the request builder; it stays null when the fragment has no
   * arguments.
   */
  private UserProfileModel userProfile;
  /**
   * Comes from the arguments or, when they lack it, from the detail fetch; mapping, calling and
   * the navigation bundle all read it.
   */
  private RestaurantDetail mRestaurantDetail;

  private CustomButton mAcceptButton;
  private TextView mDeclineButton;

  /**
   * Handles the response to the accept or reject submission; the body is checked for an error key
   * before it is parsed as a profile.
   */
  ServiceCallBack.ServiceListener winnerConfirmationCallBack =
      new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
          // Hidden first so the spinner closes on every branch below, including the JSON failure.
          progressDialog(false);
          try {
            JSONObject jsonObject = new JSONObject(object.toString());
            if (jsonObject.has("error")) {
              ErrorModel errorModel =
                  CommonUtils.convertJsonToClass(object.toString(), ErrorModel.class);
              // Shows the server's own message only when one can be read; otherwise falls back to
              // the generic service-off dialog.
              if (errorModel != null && CommonUtils.hasErrorMessage(object.toString())) {
                showAlertDialog(errorModel.getError().getMessage());
              } else {
                CommonUtils.showServiceOffDialog(getActivity());
              }
            } else {
              userProfile =
                  CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
              String jsonUPModel = CommonUtils.convertClassToJson(userProfile);
              // isAdded guards against a response that arrives after the fragment has left its
              // activity, when getActivity would be null and navigation could not run.
              if (userProfile != null && userProfile.getUserInfo() != null && isAdded()) {
                Bundle b = new Bundle();
                // Saving the new profile before navigating lets later screens read the updated
                // sweepstake status from preferences.
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonUPModel);
                b.putBoolean("IS_WINNER_CONFIRMATION", isWinnerConfirmation(userProfile));
                b.putSerializable("RESTAURANT_DETAIL", mRestaurantDetail);
                sendNavigationData(FragmentNavigation.WINNER_FINAL_CONFIRMATION, b);
              } else {
                showErrorDialog();
              }
            }
          } catch (JSONException ex) {
            Log.i("ERROR", "A json exception has thrown", ex);
            showErrorDialog();
          }
        }

        // On transport failure the spinner closes and the generic error dialog appears.
        @Override
        public void onFailure(String error) {
          progressDialog(false);
          showErrorDialog();
        }
      };

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Bundle b = getArguments();

    // Without arguments neither the profile nor the restaurant is loaded, so both stay null.
    if (b == null) {
      return;
    }

    String userProfileString =
        PreferenceManager.USER_PROFILE.getStringValue(getActivity());
    userProfile =
        CommonUtils.convertJsonToClass(userProfileString, UserProfileModel.class);
    // May be null, in which case checkRestaurantDetailObj fetches it later.
    mRestaurantDetail = (RestaurantDetail) b.getSerializable("RESTAURANT_DETAIL");
  }

  /**
   * Creates view of fragment
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_rr_winner_confirmation, container, false);
  }

  /**
   * Title settings: the header title comes from a string resource, with no literal title, no icon
   * (0) and no centering.
   */
  @Override
  protected boolean shouldTitleCenter() {
    return false;
  }

  @Override
  protected int getActivityTitleRes() {
    return R.string.rr_header_title;
  }

  @Override
  protected String getActivityTitle() {
    return null;
  }

  @Override
  protected int getActivityIconRes() {
    return 0;
  }

  /**
   * initializing views
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mWinnerCongratulationMessage = (TextView) view.findViewById(R.id.winner_top_label);
    mWinnerConfirmationMessage = (TextView) view.findViewById(R.id.winner_bottom_label);
    mStatusMessageText = (TextView) view.findViewById(R.id.status_message_text);
    restaurantName = (TextView)view.findViewById(R.id.restaurant_name);
    addressLineOne = (TextView)view.findViewById(R.id.address_line_one);
    addressLineTwo = (TextView)view.findViewById(R.id.address_line_two);
    phoneNo = (TextView)view.findViewById(R.id.phone_no);
    restaurantImage = (ImageView)view.findViewById(R.id.restaurant_image);
    mAcceptButton = (CustomButton) view.findViewById(R.id.first_button);
    mDeclineButton = (TextView) view.findViewById(R.id.second_button);
    // Adds the underline paint flag and keeps any flags already set.
    mDeclineButton.setPaintFlags(mDeclineButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    setOnclickListenerView();

    // Falls back to an empty id for tracking when no profile was loaded.
    String siteId = userProfile != null? userProfile.getUserId():"";
    TalrinoAnalyticUtils.trackStateNavigateToRescue(getContext(), "Reservation Rescue - Winner", userProfile!=null, isGPSEnabled(), siteId, "Reservation Rescue - Winner");
  }

  /**
   * Reports true when either the GPS or the network provider is enabled, so network-only location
   * also counts; it is used only as an analytics flag.
   */
  private boolean isGPSEnabled(){
    LocationManager mlocManager =
        (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    return gpsEnabled;
  }

  /**
   * Runs after onViewCreated, so the views filled in here already exist.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setWinnerConfirmationView();
    checkRestaurantDetailObj();
  }

  /**
   * Handles clicks on the accept button, the decline button and the phone number
   */
  @Override
  public void onClick(View view) {
    // The network check covers all three targets, so when there is no connection even the phone
    // prompt is replaced by the offline dialog.
    if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
      switch (view.getId()) {
        case R.id.first_button:
          TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue - Winner", "reservation accept winner", getString(R.string.rr_header_title));
          checkIdleTimeReservationRescue(true);
          break;
        case R.id.second_button:
          TalrinoAnalyticUtils.trackActionOnClickButton("Reservation Rescue - Winner", "reservation decline winner", getString(R.string.rr_header_title));
          // Decline does not submit directly; the popup decides between accept and reject.
          showPopupConfirmationDialog();
          break;
        case R.id.phone_no:
          showCallModal();
          break;
      }
    } else {
      showOfflineModeDialog();
    }
  }

  /**
   * Checks the network again, since the popup path reaches this method later than the click check
   * did.
   */
  private void checkIdleTimeReservationRescue(boolean isAccept) {
    if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
      SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(getActivity(), false);
      // Time in seconds: for example, 1,700,000,000,123 ms divided by 1000 gives 1,700,000,000.
      long currentTimeStamp = (Calendar.getInstance().getTime().getTime() / 1000);
      // A submission happens only when the site config shows the rescue option and the event
      // status is ANNOUNCEMENT_DATE; both other outcomes show the idle popup.
      if (CommonUtils.isShowingReservationRescueOption(siteConfigModel, currentTimeStamp)) {
        if (CommonUtils.eventStatusReservationRescue(siteConfigModel, currentTimeStamp).equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
          submitWinnerConfirmation(isAccept);
        } else {
          CommonUtils.showPopUpIdle(getActivity());
        }
      } else {
        CommonUtils.showPopUpIdle(getActivity());
      }
    } else {
      showOfflineModeDialog();
    }
  }

  /**
   * Fetches the restaurant only when the arguments lacked it and a profile supplies the enrolled
   * restaurant id; in every other case it maps the held detail straight to the views.
   */
  private void checkRestaurantDetailObj() {
    if (mRestaurantDetail == null && userProfile!= null) {
      String restaurantId = userProfile.getUserInfo().getSweepStakes().getEnrolledRestaurant();
      getRestaurantDetailData(restaurantId);
    } else {
      mappingRestaurantDataToUi();
    }
  }

  private void mappingRestaurantDataToUi(){
    // Keeps the first five zip characters, so 12345-6789 becomes 12345; the zip must have at least
    // five characters or substring throws.
    String zipCode = mRestaurantDetail.getAddress().getZipCode().substring(0,5);
    restaurantName.setText(mRestaurantDetail.getName());
    addressLineOne.setText(mRestaurantDetail.getAddress().getLineOne());
    addressLineTwo.setText(mRestaurantDetail.getAddress().getCity() + ", " + mRestaurantDetail.getAddress().getState() + " " + zipCode);
    // The image is requested only while connected; otherwise the view keeps its layout default.
    if (CommonUtils.isConnected(getActivity())) {
      PicassoUtil.getInstance().loadImage(getActivity(),restaurantImage,mRestaurantDetail.getSmallImage().getUrl());
    }

    // The phone number is shown formatted and underlined across its full length; with an empty
    // number the view keeps its previous text.
    if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getPhoneNumber())) {
      SpannableString content = new SpannableString(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      phoneNo.setText(content);
    }

  }

  /**
   * Builds the decline confirmation popup. Its positive button submits an accepted status and its
   * negative button a rejected one; each dismisses the popup first and then goes through the
   * time-window check.
   */
  private void showPopupConfirmationDialog() {
    String positiveString =
        getResources().getString(R.string.rr_winner_confirmation_positive_popup);
    String negativeString =
        getResources().getString(R.string.rr_winner_confirmation_negative_popup);
    String alertMessage = getResources().getString(R.string.rr_winner_confirmation_message_popup);

    final CustomDialogVerticalButton dialogs= new CustomDialogVerticalButton(getActivity());
    dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialogs.dismiss();
        checkIdleTimeReservationRescue(true);
      }
    });

    dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialogs.dismiss();
        checkIdleTimeReservationRescue(false);
      }
    });
    dialogs.createDialog(null, alertMessage, positiveString, negativeString, false);
    dialogs.show();

  }

  /**
   * Shows the spinner before calling the service, and the callback hides it. If the call throws
   * BaseException right away, the spinner is hidden here and the error dialog is shown.
   */
  private void submitWinnerConfirmation(boolean isAccepted) {
    progressDialog(true);
    try {
      ProfileService profileService = ProfileService.getInstance();
      profileService.getUserInfoSweepStake(getActivity(),
          getSubmissionRequestBody(isAccepted, userProfile), winnerConfirmationCallBack);
    } catch (BaseException e) {
      progressDialog(false);
      showErrorDialog();
      Log.i("ERROR", "A base exception has thrown", e);
    }
  }

  /**
   * Gets detail information about the user selected restaurant
   *
   * @param restaurantId
   */
  public void getRestaurantDetailData(String restaurantId) {
    // The spinner is hidden on success, on service failure, and on an exception thrown while
    // starting the request.
    progressDialog(true);
    try {
      LocationService locationService = LocationService.getInstance();
      locationService.getRestaurantDetails(getActivity(), restaurantId, true,
          new ServiceCallBack.ServiceListener() {
            @Override public void onSuccess(Object data) {
              progressDialog(false);
              try {
                JSONObject jsonObject = new JSONObject(data.toString());
                // Error bodies carry an error key; anything else is treated as restaurant detail
                // and mapped to the views.
                if (jsonObject.has("error")) {
                  mappingErrorResponse(data);
                } else {
                  mRestaurantDetail = getRestaurantDetail(data.toString());
                  mappingRestaurantDataToUi();
                }
              } catch (Exception e) {
                Log.i("ERROR", "An exception has thrown", e);
                showErrorDialog();
              }
            }

            private void mappingErrorResponse(Object data) {
              ErrorModel errorModel =
                  CommonUtils.convertJsonToClass(data.toString(), ErrorModel.class);
              if (null != errorModel
                  && CommonUtils.hasErrorMessage(data.toString())) {
                showAlertDialog(errorModel.getError().getMessage());
              } else {
                CommonUtils.showServiceOffDialog(getActivity());
              }
            }

            @Override public void onFailure(String error) {
              progressDialog(false);
              showErrorDialog();
            }
          });
    } catch (Exception e) {
      Log.i("ERROR", "An exception has thrown", e);
      progressDialog(false);
      showErrorDialog();
    }
  }

  /**
   * Gets the response in defined class
   *
   * @param data response
   * @return the service model
   */
  public RestaurantDetail getRestaurantDetail(String data) {
    // Parsing is delegated to CommonUtils with the activity, and the fetch callback stores the
    // result in mRestaurantDetail.
    return CommonUtils.convertResponseStringToJsonClass(getActivity(), data,
        RestaurantDetail.class);
  }

  /**
   * Makes Submission request body
   *
   * @return the submission model
   */
  public SubmissionModel getSubmissionRequestBody(boolean isAccepted,
      UserProfileModel userProfile) {
    // Builds the nested body of user info wrapping sweepstakes. The enrolled date is in
    // milliseconds, unlike the seconds used for the window check. Email, phone and restaurant are
    // copied from the given profile, which must have user info and sweepstakes.
    SubmissionModel submissionModel = new SubmissionModel();
    SweepStakesModel sweepStakesModel = new SweepStakesModel();
    UserInfoSweepStakeModel userInfoSweepStakeModel = new UserInfoSweepStakeModel();
    sweepStakesModel.setEnrolledDate(Calendar.getInstance().getTime().getTime());
    sweepStakesModel.setEnrolledEmail(userProfile.getUserInfo().getEmail());
    sweepStakesModel.setEnrolledPhone(userProfile.getUserInfo().getSweepStakes().getEnrolledPhone());
    sweepStakesModel.setEnrolledRestaurant(
        userProfile.getUserInfo().getSweepStakes().getEnrolledRestaurant());
    sweepStakesModel.setSweepStakesName(RESERVATION_RESCUE);
    sweepStakesModel.setEnrolledStatus(isAccepted ? ACCEPTED : REJECTED);
    userInfoSweepStakeModel.setUserId(userProfile.getUserId());
    userInfoSweepStakeModel.setSweepStakes(sweepStakesModel);
    submissionModel.setUserInfo(userInfoSweepStakeModel);
    return submissionModel;
  }

  /**
   * Shows the error message if any error occurs during service call.
   */
  private void showErrorDialog() {
    // Skipped when the fragment has no activity, since the dialog and the resources need one.
    if (getActivity() != null) {
      final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
      dialog.createDialog(null, getActivity().getResources().getString(R.string.service_off_message),
          getActivity().getResources().getString(R.string.button_text_ok), null, true);
      dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // OK starts MainActivity instead of only closing the dialog.
          Intent intent = new Intent(getActivity(), MainActivity.class);
          startActivity(intent);
        }
      });
      dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override public boolean onKey(DialogInterface arg0, int keyCode,
            KeyEvent event) {
          // Consuming the back key leaves OK as the only way out of the dialog.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
          }
          return false;
        }
      });
      dialog.show();
    }
  }

  /**
   * Set on click listener to views
   */
  private void setOnclickListenerView() {
    // All three views share this fragment's onClick, which tells them apart by id.
    mAcceptButton.setOnClickListener(this);
    mDeclineButton.setOnClickListener(this);
    phoneNo.setOnClickListener(this);
  }

  /**
   * Generate winner confirmation message
   */
  private void setWinnerConfirmationView() {
    // Skipped when the fragment is not added, since getResources needs an attached activity.
    if (isAdded()) {
      if (userProfile != null) {
        // The first name is uppercased before title-casing, so the result does not depend on the
        // stored case; without a profile the congratulation view keeps its layout text.
        String firstName = CommonUtils.toTitleCase(
            userProfile.getUserInfo().getName().getFirstname().toUpperCase());
        mWinnerCongratulationMessage.setText(
            getResources().getString(R.string.rr_winner_confirmation_congratulation_text,
                firstName));
      }

      mWinnerCongratulationMessage.setVisibility(View.VISIBLE);
      mWinnerConfirmationMessage.setVisibility(View.VISIBLE);
      mWinnerConfirmationMessage.setText(
          getResources().getString(R.string.rr_winner_confirmation_message));
      mStatusMessageText.setText(getResources().getText(R.string.rr_winner_confirmation_status_message_text));
      mAcceptButton.setText(getResources().getString(R.string.rr_winner_confirmation_accept_button));
      mDeclineButton.setText(
          getResources().getString(R.string.rr_winner_confirmation_decline_button));
    }
  }

  /**
   * Check if user is winner or not
   */
  public boolean isWinnerConfirmation(UserProfileModel userProfileModel) {
    // Returns false when the profile, its user info or its sweepstakes is null; otherwise compares
    // the enrolled status with WINNER, ignoring case.
    boolean isConfirmation = false;
    if (userProfileModel != null && userProfileModel.getUserInfo() != null
        && userProfileModel.getUserInfo().getSweepStakes() != null) {
      isConfirmation =
          userProfileModel.getUserInfo().getSweepStakes().getEnrolledStatus().equalsIgnoreCase(WINNER);
    }
    return isConfirmation;
  }

  /**
   * Asks the user to confirm calling the restaurant.
   */
  private void showCallModal() {
    // The message puts a brand label and the restaurant name on the first line and the formatted
    // number after a blank line.
    String restaurantPhone = CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber());
    String message =
        "Call " + "The Capital Grille" + " - " + mRestaurantDetail.getName() + "?" + "\n\n" + restaurantPhone;
    String btnOk = getResources().getString(R.string.ok_button);
    String btnCancel = getResources().getString(R.string.private_dining_phone_cancel);

    final CommonPopupDialog dialogs= new CommonPopupDialog(getActivity());

    dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialogs.dismiss();
      }
    });
    // The call starts before the popup is dismissed.
    dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startCall();
        dialogs.dismiss();
      }
    });

    dialogs.createDialog(null, message, btnOk, btnCancel, true);
    dialogs.show();
  }

  /**
   * Call restaurant phone number
   */
  private void startCall() {
    // The dial URI joins a resource prefix with the raw, unformatted phone number. ACTION_CALL
    // dials directly, so CALL_PHONE must be granted; otherwise the settings dialog for that
    // permission is shown and no call is made.
    Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(
        Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber()));
    if (ActivityCompat.checkSelfPermission(getActivity(),
        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
      startActivity(intent);
    } else {
      PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
    }
  }

}
