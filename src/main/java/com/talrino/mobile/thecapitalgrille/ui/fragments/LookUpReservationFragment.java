/*
 * Validates an email typed by the user, then runs two chained service calls: a search for
 * reservations on that address, then a request that sends the matching reservations by email. The
 * search response is saved to preferences unfiltered and then narrowed to upcoming, non-cancelled
 * reservations; the second call runs only if at least one remains. Each stage hides the progress
 * indicator on success, failure or a synchronous BaseException, and most failure paths show the
 * same no-match inline error. The isPause flag, kept by onPause and onResume, stops the success
 * dialog from being shown while the fragment is paused.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationItem;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class LookUpReservationFragment extends CustomFragment {

    /**
     * Matched against each reservation's status ignoring case, so "cancelled" and "Cancelled" are
     * filtered out too.
     */
    public static final String CANCEL_TEXT = "CANCELLED";
    Button lookUpReservation;
    TextView inlineError;
    EditText emailEditText;
    /**
     * Set in onPause and cleared in onResume; the lookup callback reads it before showing its
     * dialog.
     */
    private boolean isPause = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_up_reservation, container, false);
        lookUpReservation = (Button) view.findViewById(R.id.lookup_reservation_button);
        inlineError = (TextView) view.findViewById(R.id.inline_error);
        emailEditText = (EditText) view.findViewById(R.id.email_look_up_reservation);

        lookUpReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error is hidden before validation so a stale message never stays up;
                // emailValidation sets its own message when it rejects the input.
                inlineError.setVisibility(View.GONE);
                if (emailValidation(emailEditText.getText().toString()))
                    searchReservation();
            }
        });
        return view;
    }

    /**
     * Reads the email again instead of taking it from the click handler, so the search uses
     * whatever text is in the field at this moment.
     */
    private void searchReservation() {
        emailEditText.clearFocus();
        progressDialog(true);
        String emailSearch = emailEditText.getText().toString();
        try {
            ReservationService.getInstance().searchReservation(getActivity(), emailSearch, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    progressDialog(false);
                    // Each run of three double quotes becomes quote, apostrophe, quote before the
                    // text is stored or parsed, so both uses see the same replaced string.
                    object = object.toString().replace("\"\"\"", "\"'\"");
                    PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), object.toString());
                    // An empty list after filtering counts as no match even when the server
                    // returned reservations, for example when all of them are cancelled or already
                    // past.
                    ReservationProfileModel modelFilter = filterOpenReservation(object.toString());
                    if (!modelFilter.getReservations().isEmpty()) {
                        setLookUpReservation(modelFilter);
                    } else {
                        CommonUtils.setAnalyticsForUsageError("Lookup Reservation", "Service error", "SERVER_ERROR");
                        inlineError.setVisibility(View.VISIBLE);
                        inlineError.setText(R.string.no_matching_reservation);
                    }

                }

                @Override
                public void onFailure(String exception) {
                    // Only the progress indicator is cleared here; unlike the other failure paths,
                    // no inline error is shown.
                    progressDialog(false);
                }
            });
        } catch (BaseException e) {
            // A synchronous BaseException hides the progress indicator and shows the inline error.
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            inlineError.setVisibility(View.VISIBLE);
            inlineError.setText(R.string.no_matching_reservation);
        }
    }

    /**
     * Sends the already filtered model, so only upcoming, non-cancelled reservations are passed
     * on.
     */
    private void setLookUpReservation(final ReservationProfileModel model) {
        progressDialog(true);
        try {
            ReservationService.getInstance().lookUpReservation(getActivity(), model, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {
                    JsonObject asJsonObject = new JsonParser().parse(o.toString()).getAsJsonObject();
                    // A missing status key and any value other than "success" (case ignored) both
                    // lead to the inline no-match error.
                    if (asJsonObject.get("status") != null && "success".equalsIgnoreCase(asJsonObject.get("status").getAsString())) {
                        final CustomDialog dialog = new CustomDialog();
                        dialog.setMessage("Email sent successfully");
                        dialog.setPositiveButtonText("OK");
                        dialog.setTitle("");
                        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onBackPressed(boolean cancel) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                dialog.dismiss();
                            }
                        });
                        // If the fragment is detached or paused when the response arrives, the
                        // dialog is dropped and not shown later, but the progress indicator is
                        // still hidden below.
                        if (isAdded() && !isPause) {
                            dialog.show(getFragmentManager(), "LOOKUP_DIALOG");
                            CommonUtils.sendAccessibilityEvent(dialog.getView(), getResources().getString(R.string.talk_success_lookup_reservation));
                        }
                    } else {
                        inlineError.setVisibility(View.VISIBLE);
                        inlineError.setText(R.string.no_matching_reservation);
                        CommonUtils.sendAccessibilityEvent(inlineError, null);
                    }
                    // Runs after both branches, so the indicator is hidden whether the dialog was
                    // shown, skipped or replaced by the error.
                    progressDialog(false);
                }

                @Override
                public void onFailure(String s) {
                    CommonUtils.setAnalyticsForUsageError("Lookup Reservation", "No reservations found", "SERVER_ERROR");
                    inlineError.setVisibility(View.VISIBLE);
                    inlineError.setText(R.string.no_matching_reservation);
                    CommonUtils.sendAccessibilityEvent(inlineError, null);
                    progressDialog(false);
                }
            });

        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            inlineError.setVisibility(View.VISIBLE);
            inlineError.setText(R.string.no_matching_reservation);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a real pause does resuming hide the progress indicator, clearing one left up
        // by a call that began before the pause.
        if (isPause) {
            isPause = false;
            progressDialog(false);
        }
    }

    /**
     * Parses the response string into the model, keeps each entry that is not cancelled and whose
     * reserved time is later than now, and writes the kept list back into the same model.
     */
    private ReservationProfileModel filterOpenReservation(Object o) {

        ReservationProfileModel reservationFilterOpen = CommonUtils.convertResponseStringToJsonClass(getActivity(), o.toString(), ReservationProfileModel.class);
        List<ReservationItem> list = new ArrayList<>();

        for (int i = 0; i < reservationFilterOpen.getReservations().size(); i++) {
            DateFormat sdf = new SimpleDateFormatterUS("HH:mm:ss yyyy-MM-dd");
            Date result = null;
            try {
                // Time and date are joined as "time date" to fit the pattern; for example
                // "19:30:00" and a date "yyyy-MM-dd" form "19:30:00 yyyy-MM-dd". A parse failure
                // leaves result null, and that entry is then dropped.
                result = sdf.parse(reservationFilterOpen.getReservations().get(i).getTimeReserved() + " " + reservationFilterOpen.getReservations().get(i).getDateReserved());
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
            if (!reservationFilterOpen.getReservations().get(i).getStatus().equalsIgnoreCase(CANCEL_TEXT) && null != result && System.currentTimeMillis() < result.getTime()) {
                list.add(reservationFilterOpen.getReservations().get(i));
            }
        }
        reservationFilterOpen.setReservations(list);
        return reservationFilterOpen;
    }
    // Email validation

    private static final Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");

    private boolean emailValidation(String export) {
        inlineError.setVisibility(View.GONE);
        if (CommonUtils.isEmptyTextOrNull(export)) {
            inlineError.setVisibility(View.VISIBLE);
            inlineError.setText(R.string.email_error_message);
            return false;
        }

        if (!isValid(export, emailPattern)) {
            inlineError.setVisibility(View.VISIBLE);
            inlineError.setText(R.string.tcg_look_up_error_email_format);
            return false;
        }

        return true;
    }

    private boolean isValid(String email, Pattern pattern) {
        return pattern.matcher(email).matches();
    }

    @Override
    protected int getActivityTitleRes() {
        // The screen title comes from this string resource.
        return R.string.look_up_title_reservation;
    }

    @Override
    protected String getActivityTitle() {
        return "";
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
