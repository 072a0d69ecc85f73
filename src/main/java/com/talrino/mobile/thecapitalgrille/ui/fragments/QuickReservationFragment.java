package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.CustomPickerSwipeDialog;
import com.talrino.mobile.thecapitalgrille.dialog.ReservationConfirmationDialog;
import com.talrino.mobile.thecapitalgrille.dialog.TimePickerFragment;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationTimeSlotAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.CheckReservationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.EventInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAvailableSlotModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationNotificationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationPayloadModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationResponseModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.NotificationPublisherUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.GuestInfoModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick reservation fragment class.
 *
 */

public class QuickReservationFragment extends CustomFragment implements View.OnClickListener,
		ReservationTimeSlotAdapter.TimeSlotClickedListener,
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener{

	/************************** Constants and Variables ***************************/

	private static final String TAG = "VoiceActivity";

	private static final int INDEX_0 = 0;
	private static final int INDEX_1= 1;
	private static final int INDEX_5 = 5;
	/**
	 * Leading character that updateTimeText strips from the 12-hour time text, so a label starting
	 * with a zero loses it.
	 */
	private static final String ZERO_VALUE_IN_STRING = "0";
	private static final String EMPTY_STRING = "";
	/**
	 * Slot grid in minutes. The time picker steps by it, idle and default start times are rounded
	 * up to it, and mappingResponseCheckReservation looks this far before and after the requested
	 * time for a neighbouring slot.
	 */
	private static final int ROUNDUP_MINUTE_VALUE = 15;
	private static final int HOUR_RESERVATION = 18;
	private static final int ZERO_VALUE = 0;
	/**
	 * Day range handed to the date picker as its limit, counted from today in the restaurant zone.
	 */
	private static final int DAY_TO_MONTH_FROM_TODAY = 365;
	/**
	 * Result of CommonUtils.getReservationTime that accepts a calendar; the start-up loop in
	 * getRestaurantDetailData moves day by day until this value comes back.
	 */
	public static final int IN_TIME = 2;
	/**
	 * Argument keys read by setMakeReservationData; any of the three edit flags being true puts
	 * the screen into edit mode through isEditReservationStatus.
	 */
	public static final String EXTRA_EDIT_FROM_RESERVATION = "EXTRA_EDIT_FROM_RESERVATION";
	public static final String EXTRA_EDIT_FROM_PROFILE = "EXTRA_EDIT_FROM_PROFILE";
	public static final String EXTRA_EDIT_FROM_RESERVATION_LIST = "EXTRA_EDIT_FROM_RESERVATION_LIST";
	public static final String EXTRA_CONFIRMATION_ID = "EXTRA_CONFIRMATION_ID";
	/**
	 * Argument key holding a serialized ReservationAdapterListModel for the booking being edited;
	 * when it is present, setArgumentDetails keeps it in editUserData and marks it for
	 * highlighting.
	 */
	public static final String EXTRA_EDIT_USER_DATA = "editUserData";
	public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
	/**
	 * Pattern of reservedTime and of booking times from the service, for example 19:30:00.
	 */
	private static final String HOURS_FORMAT_24  = "HH:mm:ss";
	/**
	 * Parse pattern used when reservedTime is shown to the user; the single H also reads hours
	 * written with one digit.
	 */
	private static final String HOURS_FORMAT_IN_MILLIES  = "H:mm:ss";
	/**
	 * Pattern of the slot labels held by the adapter and of selectedTime, for example 7:30PM.
	 */
	private static final String HOURS_FORMAT_12   = "h:mma";
	public static final long HOUR_IN_MILLISEC = 3600000;
	public static final int HOUR_MULTIPLIER = 2;
	/**
	 * Long date text used in the confirmation and cancel messages, with the weekday and month
	 * spelled out in full.
	 */
	private static final String DATE_OUTPUT_FORMAT = "EEEE, MMMM d, yyyy";
	/**
	 * 72 hours in milliseconds (3 × 24 × 3,600,000); scheduleNotification fires the reminder this
	 * long before the booking.
	 */
	private static final long THREE_DAYS = 259200000L;


	//Reservation Time slot
	private static final int TIME_SLOT_AVAILABLE = 0;
	/**
	 * States passed to showSelectTimeLayout. Only TIME_SLOT_SELECTED makes the confirm button
	 * clickable; every other state, and any unknown value, dims it to 45% opacity and disables it.
	 */
	private static final int TIME_SLOT_UNAVAILABLE = 1;
	private static final int TIME_SLOT_UNAVAILABLE_VIP = 2; //VIP bestguest

	private static final int TIME_SLOT_NOT_SELECTED = 3;
	private static final int TIME_SLOT_SELECTED = 4; //added for select time slot
	/**
	 * Used when the first slot check of a new booking fails and when returning from the location
	 * screen: hides the slot strip, the call row and the no-tables notice until new slots arrive.
	 */
	private static final int TIME_SLOT_UNAVAILABLE_FIRST_TIME = 5;

    /**
     * Action values written into the notification model by getNotificationData, chosen by its
     * isCancel flag.
     */
    private static final String ADD = "add";
    private static final String CANCEL = "cancel";

	private static final String EMAIL = "email";
    /**
     * Key whose presence in a cancel failure body routes the message to
     * mappingErrorMessageFromService instead of the generic service-off dialog.
     */
    private static final String ERROR = "error";

	// Labels of the validated form fields
	private static final String LABEL_FIRST_NAME = "firstName";
	/**
	 * Labels returned by validateText; isFormValid maps each one to the inline error view it
	 * reveals.
	 */
	private static final String LABEL_LAST_NAME = "lastName";
	private static final String LABEL_PHONE_NUMBER = "phoneNumber";
	private static final String LABEL_EMAIL_ADDRESS = "emailAddress";

	// Argument keys
	private static final String AUTO_FILL_DATE_KEY = "autoFillDate";
	/**
	 * Argument keys for values that preset the form: the date as yyyy-MM-dd, the time as
	 * hour.minute and the party size as a number. getRestaurantDetailData applies them after the
	 * start time is computed, so they win over it.
	 */
	private static final String AUTO_FILL_TIME_KEY = "autoFillTime";
	private static final String AUTO_FILL_GUEST_NUMBER = "autoFillGuestNumber";
	/**
	 * Event status text that, together with a sweepstakes enrolled status of 2, makes
	 * updateDateText replace the starting date with getDefaultDateReservationRescue.
	 */
	private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";

	/**
	 * Set when an edited booking arrives in the arguments; the next slot response tries to
	 * highlight that booking's time if it is offered, then clears this flag so later responses do
	 * not.
	 */
	private boolean prepopulateData;
	/**
	 * Set when the user chooses to edit from the confirmation dialog; it counts as edit mode
	 * alongside the three argument flags.
	 */
	private boolean editStatus;
	/**
	 * Filled as side effects of isVipUser, which only ever sets them to true, and read by
	 * setNameOfUserToViewMakeReservationTitle to pick the best-guest or VIP message.
	 */
	private boolean isWineLockerHolder;
	private boolean isBestGuestUser;

    private LinearLayout reservationDateOption;
    private LinearLayout reservationGuestOption;
    private LinearLayout reservationTimeOption;
    private TextView reservationDateText;
    private TextView reservationGuestText;
    private TextView reservationTimeText;
    private HorizontalScrollView reservationTimeSlotOption;
    private TextView restaurantName;
    private TextView addressLineOne;
    private TextView addressLineTwo;
	private ImageView restaurantImage;
    private LinearLayout changeButton;

	private Context context;
    /**
     * Selected date as MMM dd in the restaurant zone, set in updateDateText and sent with the
     * voice call parameters.
     */
    private String clickToCallDate;

    private LinearLayout noNearesthourAvailableLayout;
    private LinearLayout noTablesHoursAvailable;
    private TextView phoneNo;
    private LinearLayout reservationContactDetails;
    private LinearLayout callReservation;
	private TextView makeReservationTitle;
	private TextView reservationPreferredFooterText;
    private Button confirmButton;
    private EditText reservationFirstNameEditText;
    private EditText reservationLastNameEditText;
    private EditText reservationPhoneNumberEditText;
	private EditText reservationEmailEditText;
	private EditText reservationSpecialRequest;
	private TextView restaurantCloseText;

    // Inline error message
	private TextView reservationInlineErrorFirstName;
	private TextView reservationInlineErrorLastName;
	private TextView reservationInlineErrorPhoneNumber;
	private TextView reservationInlineErrorEmailAddress;
    private LinearLayout callButton;
    private LinearLayout hangUpButton;

    private TextView restaurantLocalMessage;
    private TextView footerPhoneNumberCall;

	/**
	 * Parsed restaurant from the detail service. Nearly every formatter here takes its time zone,
	 * so most methods expect it to be loaded before they run.
	 */
	private RestaurantDetail restaurantDetail;
	private boolean editFromProfile = false;
	private boolean editFromReservationFlow = false;
	private boolean editFromReservationList = false;
	/**
	 * True after the login or location screen returns. It stops setArgumentDetails from re-reading
	 * the restaurant id, number and date from the arguments and makes the detail load keep the
	 * date already chosen.
	 */
	private boolean editFromChangeLocation = false;

	// Data for call passed the parameter
    private String autoFillDate;
    private String autoFillTime;
    private String autoFillGuestNumber;

    private String restaurantNumber;
    private String restaurantId;
    /**
     * Cleared by the first slot response or failure; only the first failure of a new booking shows
     * the service-off dialog.
     */
    private boolean firstTimeRequest = true;
    private ReservationTimeSlotAdapter reservationTimeSlotAdapter;
	/**
	 * Set when the call dialog is accepted; together with inCallStatus it stops checkArgumentData
	 * from reloading the whole screen when the fragment's view comes back.
	 */
	private boolean fromCallRestaurant = false;
	private boolean loginStatus;
	private boolean isCardMandateShowed;
	/**
	 * Selected date text as EEE, MMMM d, yyyy in the restaurant zone. The time picker limits read
	 * it, and after a menu login it is joined with selectedTime to rebuild mCalendar.
	 */
	private String selectedDate;
	private String selectedTime;
	/**
	 * Party size, two by default; the guest picker indexes its array with selectedGuest - 1.
	 */
	private int selectedGuest = 2;
	/**
	 * Set when login is opened from the menu. The next detail load rebuilds mCalendar from
	 * selectedDate and selectedTime instead of recomputing a start time, and the next slot
	 * response highlights reservedTime, then clears it.
	 */
	private boolean goToLoginPage;
	/**
	 * Letters, whitespace, dots and apostrophes only; a name with an apostrophe or an initial
	 * passes, one with a hyphen or a digit fails.
	 */
	private static final Pattern namePattern = Pattern.compile("^[a-zA-Z\\s\\.\']*$");
	/**
	 * Booking being edited, from the arguments or from the confirmation dialog. Its confirmation
	 * number and email drive the update request and the cancel of a replaced booking.
	 */
	private ReservationAdapterListModel editUserData;
	private ReservationConfirmationDialog reservationConfirmationDialog;
	private String emailAddress;
	/**
	 * Read from the toMakeReservation argument; it gates the reservation-rescue date override and
	 * the copy of instructions and confirmation number back into editUserData after a location
	 * change.
	 */
	private boolean isMakeReservation;


	private String phoneNumberReservation;
    private String selectedRestaurantId;
    /**
     * True while the voice call UI is in its hang-up state; checkArgumentData skips reloading
     * while it is set.
     */
    private boolean inCallStatus;
    /**
     * Booking chosen by setHighlightTime, with the date as yyyy-MM-dd, the time as HH:mm:ss and
     * the party size. confirmButtonClicked needs the date and time set, and the payload, reminder
     * and confirmation text read them.
     */
    private String reservedDate;
    private int reservedGuest;
	private String reservedTime;
    private String firstName;
    private String lastName;
    /**
     * Confirmed booking shown by the confirmation dialog, filled by mappingDataToReservationObject
     * and shared by the share, directions, edit and cancel actions of that dialog.
     */
    private ReservationAdapterListModel reservationAdapterListModel = new ReservationAdapterListModel();
	/**
	 * Last parsed slot response; a new booking is only sent while it is non-null.
	 */
	private CheckReservationModel checkReservationData;

	/**
	 * Set once a voice call has been started and cleared by showCallButton, so repeated taps
	 * connect at most once per call.
	 */
	private boolean isTwilioInitialized;
	private String accessToken;

	private View mRootView = null;
	/**
	 * The chosen date and time. After the detail load it carries the restaurant time zone, and the
	 * slot request, the payload date and the highlighted date are all formatted from it.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Types for showErrorDialog: SERVICE_OFF sends the user to MainActivity on OK, SERVICE_ERROR
	 * only closes the dialog.
	 */
	private static final int SERVICE_OFF = 1;
	private static final int SERVICE_ERROR = 2;

	private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_FORMAT_WITH_NAME_OF_DAY = "EEE, MMMM d, yyyy";
	/**
	 * Slot request date pattern; checkReservation appends :00 so the result matches
	 * DATE_FORMAT_FULL for later parsing.
	 */
	private static final String DATE_FORMAT_FOR_CHECK_RESERVATION = "yyyy-MM-dd'T'HH:mm";
	private static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String DATE_FORMAT_FULL_DAY = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT_FULL_DAY_12H = "yyyy-MM-dd h:mma";

	private static final String MAKE_A_RESERVATION_TITLE = "MAKE A RESERVATION";

	private static final String EDIT_RESERVATION_TITLE = "EDIT RESERVATION";

	/**
	 * Request codes that onActivityResult routes to the login and location result handlers.
	 */
	private static final int REQUEST_LOGIN = 200;
	public static final int QR_REQUEST_CODE = 2;
	private static final String RESERVATION = "Reservation";
	private static final int RESERVATION_REQUEST_CODE = 9;

	// Permission request codes
	private static final int REQUEST_CODE_CALL_PHONE = 3;
	/**
	 * Permission request codes. The three voice-call codes chain in onRequestPermissionsResult in
	 * the order CALL_PHONE, RECORD_AUDIO, READ_CONTACTS.
	 */
	private static final int REQUEST_CODE_TWILIO_CALL_PHONE = 4;
	public static final int REQUEST_CODE_TWILIO_RECORD_AUDIO = 5;
	public static final int REQUEST_CODE_TWILIO_READ_CONTACTS = 6;

	private static final String CONNECT_FAILURE = "Connect failure";
	private static final String DISCONNECTED = "Disconnected";

	/**
	 * Copies of mCalendar's hour and minute made by updateTimeText; checkReservation builds the
	 * time-of-day part of the request from these rather than from mCalendar.
	 */
	int minute=0;
	int hourOfDay=0;

	/**
	 * Prefix initTwilioCall adds to a restaurant number that does not already start with it.
	 */
	private static final String US_REGION_CODE = "+1";
	private static final String PREFIX = "1";

	/**
	 * Last date text shown; updateDateText reuses it unless the date came from the picker.
	 */
	private String dateToRetain;

	private AudioManager audioManager;
	/**
	 * Audio mode saved when a call connects and restored when it ends.
	 */
	private int savedAudioMode = AudioManager.MODE_INVALID;
	private boolean fromChangeLocation;
	public static final String SPACE = " ";
	/**
	 * Together with specialInstructions, keeps the special request typed before opening the
	 * location screen so mappingUserProfileDataToView puts that text back instead of the booking's
	 * stored text.
	 */
	private boolean isLocationChanged;
	private String specialInstructions;
	private static final String GUEST = " Guest";

	/**
	 * Parameters sent with the voice call: restaurantPhone, reservationDatetime and guestName,
	 * filled in initTwilioCall.
	 */
	HashMap<String, String> twiMLParams = new HashMap<>();
	/**
	 * Created with the fragment and reused for every call; its callbacks restore the call button
	 * when a call fails or ends.
	 */
	Call.Listener callListener = callListener();



	/**
	 * Stores the make-a-reservation title in preferences on every call, then returns the edit
	 * title while any edit flag is set.
	 */
	@Override
	protected String getActivityTitle() {
		PreferenceManager.RESERVE_TITLE.setStringValue(getActivity(), MAKE_A_RESERVATION_TITLE.toUpperCase());
		if (isEditReservationStatus()) {
			return EDIT_RESERVATION_TITLE;
		} else {
			return MAKE_A_RESERVATION_TITLE;
		}
	}

	/**
	 * Centers the title only for a signed-in user, as of the most recent read of loginStatus.
	 */
	@Override
	protected boolean shouldTitleCenter() {
		return loginStatus;
	}

	@Override
	protected int getActivityIconRes() {
		return ZERO_VALUE;
	}

	@Override
	protected int getActivityTitleRes() {
		return ZERO_VALUE;
	}

	/**
	 * Routes the login and location screen results to their handlers; any other request code is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_LOGIN:
				requestLoginResult(resultCode);
				break;
			case RESERVATION_REQUEST_CODE:
				reservationRequestResult(resultCode, data);
				break;
			default:
				break;
		}
	}

	/**
	 * After a location is chosen, switches to the new restaurant. The slot area is hidden until
	 * new slots arrive, the number is cleared so the detail load looks the restaurant up by id,
	 * and editFromChangeLocation keeps the date already chosen.
	 */
	private void reservationRequestResult(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			editFromChangeLocation=true;
			showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_FIRST_TIME);
			restaurantId = bundle.getString("restaurantId");
			restaurantNumber = "";
			fromChangeLocation = true;
			checkArgumentData();

		}
	}


	/**
	 * After a successful login, reloads for the current restaurant with the profile data and
	 * offers the payment card prompt at most once.
	 */
	private void requestLoginResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			editFromChangeLocation = true;
			restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
			restaurantNumber = "";
			// Fills editUserData from the fresh profile before the reload, so an edited booking's
			// form shows the signed-in guest's details.
			prepopulateLoginData();
			checkArgumentData();
			checkCardAcknowledgement();
		}
	}

	/**
	 * Shows the payment settings prompt at most once per fragment instance, and only when the
	 * helper reports a card that has not been accepted.
	 */
	private void checkCardAcknowledgement() {
		if (!isCardMandateShowed && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
			isCardMandateShowed = true;
			CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
		}
	}

	/**
	 * Inflates and binds the layout only on the first call and returns the same cached root
	 * afterwards, so field values, listeners and the wake lock survive the view being recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setSingleLine(false);
		if(mRootView==null){
			setHasOptionsMenu(true);
			mRootView = inflater.inflate(R.layout.fragment_quick_reservation,container,false);
			// Kept invisible until parseRestaurantDetailsResponse has filled in the restaurant; a
			// failed load leaves it hidden.
			mRootView.setVisibility(View.INVISIBLE);
			changeButton = (LinearLayout) mRootView.findViewById(R.id.change_location_button_layout);
			restaurantImage = (ImageView) mRootView.findViewById(R.id.restaurant_image);
			reservationDateText = (TextView) mRootView.findViewById(R.id.reservation_date_text);
			reservationGuestText = (TextView) mRootView.findViewById(R.id.reservation_guest_text);
			reservationTimeText = (TextView) mRootView.findViewById(R.id.reservation_time_text);
			restaurantName = (TextView) mRootView.findViewById(R.id.restaurant_name);
			addressLineOne = (TextView) mRootView.findViewById(R.id.address_line_one);
			addressLineTwo = (TextView) mRootView.findViewById(R.id.address_line_two);
			reservationTimeSlotOption = mRootView.findViewById(R.id.timeslot_layout);
			reservationDateOption = (LinearLayout) mRootView.findViewById(R.id.reservation_date_option);
			reservationTimeOption = (LinearLayout) mRootView.findViewById(R.id.reservation_time_option);
			reservationGuestOption = (LinearLayout) mRootView.findViewById(R.id.reservation_guest_option);

			noNearesthourAvailableLayout  = (LinearLayout) mRootView.findViewById(R.id.no_nearest_hours_available);
			reservationInlineErrorFirstName = (TextView) mRootView.findViewById(R.id.reservation_inline_error_first_name);
			reservationInlineErrorLastName = (TextView) mRootView.findViewById(R.id.reservation_inline_error_last_name);
			reservationInlineErrorPhoneNumber = (TextView) mRootView.findViewById(R.id.reservation_inline_error_phone_number);
			reservationInlineErrorEmailAddress = (TextView) mRootView.findViewById(R.id.reservation_inline_error_email_address);
			noTablesHoursAvailable = (LinearLayout) mRootView.findViewById(R.id.no_tables_hours_available);
			restaurantCloseText = (TextView) mRootView.findViewById(R.id.restaurant_close_text);

			makeReservationTitle = (TextView) mRootView.findViewById(R.id.make_reservation_title);
			reservationPreferredFooterText = (TextView) mRootView.findViewById(R.id.reservation_preferred_footer_text);
			phoneNo = (TextView) mRootView.findViewById(R.id.phone_no);
			// Formats the restaurant number as it is set; the footer number gets the same watcher
			// below.
			phoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
			restaurantLocalMessage = (TextView) mRootView.findViewById(R.id.holiday_message_brand_label);
			footerPhoneNumberCall = (TextView) mRootView.findViewById(R.id.footer_phone_number_call);
			footerPhoneNumberCall.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

			callButton = (LinearLayout) mRootView.findViewById(R.id.call_button);
			hangUpButton = (LinearLayout)mRootView.findViewById(R.id.hang_up_button);
			callReservation = (LinearLayout) mRootView.findViewById(R.id.call_reservation);

			reservationContactDetails = (LinearLayout) mRootView.findViewById(R.id.reservation_contact_details);
			reservationFirstNameEditText = (EditText)mRootView.findViewById(R.id.reservation_first_name_edit_text);
			reservationLastNameEditText = (EditText)mRootView.findViewById(R.id.reservation_last_name_edit_text);
			reservationPhoneNumberEditText = (EditText)mRootView.findViewById(R.id.reservation_phone_number_edit_text);
			reservationEmailEditText = (EditText)mRootView.findViewById(R.id.reservation_email_edit_text);
			reservationSpecialRequest = mRootView.findViewById(R.id.reservation_spesial_request);

			reservationPhoneNumberEditText.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(getActivity().getResources().getString
					(R.string.talk_phone_number_field)+". Double tap to add phone number"));

			// The watcher's afterTextChanged is extended to refresh the spoken description with
			// the typed text after every edit, then hands over to the formatting watcher.
			reservationSpecialRequest.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

				@Override
				public synchronized void afterTextChanged(Editable theEditable) {
					reservationSpecialRequest.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(getActivity().getResources().getString
							(R.string.talk_special_instructions)+", "+theEditable.toString()));
					super.afterTextChanged(theEditable);
				}
			});

			confirmButton = (Button) mRootView.findViewById(R.id.confirm_button);
			confirmButton.setContentDescription(getActivity().getResources().getString(R.string.talk_confirm_button));

			TextView termAndConditon = (TextView) mRootView.findViewById(R.id.opentable_term_condition);
			termAndConditon.setMovementMethod(LinkMovementMethod.getInstance());

			LinearLayout mTimeSlotView = (LinearLayout) mRootView.findViewById(R.id.time_slots);
			// The adapter draws slot views into the time_slots layout;
			// mappingResponseCheckReservation refills it after each slot check.
			reservationTimeSlotAdapter = new ReservationTimeSlotAdapter(getActivity(), mTimeSlotView, null, true);

			setContentViewOnclickListener();
			setSpecialRequestFieldBehaviour();

			// The wake lock is created from the level held in field at this moment and is acquired
			// only while the hang-up state of a voice call is shown.
			setNewWakeLock();

			setPhoneNumberChangeListener();

			setMarginView();

			updateFieldProximityScreenOffWakeLock();
		}
		return mRootView;
	}

	/**
	 * Routes every tappable control to onClick. The confirmation dialog also registers this
	 * fragment as its listener, which is why onClick handles that dialog's ids too.
	 */
	private void setContentViewOnclickListener() {
		reservationDateOption.setOnClickListener(this);
		reservationGuestOption.setOnClickListener(this);
		reservationTimeOption.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		hangUpButton.setOnClickListener(this);
		callReservation.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		phoneNo.setOnClickListener(this);
		footerPhoneNumberCall.setOnClickListener(this);
	}

	/**
	 * Sets the special request to sentence-capitalized text with a Done action on the keyboard
	 * instead of a newline key.
	 */
	private void setSpecialRequestFieldBehaviour() {
		reservationSpecialRequest.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		reservationSpecialRequest.setSingleLine(true);
		reservationSpecialRequest.setLines(6);
		reservationSpecialRequest.setHorizontallyScrolling(false);
		reservationSpecialRequest.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Wake lock level passed to newWakeLock; replaced by the value read through reflection
	 * whenever that lookup succeeds.
	 */
	private int field = 0x00000020;
	/**
	 * Reads PowerManager's proximity screen-off level by reflection; when the field is missing or
	 * not accessible the error is logged and the preset level stays.
	 */
	private void updateFieldProximityScreenOffWakeLock() {
		try {
			// Turn the screen off when the call is active.
			Class<PowerManager> powerManagerClass = PowerManager.class;
			Field f = powerManagerClass.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
			field = f.getInt(null);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			Log.e("ERROR", "a base exception was thrown", e);
		}

	}

	private PowerManager.WakeLock wakeLock;

	/**
	 * Creates the wake lock tagged with the activity's class name; skipped when the fragment is
	 * not attached, which leaves wakeLock null.
	 */
	private void setNewWakeLock() {
		if (isAdded()) {
			PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(field, getActivity().getLocalClassName());
		}
	}

	/**
	 * Builds full-width layout params two pixels high with 10dp side margins and a 25dp top
	 * margin, converted to pixels for the screen density; the margins are only set while attached.
	 */
	private void setMarginView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				2);
		if (isAdded()) {

			float topMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
			float leftMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			params.setMargins(Math.round(leftMarginPx), Math.round(topMarginPx), Math.round(leftMarginPx), 0);

		}
	}

	private void setPhoneNumberChangeListener() {
		reservationPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}


	/**
	 * Sends the create-reservation analytics and starts the argument-driven load. When no
	 * restaurant has been loaded yet, the analytics event goes out with an empty attribute map.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (restaurantDetail == null) {
			getRestaurantPreferred();
		}
		setAnalyticCreateReservation(restaurantDetail);

		checkArgumentData();
	}

	/**
	 * Overwrites the edited booking's name, phone and email with the signed-in profile; does
	 * nothing when no booking is being edited or no profile is stored.
	 */
	private void prepopulateLoginData() {

		if (editUserData != null) {

			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);

			if (userProfileModel!= null && userProfileModel.getUserInfo()!= null) {

				String firstname = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
						userProfileModel.getUserInfo().getName().getFirstname() : "";

				String lastname = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
						userProfileModel.getUserInfo().getName().getLastname() : "";

				// The default phone from the profile, or null when no phone matches the default
				// id.
				String phone = getPhoneNumber(userProfileModel);
				String email = userProfileModel.getUserInfo() != null ?
						userProfileModel.getUserInfo().getEmail() : "";

				editUserData.setFirstName(firstname);
				editUserData.setLastName(lastname);
				editUserData.setPhoneNo(phone);
				editUserData.setEmail(email);
			}
		}

	}

	/**
	 * Reads the screen's arguments into fields and starts the restaurant detail load, whose
	 * success path later sets the start time and runs the first slot check.
	 */
	private void setArgumentDetails()  {

		if (isAdded()) {
			setMakeReservationData();

			Bundle mBundle = getArguments();

			// When not from change location need to be get the data restaurant
			if(!editFromChangeLocation) {
				// Argument restaurant id when non-empty, otherwise the preferred restaurant id
				// from preferences.
				this.restaurantId = mBundle!= null && mBundle.getString("restaurantId")
						!= null && !CommonUtils.isEmptyTextOrNull(mBundle.getString("restaurantId")) ?
						mBundle.getString("restaurantId") :
						PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity());

				this.restaurantNumber = mBundle!= null && mBundle.getString("restaurantNumber")
						!= null && !CommonUtils.isEmptyTextOrNull(mBundle.getString("restaurantNumber")) ?
						mBundle.getString("restaurantNumber") : "";

				this.autoFillDate = mBundle != null ? mBundle.getString(AUTO_FILL_DATE_KEY) : null;
			}

			// Time and party size presets are read again on every call, while the date preset and
			// restaurant are only read when not returning from login or location.
			this.autoFillTime = mBundle!= null ? mBundle.getString(AUTO_FILL_TIME_KEY) : null;
			this.autoFillGuestNumber = mBundle != null ? mBundle.getString(AUTO_FILL_GUEST_NUMBER) : null;

			// when reservation from reservation list
			if(mBundle != null && mBundle.getSerializable(EXTRA_EDIT_USER_DATA) != null){
				// Makes the first slot response try to highlight this booking's time.
				prepopulateData = true;
				editUserData = (ReservationAdapterListModel) mBundle.getSerializable(EXTRA_EDIT_USER_DATA);
				this.selectedRestaurantId = editUserData.getRestaurantId();
				// The booking time in HH:mm:ss becomes a slot label, for example 19:30:00 becomes
				// 7:30PM, so the adapter can preselect it.
				String time = CommonUtils.uiTimeFormatter(editUserData.getTimeReservation(), HOURS_FORMAT_24, HOURS_FORMAT_12, restaurantDetail);
				reservationTimeSlotAdapter.setSelectedTimeSlot(time);
			}

			isMakeReservation= mBundle!=null?mBundle.getBoolean("toMakeReservation", false):false;
			// when reservation from my reservation return from location
			if(isMakeReservation && editFromChangeLocation) {
				if(reservationAdapterListModel.getSpecialInstructions() != null) {
					editUserData.setSpecialInstructions(reservationAdapterListModel.getSpecialInstructions());
				}
				if(reservationAdapterListModel.getConfirmationNumber() != null) {
					editUserData.setConfirmationNumber(reservationAdapterListModel.getConfirmationNumber());
				}
			}
			loginStatus = PreferenceManager.LOGIN.getBooleanValue(getActivity());

			if(loginStatus){
				mappingUserProfileDataToView();
			}

			// Start request
			if(TextUtils.isEmpty(restaurantNumber)) {
				getRestaurantDetailData(restaurantId, false);
			} else {
				getRestaurantDetailData(restaurantNumber, true);
			}
		}
	}

	/**
	 * Dispatches taps from this screen and from the confirmation dialog; nothing happens while
	 * detached. In the dialog, positive asks to edit, negative shares, cancel asks to cancel, and
	 * close records that the rate-app prompt may show before leaving.
	 */
	@Override
    public void onClick(View view) {
		if(isAdded()) {
			switch (view.getId()) {
				case R.id.reservation_date_option:
					showDatePicker();
					break;
				case R.id.reservation_guest_option:
					showGuestPickerDialog();
					break;
				case R.id.reservation_time_option:
					showTimePicker();
					break;
				case R.id.confirm_button:
					confirmButtonClicked();
					break;
				case R.id.change_location_button_layout:
					changeLocationButtonClicked();
					break;
				case R.id.get_direction_button_layout:
					CommonUtils.openMaps(reservationAdapterListModel, getActivity());
					break;
				case R.id.phone_no:
				case R.id.footer_phone_number_call:
					showCallModal();
					break;
				case R.id.negative_button:
					negativeButtonClicked();
					break;
				case R.id.close_modal:
					PreferenceManager.RESERVATION_SHOW_RATE_APP.setBooleanValue(context, true);
					closeConfirmationPopupDialog();
					break;
				case R.id.positive_button:
					showEditConfirmationDialog(reservationAdapterListModel);
					break;
				case R.id.cancel_button:
					showCancelConfirmationDialog(reservationAdapterListModel);
					break;
				case R.id.call_button:
					twilioCallButtonClicked(true);
					break;
				case R.id.hang_up_button:
					twilioCallButtonClicked(false);
					break;
				default:
					break;
			}
		}

    }

	/**
	 * Starting a call first gathers CALL_PHONE, RECORD_AUDIO and READ_CONTACTS one at a time,
	 * asking only for the first one missing. onRequestPermissionsResult resumes the chain, and
	 * only with all three granted does showHangUpButton begin the call. Passing false ends the
	 * call.
	 */
	public void twilioCallButtonClicked(boolean call) {
		if (call) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
							REQUEST_CODE_TWILIO_CALL_PHONE);
				} else {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
								REQUEST_CODE_TWILIO_RECORD_AUDIO);
					} else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
								REQUEST_CODE_TWILIO_READ_CONTACTS);
					} else
						showHangUpButton();
				}
		} else {
			showCallButton();
		}
	}

	/**
	 * Restores the idle call state: allows a new connect, releases the wake lock if held, clears
	 * inCallStatus and disconnects any active call. The call listener also runs it when a call
	 * fails or ends.
	 */
	private void showCallButton() {
		isTwilioInitialized = false;
		hangUpButton.setVisibility(View.GONE);
		callButton.setVisibility(View.VISIBLE);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		inCallStatus = false;
		disconnect();
	}

	/**
	 * Enters the in-call state: swaps the buttons, holds the wake lock, sets inCallStatus so the
	 * screen does not reload, and starts the call; skipped while detached.
	 */
	private void showHangUpButton() {
		if (isAdded()) {
			hangUpButton.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.GONE);
			// Checked so a repeated tap does not acquire the lock a second time.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			inCallStatus = true;
			setPhoneConnectionWithParam();
		}
	}

	/**
	 * Starts the voice call with the profile's first and last name, the restaurant number and the
	 * chosen date and time; nothing happens without a stored profile or when a call has already
	 * been started.
	 */
	private void setPhoneConnectionWithParam() {

		UserProfileModel profileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity())
				, UserProfileModel.class);

		if (profileModel != null && !isTwilioInitialized) {
			initTwilioCall(restaurantDetail.getPhoneNumber(),
					clickToCallDate,
					selectedTime,
					(profileModel.getUserInfo().getName().getFirstname()),
					(profileModel.getUserInfo().getName().getLastname()));
		}
	}

	/**
	 * Opens the location screen for a result, after saving the typed special request and closing
	 * any confirmation dialog; the answer comes back through reservationRequestResult.
	 */
	private void changeLocationButtonClicked() {
		if (isAdded()) {
			isLocationChanged = true;
			specialInstructions = reservationSpecialRequest.getText().toString();
			if(reservationConfirmationDialog!= null) {
				reservationConfirmationDialog.dismiss();
			}
			PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(),RESERVATION);
			Intent returnIntent = new Intent(getActivity(), LocationActivity.class);
			returnIntent.putExtra("editLocationReservation", true);
			returnIntent.putExtra("isEdit", isEditReservationStatus());
			startActivityForResult(returnIntent, RESERVATION_REQUEST_CODE);
		}
	}

    /**
     * Share action of the confirmation dialog: logs analytics, then hands the confirmed booking to
     * the share helper.
     */
    private void negativeButtonClicked() {
		if (isAdded()) {
			setAnalyticForShareReservation();
			ReservationUtils.shareInfoClicked(reservationAdapterListModel);
		}
	}

	/**
	 * Closes the confirmation and returns to MainActivity, clearing the activities above it.
	 */
	private void closeConfirmationPopupDialog() {
		if(isAdded()) {
			reservationConfirmationDialog.dismiss();
			Intent i = new Intent(getActivity(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(i);
		}
	}

	/**
	 * Goes on only with a valid form and a highlighted slot. If the slot can no longer be booked,
	 * the idle pop-up moves the time forward instead of sending anything.
	 */
	private void confirmButtonClicked() {
		if(isFormValid() && reservedTime!= null && reservedDate!= null) {
			if(ReservationUtils.isAvailableToReserve(getActivity(), reservedTime,reservedDate,
					restaurantDetail)) {
				checkEditReservationStatusForNavigation();
			} else {

				if(isAdded()) {
					showIdlePopUp();
				}
			}
		}
	}

	/**
	 * Chooses between an update, a replacement booking and a new booking. An edit whose original
	 * restaurant is unknown shows a dismissable error.
	 */
	private void checkEditReservationStatusForNavigation() {
		if(isEditReservationStatus()) {
			if(selectedRestaurantId != null) {
				// When an edit keeps the same restaurant, the booking is updated in place. When
				// the restaurant changes, the new booking is made first, and the old one is
				// cancelled only once the new one is confirmed.
				if(selectedRestaurantId.equalsIgnoreCase(restaurantDetail.getId())) {
					updateReservation();
				} else {
					sendConfirmReservation();
				}

			} else {
				showErrorDialog(null, SERVICE_ERROR);
			}
		} else {
			// A new booking needs a slot response to have arrived; otherwise the tap does nothing.
			if(checkReservationData != null) {
				sendConfirmReservation();
			}
		}
	}

	/**
	 * Copies the restaurant address into the booking model, shows the confirmation dialog with
	 * this fragment on all its buttons, and for signed-in users schedules a reminder.
	 */
	private void showConfirmationPopUp() {

		this.progressDialog(false);

		if(isAdded()) {

			setAnalyticForConfirmationReservation();

			reservationAdapterListModel.setRestaurantName(restaurantDetail.getName());
			reservationAdapterListModel.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
			reservationAdapterListModel.setAddrLineTwo(restaurantDetail.getAddress().getLineTwo());
			reservationAdapterListModel.setState(restaurantDetail.getAddress().getState());
			reservationAdapterListModel.setCity(restaurantDetail.getAddress().getCity());
			reservationAdapterListModel.setZipCode(restaurantDetail.getAddress().getZipCode());

			// reservedDate as yyyy-MM-dd and reservedTime as H:mm:ss become the long weekday date
			// and a 7:30PM-style time for the message.
			String reservedDateText = CommonUtils.uiTimeFormatter(reservedDate, DATE_FORMAT, DATE_OUTPUT_FORMAT, restaurantDetail);
			String reservedTimeText = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_IN_MILLIES, HOURS_FORMAT_12, restaurantDetail);

			String firstNameUi = CommonUtils.getLaterCaseString(reservationAdapterListModel.getFirstName());

			// With four guests the message reads the capitalized first name, then "we are pleased
			// to confirm your reservation for 4" plus the guest word chosen by ReservationUtils,
			// the date and the time.
			String popupMessage = firstNameUi +
					", we are pleased to confirm your reservation for "
					+ selectedGuest
					+ ReservationUtils.getGuestStringByCountOfGuest(String.valueOf(selectedGuest)) + " on "
					+ reservedDateText + " at " + reservedTimeText
					+ ". We will email a confirmation shortly, and look forward to your visit.";

			String positiveLabel = getResources().getString(R.string.quick_reservation_share_confirmation_button);
			String negativeLabel = getResources().getString(R.string.quick_reservation_edit_confirmation_button);

			reservationConfirmationDialog = new ReservationConfirmationDialog(getActivity(), restaurantDetail);
			reservationConfirmationDialog.createDialog(popupMessage, negativeLabel, positiveLabel, false, getActivity());
			reservationConfirmationDialog.setOnPositiveButtonClickListener(this);
			reservationConfirmationDialog.setOnNegativeButtonClickListener(this);
			reservationConfirmationDialog.setOnCancelButtonClickListener(this);
			reservationConfirmationDialog.setOnCloseButtonListener(this);
			reservationConfirmationDialog.setOnCallRestaurantListener(this);
			reservationConfirmationDialog.setGetDirectionListener(this);
			reservationConfirmationDialog.show();

			if(loginStatus) {
				// Placeholders replaced below, giving a reminder such as four guests at the
				// restaurant name on the long date at 7:30PM.
				String message = "Reminder that you have a reservation for <numberOfGuest> guests at <restaurantName> on <reservationTime>.";
				message = message.replace("<numberOfGuest>", Integer.toString(selectedGuest));
				message = message.replace("<restaurantName>", restaurantDetail.getName());
				message = message.replace("<reservationTime>", reservedDateText + " at " + reservedTimeText);
				scheduleNotification(message, getNotification(message));
			}
		}
	}

	/**
	 * Schedules the reminder broadcast at the booking time, read in the restaurant zone, minus
	 * three days, and only when that moment is still ahead. A booking five days out fires in two
	 * days; one two days out sets nothing. A parse failure leaves the booking calendar at now, so
	 * nothing is scheduled.
	 */
	private void scheduleNotification(String message, Notification notification) {

		Intent notificationIntent = new Intent(getActivity(), NotificationPublisherUtils.class);
		notificationIntent.putExtra("notification-id", 2);
		notificationIntent.putExtra("notification", notification);
		notificationIntent.putExtra("message", message);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a later booking's
		// reminder replaces the extras and alarm of an earlier one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendarCompareDateTime = Calendar.getInstance();
		Calendar calendarCurrentDateTime = Calendar.getInstance();

		String formattedDate = reservedDate + " " + reservedTime;
		Date currentDate = new Date();
		DateFormat dateFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY);

		dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

		try {
			Date date = dateFormat.parse(formattedDate);
			calendarCompareDateTime.setTime(date);
			calendarCurrentDateTime.setTime(currentDate);

		} catch (ParseException e) {
			Log.e("ERROR", "a base exception was thrown", e);
		}

		long futureInMillis = calendarCompareDateTime.getTimeInMillis() - THREE_DAYS;
		if (calendarCurrentDateTime.getTimeInMillis() < futureInMillis) {
			AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// Exact alarms allowed in idle mode from API 23, plain exact alarms from API 21, and
			// an inexact set before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
			}
		}
	}

	/**
	 * Builds the reminder with the default notification sound that clears itself when tapped; the
	 * tap opens MainActivity with extras asking for the reservations page.
	 */
	private Notification getNotification(String content) {
		Intent myIntent = new Intent(getActivity(), MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("IS_FROM_LOCAL_NOTIF", true);
		myIntent.putExtra("LOCAL_NOTIF_URL", "reservations");
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());

		return builder
				.setSmallIcon(R.drawable.tcg_pn_icon_alpha)
				.setLargeIcon(icon)
				.setContentTitle("Harbor Chophouse")
				.setContentText(content)
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setContentIntent(pendingIntent)
				.build();
	}

	/**
	 * Shows the party-size list with the current size preselected; choosing one updates the label
	 * and reruns the slot check. Positions start at zero, so position 3 becomes 4 guests.
	 */
	private void showGuestPickerDialog() {
		if(isAdded()) {
			String cancelText = getResources().getString(R.string.sort_by_cancel_btn);
			String doneText = getResources().getString(R.string.sort_by_done_btn);
			final String[] guestCount = getResources().getStringArray(R.array.number_of_guest_list);
			final CustomPickerSwipeDialog mGuestDialog;
			mGuestDialog = new CustomPickerSwipeDialog(getActivity());

			// A party size of 2 preselects index 1 of the guest array.
			String defaultItemSelected = String.valueOf(guestCount[selectedGuest - 1]);
			if (!EMPTY_STRING.equalsIgnoreCase(defaultItemSelected))
				mGuestDialog.setValueSelected(defaultItemSelected);
			mGuestDialog.createDialog("", "", doneText, cancelText, guestCount, defaultItemSelected, INDEX_1);

			mGuestDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedGuest = mGuestDialog.getPositionItemSelected() + 1;
					updateNumberText(selectedGuest);
					checkReservation(false);
					mGuestDialog.dismiss();
				}
			});

			mGuestDialog.show();
		}
	}

	/**
	 * Builds the party label and stores the size: 1 gives "1 Guest", 3 gives "3 Guests".
	 */
	private void updateNumberText(int number) {

		String guestNumberText =  String.valueOf(number) + GUEST;
		guestNumberText += number>1?"s" : "";

		reservationGuestText.setText(guestNumberText);
		selectedGuest = number;
	}

    /**
     * Opens the date picker from mCalendar, with today in the restaurant zone, the day range and
     * the restaurant's holiday hours passed along.
     */
    private void showDatePicker() {
		showDatePickerHolidayHours(mCalendar, DateUtils.instanceCalendarByTimeZone(restaurantDetail), DAY_TO_MONTH_FROM_TODAY, restaurantDetail, this);
    }

	/**
	 * Writes the picked day into mCalendar while keeping its time, pulls it back to the latest
	 * bookable moment when it lies past it, then reruns the slot check and relabels the date.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int dayOfMonth) {

		if (mCalendar == null) {
			mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);

		}
		mCalendar.set(Calendar.YEAR,year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Calendar calendarMax = ReservationUtils.getMaxTimeToReserve(restaurantDetail, mCalendar, "OP");

		// Clamping may also change the time, so the time label is refreshed in that case only.
		if (mCalendar.compareTo(calendarMax) > 0) {
			mCalendar = calendarMax;
			updateTimeText();
		}

		checkReservation(false);
		updateDateText(true);
	}

    private void clearUISelection() {
		if(isAdded()) {
			showSelectTimeLayout(TIME_SLOT_NOT_SELECTED);
		}
    }

    /**
     * Relabels the date. A picker choice always reformats; otherwise the retained text is reused
     * when present. Reformatting also moves mCalendar to the valid date from ReservationUtils and
     * resets selectedDate and clickToCallDate.
     */
    private void updateDateText(boolean isFromSet) {
		String selectedDateText;
		// Reuse the retained date text unless the date was set by the user

		if (!isFromSet && !CommonUtils.isEmptyTextOrNull(dateToRetain)) {
			selectedDateText = dateToRetain;
		} else {
			SimpleDateFormatterUS mFormat = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY);
			mFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

			SimpleDateFormatterUS mDateFormat = new SimpleDateFormatterUS("MMM dd");
			mDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

			clickToCallDate = mDateFormat.format(mCalendar.getTime());
			Date currentDate = ReservationUtils.getValidRSelectedDate(restaurantDetail, mCalendar.getTime());

			String eventStatusReservationRescue = CommonUtils.eventStatusReservationRescue(CommonUtils.getSiteConfigReservation(context, false), Calendar.getInstance().getTime().getTime() / 1000L);

			// The override only applies outside a rescue event, on a load rather than a picker
			// choice, and when making a reservation.
			if (!CommonUtils.isReservationRescueEvent(context, false) && !isFromSet && isMakeReservation) {
				String userProfileString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
				int enrolledStatus = -1;
				if (!TextUtils.isEmpty(userProfileString)) {
					UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileString, UserProfileModel.class);
					// Enrolled status stays -1 when no profile is stored or it has no sweepstakes
					// entry.
					enrolledStatus = Integer.parseInt(userProfileModel.getUserInfo().getSweepStakes() != null ?
							userProfileModel.getUserInfo().getSweepStakes().getEnrolledStatus() : "-1");
				}


				if (eventStatusReservationRescue.equalsIgnoreCase(ANNOUNCEMENT_DATE) && enrolledStatus == 2) {
					currentDate = getDefaultDateReservationRescue();
				}
			}

			mCalendar.setTime(currentDate);

			selectedDate = mFormat.format(currentDate);
			selectedDateText = mFormat.format(currentDate);
			if (currentDate != null) {
				if (DateUtils.isCurrentDay(currentDate.getTime(), restaurantDetail)) {
					// Replaces the three-letter weekday, so text starting "Mon, " becomes "Today,
					// " followed by the same month, day and year.
					selectedDateText = "Today" + selectedDateText.substring(3);
				}
			}

			dateToRetain = selectedDateText;
		}

		reservationDateText.setText(selectedDateText);
	}


	/**
	 * Builds a fixed date carrying mCalendar's current hour and minute, parsed in the device zone,
	 * and returns null when parsing fails. The minute is not zero-padded, as in 19:5, which the
	 * parser still reads as minute 5.
	 */
	private Date getDefaultDateReservationRescue() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		String setHours = mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE);
		String dateString = "02/15/2020" + " " + setHours;
		Date result = null;
		try {
			result = sdf.parse(dateString);
		} catch (ParseException e) {
			Log.e("ERROR", "a base exception was thrown", e);
		}
		return result;
	}


    /**
     * Opens the time picker at mCalendar in 15-minute steps, bounded by the minimum and maximum
     * that ReservationUtils works out for selectedDate and the restaurant's hours.
     */
    private void showTimePicker() {
		if(isAdded()) {

			TimePickerFragment timePickerFragment = new TimePickerFragment();
			timePickerFragment.setTime(mCalendar);
			timePickerFragment.setCalendar(DateUtils.instanceCalendarByTimeZone(restaurantDetail));
			timePickerFragment.setInterval(ROUNDUP_MINUTE_VALUE);
			timePickerFragment.setOnTimeSetListener(this);
			timePickerFragment.setMax(ReservationUtils.getMaxTimePicker(-29, selectedDate, restaurantDetail, mCalendar, "OP"));
			timePickerFragment.setMin(ReservationUtils.getMinTimePicker(selectedDate, restaurantDetail, mCalendar, "OP", false));
			timePickerFragment.show(getFragmentManager(), getResources().getString(R.string.time_picker));
		}
    }

	/**
	 * Stores the picked time, then refreshes the label and the hourOfDay and minute copies before
	 * the slot check, because checkReservation reads those copies.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
		updateTimeText();
		checkReservation(false);
	}



	/**
	 * Copies hour and minute out of mCalendar and shows a compact 12-hour label. A helper result
	 * such as "07:30 PM" loses the leading zero and the space to give "7:30PM", which also becomes
	 * selectedTime.
	 */
	private void updateTimeText() {
		hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
		minute = mCalendar.get(Calendar.MINUTE);
		String date = DateUtils.convert24Hours12HoursFormat(hourOfDay, minute);
		if(date.startsWith(ZERO_VALUE_IN_STRING)){
			date = date.substring(1);
		}
		reservationTimeText.setText(date.replace(SPACE,EMPTY_STRING));
		selectedTime = date.replace(SPACE, EMPTY_STRING);
	}

	/**
	 * Loads the restaurant by id or, when isNumber is true, by number. On success it builds the
	 * starting mCalendar, applies presets, relabels and runs the first slot check; any exception
	 * there pops this screen off the back stack, and a service failure shows the service-off
	 * dialog.
	 */
	public void getRestaurantDetailData(String id, boolean isNumber) {
		this.progressDialog(true);
		try {
			LocationService.getInstance().getRestaurantDetails(getActivity(), id, isNumber,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object response) {
                            try {

								// The default time comes from site config as hour:minute, for
								// example 18:00 splits into 18 and 00.
								String timeReservationFromConfig =
										CommonUtils.getSiteConfigReservation(getActivity(), true).getReservationDefaultTime();
								String[] timeReservationDefault = timeReservationFromConfig.split(":");
								parseRestaurantDetailsResponse(response.toString());

								if (restaurantDetail != null) {
									// A fresh load starts from now in the restaurant zone; after a
									// login or location change the existing calendar is kept.
									if (!editFromChangeLocation) {
										mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
									}

									// use only for edit form my reservation screen
									if (editUserData != null && !editFromChangeLocation) {

										// Editing starts from the booking's own date, time and
										// party size, which also become the reserved values until
										// another slot is highlighted.
										setTimeToCalendarByEditUserData();

										updateNumberText(Integer.parseInt(editUserData.getNumberOfGuests()));
										reservedTime = editUserData.getTimeReservation();
										reservedDate = editUserData.getDayReservation();
									} else {
										if (!editFromChangeLocation) {
											boolean isChange = false;

                                            // Move to the next day at the default time until the time is valid
                                            while (CommonUtils.getReservationTime(mCalendar, restaurantDetail, "OP") != IN_TIME) {
                                                // Each pass moves one day and resets to the default
                                                // time; isChange records that the day moved, so
                                                // setTimeToCalendar keeps the default time.
                                                mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                                                mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeReservationDefault[INDEX_0]));
                                                mCalendar.set(Calendar.MINUTE, Integer.parseInt(timeReservationDefault[INDEX_1]));
                                                mCalendar.set(Calendar.SECOND, ZERO_VALUE);
                                                isChange = true;
                                            }
                                            // With a default of 18:00 and a current time of 15:10
                                            // the start is 18:00 today; at 19:07 the minute is
                                            // rounded up instead.
                                            setTimeToCalendar(isChange, timeReservationDefault);
                                        }
									}

									// use for prepopulate data after login
									if (editFromChangeLocation) {
										// After a login or location change, only the year, month
										// and day are carried over from the old calendar. The time
										// is rebuilt from reservedTime ("HH:mm:ss") in the
										// restaurant time zone when a time slot has been
										// highlighted.
										Calendar calendar = Calendar.getInstance(mCalendar.getTimeZone());
										calendar.setTime(mCalendar.getTime());
										// The copy keeps the old zone, so the year, month and day
										// read from it are the day the user saw before the zone
										// changes.
										mCalendar.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
										mCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
										mCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
										mCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
										if (reservedTime != null) {
											mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reservedTime.split(":")[0]));
											mCalendar.set(Calendar.MINUTE, Integer.parseInt(reservedTime.split(":")[1]));
										}
									}

									// Apply the auto fill values passed in the arguments
									if (autoFillTime != null) {
										// Time preset as hour.minute, for example 19.30 sets
										// 19:30; the dot is escaped because split takes a regular
										// expression.
										mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt((autoFillTime.split("\\."))[0]));
										mCalendar.set(Calendar.MINUTE, Integer.parseInt((autoFillTime.split("\\."))[1]));
									}

									if (autoFillDate != null) {
										mCalendar.set(Calendar.YEAR, Integer.parseInt((autoFillDate.split("-")[0])));
										// Calendar months start at 0, so a month part of 03 is
										// stored as 2.
										mCalendar.set(Calendar.MONTH, Integer.parseInt((autoFillDate.split("-")[1])) - 1);
										mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(((autoFillDate.split("-"))[2])));
									}

									if (autoFillGuestNumber != null) {
										updateNumberText(Integer.parseInt(autoFillGuestNumber));
									}

									// Normal loads relabel from mCalendar. After a menu login the
									// labels are kept and mCalendar is rebuilt from them in the
									// restaurant zone, reading selectedDate followed by a time
									// like 7:30PM.
									if(!goToLoginPage) {
										updateDateText(false);
										updateTimeText();
									} else {
										DateFormat dateFormat = new SimpleDateFormatterUS("EEE, MMMM d, yyyy h:mma");
										dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
										Date date = dateFormat.parse(selectedDate+" "+selectedTime);
										mCalendar.setTime(date);
									}

									//Call the start service
									progressDialog(false);
									// Passing true skips clearing the slot selection when the
									// first slots arrive.
									checkReservation(true);

								} else {
									progressDialog(false);
									showErrorDialog(null, SERVICE_OFF);
								}

							} catch (Exception e) {
								Log.e("ERROR", "a base exception was thrown", e);
								progressDialog(false);
								if(getFragmentManager() != null) {
									getFragmentManager().popBackStack();
								}

							}
						}

						@Override
						public void onFailure(String message) {
							progressDialog(false);
							CommonUtils.setAnalyticsForUsageError("Reservations", "Service error",
									"SERVER_ERROR");
							showErrorDialog(null, SERVICE_OFF);
						}
					});
		} catch (Exception e) {
			// Thrown while starting the request: logged, tracked as an API error, and the
			// service-off dialog is shown if still attached.
			Log.e("ERROR", "a base exception was thrown", e);
			progressDialog(false);
			CommonUtils.setAnalyticsForUsageError("Reservations", "API error",
					"API_ERROR");
			if (isAdded()) {
				CommonUtils.showServiceOffDialog(getActivity());
			}
		}
	}

	/**
	 * Sets mCalendar to the booking's date and time read as yyyy-MM-dd HH:mm:ss in the restaurant
	 * zone, falling back to the booking's stored Date when the text does not parse.
	 */
	private void setTimeToCalendarByEditUserData() {
		SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY);
		dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
		try {
			Date date = dateFormat.parse(editUserData.getDayReservation()+" "+editUserData.getTimeReservation());
			mCalendar.setTime(date);
		} catch (ParseException e) {
			Log.e("ERROR", "a parse exception was thrown", e);
			mCalendar.setTime(editUserData.getDateTime());
		}

	}

	/**
	 * Picks the start time of a new booking by comparing times of day only; both comparison
	 * calendars sit on today's date, so only hour and minute count.
	 */
	private void setTimeToCalendar(boolean isChange, String[] timeReservationDefault) {

		Calendar calendarCompareDefault = Calendar.getInstance();
		calendarCompareDefault.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeReservationDefault[0]));
		calendarCompareDefault.set(Calendar.MINUTE, Integer.parseInt(timeReservationDefault[1]));
		calendarCompareDefault.set(Calendar.SECOND, 0);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:SS");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

		// Format the calendar time in the restaurant time zone
		String selectedTime = simpleDateFormat.format(mCalendar.getTime());

		Calendar calendarCompareCurrent = Calendar.getInstance();
		calendarCompareCurrent.set(Calendar.HOUR_OF_DAY, Integer.parseInt(selectedTime.split(":")[INDEX_0]));
		calendarCompareCurrent.set(Calendar.MINUTE, Integer.parseInt(selectedTime.split(":")[INDEX_1]));
		calendarCompareCurrent.set(Calendar.SECOND, 0);

		// Use the default time when the current time is earlier than it or the day changed
		if (calendarCompareCurrent.before(calendarCompareDefault) ||
				isChange
				) {
			mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeReservationDefault[0]));
			mCalendar.set(Calendar.MINUTE, Integer.parseInt(timeReservationDefault[1]));
			mCalendar.set(Calendar.SECOND, 0);
		} else {
			// round the current minute up to the next 15 minutes
			mCalendar.set(Calendar.MINUTE, CommonUtils.getRoundUpMinute(mCalendar.get(Calendar.MINUTE), ROUNDUP_MINUTE_VALUE));
		}
	}


	/**
	 * Parses and keeps the restaurant, caches the raw response as the preferred restaurant for
	 * getRestaurantPreferred, fills the header and holiday message, then shows the root view. A
	 * null parse returns early and leaves the view hidden.
	 */
	private void parseRestaurantDetailsResponse(String response) {

		if(isAdded()) {
			restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantDetail.class);

			if (restaurantDetail == null) {
				return;
			}
			fromChangeLocation = false;
			PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
			PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), response);

			mappingData();
			// Holiday handling
			if (restaurantDetail.getMessagesInfo() != null) {
				String holidayResponse = RestaurantHourUtil.getInstance().searchLocalHolidayMessage(restaurantDetail.getMessagesInfo());

				if (holidayResponse != null) {

					restaurantLocalMessage.setText(holidayResponse);
					restaurantLocalMessage.setVisibility(View.VISIBLE);
				} else {
					restaurantLocalMessage.setVisibility(View.GONE);
				}
			}
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	private void mappingData() {

		if(isAdded()) {
			// First five characters of the postal code, so 12345-6789 gives 12345; a code shorter
			// than five characters would throw.
			String zipCode = restaurantDetail.getAddress().getZipCode().substring(0, 5);
			restaurantName.setText(restaurantDetail.getName());

			addressLineOne.setText(restaurantDetail.getAddress().getLineOne());
			String zipCodeShort = restaurantDetail.getAddress().getCity() + ", "
					+ restaurantDetail.getAddress().getState() + " "
					+ zipCode;
			addressLineTwo.setText(zipCodeShort);

			StringBuilder stringBuilder = new StringBuilder();
			String zipCodeContentDesc = "";
			// Spells the code digit by digit for screen readers, so 12345 becomes "1 2 3 4 5 ".
			for (String number : zipCode.split("")) {
				stringBuilder.append(WordUtils.capitalize(number));
				stringBuilder.append(" ");
				zipCodeContentDesc = stringBuilder.toString();
			}

			addressLineTwo.setContentDescription(restaurantDetail.getAddress().getCity() +
					", " +
					restaurantDetail.getAddress().getState() +
					" " + zipCodeContentDesc);

			// The restaurant image is only requested while a network connection is available.
			if (CommonUtils.isConnected(getActivity())) {
				PicassoUtil.getInstance().loadImage(this.getActivity(), restaurantImage, restaurantDetail.getSmallImage().getUrl());
			}

			// The phone number rows are only filled when the restaurant has a number; otherwise
			// they keep their previous text.
			if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getPhoneNumber())) {
				String formattedPhoneNumber = CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
				phoneNo.setText(Html.fromHtml(CommonUtils.getUnderlinedPhoneNumber(formattedPhoneNumber)));
				phoneNo.setContentDescription(restaurantDetail.getName()+". PhoneNumber. "+ String.format(getResources().getString(R.string.talk_restaurant_phone_number),
						restaurantDetail.getName()));
				footerPhoneNumberCall.setText(Html.fromHtml(CommonUtils.getUnderlinedPhoneNumber(formattedPhoneNumber)));
			}
		}
	}

	/**
	 * Applies one of the time-slot states to the views; an unknown state only disables the confirm
	 * button.
	 */
	private void showSelectTimeLayout(int selectState) {
	    switch (selectState) {
			case TIME_SLOT_AVAILABLE: // get available hour
				timeSlotAvailableContent();
			    break;
			case TIME_SLOT_UNAVAILABLE: // no time slot available
				timeSlotUnAvailableContent();
			    break;
			case TIME_SLOT_UNAVAILABLE_VIP: // no time slot available for a vip user
				timeSlotUnAvailableVipContent();
			    break;
			case TIME_SLOT_NOT_SELECTED: // time is not selected
				timeSlotNotSelectedContent();
				break;
			case TIME_SLOT_SELECTED: // time is selected
				timeSlotSelectedContent();
			    break;
		    case TIME_SLOT_UNAVAILABLE_FIRST_TIME: // API error in first load
				timeSlotUnAvailableFirstTimeContent();
				break;
		    default:
				confirmButton.setAlpha(0.45f);
				confirmButton.setClickable(false);
			    break;
	    }
    }

	/**
	 * Hides everything that depends on slots while the confirm button stays disabled.
	 */
	private void timeSlotUnAvailableFirstTimeContent() {
		confirmButton.setAlpha(0.45f);
		confirmButton.setClickable(false);
		callReservation.setVisibility(View.GONE);
		noTablesHoursAvailable.setVisibility(View.GONE);
		reservationTimeSlotOption.setVisibility(View.GONE);
	}

    /**
     * Slots are listed but none is chosen yet, so confirm stays disabled until setHighlightTime
     * runs.
     */
    private void timeSlotAvailableContent() {
		callReservation.setVisibility(View.GONE);
		noTablesHoursAvailable.setVisibility(View.GONE);
		reservationTimeSlotOption.setVisibility(View.VISIBLE);
		reservationContactDetails.setVisibility(View.VISIBLE);
		confirmButton.setAlpha(0.45f);
		confirmButton.setClickable(false);
    }

    private void timeSlotUnAvailableContent() {
		confirmButton.setAlpha(0.45f);
		confirmButton.setClickable(false);
		reservationTimeSlotOption.setVisibility(View.GONE);
		noNearesthourAvailableLayout.setVisibility(View.GONE);
		noTablesHoursAvailable.setVisibility(View.VISIBLE);
		reservationContactDetails.setVisibility(View.VISIBLE);
		callReservation.setVisibility(View.GONE);
    }

    /**
     * VIP view when no slots are open: hides the form, shows the call row with a personal title,
     * and shows the closed notice when today's MM/dd/yyyy text is a listed closed day or
     * ReservationUtils reports the restaurant not open.
     */
    private void timeSlotUnAvailableVipContent() {
		reservationContactDetails.setVisibility(View.GONE);
		callReservation.setVisibility(View.VISIBLE);
		noTablesHoursAvailable.setVisibility(View.GONE);
		confirmButton.setAlpha(0.45f);
		setNameOfUserToViewMakeReservationTitle();
		SimpleDateFormatterUS mFormat1 = new SimpleDateFormatterUS("MM/dd/yyyy");
		Calendar mCalendarPicker = Calendar.getInstance();
		mCalendarPicker.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
		String sDatePicker = mFormat1.format(mCalendarPicker.getTime());
		boolean isClose = false;
		if (restaurantDetail.getClosedDays() != null) {
			// An exact text match against closedDays, so a list entry must be written as
			// MM/dd/yyyy to count.
			isClose = restaurantDetail.getClosedDays().contains(sDatePicker);
		}
		if (isClose) {
			showCloseRestaurantText(isClose);
		} else {
			showCloseRestaurantText(!ReservationUtils.checkStatusOpenRestaurant(restaurantDetail));
		}
		confirmButton.setAlpha(0.45f);
		confirmButton.setClickable(false);
		reservationTimeSlotOption.setVisibility(View.GONE);
	}

    /**
     * The only state that enables the confirm button.
     */
    private void timeSlotSelectedContent() {
		callReservation.setVisibility(View.GONE);
		noTablesHoursAvailable.setVisibility(View.GONE);
		reservationTimeSlotOption.setVisibility(View.VISIBLE);
		reservationContactDetails.setVisibility(View.VISIBLE);
		confirmButton.setAlpha(1.0f);
		confirmButton.setClickable(true);
    }
	private void  timeSlotNotSelectedContent() {
		confirmButton.setAlpha(0.45f);
		confirmButton.setClickable(false);
		reservationTimeSlotOption.setVisibility(View.GONE);
		reservationContactDetails.setVisibility(View.VISIBLE);
	}

    /**
     * Titles the VIP block with the guest's capitalized first name, using the best-guest text for
     * best-guest users who do not hold a wine locker and the VIP text otherwise.
     */
    private void setNameOfUserToViewMakeReservationTitle() {
		if (isAdded()) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
			if (userProfileModel!=null && userProfileModel.getUserInfo()!=null) {
				String message = String.format(getResources().getString(isBestGuestUser && !isWineLockerHolder?
								R.string.reservation_notavailable_best_guest_message :
								R.string.reservation_notavailable_vip_message)
						,capitalizedName(userProfileModel.getUserInfo().getName().getFirstname()));

				makeReservationTitle.setText(message);
				reservationPreferredFooterText.setText(getResources().getString(R.string.reservation_preferred_footer_time_text));
			}
		}
    }

    /**
     * Reads the three edit flags from the arguments and switches the title when any of them is
     * set.
     */
    private void setMakeReservationData() {
		Bundle bundle = getArguments();

		if (bundle != null) {
			editFromReservationFlow = bundle.getBoolean(EXTRA_EDIT_FROM_RESERVATION);
			editFromProfile = bundle.getBoolean(EXTRA_EDIT_FROM_PROFILE);
			editFromReservationList = bundle.getBoolean(EXTRA_EDIT_FROM_RESERVATION_LIST);

			if(isEditReservationStatus()) {
				changeTitle(EDIT_RESERVATION_TITLE);
			}
		}
	}



	/**
	 * Edit mode when any argument flag or the dialog-chosen editStatus is set; it decides update
	 * over new booking, the title and how the form is filled.
	 */
	private boolean isEditReservationStatus() {
		return  editFromReservationFlow || editFromProfile || editFromReservationList || editStatus;
	}

    /**
     * Asks before calling the restaurant. On OK it logs analytics, sets fromCallRestaurant so
     * returning from the dialer does not reload, and either calls at once or requests CALL_PHONE
     * first.
     */
    private void showCallModal() {
		if(isAdded()) {
			String popupMessage = "Call Harbor Chophouse - " + restaurantDetail.getName() + "?" +
					"\n\n" + CommonUtils.formatPhoneNumber(this.restaurantDetail.getPhoneNumber());

			String positiveLabel = getResources().getString(R.string.ok_button);
			String negativeLabel = getResources().getString(R.string.private_dining_phone_cancel);

			final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
			commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commonPopupDialog.dismiss();
				}
			});

			commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setAnalyticForCallInReservation();
					fromCallRestaurant = true;

					if (ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
								REQUEST_CODE_CALL_PHONE);
					} else {
						callPhone();
					}

					commonPopupDialog.dismiss();
				}
			});

			commonPopupDialog.createDialog(null, popupMessage, positiveLabel, negativeLabel, true);
			commonPopupDialog.show();
		}
	}



    /**
     * Dials through ACTION_CALL with the tel prefix from resources; the permission is checked
     * again and a settings dialog opens when it is missing.
     */
    private void callPhone() {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb)+restaurantDetail.getPhoneNumber()));

		//check if the user has given permission to make a call
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		} else {
			PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
		}
    }

	/**
	 * Continues whichever chain asked: the dialer call for REQUEST_CODE_CALL_PHONE, or the next
	 * voice-call permission. A denied or cancelled request stops the chain without a message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {

			case REQUEST_CODE_CALL_PHONE : {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				}
				break;
			}

			case REQUEST_CODE_TWILIO_CALL_PHONE: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
								REQUEST_CODE_TWILIO_RECORD_AUDIO);
					} else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
								REQUEST_CODE_TWILIO_READ_CONTACTS);
					} else
						showHangUpButton();
				}
				break;
			}
			case REQUEST_CODE_TWILIO_RECORD_AUDIO: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
								REQUEST_CODE_TWILIO_READ_CONTACTS);
					} else
					showHangUpButton();
				}
				break;
			}
			case REQUEST_CODE_TWILIO_READ_CONTACTS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showHangUpButton();
				}
				break;
			}
			default:
				break;
		}
	}

    /** Check reservation data service */


	private void checkReservation(final boolean isIdle) {

		// Shows the progress dialog unless it is already showing, then after one second asks the
		// service for slots around the chosen date, time and party size. Each call posts its own
		// delayed request, and the values are read when it runs.
		if(!pdialog.isShowing()) {
			progressDialog(true);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					SimpleDateFormatterUS mFormat = new SimpleDateFormatterUS(DATE_FORMAT_FOR_CHECK_RESERVATION);
					SimpleDateFormatterUS mFormatTime = new SimpleDateFormatterUS("HH:mm:ss");
					mFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					currentCalendar.set(Calendar.MINUTE, minute);
					currentCalendar.set(Calendar.SECOND, 0);
					// With mCalendar at 19:30 in the restaurant zone this gives the date followed
					// by T19:30:00.
					String dateForRequest = mFormat.format(mCalendar.getTime())+":00";
					// Time of day built from the hourOfDay and minute copies and formatted in the
					// device zone, for example 19:30:00.
					String timeForRequest = mFormatTime.format(currentCalendar.getTime());

					CheckReservationCallback checkReservationCallback = new CheckReservationCallback(dateForRequest, timeForRequest, isIdle, false);
					ReservationService.getInstance().checkReservation(getContext(),
							dateForRequest, timeForRequest, selectedGuest, restaurantDetail.getRestaurantNumber(), checkReservationCallback);
				} catch (BaseException e) {
					Log.e("ERROR", "a base exception was thrown", e);
					progressDialog(false);
					errorHandlerService();
				}
			}
		}, 1000);
	}

    /**
     * Handles a failed or unreadable slot check. On the first try of a new booking it shows the
     * service-off dialog and hides the slot area; afterwards it shows the VIP or plain unavailable
     * state.
     */
    private void setUpInterface(){
		if (firstTimeRequest && !isEditReservationStatus()) {

			CommonUtils.showServiceOffDialog(getActivity());
			showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_FIRST_TIME);
			firstTimeRequest = false;
		} else {
			if (isVipUser()) {
				showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_VIP);
			} else {
				showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
			}
		}
    }

	/**
	 * True when the stored profile has guest designations and the roles check passes; as a side
	 * effect it sets isBestGuestUser and isWineLockerHolder, which the VIP title reads.
	 */
	private boolean isVipUser() {
		UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity())
				, UserProfileModel.class);

		if (userProfileModel!=null && userProfileModel.getUserInfo()!=null
				&& userProfileModel.getUserInfo().getGuestDesignations() != null
				&& userProfileModel.getUserInfo().getGuestDesignations().size() != 0) {

			if (CommonUtils.isVipReservationsProfileRoles(userProfileModel, getActivity())) {
				if (CommonUtils.isBestGuestUser(userProfileModel)) {
					isBestGuestUser = true;
				}
				if (CommonUtils.isVipUser(userProfileModel)) {
					isWineLockerHolder = true;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a slot response into the slot strip. It stores the confirmation code, clears the
	 * selection unless idle, narrows the slots through ReservationUtils to future qualifying ones,
	 * picks a slot to highlight and shows whether a slot lies 15 minutes either side of the
	 * request. An unreadable response goes to setUpInterface; one without slots changes nothing.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void mappingResponseCheckReservation(String response, String dateForRequest, String timeForRequest, boolean isIdle) {
		ArrayList<String> timeSlots;
		ArrayList<String> timeSlotsInAdapter = new ArrayList<>();
		checkReservationData = CommonUtils.convertResponseStringToJsonClass(getActivity(), response, CheckReservationModel.class);
		if (checkReservationData == null) {
			setUpInterface();
			return;
		}
		// The confirmation code of each slot response is kept in preferences.
		PreferenceManager.CONFIRMATION_CODE.setStringValue(getActivity(),checkReservationData.getConfirmationCode());
		SimpleDateFormatterUS aFormat = new SimpleDateFormatterUS(HOURS_FORMAT_24);
		aFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
		SimpleDateFormatterUS dateFormat   = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY);
		dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

		SimpleDateFormatterUS mFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY_12H);
		mFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

		if (!isIdle) {
			clearUISelection();
			reservationTimeSlotAdapter.setSelectedTimeSlot(null);
			reservationTimeSlotAdapter.notifyDataSetChanged();
		}

		if(checkReservationData.getSlots() != null) {
			List<String> listTime = new ArrayList<>();
			listTime.addAll(Arrays.asList(checkReservationData.getSlots()));
			// Get the available time to reservation

			timeSlots = ReservationUtils.getAvailableTimeToReservation("OP", (ArrayList<String>) listTime, dateForRequest, mCalendar, restaurantDetail, 14, DATE_FORMAT_FULL);
			ArrayList<String> futureTimeSlots = ReservationUtils.getFutureTimeToReserve(getActivity(), DATE_FORMAT_FULL, timeSlots, restaurantDetail);
			timeSlots = ReservationUtils.extractTimeFromDateTimeArray(DATE_FORMAT_FULL, ReservationUtils.getQualifyTimeSlots(DATE_FORMAT_FULL, dateForRequest, futureTimeSlots, INDEX_5), HOURS_FORMAT_24);
			timeSlotsInAdapter = ReservationUtils.timeslotArrayTimeFormatter(timeSlots, restaurantDetail);

			String highlightTime = "";
			boolean isExistTime = false;

			// Edit data is used once: only the first response after the edit arrived looks for the
			// booking's time among the labels.
			if (prepopulateData && editUserData != null) {
				prepopulateData = false;
				// Check data in the list

				highlightTime = CommonUtils.uiTimeFormatter(editUserData.getTimeReservation(), HOURS_FORMAT_24, HOURS_FORMAT_12, restaurantDetail);

				for (int idx = 0; idx < timeSlotsInAdapter.size(); idx++) {
					if (highlightTime.equalsIgnoreCase(timeSlotsInAdapter.get(idx))) {
						isExistTime = true;
					}
				}
			}

			// Check timeslot size greater than 0
			if (timeSlotsInAdapter.size() > 0) {
				// Shows the strip before filling it, and the adapter is cleared so old slots do
				// not stay next to the new ones.
				showSelectTimeLayout(TIME_SLOT_AVAILABLE);
				reservationTimeSlotAdapter.clear();
				reservationTimeSlotAdapter.setTimeSlotClickedListener(this);
				reservationTimeSlotAdapter.appendData(timeSlotsInAdapter);
				reservationTimeSlotAdapter.createView();
				ArrayList<Date> availableDatesUs = ReservationUtils.getDateFromDateString(DATE_FORMAT_FULL, futureTimeSlots, restaurantDetail);

				// show highlighted
				if (isExistTime && !highlightTime.isEmpty()) {
					setHighlightTime(highlightTime);
				} else if (goToLoginPage) {
					setHighlightTime(CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, HOURS_FORMAT_12, restaurantDetail));
					goToLoginPage = false;
				} else {
					setHighlightTime(CommonUtils.uiTimeFormatter(ReservationUtils.getNearestDate(availableDatesUs, mCalendar.getTime(), restaurantDetail),
							HOURS_FORMAT_24, HOURS_FORMAT_12, restaurantDetail));
				}

				SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_FULL, Locale.ENGLISH);
				formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

				try {
					Date dateTime = formatter.parse(dateForRequest);
					Calendar addCalendar = Calendar.getInstance();
					addCalendar.setTime(dateTime);
					addCalendar.add(Calendar.MINUTE, ROUNDUP_MINUTE_VALUE);

					Calendar minusCalendar = Calendar.getInstance();
					minusCalendar.setTime(dateTime);
					minusCalendar.add(Calendar.MINUTE, -ROUNDUP_MINUTE_VALUE);

					// A request at 19:00 with a slot at 19:15 or 18:45 hides the notice; with only
					// 17:00 and 21:00 open it shows, unless the no-tables notice is already
					// visible. An empty date list also hides it.
					if (availableDatesUs.isEmpty() || availableDatesUs.contains(addCalendar.getTime()) || availableDatesUs.contains(minusCalendar.getTime())) {
						noNearesthourAvailableLayout.setVisibility(View.GONE);
					} else {

						if (noTablesHoursAvailable.getVisibility() != View.VISIBLE) {
							noNearesthourAvailableLayout.setVisibility(View.VISIBLE);
						}

					}

				} catch (Exception ex) {
					Log.i(this.toString(), "Error Parse - " + ex);
				}
				// Passes the strip's measured width so the adapter can size the slots; a view not
				// yet measured reports zero.
				int screenWidth = reservationTimeSlotOption.getMeasuredWidth();

				reservationTimeSlotAdapter.setReservationTimeSlotContainerWidth(screenWidth);
				reservationTimeSlotAdapter.notifyDataSetChanged();
				if (timeSlotsInAdapter.isEmpty()) {
					setUpInterface();
				}
			} else if (isVipUser()) {
				// With no qualifying slots the unavailable layout is shown, in its VIP form for
				// VIP profiles.
				showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_VIP);
			} else {
				showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
			}

		}
	}

	/**
	 * Keeps slot labels within an hour of the selected time: strictly after one hour earlier and
	 * before one hour and one minute later. At 19:00 the slots 18:15 through 20:00 stay while
	 * 18:00 and 20:15 drop. A label that fails to parse is logged and left out.
	 */
	public ArrayList<String> filterVipTimeAvailable(ArrayList<String> timeSlots, String mSelectedDate, String mSelectedTime, RestaurantDetail restaurantDetail) {
		ArrayList<String> result = new ArrayList<>();
		for (int idx = 0; idx < timeSlots.size(); idx++) {
			SimpleDateFormatterUS mFormat = new SimpleDateFormatterUS("yyyy-MM-dd h:mma");
			mFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
			try {
				Date compareDateReservation = mFormat.parse(mSelectedDate+" "+timeSlots.get(idx));
				Date currentDate = mFormat.parse(mSelectedDate+" "+CommonUtils.uiTimeFormatter
						(mSelectedTime, HOURS_FORMAT_24, HOURS_FORMAT_12, restaurantDetail));


				Calendar earlier = Calendar.getInstance();
				earlier.setTime(currentDate);
				earlier.add(Calendar.HOUR_OF_DAY, -1);


				Calendar later = Calendar.getInstance();
				later.setTime(currentDate);
				later.add(Calendar.HOUR_OF_DAY, 1);
				later.add(Calendar.MINUTE, 1);


				if (compareDateReservation.after(earlier.getTime()) && compareDateReservation.before(later.getTime())) {
					result.add(timeSlots.get(idx));
				}
			} catch (ParseException e) {

				Log.e("ERROR", "a parse exception was thrown", e);
			}

		}
		return result;
	}


	private void showAnErrorActivityNotNull() {
		if(isAdded()) {
			CommonUtils.showServiceOffDialog(getActivity());
		}

	}

	/**
	 * Records a service error for analytics and shows the service-off dialog if still attached.
	 */
	private void errorHandlerService() {
		CommonUtils.setAnalyticsForUsageError("Reservations", "Service error",
				"SERVER_ERROR");
		showAnErrorActivityNotNull();
	}

	/**
	 * Shows an OK-only dialog that cannot be cancelled, with service_off_message as the default
	 * text; the back key is swallowed, so OK is the only way out. SERVICE_OFF opens MainActivity
	 * without dismissing, other types just dismiss.
	 */
	private void showErrorDialog(String message, final int type) {

		if (!isAdded() || getActivity() == null) return;

		if (message == null) {
			message = getActivity().getResources().getString(R.string.service_off_message);
		}

		final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
		commonPopupDialog.createDialog(null, message, getActivity()
				.getResources().getString(R.string.button_text_ok), null, true);
		commonPopupDialog.getDialog().setCancelable(false);

		commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
					case SERVICE_OFF:
						setNavigationToMainActivity();
						break;
					case SERVICE_ERROR:
						commonPopupDialog.dismiss();
						break;
					default:
						commonPopupDialog.dismiss();
						break;
				}

			}
		});

		commonPopupDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		if (!commonPopupDialog.isShowing()) {
			commonPopupDialog.show();
		}
	}

	/**
	 * Falls back to the activity when onAttach has not stored a context; does nothing when neither
	 * is available.
	 */
	private void setNavigationToMainActivity() {
		if (context == null && getActivity() != null) {
			context = getActivity();
		}

		if (context != null) {
			startActivity(new Intent(context, MainActivity.class));
		}
	}

    /**
     * Tells the user the chosen slot has passed; OK rounds the minute up to the 15-minute grid,
     * relabels the time and reruns the slot check.
     */
    private void showIdlePopUp() {
		final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
		commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendar.set(Calendar.MINUTE, CommonUtils.getRoundUpMinute(mCalendar.get(Calendar.MINUTE), ROUNDUP_MINUTE_VALUE));
				updateTimeText();
				checkReservation(false);
				commonPopupDialog.dismiss();
			}
		});
		commonPopupDialog.createDialog(0, R.string.idle_message_popup, R.string.button_text_ok, 0);
		commonPopupDialog.show();
    }

	/**
	 * Either shows the closed notice and hides the call button, or hides the notice and shows the
	 * call button unless a call is in progress.
	 */
	private void showCloseRestaurantText(boolean status) {

		if (status) {
			restaurantCloseText.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.GONE);
		} else {
			restaurantCloseText.setVisibility(View.GONE);
			callButton.setVisibility(hangUpButton.isShown()?View.GONE:View.VISIBLE);
		}
	}

	/**
	 * Carries the request's date, time and idle flag to the slot response handler. Success marks
	 * the first request as done; a failure goes to setUpInterface, which still sees
	 * firstTimeRequest set when the first request fails.
	 */
	public class CheckReservationCallback implements ServiceCallBack.ServiceListener {
		String dateForRequest;
		String timeForRequest;
		boolean isIdle;
		boolean isTimeRange;

		public CheckReservationCallback(String dateForRequest, String timeForRequest, boolean isIdle, boolean isTimeRange) {
			this.dateForRequest = dateForRequest;
			this.timeForRequest = timeForRequest;
			this.isIdle = isIdle;
			this.isTimeRange = isTimeRange;
		}

		@Override
		public void onSuccess(Object response) {
			progressDialog(false);
			firstTimeRequest = false;
			mappingResponseCheckReservation(response.toString(), this.dateForRequest, this.timeForRequest, this.isIdle);
		}

		@Override
		public void onFailure(String message) {
			progressDialog(false);
			setUpInterface();
		}
	}

	/**
	 * Ends any voice call and releases a held wake lock when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Fills the form, in edit mode from editUserData and otherwise from the stored profile, then
	 * clears the inline errors and rebuilds the options menu.
	 */
	private void mappingUserProfileDataToView() {

		if(isAdded()) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity())
					, UserProfileModel.class);
			String firstname = "";
			String lastname = "";
			String phone = "";
			String email = "";
			String specialInstruction = "";

			String getInstruction;

			if (isEditReservationStatus() && editUserData != null) {
				firstname = editUserData.getFirstName();
				lastname = editUserData.getLastName();
				if (TextUtils.isEmpty(editUserData.getPhoneNo())) {
					phone = "";
				} else {
					// Keeps digits and dots, so (555) 123-4567 becomes 5551234567.
					phone = editUserData.getPhoneNo().replaceAll("[^\\d.]", "");
				}

				email = editUserData.getEmail();
				specialInstruction = CommonUtils.isEmptyTextOrNull(editUserData.getSpecialInstructions()) ? "" : editUserData.getSpecialInstructions();
			} else if (userProfileModel!=null && userProfileModel.getUserInfo()!=null) {

				firstname = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
						userProfileModel.getUserInfo().getName().getFirstname() : "";

				lastname = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
						userProfileModel.getUserInfo().getName().getLastname() : "";

				phone = getPhoneNumber(userProfileModel);
				email = userProfileModel.getUserInfo() != null ?
						userProfileModel.getUserInfo().getEmail() : "";
			}
			reservationFirstNameEditText.setText(firstname);
			reservationLastNameEditText.setText(lastname);

			if (phone != null && !TextUtils.isEmpty(phone)) {
				// Needs at least ten characters: 5551234567 becomes (555) 123-4567.
				phone = String.format("(%s) %s-%s", phone.substring(0, 3), phone.substring(3, 6), phone.substring(6, 10));
				reservationPhoneNumberEditText.setText(phone);
				reservationPhoneNumberEditText.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Phone number field. " +
						reservationPhoneNumberEditText.getText()));
			}

			reservationPhoneNumberEditText.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Phone number field"));


			if (isEditReservationStatus() && email != null) {
				// Stored instructions use + for spaces and start with a site indicator followed by
				// a space; both are undone here, so the indicator followed by Window+seat becomes
				// Window seat.
				getInstruction = specialInstruction.replace("+", " ");
				List<String> reservationIndicatorList = CacheUtils.getSiteConfig(getActivity()).getReservationIndicatorList();
				for (int i = 0; i < reservationIndicatorList.size(); i++) {
					getInstruction = getInstruction.replace(reservationIndicatorList.get(i) + " ", "");
				}
				// After a location round trip the text typed before leaving wins over the stored
				// instructions, and the flag is cleared so later fills use the stored text again.
				if (isLocationChanged) {
					reservationSpecialRequest.setText(specialInstructions);
					isLocationChanged = false;
				} else {
					reservationSpecialRequest.setText(getInstruction);
				}

			}

			reservationEmailEditText.setText(email);

			resetErrorMessage();

			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Uppercases the first character only, so anna becomes Anna; null or empty gives an empty
	 * string.
	 */
	private String capitalizedName(String label) {
		if (!TextUtils.isEmpty(label)) {
			int strLen = label.length();
			return label.substring(0, 1).toUpperCase() + label.substring(1, strLen);
		}

		return "";
	}

	private void resetErrorMessage() {
		reservationInlineErrorFirstName.setVisibility(View.GONE);
		reservationInlineErrorLastName.setVisibility(View.GONE);
		reservationInlineErrorPhoneNumber.setVisibility(View.GONE);
		reservationInlineErrorEmailAddress.setVisibility(View.GONE);
	}

	/**
	 * Returns the phone whose id equals the default phone id written as text, or null when none
	 * matches.
	 */
	private String getPhoneNumber(UserProfileModel userProfileModel) {
		String defaultPhoneId = Long.toString(userProfileModel.getUserInfo().getDefaultPhoneId());

		for (int i = 0; i < userProfileModel.getUserInfo().getPhones().size(); i++) {
			if (userProfileModel.getUserInfo().getPhones().get(i).getPhoneId().equals(defaultPhoneId)) {
				return userProfileModel.getUserInfo().getPhones().get(i).getPhonenumber();
			}
		}

		return null;
	}

	/**
	 * Whole-string match of a local part, an @, a domain and a final dot followed by 2 to 6
	 * letters; an address with no dot after the @ fails.
	 */
	private static final Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
	/**
	 * Ten digits in US groups, with optional parentheses, space, dot or dash separators and an
	 * optional one- or two-digit + prefix followed by a space; (555) 123-4567, 555.123.4567 and +1
	 * 555 123 4567 all pass.
	 */
	private static final Pattern phonePattern = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");
	/**
	 * Uses matches, so the pattern must cover the whole text, not just a part of it.
	 */
	public boolean isValid(String s, Pattern pattern) {

		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	/**
	 * Clears the inline errors, validates and reveals one error per failing field; validity is
	 * read back from the visibility of the four error views.
	 */
	private boolean isFormValid() {
		String firstName = reservationFirstNameEditText.getText().toString();
		String lastName = reservationLastNameEditText.getText().toString();
		String phoneNumber = reservationPhoneNumberEditText.getText().toString();
		String emailAddress = reservationEmailEditText.getText().toString();

		boolean result = false;

		resetErrorMessage();

		List<String> resultValidation =
						validateText(firstName, lastName, phoneNumber,emailAddress);

		if (!resultValidation.isEmpty()) {
			for (int i = 0; i < resultValidation.size(); i++) {
				if (LABEL_FIRST_NAME.equalsIgnoreCase(resultValidation.get(i))) {
					reservationInlineErrorFirstName.setVisibility(View.VISIBLE);
				}

				if (LABEL_LAST_NAME.equalsIgnoreCase(resultValidation.get(i))) {
					reservationInlineErrorLastName.setVisibility(View.VISIBLE);
				}

				if (LABEL_PHONE_NUMBER.equalsIgnoreCase(resultValidation.get(i))) {
					reservationInlineErrorPhoneNumber.setVisibility(View.VISIBLE);
				}

				if (LABEL_EMAIL_ADDRESS.equalsIgnoreCase(resultValidation.get(i))) {
					reservationInlineErrorEmailAddress.setVisibility(View.VISIBLE);
				}
			}
		}

		result = reservationInlineErrorFirstName.getVisibility() != View.VISIBLE
						&&  reservationInlineErrorLastName.getVisibility() != View.VISIBLE
						&& reservationInlineErrorPhoneNumber.getVisibility() != View.VISIBLE
						&& reservationInlineErrorEmailAddress.getVisibility() != View.VISIBLE;

		return result;
	}

	/**
	 * Returns the labels of failing fields and sets each field's error text. Names and email get
	 * separate messages for empty and invalid input, while the phone uses one message for both.
	 */
	private List<String> validateText(String firstName, String lastName, String phoneNumber, String emailAddress) {
		List<String> result = new ArrayList<>();

		if (CommonUtils.isEmptyTextOrNull(firstName))
		{
			result.add(LABEL_FIRST_NAME);
			reservationInlineErrorFirstName.setText(R.string.reg_error_reservation_first_name_empty);
		} else if (!isValid(firstName,namePattern)) {
			result.add(LABEL_FIRST_NAME);
			reservationInlineErrorFirstName.setText(R.string.invalid_error_reservation_first_name_empty);
		}

		if (CommonUtils.isEmptyTextOrNull(lastName))
		{
			result.add(LABEL_LAST_NAME);
			reservationInlineErrorLastName.setText(R.string.reg_error_reservation_last_name_empty);
		} else if (!isValid(lastName,namePattern)) {
			result.add(LABEL_LAST_NAME);
			reservationInlineErrorLastName.setText(R.string.invalid_error_reservation_last_name_empty);
		}

		if (CommonUtils.isEmptyTextOrNull(emailAddress)) {
			result.add(LABEL_EMAIL_ADDRESS);
			reservationInlineErrorEmailAddress.setText(R.string.reg_error_reservation_email_empty);
		} else 	if (!isValid(emailAddress,emailPattern)) {
			result.add(LABEL_EMAIL_ADDRESS);
			reservationInlineErrorEmailAddress.setText(R.string.invalid_error_reservation_email_empty);
		}

		if (CommonUtils.isEmptyTextOrNull(phoneNumber) || !isValid(phoneNumber,phonePattern)) {
			result.add(LABEL_PHONE_NUMBER);
			reservationInlineErrorPhoneNumber.setText(R.string.reg_error_reservation_phone_number_empty);
		}

		return result;
	}

	/**
	 * Books a new reservation at the shown restaurant. With a confirmation number it fills the
	 * booking model and goes on: edits cancel the replaced booking first, signed-in users refresh
	 * their reservations, others see the confirmation at once. A response without a number goes to
	 * the reservation error handler.
	 */
	private void sendConfirmReservation() {
		this.progressDialog(true);

		ReservationPayloadModel reservationPayloadModel = getUpdateReservationPostBody(false);

		try {
			ReservationService.getInstance().confirmReservation(getActivity(), reservationPayloadModel,
					restaurantDetail.getId(),
					new ServiceCallBack.ServiceListener() {
						@Override
						public void onSuccess(Object response) {
							try {
								ReservationResponseModel mergeResponse =
										CommonUtils.convertJsonToClass(response.toString(), ReservationResponseModel.class);
								if(!CommonUtils.hasErrorMessage(response.toString()) && mergeResponse != null
										&& mergeResponse.getConfirmation() != null
										&& !CommonUtils.isEmptyTextOrNull(mergeResponse.getConfirmation().getConfirmationNumber())) {

									String confirmationCode = mergeResponse.getConfirmation().getConfirmationNumber();
									// An edit moved to this restaurant cancels the booking it replaces
									// now, while the edited item (it may be this screen's own item)
									// still holds that booking's details. The cancel's callback then
									// goes on to the confirmation.
									if(isEditReservationStatus()) {
										cancelReservation(editUserData, true);
									}
									// Must run after the cancel request has been built, because it
									// overwrites the shared model's confirmation number, which the
									// cancel reads when the booking being replaced is that same
									// model.
									mappingDataToReservationObject(confirmationCode);

									if(isEditReservationStatus()) {
										// The confirmation follows the cancel
									} else if(PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
										String email = getUserEmail();
										requestSearchReservation(null, email.toLowerCase(), false, false);
									} else {
										sendNotification(null, false);
									}

								} else {
									progressDialog(false);
									CommonUtils.setAnalyticsForUsageError("Reservations", "Confirm Reservation service error",
											"SERVER_ERROR");
									ReservationUtils.errorHandlerReservationService(getActivity(), response.toString());
								}
							} catch (Exception e) {
								progressDialog(false);
								Log.e("ERROR", "a base exception was thrown", e);
							}
						}

						@Override
						public void onFailure(String message) {
							progressDialog(false);
							CommonUtils.setAnalyticsForUsageError("Reservations", "Confirm Reservation service error",
									"SERVER_ERROR");
							ReservationUtils.errorHandlerReservationService(getActivity(), message);
						}
					});
		} catch (Exception e) {
			Log.e("ERROR", "a base exception was thrown", e);
			progressDialog(false);
			CommonUtils.setAnalyticsForUsageError("Reservations", "Confirm Reservation service error",
					"SERVER_ERROR");
			showAnErrorActivityNotNull();
		}
	}

	/**
	 * Closes the progress dialog and ends a flow: the cancel screen for a cancellation, the
	 * confirmation dialog otherwise.
	 */
	private void sendNotification(ReservationAdapterListModel reservationAdapterListModel, boolean isCancel) {
		this.progressDialog(false);
		if (isCancel) {
			showCancelDialog(reservationAdapterListModel);
		} else {
			showConfirmationPopUp();
		}
	}

	/**
	 * After the user agrees, switches this screen into edit mode for the given booking: it becomes
	 * editUserData, and its restaurant id is kept to decide between update and replacement on the
	 * next confirm.
	 */
	private void showEditConfirmationDialog(final ReservationAdapterListModel reservationItem) {
		if (isAdded() && getActivity() != null) {
			final CustomDialog dialog = new CustomDialog();
			dialog.setMessage(getActivity().getResources().getString(R.string.dl_edit_confirmation_text));
			dialog.setPositiveButtonText(getActivity().getResources().getString(R.string.button_text_ok));
			dialog.setNegativeButtonText(getActivity().getResources().getString(R.string.button_text_cancel));
			dialog.setTitle("");
			dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
				@Override
				public void onPositiveButtonClicked() {

					// Set is edit status true and set the parameter data
					editStatus = true;
					editUserData = reservationItem;
					selectedRestaurantId = reservationItem.getRestaurantId();
					reservationConfirmationDialog.dismiss();
					changeTitle(EDIT_RESERVATION_TITLE);
					dialog.dismiss();

				}

				@Override
				public void onBackPressed(boolean status) {
					dialog.dismiss();
				}

				@Override
				public void onNegativeButtonClicked() {
					dialog.dismiss();
				}
			});
			dialog.show(getFragmentManager(), "Cancel Dialog");
		}
	}

	/**
	 * Asks to cancel the booking, showing its party size, long date and time in bold; yes sends
	 * the cancel as a plain cancellation.
	 */
	private void showCancelConfirmationDialog(final ReservationAdapterListModel reservationItem) {
		if(isAdded()) {
			final CustomDialog dialog = new CustomDialog();
			String reservationDateFromService = reservationItem.getDayReservation();
			String reservationTimeFromService = reservationItem.getTimeReservation();
			String date = CommonUtils.uiTimeFormatter(reservationDateFromService, DATE_FORMAT, DATE_OUTPUT_FORMAT, restaurantDetail);
			String time = CommonUtils.uiTimeFormatter(reservationTimeFromService, HOURS_FORMAT_IN_MILLIES, HOURS_FORMAT_12, restaurantDetail);
			String numberOfGuests = reservationItem.getNumberOfGuests();

			Spanned message = Html.fromHtml(getActivity().getResources().getString(R.string.cancel_alert_confirmation_text)
					+ " <b>" + numberOfGuests + ReservationUtils.getGuestStringByCountOfGuest(numberOfGuests) + " on " + date + " at " + time + "</b>");

			dialog.setMessage(message, true);
			dialog.setPositiveButtonText(getActivity().getResources().getString(R.string.cancel_reservation_yes_button));
			dialog.setNegativeButtonText(getActivity().getResources().getString(R.string.no_button));
			dialog.setTitle("");
			dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
				@Override
				public void onPositiveButtonClicked() {

					cancelReservation(reservationItem, false);
					dialog.dismiss();

				}

				@Override
				public void onBackPressed(boolean status) {
					dialog.dismiss();
				}

				@Override
				public void onNegativeButtonClicked() {
					dialog.dismiss();
				}
			});
			dialog.show(getFragmentManager(), "Cancel Dialog");
		}
	}

	/**
	 * Closes the confirmation, logs analytics and navigates to the cancel screen with the booking
	 * in the CANCEL_DATA extra.
	 */
	private void showCancelDialog(ReservationAdapterListModel reservationAdapterListModel) {

		if (reservationConfirmationDialog != null) {
			reservationConfirmationDialog.dismiss();
		}
		setAnalyticForCancelReservation();
		Bundle cancelBundle = new Bundle();
		cancelBundle.putSerializable("CANCEL_DATA", reservationAdapterListModel);

		sendNavigationData(FragmentNavigation.CANCEL_RESERVATION, cancelBundle);
	}

	/**
	 * Cancels by email and confirmation number, both read when the request is made. For a
	 * replacement (isUpdate) success goes on to the new booking's confirmation; a plain cancel
	 * refreshes the saved list and then opens the cancel screen. Failures with an error body are
	 * turned into a specific alert.
	 */
	private void cancelReservation(final ReservationAdapterListModel reservationItem, final boolean isUpdate) {

		this.progressDialog(true);
		final String email = reservationItem.getEmail();
		try {
			ReservationService.getInstance().cancelReservation(getActivity(), email,
					reservationItem.getConfirmationNumber(),
					new ServiceCallBack.ServiceListener() {

						@Override
						public void onSuccess(Object response) {
							if (isUpdate) {
								if (PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
									requestSearchReservation(null, getUserEmail().toLowerCase(), false, false);
								} else {
									sendNotification(null, false);
								}
							} else {
								requestSearchReservation(reservationItem, email, true, false);
							}
						}

						@Override
						public void onFailure(String message) {
							progressDialog(false);
							// A failure body that is not JSON is only logged.
							try {
								JSONObject jsonObject = new JSONObject(message);
								if (jsonObject.has(ERROR)) {
									mappingErrorMessageFromService(message);
								} else {
									showAnErrorActivityNotNull();
								}
							} catch (JSONException e) {
								Log.e("ERROR", "a json exception was thrown", e);
							}

							CommonUtils.setAnalyticsForUsageError("Reservations", "Service error",
									"SERVER_ERROR");
						}
					});

		} catch (BaseException e) {
			Log.e("ERROR", "a base exception was thrown", e);
			this.progressDialog(false);

		}
	}

	/**
	 * Stores the refreshed reservations for the email in preferences and then ends the flow: the
	 * confirmation for an update, otherwise sendNotification. On failure, non-update flows still
	 * finish before the error handler runs.
	 */
	private void requestSearchReservation(final ReservationAdapterListModel reservationAdapterListModel, String email,
										  final boolean isCancel, final boolean isUpdate) {

		try {
			ReservationService.getInstance().searchReservation(getActivity(), email, new ServiceCallBack.ServiceListener() {
				@Override
				public void onSuccess(Object response) {
					// Rewrites every run of three double quotes as quote, apostrophe, quote before
					// storing.
					String responseString = response.toString().replace("\"\"\"", "\"'\"");
					PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), responseString);

					if(!isUpdate) {
						sendNotification(reservationAdapterListModel, isCancel);
					} else {
						showConfirmationPopUp();
					}


				}

				@Override
				public void onFailure(String message) {
					if(!isUpdate) {
						sendNotification(reservationAdapterListModel, isCancel);
					}

					progressDialog(false);
					CommonUtils.setAnalyticsForUsageError("Reservations", "Search Reservation service error",
							"SERVER_ERROR");
					ReservationUtils.errorHandlerReservationService(getActivity(), message);
				}
			});
		} catch (BaseException e) {
			Log.e("ERROR", "a base exception was thrown", e);
			progressDialog(false);
			if(isCancel) {
				Bundle cancelBundle = new Bundle();
				cancelBundle.putSerializable("CANCEL_DATA", reservationAdapterListModel);
				sendNavigationData(FragmentNavigation.ERROR_RESERVATION, cancelBundle);
			}
		}
	}

	/**
	 * Shows an alert chosen by the service error code, or the service-off dialog when the body has
	 * no error object.
	 */
	private void mappingErrorMessageFromService(String messageFromService) {
		ErrorModel errorModel = CommonUtils.convertJsonToClass(messageFromService, ErrorModel.class);
		if (errorModel != null && errorModel.getError() != null) {
			showAlertDialog(errorModel.getError().getCode());
		} else {
			showAnErrorActivityNotNull();
		}
	}

	/**
	 * Builds an email notification request from the booking model and the typed special request,
	 * escaped and URL-encoded, with the action set to cancel or add.
	 */
	private ReservationNotificationModel getNotificationData(boolean isCancel) {
		ReservationNotificationModel reservationNotificationModel = new ReservationNotificationModel();

		ReservationInfoModel reservationInfoModel = new ReservationInfoModel();

		ReservationAvailableSlotModel availSlot = new ReservationAvailableSlotModel();

		EventInfo eventInfo = new EventInfo();

		if(reservationAdapterListModel != null) {
			availSlot.setGuestCount(reservationAdapterListModel.getNumberOfGuests());
			availSlot.setLocationID(reservationAdapterListModel.getRestaurantId());
			availSlot.setReservationDate(reservationAdapterListModel.getReserveDate());
			availSlot.setReservationTime(reservationAdapterListModel.getTimeReservation());
			eventInfo.setSpecialRequestsText(Uri.encode(CommonUtils.escapeCharacterReplacement(reservationSpecialRequest.getText().toString())));
			reservationInfoModel.setEventInfo(eventInfo);
			reservationInfoModel.setAvailabilitySlot(availSlot);
			reservationInfoModel.setEmail(reservationAdapterListModel.getEmail());
			reservationInfoModel.setFirstName(reservationAdapterListModel.getFirstName());
			reservationInfoModel.setLastName(reservationAdapterListModel.getLastName());

			reservationNotificationModel.setAction(isCancel ? CANCEL : ADD);
			reservationNotificationModel.setNotificationType(EMAIL);
			reservationNotificationModel.setReservationInfo(reservationInfoModel);
		}
		return reservationNotificationModel;
	}


	/**
	 * Adds the login item, titled for login when signed out. Tapping it while signed out sets
	 * goToLoginPage so the current choices survive, then opens login for a result.
	 */
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( R.menu.menu_login, menu);

		final CustomMenuItem loginMenu = (CustomMenuItem) MenuItemCompat.getActionView(menu.findItem( R.id.menu_login ));

		loginStatus = PreferenceManager.LOGIN.getBooleanValue(getActivity());

		if (!loginStatus) {
			loginMenu.setTitle(getString(R.string.login_menu));
		}

		loginMenu.setMenuItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!loginStatus) {
					goToLoginPage = true;
					openLoginPage();
				}
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void openLoginPage() {
		Bundle extras = new Bundle();
		extras.putBoolean("fromOptionMenu", true);
		Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
		intent.putExtra("intentFromOptionMenu", extras);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A tapped slot becomes the highlighted booking time.
	 */
	@Override
	public void onTimeSlotItemClick(String time, int position) {
		setHighlightTime(time);
	}

	/**
	 * Selects a slot label and records it as the booking: the date from mCalendar as yyyy-MM-dd in
	 * the restaurant zone, the label converted from h:mma to HH:mm:ss (7:30PM gives 19:30:00), the
	 * current party size and the restaurant number.
	 */
	private void setHighlightTime(String time) {
		showSelectTimeLayout(TIME_SLOT_SELECTED);
		reservationTimeSlotAdapter.setSelectedTimeSlot(time);
		reservationTimeSlotAdapter.notifyDataSetChanged();
		SimpleDateFormatterUS mFormat = new SimpleDateFormatterUS(DATE_FORMAT);
		mFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

		String date = mFormat.format(mCalendar.getTime());
		String convertedTime = CommonUtils.uiTimeFormatter(time, "h:mma", "HH:mm:ss", restaurantDetail);
		reservedDate = date;
		restaurantNumber = restaurantDetail.getRestaurantNumber();
		reservedGuest = selectedGuest;
		reservedTime = convertedTime;
	}

	/**
	 * Sends the create-reservation event to the analytics helper and AppsFlyer; the source,
	 * location, VIP and fixed No attributes are only added when the restaurant has a number and a
	 * name.
	 */
	private void setAnalyticCreateReservation(RestaurantDetail restaurantDetail) {
		final boolean isVip = isVipUser();
		String from = PreferenceManager.IS_FROM_FOR_ANALYTICS.getStringValue(getActivity());
		TalrinoAnalyticUtils.setStateAnalytic("Reservations");
		HashMap<String, Object> attributes = new HashMap<>();

		if (restaurantDetail != null && restaurantDetail.getRestaurantNumber() != null
				&& restaurantDetail.getName() != null) {
			attributes.put("tcg.reservationCreate.From",from);
			attributes.put("tcg.reservationCreate.LocationName", restaurantDetail.getName());
			attributes.put("tcg.reservationCreate.LocationID", restaurantDetail.getRestaurantNumber());
			attributes.put("tcg.reservationCreate.Vip", isVip?"Yes":"No");
			attributes.put("tcg.Reservation.DineTonight","No");
			attributes.put("tcg.Reservation.LunchToday","No");

		}

		TalrinoAnalyticUtils.setActionAnalyticWithParam("Create Reservation", attributes);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Create Reservation", attributes);
	}

	/**
	 * Reports a share of the confirmed booking with its restaurant name and number.
	 */
	private void setAnalyticForShareReservation(){
		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("tcg.shareReservation.LocationName", reservationAdapterListModel.getRestaurantName());
		attributes.put("tcg.shareReservation.LocationID", reservationAdapterListModel.getRestaurantNumber());
		TalrinoAnalyticUtils.setActionAnalyticWithParam("Share Reservation", attributes);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Share Reservation", attributes);
	}

	/**
	 * Reports a cancel with the name and number held by the shared booking model.
	 */
	private void setAnalyticForCancelReservation(){
		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("tcg.reservationCancel.LocationName", reservationAdapterListModel.getRestaurantName());
		attributes.put("tcg.reservationCancel.LocationID", reservationAdapterListModel.getRestaurantNumber());
		TalrinoAnalyticUtils.setActionAnalyticWithParam("Cancel Reservation", attributes);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Cancel Reservation", attributes);
	}

	/**
	 * Reports a call-in with the restaurant's name, number and phone.
	 */
	private void setAnalyticForCallInReservation(){

		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("tcg.reservationCall.LocationName", restaurantDetail.getName());
		attributes.put("tcg.reservationCall.LocationID", restaurantDetail.getRestaurantNumber());
		attributes.put("tcg.reservationCall.Number", restaurantDetail.getPhoneNumber());
		TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Call-in", attributes);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Reservation Call-in", attributes);
	}

	/**
	 * Reports the confirmed booking, splitting its time into hour and minute to send a 12-hour
	 * time attribute.
	 */
	private void setAnalyticForConfirmationReservation(){
		String from = PreferenceManager.IS_FROM_FOR_ANALYTICS.getStringValue(getActivity());
		String[] times = ReservationUtils.getTimeList(reservationAdapterListModel.getTimeReservation(), false);

		int hour = Integer.parseInt(times[0]);
		int minute = Integer.parseInt(times[1]);

		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("tcg.Reservation.From",from );
		attributes.put("tcg.Reservation.LocationName",reservationAdapterListModel.getRestaurantName());
		attributes.put("tcg.Reservation.LocationID",reservationAdapterListModel.getRestaurantNumber());
		attributes.put("tcg.Reservation.Guests",reservationAdapterListModel.getNumberOfGuests());
		attributes.put("tcg.Reservation.Time",DateUtils.convert24HoursTimeToAmPmTimeFormat(hour,minute));
		attributes.put("tcg.Reservation.Vip", isVipUser()?"Yes":"No");
		attributes.put("tcg.Reservation.DineTonight","No");
		attributes.put("tcg.Reservation.LunchToday","No");

		TalrinoAnalyticUtils.setActionAnalyticWithParam("Add Reservation", attributes);
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Add Reservation", attributes);
	}

	/**
	 * Parses the restaurant response cached by parseRestaurantDetailsResponse.
	 */
	public RestaurantDetail getRestaurantPreferred() {
		String response = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
		return CommonUtils.convertResponseStringToJsonClass(getActivity(), response, RestaurantDetail.class);
	}

	/**
	 * Keeps the context for navigation and preference writes made from callbacks.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Updates the edited booking at the same restaurant by its confirmation number. Success needs
	 * a Success status and a confirmation number; then signed-in users get a refreshed list before
	 * the confirmation, others the confirmation at once.
	 */
	private void updateReservation() {
		this.progressDialog(true);
		ReservationPayloadModel reservationPayloadModel = getUpdateReservationPostBody(true);

		try {
			ReservationService.getInstance().updateReservation(getActivity(), reservationPayloadModel, restaurantDetail.getId(), new ServiceCallBack.ServiceListener() {
				@Override
				public void onSuccess(Object response) {
					ReservationResponseModel mergeResponse = CommonUtils.convertJsonToClass(response.toString(), ReservationResponseModel.class);

					if(!CommonUtils.hasErrorMessage(response.toString()) && mergeResponse != null
							&& mergeResponse.getStatus() != null
							&& mergeResponse.getStatus().equalsIgnoreCase("Success")
							&& mergeResponse.getConfirmation()!=null
							&& !CommonUtils.isEmptyTextOrNull(mergeResponse.getConfirmation().getConfirmationNumber())) {
						String confirmationCode = mergeResponse.getConfirmation().getConfirmationNumber();
						mappingDataToReservationObject(confirmationCode);

						if(PreferenceManager.LOGIN.getBooleanValue(getActivity())) {

							String email = getUserEmail();
							requestSearchReservation(null, email, false, true);
						} else {
							showConfirmationPopUp();
						}


					} else {
						CommonUtils.setAnalyticsForUsageError("Reservations", "Update Reservation service error",
								"SERVER_ERROR");
						ReservationUtils.errorHandlerReservationService(getActivity(), response.toString());
					}
					// Runs after either branch; on the signed-in path the confirmation arrives
					// later from the search callback.
					progressDialog(false);
				}

				@Override
				public void onFailure(String message) {
					progressDialog(false);
					CommonUtils.setAnalyticsForUsageError("Reservations", "Update Reservation service error",
							"SERVER_ERROR");
					ReservationUtils.errorHandlerReservationService(getActivity(), message);
				}
			});
		} catch (BaseException e) {

			e.printStackTrace();
			progressDialog(false);
			showErrorDialog(null, SERVICE_ERROR);
		}
	}

	/**
	 * Builds the booking payload from mCalendar's date as MM/dd/yyyy in the restaurant zone,
	 * reservedTime in 12-hour form (19:30:00 becomes 07:30 PM), the party size, the encoded
	 * instructions and the typed guest details.
	 */
	private ReservationPayloadModel getUpdateReservationPostBody(boolean isUpdate) {
		final String selectedDate = CommonUtils.calendarFormattedToString(mCalendar, "MM/dd/yyyy", restaurantDetail.getTimeZoneInUTC());
		String convertedTime = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "hh:mm a", null);
		// Puts the site indicator and a space before the typed text and encodes both;
		// mappingUserProfileDataToView strips them again when editing.
		String encodedSpecialInstruction = CommonUtils.encode(CacheUtils.getSiteConfig(getActivity()).getReservationIndicator() + " "
				+ reservationSpecialRequest.getText().toString());

		// Kept for mappingDataToReservationObject and for the location round trip.
		this.specialInstructions = reservationSpecialRequest.getText().toString();
		String firstName = reservationFirstNameEditText.getText().toString();
		String lastName = reservationLastNameEditText.getText().toString();
		String phoneNumber = reservationPhoneNumberEditText.getText().toString();
		String emailAddress = reservationEmailEditText.getText().toString().toLowerCase();
		String formattedPhone = CommonUtils.getPhoneNumberFormatted(phoneNumber);

		ReservationPayloadModel reservationPayloadModel = new ReservationPayloadModel();
		if(isUpdate) {
			// Only updates carry the old confirmation number, so editUserData must be set on that
			// path.
			reservationPayloadModel.setConfirmationNumber(editUserData.getConfirmationNumber());
		}
		reservationPayloadModel.setDateReserved(selectedDate);
		reservationPayloadModel.setTimeReserved(convertedTime);
		reservationPayloadModel.setNumberOfGuest(selectedGuest);
		reservationPayloadModel.setSpecialInstructions(encodedSpecialInstruction);

		GuestInfoModel guestInfoModel = new GuestInfoModel();
		guestInfoModel.setFirstName(firstName);
		guestInfoModel.setLastName(lastName);
		guestInfoModel.setEmail(emailAddress);
		guestInfoModel.setPhone(formattedPhone);

		reservationPayloadModel.setGuestInfo(guestInfoModel);

		return reservationPayloadModel;
	}


	/**
	 * Copies the reserved values, the typed guest details and the restaurant data into the shared
	 * booking model together with the new confirmation number.
	 */
	private void mappingDataToReservationObject(String cofirmationNumber) {
		phoneNumberReservation = CommonUtils.getPhoneNumberFormatted(reservationPhoneNumberEditText.getText().toString());
		reservationAdapterListModel.setPhoneNo(phoneNumberReservation);
		reservationAdapterListModel.setRestaurantNumber(restaurantNumber);
		reservationAdapterListModel.setRestaurantId(restaurantId);
		reservationAdapterListModel.setReserveDate(reservedDate);
		reservationAdapterListModel.setDayReservation(reservedDate);
		reservationAdapterListModel.setReserveTime(reservedTime);
		reservationAdapterListModel.setTimeReservation(reservedTime);
		reservationAdapterListModel.setFirstName(reservationFirstNameEditText.getText().toString());
		reservationAdapterListModel.setLastName(reservationLastNameEditText.getText().toString());
		reservationAdapterListModel.setEmail(reservationEmailEditText.getText().toString());
		reservationAdapterListModel.setNumberOfGuests(Integer.toString(reservedGuest));
		reservationAdapterListModel.setConfirmationNumber(cofirmationNumber);
		reservationAdapterListModel.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
		reservationAdapterListModel.setLatitude(restaurantDetail.getLatitude());
		reservationAdapterListModel.setLongitude(restaurantDetail.getLongitude());
		reservationAdapterListModel.setSpecialInstructions(specialInstructions);

	}

	/**
	 * Profile email, or an empty string when no profile is stored; callers lower-case it.
	 */
	private String getUserEmail() {
		String email = "";
		UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity())
				, UserProfileModel.class);
		if (userProfileModel!=null && userProfileModel.getUserInfo()!=null) {
			email = userProfileModel.getUserInfo() != null ?
					userProfileModel.getUserInfo().getEmail() : "";

		}
		return email;
	}

	/**
	 * Reloads from the arguments unless a voice call is active or a phone call was started from
	 * the call dialog.
	 */
	private void checkArgumentData() {
		if (!inCallStatus && !fromCallRestaurant) {
			setArgumentDetails();

		}
	}

	/**
	 * Routes audio to the speaker, gets an access token and connects a voice call carrying the
	 * restaurant number, the date and time text and the guest name as parameters; the shared
	 * listener follows the call's state.
	 */
	private void initTwilioCall(String restaurantPhone, String clickToCallDate, String selectedTime, String guestFirstName, String guestLastName) {

		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);
		getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		this.accessToken = ReservationUtils.generateCapabilityToken(getActivity());

		// Joins the MMM dd date and the 12-hour time with " at ", as in a date followed by " at
		// 7:30PM".
		String dateTime = clickToCallDate+" at "+selectedTime;

		SharedPreferences prefs = getActivity().getSharedPreferences("EnvironmentConfig", Context.MODE_PRIVATE);
		// Adds +1 when missing, so 5551234567 becomes +15551234567.
		String restaurantUSPhoneNumber = !restaurantPhone.startsWith(US_REGION_CODE)?US_REGION_CODE+restaurantPhone:restaurantPhone;
		// An isProduction flag set to false in the EnvironmentConfig preferences swaps in a stored
		// click-to-call number; the flag defaults to true.
		String restaurantPhoneNumber = prefs.getBoolean("isProduction", true)?restaurantUSPhoneNumber:
				PreferenceManager.CLICKTOCALL_NUMBER.getStringValue(getActivity());

		twiMLParams.put("restaurantPhone", restaurantPhoneNumber);
		twiMLParams.put("reservationDatetime", dateTime);
		twiMLParams.put("guestName", guestFirstName+" "+guestLastName);

		activeCall = Voice.connect(getActivity(), new ConnectOptions.Builder(accessToken).params(twiMLParams).build(), callListener);

		isTwilioInitialized = true;
	}

	/**
	 * Current call, set on connect and cleared by disconnect.
	 */
	private Call activeCall;

	/**
	 * Builds the listener shared by every call.
	 */
	private Call.Listener callListener() {

		return new Call.Listener() {
			@Override
			public void onRinging(Call call) {
			}

			@Override
			public void onConnected(Call call) {
				setAudioFocus(true);
				Log.d(TAG, "Connected");
				activeCall = call;
			}

			@Override
			public void onConnectFailure(Call call, CallException error) {
				setAudioFocus(false);
				Log.d(TAG, CONNECT_FAILURE);
				String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
				CommonUtils.showToast(message, 1, false, getActivity());
				showCallButton();
			}

			@Override
			public void onDisconnected(Call call, CallException error) {
				setAudioFocus(false);
				Log.d(TAG, DISCONNECTED);
				if (error != null) {
					String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
					CommonUtils.showToast(message, 1, false, getActivity());
				}
				showCallButton();
			}
		};
	}


	/**
	 * On connect, saves the current audio mode and requests focus; on end, restores that mode and
	 * abandons focus. Does nothing before a call has set up audioManager.
	 */
	private void setAudioFocus(boolean setFocus) {
		if (audioManager != null) {
			if (setFocus) {
				savedAudioMode = audioManager.getMode();
				// Request audio focus before making any device switch.

				ReservationUtils.requestAudioFocus(audioManager);

			} else {
				audioManager.setMode(savedAudioMode);
				ReservationUtils.abandonAudioFocus(audioManager);
			}
		}
	}

	/**
	 * Hangs up and forgets the active call; does nothing when no call is active.
	 */
	private void disconnect() {
		if (activeCall != null) {
			activeCall.disconnect();
			activeCall = null;
		}
	}
}
