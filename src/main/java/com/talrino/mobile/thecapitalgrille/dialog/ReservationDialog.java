/*
 * Builds and drives a reservation pop-up for one restaurant. createDialog fills any missing
 * restaurant, profile, time and date, inflates the layout and picks the visible controls from a
 * numeric reservation status. Time, guest and time-slot choices are kept in mCalendar,
 * mTimeSelected and selectedGuest, and each change is reported to the registered OnDialogListener,
 * which receives the final confirm or edit request. For some statuses a call button asks for
 * permissions one at a time and then starts a Twilio Voice call to the restaurant while holding a
 * wake lock. Hang-up, close, cancel, connect failure and disconnect all return to the call button,
 * release the wake lock and end the active call.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.TwilioPermissionListener;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ReservationTimeSlotAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Serves as the click handler for every button in the layout, the time-slot adapter's listener,
 * the time picker's callback and the activity's Twilio permission listener, so all these events
 * land on the state of one instance.
 */
public class ReservationDialog implements View.OnClickListener, ReservationTimeSlotAdapter.TimeSlotClickedListener,
        TimePickerDialog.OnTimeSetListener, TwilioPermissionListener {
    /**
     * Null until createDialog runs to the point of building it; show, dismiss and isShowing all
     * check for null first.
     */
    private Dialog dialog;
    private ImageView closeButton, restaurantImage;
    private TextView phoneNo, addressLineTwo, addressLineOne, restaurantName, dialogMessage, mEditButton;
    private FragmentActivity activity;
    private RestaurantDetail restaurantDetail;
    private UserProfileModel userProfile;
    private LinearLayout mChangeLocation;
    private Button mConfirmButton;
    private LinearLayout mEditButtonLayout;
    LinearLayout reservationTimeOption;
    private HorizontalScrollView reservationTimeSlotOption;
    private LinearLayout reservationTimeContent;
    LinearLayout reservationGuestOption;
    /**
     * Rebuilt on every createDialog call and bound to the time_slots container, so slots from an
     * earlier dialog do not carry over.
     */
    private ReservationTimeSlotAdapter reservationTimeSlotAdapter;
    private Button mSearchTimeAndDateButton;
    private LinearLayout mSelectionContent;
    /**
     * Holds the chosen hour and minute and the date the time picker works on; createDialog may
     * replace it with a calendar in the restaurant's time zone.
     */
    private Calendar mCalendar = Calendar.getInstance();
    TextView reservationTimeText, reservationGuestText, restaurantCloseText;
    /**
     * mTimeSelected is kept in 24-hour "HH:mm:ss" form, for example "19:30:00", because
     * mappingTimeSelected splits it on colons and getReservationTime parses it with that pattern.
     */
    private String mTimeSelected, mDateSelected;
    /**
     * One of the six status constants below; it picks the branch in setViewByStatusDialog and is
     * passed back in onchangeLocationClicked.
     */
    private int statusReservation;
    /**
     * One-based guest count that starts at 2; showGuestPickerDialog turns it into an array index
     * by subtracting one.
     */
    private int selectedGuest = 2;
    /**
     * When true, the lunch variants are used: the lunch edit text, the "L" meal code for the time
     * picker and the hiding of the selection views in setButtonView.
     */
    private boolean isStatusTappingButton;
    /**
     * String resource id chosen by the set...Status helpers and read by setViewByStatusDialog
     * right after, so each helper must run before the getString call that uses it.
     */
    private int idMessage;
    private LinearLayout reservationLegalNotice;
    private FragmentManager currentFragment;
    private TextView mInlineErrorPhoneNumber;
    private EditText mInputPhoneNumber;
    private LinearLayout mInputPhoneNumberContent;

    private LinearLayout mCallButtonVipUser;
    private LinearLayout mHangUpButton;

    /**
     * Values of statusReservation.
     */
    private static final int AVAILABLE_SLOT_DEFAULT_TIME = 1;
    private static final int AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE = 2;
    private static final int NOT_AVAILABLE_VIP_USER = 3;
    private static final int NOT_AVAILABLE_NOT_VIP_USER = 4;
    private static final int NOT_AVAILABLE_DEFAULT_LUNCH = 5;
    /**
     * BEST_GUEST_USER and NOT_AVAILABLE_VIP_USER share setupNotAvailableVipUserView and differ
     * only in the message shown.
     */
    private static final int BEST_GUEST_USER = 6;


    /**
     * Copy of the stored IS_CONFIRM_CLICKED preference; the preference itself is what blocks
     * repeated confirm taps.
     */
    private boolean isConfirmTapped = false;
    /**
     * Set once a Twilio connect has been issued and cleared by showCallButton, so showHangUpButton
     * starts at most one call per press of the call button.
     */
    private boolean isTwilioInitialized;

    private static final String TAG = "VoiceActivity";
    /**
     * Public so the hosting activity can tell which permission result belongs to this dialog's
     * call flow.
     */
    public static final int REQUEST_CODE_TWILIO_RESERVATION_CALL_PHONE = 10;
    public static final int REQUEST_CODE_TWILIO_RESERVATION_RECORD_AUDIO = 20;
    public static final int REQUEST_CODE_TWILIO_RESERVATION_READ_CONTACTS = 30;
    private static final String PROXIMITY_SCREEN_OFF_WAKE_LOCK = "PROXIMITY_SCREEN_OFF_WAKE_LOCK";
    private static final String REGULAR_EXPRESSION_COLON = ":";

    private static final String PHONE_NUMBER_EMPTY = "phoneNumber_empty";
    private static final String PHONE_NUMBER_WRONG_PATTERN = "phoneNumber_wrong_pattern";

    // wake lock held during a Twilio call
    private PowerManager.WakeLock wakeLock;
    /**
     * Passed as the level to newWakeLock; it is later overwritten by the PowerManager constant
     * looked up by reflection.
     */
    private int field = 32;

    /**
     * Capability token from ReservationUtils, fetched again for each call and handed to
     * ConnectOptions.
     */
    private String accessToken;
    private Call activeCall;
    private AudioManager audioManager;
    /**
     * Audio mode saved when a call connects and put back when focus is released.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Parameters sent with each Voice.connect; the same map is reused, so each call overwrites the
     * three keys put in initTwilioCall.
     */
    HashMap<String, String> twiMLParams = new HashMap<>();

    /**
     * The 24-hour pattern is the stored form of mTimeSelected; the h:mma pattern, for example
     * "7:30PM", is the form shown in the labels and time slots.
     */
    private static final String HOUR_MINUTE_SECOND_FORMAT = "HH:mm:ss";
    private static final String EEE_MMM_D_YYYY = "EEE, MMMM d, yyyy";
    private static final String AM_PM_FORMAT = "h:mma";
    /**
     * Step in minutes for the time picker and for rounding the current time up.
     */
    private static final int INTERVAL_15_MINUTE = 15;

    /**
     * Whether a Twilio call was started from the call button.
     */
    private boolean isCallButtonMode;

    /**
     * True only while the NOT_AVAILABLE_DEFAULT_LUNCH view is shown and no time has been picked;
     * it keeps guest changes from calling onTimeorGuestChangeListener.
     */
    private boolean isNotAvailableDefaultLunch = false;
    /**
     * Passed to getMinTimePicker; set by the default-lunch view and cleared when the dialog is
     * dismissed.
     */
    private boolean isFromSelectPopup = false;

    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;

    /**
     * Matches an optional one- or two-digit "+" prefix followed by a space, a three-digit area
     * code with optional parentheses and then three and four digits with an optional space, dot or
     * dash between groups, so "(555) 123-4567" and "555.123.4567" both pass.
     */
    private static final Pattern phonePattern = Pattern
            .compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");

    /**
     * Created as the instance is built, so the same listener object is passed to every
     * Voice.connect this dialog makes.
     */
    Call.Listener callListener = callListener();

    /**
     * Leaves every field null, so createDialog must supply the activity, restaurant and profile or
     * it returns without building a dialog.
     */
    ReservationDialog() {
    }

    /**
     * Initialize this class
     *
     * @param activity             current activity
     * @param restaurantData       restaurantData
     * @param userProfile          userProfile
     * @param mTimeSlotSelected    mTimeSlotSelected
     * @param mDateSlotSelected    mDateSlotSelected
     * @param mCurrentFragmentDate mCurrentFragmentDate
     */
    public ReservationDialog(FragmentActivity activity, RestaurantDetail restaurantData,
                             UserProfileModel userProfile, String mTimeSlotSelected, String mDateSlotSelected,
                             FragmentManager mCurrentFragmentDate) {
        // Values given here take precedence; createDialog only fills in the ones still null.
        this.activity = activity;
        this.restaurantDetail = restaurantData;
        this.userProfile = userProfile;
        this.mTimeSelected = mTimeSlotSelected;
        this.mDateSelected = mDateSlotSelected;
        this.currentFragment = mCurrentFragmentDate;
    }

    /**
     * Listener for dialog events
     */
    private OnDialogListener mOnDialogListener = null;

    /**
     * Forwards the tapped slot and then, only when a listener is set, also stores it and redraws
     * the adapter; with no listener the selection is not kept.
     */
    @Override
    public void onTimeSlotItemClick(String timeSlot, int position) {
        if (mOnDialogListener != null) {
            mOnDialogListener.onTimeSlotClicked(timeSlot, position);
            // Converts the shown slot, for example "7:30PM", into the stored form "19:30:00".
            mTimeSelected = CommonUtils.uiTimeFormatter(timeSlot, AM_PM_FORMAT,
                    HOUR_MINUTE_SECOND_FORMAT, restaurantDetail);
            // The adapter compares slots in display form, so the unconverted timeSlot is passed
            // here.
            reservationTimeSlotAdapter.setSelectedTimeSlot(timeSlot);
            reservationTimeSlotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Time picker callback; only hour and minute change, and the date already in mCalendar is
     * kept.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);

        // Refreshes the label, the stored time and the listener from the updated calendar.
        updateTimeText();
    }

    /**
     * Rebuilds the displayed time from mCalendar, stores it in 24-hour form and notifies the
     * listener with the current guest count.
     */
    private void updateTimeText() {
        String timeSelected = DateUtils.convert24Hours12HoursFormat(mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE));
        // A converted text that starts with a zero loses it, and the spaces are removed below, so
        // the result fits the "h:mma" pattern, which has no leading zero and no space.
        if (timeSelected.startsWith("0")) {
            timeSelected = timeSelected.substring(1);
        }

        reservationTimeText.setText(timeSelected.replace(" ", ""));
        // The same cleaned text is shown in the label and parsed back into "HH:mm:ss" for
        // mTimeSelected.
        mTimeSelected = CommonUtils.uiTimeFormatter(timeSelected.replace(" ", ""), AM_PM_FORMAT,
                HOUR_MINUTE_SECOND_FORMAT, restaurantDetail);
        mOnDialogListener.onTimeorGuestChangeListener(mTimeSelected, selectedGuest);
        // Picking a time ends the default-lunch state, so later guest changes are reported again.
        isNotAvailableDefaultLunch = false;
    }

    /**
     * create dialog with paramater.
     *
     * @param isCancelable                   status dialog cancelable
     * @param activity                       current activity
     * @param statusReservation              statusReservation
     * @param restaurantData                 restaurantData
     * @param userProfile                    userProfile
     * @param statusTappingButton            statusTappingButton
     * @param defaultTime                    defaultTime
     * @param defaultDateSelected            defaultDateSelected
     * @param timeSlots                      timeSlots
     */
    public void createDialog(boolean isCancelable, FragmentActivity activity, int statusReservation,
                             RestaurantDetail restaurantData, UserProfileModel userProfile, boolean statusTappingButton,
                             String defaultTime, String defaultDateSelected, ArrayList<String> timeSlots) {

        // Each of the three guards keeps a value given earlier, fills it from the argument when
        // missing, and returns without building the dialog when both are null, leaving the dialog
        // field as it was.
        if (this.activity == null && activity != null) {
            this.activity = activity;
        } else if (this.activity == null) {
            return;
        }

        // Only in this branch is mCalendar replaced by a calendar in the restaurant's time zone; a
        // restaurant given through the constructor leaves the earlier Calendar.getInstance() in
        // place.
        if (this.restaurantDetail == null && restaurantData != null) {
            this.restaurantDetail = restaurantData;
            mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantData);
        } else if (restaurantDetail == null) {
            return;
        }

        if (this.userProfile == null && userProfile != null) {
            this.userProfile = userProfile;
        } else if (this.userProfile == null) {
            return;
        }

        // Default time and date are optional and only fill values still null; a missing one does
        // not stop the build.
        if (this.mTimeSelected == null && defaultTime != null) {
            this.mTimeSelected = defaultTime;
        }

        if (this.mDateSelected == null && defaultDateSelected != null) {
            this.mDateSelected = defaultDateSelected;
        }

        // Status and lunch flag are overwritten on every call, unlike the values above.
        this.statusReservation = statusReservation;
        this.isStatusTappingButton = statusTappingButton;

        // A new Dialog is made on each call, so views, listeners and the adapter are bound fresh
        // each time.
        dialog = new Dialog(this.activity,
                R.style.reservation_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reservation_dialog);
        // isCancelable only controls closing by an outside tap.
        dialog.setCanceledOnTouchOutside(isCancelable);
        // Closing by back or an outside tap skips onClick, so the call is ended and the wake lock
        // released here as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (isCallButtonMode) {
                    disconnectPhoneAndReleaseWakeLock();
                    isCallButtonMode = false;
                }
            }
        });

        // getWindow can be null, so the transparent background is set only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(this.activity.getResources()
                            .getColor(R.color.transparent)));

        closeButton = dialog.findViewById(R.id.close_modal_dt); // button show on dialog
        dialogMessage = dialog.findViewById(R.id.message_text);
        restaurantName = dialog.findViewById(R.id.restaurant_name);
        addressLineOne = dialog.findViewById(R.id.address_line_one);
        addressLineTwo = dialog.findViewById(R.id.address_line_two);
        phoneNo = dialog.findViewById(R.id.phone_no);
        restaurantImage = dialog.findViewById(R.id.restaurant_image);
        mChangeLocation = dialog.findViewById(R.id.change_location_button);
        mEditButton = dialog.findViewById(R.id.edit_button);
        mConfirmButton = dialog.findViewById(R.id.confirm_button);
        mEditButtonLayout = dialog.findViewById(R.id.edit_button_layout);
        reservationTimeSlotOption = dialog.findViewById(R.id.timeslot_layout);
        reservationTimeContent = dialog.findViewById(R.id.time_slots);
        // The adapter draws into reservationTimeContent directly; its list is filled later by
        // mappingTimeSlots.
        reservationTimeSlotAdapter = new ReservationTimeSlotAdapter(this.activity, reservationTimeContent, null, false);
        reservationGuestOption = dialog.findViewById(R.id.reservation_guest_option);
        reservationGuestText = dialog.findViewById(R.id.reservation_guest_text);
        reservationLegalNotice = dialog.findViewById(R.id.legal_notice_dialog);
        reservationTimeOption = dialog.findViewById(R.id.reservation_time_option);
        reservationTimeText = dialog.findViewById(R.id.reservation_time_text);
        restaurantCloseText = dialog.findViewById(R.id.restaurant_close_text);
        TextView openTableTermCondition = dialog.findViewById(R.id.opentable_term_condition);
        // Needed so links inside the terms text respond to taps.
        openTableTermCondition.setMovementMethod(LinkMovementMethod.getInstance());

        mInputPhoneNumberContent = dialog.findViewById(R.id.input_phone_number_reservation);
        mInlineErrorPhoneNumber = dialog.findViewById(R.id.inline_error_phone_number);
        mInputPhoneNumber = dialog.findViewById(R.id.input_phone_number_field);
        // The standard formatter handles numbers not starting with "1"; input that starts with "1"
        // goes through CommonUtils.formatPhoneNumber instead.
        mInputPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // Checks the field's whole current text, not the changed part, so the branch can
                // switch as the first digit is typed or deleted.
                if (!mInputPhoneNumber.getText().toString().startsWith("1")) {
                    super.afterTextChanged(s);
                } else {
                    // setText below fires afterTextChanged again; mFormatting makes that nested
                    // call do nothing, which stops endless reformatting.
                    if (!mFormatting) {
                        mFormatting = true;
                        // mAfter is the count of characters just inserted; a deletion gives 0 and
                        // is left unformatted, so backspace is not undone by reformatting.
                        if (mAfter != 0) {
                            String formattedString = CommonUtils.formatPhoneNumber(String.valueOf(s));
                            mInputPhoneNumber.setText(formattedString);
                            int length = mInputPhoneNumber.getText().length();
                            // setText puts the cursor at the start, so it is moved back to the end
                            // of the formatted text.
                            mInputPhoneNumber.setSelection(length, length);
                        }
                        mFormatting = false;
                    }
                }
            }

        });
        mSearchTimeAndDateButton = dialog.findViewById(R.id.search_date_and_time_button);
        mSelectionContent = dialog.findViewById(R.id.selection_content);

        mCallButtonVipUser = dialog.findViewById(R.id.call_button);

        mHangUpButton = dialog.findViewById(R.id.hang_up_button);

        // create instance PowerManager
        PowerManager powerManager = (PowerManager) this.activity
                .getSystemService(Context.POWER_SERVICE);
        // The wake lock is tagged with the activity's class name and held only between
        // showHangUpButton and disconnectPhoneAndReleaseWakeLock.
        wakeLock = powerManager.newWakeLock(field,
                this.activity.getLocalClassName());
        // look up the proximity wake lock level by reflection
        try {
            field = PowerManager.class.getField(PROXIMITY_SCREEN_OFF_WAKE_LOCK).getInt(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }

        // Listeners are attached before the status logic, which only changes visibility and text.
        setViewListener();

        // mappingTimeSelected parses mTimeSelected, so it runs only when a time is known.
        if (mTimeSelected != null) {
            mappingTimeSelected();
        }

        // Must run after every view is looked up, since each status branch shows or hides several
        // of them.
        setViewByStatusDialog(statusReservation, statusTappingButton, timeSlots);

        mappingRestaurantDataToView();
        // For status AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE the slot list is read in
        // setupAvailableSlotDefaultNotAvailableView above, so it must not be null there; here null
        // only hides the slot row.
        if (timeSlots != null) {
            mappingTimeSlots(timeSlots, defaultTime);
        } else {
            reservationTimeContent.setVisibility(View.GONE);
        }
    }

    /**
     * mapping time selected to view
     */
    private void mappingTimeSelected() {
        // The label is built by uiTimeFormatter while mCalendar gets hour and minute from the raw
        // parts; "19:30:00" splits to "19" and "30", so the calendar gets 19:30.
        String timeInFormat = CommonUtils.uiTimeFormatter(mTimeSelected,
                HOUR_MINUTE_SECOND_FORMAT, AM_PM_FORMAT, restaurantDetail);
        // Needs at least two numeric parts separated by colons, otherwise indexing or parseInt
        // throws.
        String[] split = mTimeSelected.split(REGULAR_EXPRESSION_COLON);
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[INDEX_0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(split[INDEX_1]));
        reservationTimeText.setText(timeInFormat);
    }

    /**
     * Add view listener
     */
    private void setViewListener() {
        mChangeLocation.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        phoneNo.setOnClickListener(this);
        mSearchTimeAndDateButton.setOnClickListener(this);
        mCallButtonVipUser.setOnClickListener(this);
        mHangUpButton.setOnClickListener(this);
        reservationGuestOption.setOnClickListener(this);
        reservationTimeOption.setOnClickListener(this);
    }

    /**
     * Set view when load dialog depend on status
     *
     * @param statusReservation   is integer
     * @param twinkle             Lunch or dinner
     * @param timeslotStringArray time slot
     */
    public void setViewByStatusDialog(int statusReservation, boolean twinkle,
                                      ArrayList<String> timeslotStringArray) {
        // A status matching none of the cases leaves this empty, so the message view is blanked.
        String message = "";
        SpannableString content = new SpannableString(this.activity.getResources()
                .getString(R.string.dl_edit_button_text));
        // Underlines the edit link text; getContent may swap it for the lunch text with its own
        // underline.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        reservationTimeSlotOption.setVisibility(View.GONE);// default hide time slot view when load
        // Resets the confirm button to full opacity in case the default-lunch view had set it to
        // half.
        mConfirmButton.setAlpha(INDEX_1);
        switch (statusReservation) {
            case AVAILABLE_SLOT_DEFAULT_TIME:
                // Must precede the getString below because it sets idMessage, which is formatted
                // with the user's first name and the time in "h:mma" form.
                setAvailableSlotDefaultTime(twinkle);
                message = this.activity.getResources().getString(idMessage,
                        getUserName(userProfile), getReservationTime());
                content = getContent(content);
                setupAvailableSlotDefaultTime(content);
                break;
            case AVAILABLE_SLOT_DEFAULT_NOT_AVAILABLE:
                setViewAvaiableSlotDefaultNotAvailableStatus(twinkle);
                message = this.activity.getResources().getString(idMessage,
                        getUserName(userProfile), getReservationTime());
                setupAvailableSlotDefaultNotAvailableView(content, timeslotStringArray);
                break;
            case NOT_AVAILABLE_VIP_USER:
                message = this.activity.getResources().getString(R.string.reservation_notavailable_vip_message,
                        getUserName(userProfile));
                setupNotAvailableVipUserView();
                break;
            case NOT_AVAILABLE_NOT_VIP_USER:
                setViewNotAvailableNotVipUserStatus(twinkle);
                message = this.activity.getResources().getString(idMessage,
                        getUserName(userProfile));
                setupNotAvailableNotVipUserView();
                break;
            case NOT_AVAILABLE_DEFAULT_LUNCH:
                message = this.activity.getResources().getString(R.string.dl_available_time_slot_not_default_lunch_text,
                        getUserName(userProfile));
                setupNotAvailableDefaultLunchView();
                break;
            case BEST_GUEST_USER:
                message = this.activity.getResources().getString(R.string.reservation_notavailable_best_guest_message,
                        getUserName(userProfile));
                setupNotAvailableVipUserView();
                break;
            // Unknown statuses change no view, and only the message is cleared.
            default:
                break;
        }
        dialogMessage.setText(message);
    }

    /**
     * With the lunch flag set, a new underlined span with the lunch edit text replaces the one
     * passed in; otherwise the argument is returned unchanged.
     */
    private SpannableString getContent(SpannableString content) {
        if (isStatusTappingButton) {
            content = new SpannableString(this.activity.getResources()
                    .getString(R.string.lunch_edit_button_text));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        }
        return content;
    }

    /**
     * Set view for case case AVAIABLE_SLOT_DEFAULT_TIME
     *
     * @param twinkle is a boolean, true is Lunch, false is Dinner
     */
    private void setAvailableSlotDefaultTime(boolean twinkle) {
        if (twinkle) {
            idMessage = R.string.dl_available_time_slot_default_text_lunch;
        } else {
            idMessage = R.string.dl_available_time_slot_default_text_dine;
        }
    }

    /**
     * Set view for case case AVAIABLE_SLOT_DEFAULT_NOT_AVAILABLE
     *
     * @param twinkle is a boolean, true is Lunch, false is Dinner
     */
    private void setViewAvaiableSlotDefaultNotAvailableStatus(boolean twinkle) {
        // Lunch uses the not-default lunch text and dinner reuses the dinner default text, so only
        // lunch differs from setAvailableSlotDefaultTime.
        if (twinkle) {
            // twinkle is a boolean, true is Lunch, false is Dinner
            idMessage = R.string.dl_available_time_slot_not_default_lunch_text;
        } else {
            idMessage = R.string.dl_available_time_slot_default_text_dine;
        }
    }

    /**
     * Set view for case case NOT_AVAILABLE_NOT_VIP_USER
     *
     * @param twinkle is a boolean, true is Lunch, false is Dinner
     */
    private void setViewNotAvailableNotVipUserStatus(boolean twinkle) {
        // Best guest is checked first, then key holder, then lunch or dinner, so a user with both
        // designations gets the best-guest message.
        if (isBestGuestUser()) {
            idMessage = R.string.reservation_notavailable_best_guest_message;
        } else if (isWLMUser()) {
            idMessage = R.string.reservation_notavailable_vip_message;
        } else if (twinkle) {
            // twinkle is a boolean, true is Lunch, false is Dinner
            idMessage = R.string.dl_not_available_not_vip_user_lunch_text;
        } else {
            idMessage = R.string.dl_not_available_not_vip_user_text;
        }
    }

    private boolean isBestGuestUser() {
        // Reads the profile stored as JSON in preferences, not the userProfile field; a missing
        // profile, user info or designation list, or an empty one, counts as false.
        final UserProfileModel userProfileModel =
                CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(activity),
                        UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().getGuestDesignations() != null &&
                userProfileModel.getUserInfo().getGuestDesignations().size() != 0) {
            return CommonUtils.isBestGuestUser(userProfileModel);
        }
        return false;
    }

    /**
     * Same checks as isBestGuestUser on the stored profile, but the result comes from
     * CommonUtils.isKeyHolder.
     */
    private boolean isWLMUser() {
        final UserProfileModel userProfileModel =
                CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(activity),
                        UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().getGuestDesignations() != null &&
                userProfileModel.getUserInfo().getGuestDesignations().size() != 0) {
            return CommonUtils.isKeyHolder(userProfileModel);
        }
        return false;
    }

    /**
     * Set view for case case AVAIABLE_SLOT_DEFAULT_TIME
     *
     * @param content text button
     */
    private void setupAvailableSlotDefaultTime(SpannableString content) {
        // setButtonView runs first so that, with the lunch flag, the slot and selection views are
        // hidden before the edit and confirm controls are shown.
        setButtonView();
        mConfirmButton.setClickable(true);
        mEditButton.setText(content);
        mEditButtonLayout.setVisibility(View.VISIBLE);
        mConfirmButton.setText(this.activity.getResources()
                .getString(R.string.dl_confirm_button_text));
        setPhoneNumberVisibility();
    }

    /**
     * set button view
     */
    private void setButtonView() {
        // Lunch mode hides the slot row and the location change; otherwise the slot row is shown.
        if (isStatusTappingButton) {
            // some view will not be displayed by isStatusTappingButton
            mSelectionContent.setVisibility(View.GONE);
            reservationTimeContent.setVisibility(View.GONE);
            mChangeLocation.setVisibility(View.GONE);
            // hide horizontal view
            reservationTimeSlotOption.setVisibility(View.GONE);
        } else {
            reservationTimeSlotOption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set view for case case AVAIABLE_SLOT_DEFAULT_NOT_AVAILABLE
     *
     * @param content text button
     */
    private void setupAvailableSlotDefaultNotAvailableView(SpannableString content, ArrayList<String> timeArray) {
        mConfirmButton.setClickable(true);
        // An empty slot list hides the slot container while the slot row around it stays visible;
        // a null list throws here.
        reservationTimeContent.setVisibility(timeArray.isEmpty() ? View.GONE : View.VISIBLE);
        // show horizontal view time slot
        reservationTimeSlotOption.setVisibility(View.VISIBLE);
        mEditButton.setText(content);
        mEditButtonLayout.setVisibility(View.VISIBLE);
        mConfirmButton.setText(this.activity.getResources()
                .getString(R.string.dl_confirm_button_text));
        setPhoneNumberVisibility();
    }

    /**
     * Set view for case case NOT_AVAILABLE_VIP_USER
     */
    private void setupNotAvailableVipUserView() {
        // All booking controls are hidden and only the call button and, when closed, the closed
        // text stay in reach.
        this.mEditButtonLayout.setVisibility(View.GONE);
        this.mConfirmButton.setVisibility(View.GONE);
        this.mCallButtonVipUser.setVisibility(View.VISIBLE);
        this.mSelectionContent.setVisibility(View.GONE);
        this.reservationTimeContent.setVisibility(View.GONE);
        this.mChangeLocation.setVisibility(View.GONE);
        this.reservationLegalNotice.setVisibility(View.GONE);
        // When open, showCloseRestaurantText(false) shows the call button unless the hang-up
        // button is already shown; when closed, the text replaces the call button.
        boolean isRestaurantOpen =
                ReservationUtils.checkStatusOpenRestaurant(restaurantDetail);
        /**
         * only show close restaurant text view when the restaurant is closed
         */
        boolean isShowRestaurantClose = !isRestaurantOpen;
        showCloseRestaurantText(isShowRestaurantClose);
    }

    /**
     * Set view for case case NOT_AVAILABLE_NOT_VIP_USER
     */
    private void setupNotAvailableNotVipUserView() {
        // Computed up front but used only for users with a best-guest or key-holder designation.
        boolean isRestaurantOpen =
                ReservationUtils.checkStatusOpenRestaurant(restaurantDetail);

        // Users with neither designation get search and location change; the others get the call
        // button while open or the closed text otherwise.
        if (!isBestGuestUser() && !isWLMUser()) {
            this.mSearchTimeAndDateButton.setVisibility(View.VISIBLE);
            this.mChangeLocation.setVisibility(View.VISIBLE);
        } else {
            if (isRestaurantOpen) {
                this.mCallButtonVipUser.setVisibility(View.VISIBLE);
            } else {
                /**
                 * only show close restaurant text view
                 */
                showCloseRestaurantText(true);
            }
            this.mChangeLocation.setVisibility(View.GONE);
        }

        this.mEditButtonLayout.setVisibility(View.GONE);
        this.mConfirmButton.setVisibility(View.GONE);
        this.mSelectionContent.setVisibility(View.GONE);
        this.reservationTimeContent.setVisibility(View.GONE);
        this.reservationLegalNotice.setVisibility(View.GONE);
    }

    /**
     * Set view for case case NOT_AVAILABLE_DEFAULT_LUNCH
     */
    private void setupNotAvailableDefaultLunchView() {
        this.mConfirmButton.setVisibility(View.VISIBLE);
        this.mConfirmButton.setText(this.activity.getResources()
                .getString(R.string.dl_confirm_button_text));
        // Half opacity and no clicks keep confirm visible but unusable until a time is picked.
        this.mConfirmButton.setAlpha(0.5f);
        this.mConfirmButton.setClickable(false);
        this.mSearchTimeAndDateButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the edit link's space so the layout does not shift.
        this.mEditButtonLayout.setVisibility(View.INVISIBLE);
        this.mSelectionContent.setVisibility(View.VISIBLE);
        this.reservationTimeContent.setVisibility(View.GONE);
        reservationTimeText.setText(R.string.talrino_options_hint);
        // Both flags are set here: the first mutes guest-change callbacks until a time is set, the
        // second changes the time picker's minimum.
        isNotAvailableDefaultLunch = true;
        isFromSelectPopup = true;
    }

    /**
     * mapping restaurant data from api response to view
     */
    private void mappingRestaurantDataToView() {
        // Keeps only the first five characters, so "30305-1234" shows as "30305"; a zip code
        // shorter than five characters makes substring throw.
        String fiveDigitZipcode = restaurantDetail.getAddress().getZipCode()
                .substring(INDEX_0, 5); // get 5 first numbers of zip code
        restaurantName.setText(restaurantDetail.getName());
        addressLineOne.setText(restaurantDetail.getAddress().getLineOne());
        addressLineTwo.setText(restaurantDetail.getAddress().getCity() + ", "
                + restaurantDetail.getAddress().getState() + " "
                + fiveDigitZipcode);
        // The image is loaded only with a network connection and an image present; otherwise the
        // layout's own image stays.
        if (CommonUtils.isConnected(activity) && restaurantDetail.getSmallImage() != null)
            PicassoUtil.getInstance().loadImage(activity,
                    restaurantImage, restaurantDetail.getSmallImage().getUrl());
        // An empty or null number leaves the phone text as the layout set it.
        if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getPhoneNumber())) {
            String phoneNumber = CommonUtils
                    .formatPhoneNumber(restaurantDetail.getPhoneNumber());// get
            // phoneNumber
            phoneNo.setText(Html.fromHtml(CommonUtils.getUnderlinedPhoneNumber(phoneNumber)));
        }

    }

    /**
     * mapping Time slot data from api response to view
     *
     * @param timeslotData timeslotData
     * @param defaultTime  defaultTime
     */
    public void mappingTimeSlots(ArrayList<String> timeslotData, String defaultTime) {

        // Slots arrive in API form and are converted with the restaurant in mind before being
        // handed to the adapter.
        ArrayList<String> arrayTimeFormatted = ReservationUtils
                .timeslotArrayTimeFormatter(timeslotData, restaurantDetail);

        reservationTimeSlotAdapter.clear();
        reservationTimeSlotAdapter.appendData(arrayTimeFormatted);

        String defaultTimeFormat = defaultTime;
        // "H:mm:ss" accepts both "9:00:00" and "19:00:00", turning them into "9:00AM" and "7:00PM"
        // so they match the adapter's slot text.
        defaultTimeFormat = CommonUtils.uiTimeFormatter(defaultTimeFormat, "H:mm:ss", AM_PM_FORMAT, restaurantDetail);

        reservationTimeSlotAdapter.setSelectedTimeSlot(defaultTimeFormat);
        reservationTimeSlotAdapter.setTimeSlotClickedListener(this);
        reservationTimeSlotAdapter.createView();

        // The slot row's width is known only after layout, so the adapter is sized and redrawn
        // from a posted runnable.
        reservationTimeSlotOption.post(new Runnable() {
            @Override
            public void run() {
                reservationTimeSlotAdapter.setReservationTimeSlotContainerWidth(reservationTimeSlotOption.getMeasuredWidth());
                reservationTimeSlotAdapter.notifyDataSetChanged();
            }
        });
        // The stored time becomes the raw default even if an earlier slot tap set another value.
        mTimeSelected = defaultTime;
    }

    /**
     * method for show dialog.
     */
    public void show() {
        // Skips a second show and any show while the activity is finishing, when adding a window
        // would fail.
        if (dialog != null && !isShowing()
                && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * method for dismiss dialog .
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clears the flag set by the default-lunch view, so a later dialog starts from the
            // normal time-picker minimum.
            isFromSelectPopup = false;
        }
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_modal_dt:
                dismissAndCheckTwillioCallButton();
                break;
            case R.id.change_location_button:
                changeLocationButtonEvent();
                break;
            case R.id.edit_button:
                editButtonEvent();
                break;
            case R.id.confirm_button:
                confirmButtonTapped();
                break;
            case R.id.phone_no:
                phoneNumberButtonEvent();
                break;
            case R.id.search_date_and_time_button:
                searchDateAndTimeButtonClicked();
                break;
            case R.id.call_button:
                setTwilioCallButton(true);
                break;
            case R.id.hang_up_button:
                setTwilioCallButton(false);
                break;
            case R.id.reservation_guest_option:
                showGuestPickerDialog();
                break;
            case R.id.reservation_time_option:
                showTimePicker();
                break;
            // Any click on a view id not listed here just closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * method search date and time when restaurant no-available
     */
    private void searchDateAndTimeButtonClicked() {
        // The site config is assumed to hold a default time in "HH:mm..." form, split into hour
        // and minute below.
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(this.activity, true);
        Calendar instance = DateUtils
                .getCurrentInternetTime(this.activity, restaurantDetail);
        final int minute = instance.get(Calendar.MINUTE);
        final int hour = instance.get(Calendar.HOUR_OF_DAY);

        String[] defaultTime = siteConfigModel.getReservationDefaultTime().split(REGULAR_EXPRESSION_COLON);
        // If the restaurant's current time is earlier than the default, the default is used; with
        // default "17:00:00", 15:30 picks "17:00:00", while exactly 17:00 keeps the current choice
        // because 0 is not less than 0.
        if (hour < Integer.parseInt(defaultTime[INDEX_0]) || ((hour == Integer.parseInt(defaultTime[INDEX_0]))
                && (minute < Integer.parseInt(defaultTime[INDEX_1])))) {
            mTimeSelected = siteConfigModel.getReservationDefaultTime();
        }
        // Hands the possibly updated time to the same edit path as the edit button.
        editButtonEvent();
    }

    /**
     * Variable check button confirm status mean select true or false
     */
    private void confirmButtonTapped() {
        // The flag lives in preferences, so a tap is ignored while it is true, even from another
        // dialog instance.
        isConfirmTapped = PreferenceManager.IS_CONFIRM_CLICKED.getBooleanValue(activity);
        if (!isConfirmTapped) {
            // Set before validation so a double tap cannot send two confirmations;
            // checkPhoneNumberAvailableUser clears it only when the typed number fails validation.
            PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(activity, true);
            checkPhoneNumberAvailableUser();
        }
    }

    /**
     * Set all event when dismiss.
     */
    private void dismissAndCheckTwillioCallButton() {
        // Ends any running call first, so the dialog never closes with the wake lock held from its
        // call.
        if (isCallButtonMode) {
            disconnectPhoneAndReleaseWakeLock();
            isCallButtonMode = false;
        }
        dismiss();
    }

    /**
     * Disconnect Phone And Release WakeLock.
     */
    private void disconnectPhoneAndReleaseWakeLock() {
        // The check avoids release on a lock not held, which throws; disconnect is safe to repeat
        // since it nulls the call.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        ReservationDialog.this.disconnect();
    }

    /**
     * call edit when click(onDialogListener).
     */
    private void editButtonEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onEditButtonClicked(mDateSelected, mTimeSelected, selectedGuest);
        }
    }


    /**
     * method of confirmButtonEvent when click(onDialogListener) and username..
     *
     * @param phoneNumber  phoneNumber
     * @param mDateString  mDateString
     * @param mTimeString  mTimeString
     */
    private void confirmButtonEvent(String phoneNumber, String mDateString, String mTimeString) {
        if (mOnDialogListener != null) {
            mOnDialogListener.onConfirmationClicked(phoneNumber, mDateString, mTimeString, selectedGuest);
        }
    }

    /**
     * method of phoneNumberButtonEvent when click(onDialogListener)..
     */
    private void phoneNumberButtonEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onPhoneNumberClicked();
        }
    }

    /**
     * method of changeLocationButtonEvent when click(onDialogListener)..
     */
    private void changeLocationButtonEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onchangeLocationClicked(statusReservation);
        }
    }

    /**
     * method check phone number of user for edit and call api
     */
    private void checkPhoneNumberAvailableUser() {
        // A profile with stored phones uses the default one; otherwise the number typed in the
        // field must pass validation.
        if (!isPhoneNumberAvailable(userProfile)) {
            List<String> phone = getPhoneNumberValidateStatus(
                    mInputPhoneNumber.getText().toString(), phonePattern);
            // Despite its name, this is true when the error list is empty, meaning the number is
            // valid.
            boolean isPhoneValidateErrors = phone.isEmpty();
            mInlineErrorPhoneNumber.setVisibility(View.GONE);
            if (isPhoneValidateErrors) {
                confirmButtonEvent(String.valueOf(mInputPhoneNumber.getText()), mDateSelected, mTimeSelected);
            } else {
                // Clears the confirm lock so the user can fix the number and tap confirm again.
                PreferenceManager.IS_CONFIRM_CLICKED.setBooleanValue(this.activity, false);
                mInlineErrorPhoneNumber.setVisibility(View.VISIBLE);
            }
        } else {
            confirmButtonEvent(getPhoneNumber(userProfile), mDateSelected, mTimeSelected);
        }
    }

    /**
     * method are called when phone number available.
     *
     * @param userProfile userProfile
     * @return string phone
     */
    private String getPhoneNumber(UserProfileModel userProfile) {
        String phoneNumber = "";
        // The default phone id is a long compared as text, so id 42 matches a phone whose id
        // string is "42".
        String phoneId = Long.toString(userProfile.getUserInfo().
                getDefaultPhoneId());
        // The loop does not stop at the first match, so the last match wins, and "" is returned
        // when none matches.
        for (int i = 0; i < userProfile.getUserInfo().getPhones().size(); i++) {
            if (userProfile.getUserInfo().getPhones().get(i).getPhoneId()
                    .equals(phoneId)) {
                phoneNumber = userProfile.getUserInfo().getPhones().get(i).getPhonenumber();
            }
        }
        return phoneNumber;
    }

    /**
     * method check validate.
     *
     * @param phoneNumber phoneNumber
     * @param phonePattern phonePattern
     * @return list string
     */
    public List<String> getPhoneNumberValidateStatus(String phoneNumber, Pattern phonePattern) {
        // Returns an empty list for a valid number, or exactly one key: empty takes precedence
        // over a pattern mismatch.
        List<String> errors = new ArrayList<>();
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            errors.add(PHONE_NUMBER_EMPTY);
        } else if (!isValid(phoneNumber, phonePattern)) {
            errors.add(PHONE_NUMBER_WRONG_PATTERN);
        }
        return errors;
    }

    /**
     * method check phone number validate match pattern
     *
     * @param phoneNumber phoneNumber
     * @param phonePattern phonePattern
     * @return boolean
     */
    public boolean isValid(String phoneNumber, Pattern phonePattern) {
        // matches() needs the whole string to fit the pattern, so extra text around a valid number
        // fails.
        return phonePattern.matcher(phoneNumber).matches();
    }

    /**
     * method get dialog .
     *
     * @return dialog
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Method dialog listener.
     */
    public interface OnDialogListener {
        /**
         * call change location when click(onDialogListener).
         *
         * @param status integer
         */
        void onchangeLocationClicked(int status);

        /**
         * call onPhoneNumberClicked when click(onDialogListener).
         */
        void onPhoneNumberClicked();

        /**
         * method of onConfirmButtonClicked when click(onDialogListener) and username..
         *
         * @param phoneNumber    phoneNumber
         * @param mDateString  mDateString
         * @param mTimeString   mTimeString
         * @param guestsCount guestsCount
         */
        void onConfirmationClicked(String phoneNumber, String mDateString, String mTimeString,
                                   int guestsCount);

        /**
         * method of onEditButtonClicked when click.
         *
         * @param mDateString  mDateString
         * @param mTimeString  mTimeString
         * @param guestsCount guestsCount
         */
        void onEditButtonClicked(String mDateString, String mTimeString, int guestsCount);

        /**
         * method of onTimeSlotClicked when click.
         *
         * @param timeSlot  timeSlot
         * @param position position
         */
        void onTimeSlotClicked(String timeSlot, int position);


        /**
         * method of onTimeorGuestChangeListener when click.
         *
         * @param timeSlot  timeSlot
         * @param guestsCount guestsCount
         */
        void onTimeorGuestChangeListener(String timeSlot, int guestsCount);
    }

    /**
     * method get user name is string.
     *
     * @param userProfile userProfile
     * @return string
     */
    public String getUserName(UserProfileModel userProfile) {
        // Returns "" when the profile, its user info or the first name is missing or empty;
        // getName itself is assumed present.
        String firstNameUser;
        if (userProfile != null && userProfile.getUserInfo() != null
                && !CommonUtils.isEmptyTextOrNull(userProfile.getUserInfo().getName().getFirstname())) {
            firstNameUser = userProfile.getUserInfo().getName().getFirstname();
            // Upper-cases only the first letter, so "anna" becomes "Anna" and "ANNA" stays "ANNA".
            firstNameUser = firstNameUser.substring(INDEX_0, 1).toUpperCase() + firstNameUser.substring(INDEX_1);
            return firstNameUser;
        } else {
            return "";
        }
    }

    /**
     * Method get time reservation.
     *
     * @return string
     */
    private String getReservationTime() {
        // Both formatters use the restaurant's zone, so "19:30:00" parses and formats back to
        // "7:30PM" without a shift.
        SimpleDateFormat format = new SimpleDateFormatterUS("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("h:mma");
        formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String reservationTime;
        try {
            reservationTime = formatter.format(format.parse(mTimeSelected));
        } catch (ParseException e) {
            // On a parse failure the restaurant's current time is returned, formatted with the
            // 24-hour parser pattern rather than "h:mma".
            reservationTime = format.format(
                    DateUtils.getCurrentInternetTime(activity, restaurantDetail).getTime());
        }
        return reservationTime;
    }

    /**
     * Method hide or show phone number.
     */
    private void setPhoneNumberVisibility() {
        // The typed phone field appears only when the profile has no stored phones.
        if (isPhoneNumberAvailable(userProfile)) {
            mInputPhoneNumberContent.setVisibility(View.GONE);
        } else {
            mInputPhoneNumberContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method check phone number availDate.
     *
     * @param userProfile userProfile
     * @return boolean
     */
    public boolean isPhoneNumberAvailable(UserProfileModel userProfile) {
        // Only a non-empty phone list counts; the default phone id is not checked here.
        return (userProfile != null && userProfile.getUserInfo() != null
                && !userProfile.getUserInfo().getPhones().isEmpty());
    }

    /**
     * @param mCall is status check Twillio Call
     */
    private void setTwilioCallButton(boolean mCall) {
        // Registers with the activity so its permission results reach onCallButtonTwilioListener;
        // the activity must be a MainActivity or the cast throws.
        isCallButtonMode = mCall;
        ((MainActivity) activity).setTwilioListener(this);

        if (isCallButtonMode) {
            // Permissions are asked one at a time, contacts then audio then calling, and each
            // missing one stops the branch until the next press or callback.
            if (ContextCompat.checkSelfPermission(activity,
                    permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission.READ_CONTACTS},
                        REQUEST_CODE_TWILIO_RESERVATION_READ_CONTACTS);
            } else if (ContextCompat.checkSelfPermission(activity,
                    permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission.RECORD_AUDIO},
                        REQUEST_CODE_TWILIO_RESERVATION_RECORD_AUDIO);
            } else if (ContextCompat.checkSelfPermission(activity,
                    permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission.CALL_PHONE},
                        REQUEST_CODE_TWILIO_RESERVATION_CALL_PHONE);
            } else {
                // All three permissions are held, so the call starts at once.
                showHangUpButton();
            }
        } else {
            showCallButton();
        }
    }

    /**
     * Show Call Button
     */
    private void showCallButton() {
        // Clearing the flag lets the next call button press start a new connection.
        isTwilioInitialized = false;
        mHangUpButton.setVisibility(View.GONE);
        mCallButtonVipUser.setVisibility(View.VISIBLE);
        disconnectPhoneAndReleaseWakeLock();
    }

    /**
     * Show HangUp Button
     */
    public void showHangUpButton() {
        mHangUpButton.setVisibility(View.VISIBLE);
        mCallButtonVipUser.setVisibility(View.GONE);
        // acquire the wake lock
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        UserProfileModel currentUserProfileObject =
                CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.
                        getStringValue(activity), UserProfileModel.class);

        // The call starts only with a stored profile that has a name, a known restaurant and no
        // call already issued.
        if (currentUserProfileObject != null && currentUserProfileObject.getUserInfo() != null &&
                currentUserProfileObject.getUserInfo().getName() != null &&
                restaurantDetail != null && !isTwilioInitialized) {
            // getCurrentTime(false) gives the date part and getCurrentTime(true) the time part,
            // joined as "date at time" in initTwilioCall.
            initTwilioCall(restaurantDetail.getPhoneNumber(),
                    getCurrentTime(false), getCurrentTime(true),
                    currentUserProfileObject.getUserInfo().getName().getFirstname(),
                    currentUserProfileObject.getUserInfo().getName().getLastname());
        }
    }

    /**
     * method get time is string.
     *
     * @param isEdit isEdit
     * @return string
     */
    private String getCurrentTime(boolean isEdit) {
        // Both parts come from the restaurant's current time, not the time chosen in the dialog.
        Calendar instance = DateUtils.getCurrentInternetTime(activity, restaurantDetail);
        return ReservationUtils.getTimeFormatted(isEdit, instance, restaurantDetail);
    }

    /**
     * Called when a requested permission is granted and goes straight to showHangUpButton, which
     * also rechecks isTwilioInitialized.
     */
    @Override
    public void onCallButtonTwilioListener() {
        showHangUpButton();
    }

    /**
     * Set dialog listener .
     * @param mOnDialogListener mOnDialogListener.
     */
    public void setOnDialogListener(OnDialogListener mOnDialogListener) {
        this.mOnDialogListener = mOnDialogListener;
    }

    /**
     * Method set guest picker & send data to the listener
     * by call onTimeorGuestChangeListener
     */
    private void showGuestPickerDialog() {
        String strCancel = activity.getResources().getString(
                R.string.sort_by_cancel_btn);
        String strDone = activity.getResources().getString(
                R.string.sort_by_done_btn);
        String cityArray[] = activity.getResources().getStringArray(
                R.array.number_of_guest_list);
        final CustomPickerSwipeDialog mGuestDialog = new CustomPickerSwipeDialog(activity);
        // selectedGuest is one-based, so the default 2 marks the second entry of the guest list.
        String itemSelectedByName = String.valueOf(cityArray[selectedGuest - 1]);
        if (!"".equalsIgnoreCase(itemSelectedByName)) {
            mGuestDialog.setValueSelected(itemSelectedByName);
        }
        mGuestDialog.createDialog("", "", strDone,
                strCancel, cityArray, itemSelectedByName,
                1);
        mGuestDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's zero-based position becomes a one-based count, so position 3 means
                // 4 guests.
                selectedGuest = mGuestDialog.getPositionItemSelected() + 1;
                updateNumberText(selectedGuest);
                mGuestDialog.dismiss();
            }
        });
        mGuestDialog.show();
    }


    /**
     * update selected guest.
     *
     * @param guests guests.
     */
    private void updateNumberText(int guests) {
        // Adds "s" only above one, giving "1 Guest" and "3 Guests".
        String guestString = String.valueOf(guests)
                + " Guest"
                + (guests > 1 ? "s" : "");
        reservationGuestText.setText(guestString);
        // The change is reported only outside the default-lunch state, where the picker must be
        // used first.
        selectedGuest = guests;
        /** No action when status is NOT_AVAILABLE_DEFAULT_LUNCH */
        if (!isNotAvailableDefaultLunch) {
            mOnDialogListener.onTimeorGuestChangeListener(mTimeSelected, guests);
            isNotAvailableDefaultLunch = false;
        }
    }

    /**
     * Method to show time picker.
     */
    private void showTimePicker() {
        if (activity != null) {
            /** Get selected date from Dialog*/
            SimpleDateFormatterUS formatter = new SimpleDateFormatterUS(EEE_MMM_D_YYYY);
            // The chosen date is formatted in the restaurant's zone so the picker helpers see the
            // restaurant's calendar day.
            formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            String dateSelected = formatter.format(mCalendar.getTime());
            // Starts from now in the restaurant's zone with the minute rounded by getRoundUpMinute
            // to the 15-minute interval.
            Calendar timeRoundUp = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            timeRoundUp.set(Calendar.MINUTE, CommonUtils.getRoundUpMinute(timeRoundUp.get(Calendar.MINUTE), INTERVAL_15_MINUTE));
            // "L" or "D" follows the lunch flag, and isFromSelectPopup changes only the minimum.
            final Calendar max = ReservationUtils
                    .getMaxTimePicker(-29, dateSelected, restaurantDetail, mCalendar,
                            isStatusTappingButton ? "L" : "D");
            final Calendar min = ReservationUtils
                    .getMinTimePicker(dateSelected, restaurantDetail, mCalendar,
                            isStatusTappingButton ? "L" : "D", isFromSelectPopup);
            TimePickerFragment mTimePickerFragment = new TimePickerFragment();
            // With min null, getCalendar gives the rounded now, the current selection or max as
            // the picker's starting time.
            mTimePickerFragment.setTime(getCalendar(timeRoundUp, max, null));
            mTimePickerFragment.setInterval(INTERVAL_15_MINUTE);
            mTimePickerFragment.setOnTimeSetListener(this);
            mTimePickerFragment.setMax(max);
            // The same choice with min gives the lowest pickable time, so the lower bound rises to
            // now when the selection lies in the past.
            mTimePickerFragment.setMin(getCalendar(timeRoundUp, max, min));
            mTimePickerFragment.show(currentFragment, activity.getResources().getString(R.string.time_picker));
        }
    }

    /**
     * When the rounded time is in a reservable range, a selection earlier than it gives
     * timeRoundUp, else min or the selection; outside that range max is used for both start and
     * minimum.
     */
    private Calendar getCalendar(Calendar timeRoundUp, Calendar max, Calendar min) {
        if (isTimeReservation(timeRoundUp, restaurantDetail,
                isStatusTappingButton ? "L" : "D")) {
            if (isPastTime(timeRoundUp)) {
                return timeRoundUp;
            } else if (min != null) {
                return min;
            } else {
                return mCalendar;
            }
        } else {
            return max;
        }
    }

    /**
     * Check time reservation is before time reservation.
     *
     * @param calendar       calendar
     * @param isRestaurant   isRestaurant
     * @param reservationMethod reservationMethod
     * @return boolean
     */
    private boolean isTimeReservation(Calendar calendar, RestaurantDetail isRestaurant,
                                      String reservationMethod) {
        // Only status 2 from CommonUtils.getReservationTime counts as a reservable time for the
        // given meal code.
        int status = CommonUtils.getReservationTime(calendar, isRestaurant, reservationMethod);
        return status == 2;
    }

    /**
     * @param timeInternet calendar timeInternet param
     * @return true/false
     */
    private boolean isPastTime(Calendar timeInternet) {
        // True when the selected calendar is earlier than the given time, comparing epoch
        // milliseconds.
        return mCalendar.getTime().getTime() < timeInternet.getTime()
                .getTime();
    }

    /**
     * Only show text restaurant close.
     *
     * @param shown shown
     */
    private void showCloseRestaurantText(boolean shown) {
        // Showing the closed text always hides the call button, so a closed restaurant cannot be
        // called from here.
        if (shown) {
            restaurantCloseText.setVisibility(View.VISIBLE);
            mCallButtonVipUser.setVisibility(View.GONE);
        } else {
            restaurantCloseText.setVisibility(View.GONE);
            // With the text hidden, the call button returns only if the hang-up button is not on
            // screen.
            mCallButtonVipUser.setVisibility(mHangUpButton.isShown() ? View.GONE : View.VISIBLE);

        }
    }

    //init twilio
    private void initTwilioCall(String mobilePhoneNo, String date, String time, String firstName, String lastName) {
        // Without an activity there is no audio manager, token or context to connect with.
        if (activity == null) {
            return;
        }

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Speakerphone is used because the proximity wake lock may turn the screen off during the
        // call.
        audioManager.setSpeakerphoneOn(true);

        // Makes the hardware volume keys adjust call volume while the dialog is up.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        accessToken = ReservationUtils.generateCapabilityToken(activity);

        // Retrieve reservation data
        String reservationDatetime = date + " at " + time;

        SharedPreferences preferences = activity.getSharedPreferences("EnvironmentConfig", 0);
        String twillioPhoneNo = mobilePhoneNo;
        // A number without "+1" gets it prepended, so "5551234567" becomes "+15551234567".
        if (!twillioPhoneNo.startsWith("+1")) {
            twillioPhoneNo = "+1" + mobilePhoneNo;
        }
        // The "isProduction" flag defaults to true; when false, the stored click-to-call number
        // replaces the restaurant's.
        if (!preferences.getBoolean("isProduction", true)) {
            twillioPhoneNo = PreferenceManager.CLICKTOCALL_NUMBER.getStringValue(activity);
        }

        // The three keys are passed to the Twilio application as connect parameters; names are
        // joined with a space even if one part is null.
        twiMLParams.put("restaurantPhone", twillioPhoneNo);
        twiMLParams.put("reservationDatetime", reservationDatetime);
        twiMLParams.put("guestName", firstName + " " + lastName);
        // The returned Call is kept so disconnect can end it; onConnected later replaces it with
        // the connected instance.
        activeCall = Voice.connect(activity, new ConnectOptions.Builder(accessToken).params(twiMLParams).build(), callListener);
        // Set right after connect is issued, before any result, so repeated callbacks cannot start
        // a second call.
        isTwilioInitialized = true;
    }

    /**
     * Each outcome that ends a call releases audio focus and returns to the call button; only a
     * successful connect takes focus.
     */
    private Call.Listener callListener() {
        return new Call.Listener() {

            @Override
            public void onConnectFailure(Call call, CallException e) {
                // Gives back focus and restores the saved mode before the error toast, then
                // showCallButton frees the wake lock.
                setAudioFocus(false);
                CommonUtils.showToast(String.format("Call Error: %d, %s", e.getErrorCode(), e.getMessage()),
                        Toast.LENGTH_LONG, false, activity);
                showCallButton();
            }

            @Override
            public void onRinging(Call call) {
            }

            @Override
            public void onConnected(Call call) {
                // Focus is taken only once connected, which also stores the mode to restore later.
                setAudioFocus(true);
                activeCall = call;
            }

            @Override
            public void onDisconnected(Call call, CallException e) {
                setAudioFocus(false);
                // A normal hang-up passes a null exception and shows no toast; only an error is
                // reported.
                if (e != null) {
                    CommonUtils.showToast(String.format("Call Error: %d, %s", e.getErrorCode(), e.getMessage()),
                            Toast.LENGTH_LONG, false, activity);
                }
                // Resets the buttons and releases the wake lock for both the remote and the local
                // hang-up.
                showCallButton();
            }
        };
    }

    /**
     * Does nothing before initTwilioCall has set the audio manager.
     */
    private void setAudioFocus(boolean setFocus) {
        if (audioManager != null) {
            if (setFocus) {
                // The current mode is saved before the request so the release branch can restore
                // it.
                savedAudioMode = audioManager.getMode();
                // Request audio focus before making any device switch.
                ReservationUtils.requestAudioFocus(audioManager);

            } else {
                // The saved mode is restored before focus is abandoned.
                audioManager.setMode(savedAudioMode);
                ReservationUtils.abandonAudioFocus(audioManager);
            }
        }
    }

    private void disconnect() {
        // Nulling the reference makes later calls no-ops, as dismiss, cancel and the listener
        // callbacks may all arrive here.
        if (activeCall != null) {
            activeCall.disconnect();
            activeCall = null;
        }
    }
}
