/*
 * Binds a list of reservation models to rows of item_reservation_page and routes the actions each
 * row offers. A row shows guest count, restaurant, date, weekday, time, address and phone. Cancel
 * and edit go to the hosting fragment through ReservationItemClickListener; edit goes only after a
 * confirming CustomDialog. Phone and share taps are handled here in onClick, which finds the row's
 * current reservation through the ReservationHolder stored as the view's tag. Because row views
 * are recycled, getView re-points the holder at the item being shown and rebinds every listener
 * that captures that item.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

/**
 * One adapter instance acts as the shared click listener for the phone and share views of every
 * row.
 */
public class ReservationPageAdapter extends BaseAdapter implements View.OnClickListener{


    ReservationItemClickListener reservationItemClickListener;
    private Activity activity;
    private List<ReservationAdapterListModel> reservationProfileModelList;
    /**
     * Tag under which the edit confirmation dialog is shown in the fragment's FragmentManager.
     */
    private static final  String EDIT_RESERVATION_DIALOG = "EDIT_RESERVATION_DIALOG";
    Fragment fragment;

    public ReservationPageAdapter(Activity activity, Fragment fragment, List<ReservationAdapterListModel> reservationProfileModelList) {
        this.activity = activity;
        this.reservationProfileModelList = reservationProfileModelList;
        // The fragment must implement ReservationItemClickListener, or this cast throws
        // ClassCastException when the adapter is built.
        this.reservationItemClickListener = (ReservationItemClickListener) fragment;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, not copied, so the count follows the caller's list.
        return reservationProfileModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return reservationProfileModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ReservationHolder menuItem;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ReservationAdapterListModel reservationItem = (ReservationAdapterListModel) getItem(position);
        // Only a fresh row gets its child lookups, the phone formatting watcher and the shared
        // onClick listener. A recycled row reuses them through the holder in its tag, so the
        // watcher is attached once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.item_reservation_page, null);
            menuItem = new ReservationHolder();
            menuItem.item = reservationItem;
            menuItem.totalGuest = view.findViewById(R.id.total_guest);
            menuItem.restaurantName = view.findViewById(R.id.restaurant_name);
            menuItem.dayReservation = view.findViewById(R.id.day_reservation);
            menuItem.dateReservation = view.findViewById(R.id.date_reservation);
            menuItem.timeReservation = view.findViewById(R.id.time_reservation);
            menuItem.addressLineOne = view.findViewById(R.id.address_line_one);
            menuItem.addressLineTwo = view.findViewById(R.id.address_line_two);
            menuItem.phoneNo = view.findViewById(R.id.phone_no);
            menuItem.phoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            menuItem.cancelReservation = view.findViewById(R.id.cancel_reservation);
            menuItem.editButton = view.findViewById(R.id.edit_reservation);
            menuItem.shareInfoButton = view.findViewById(R.id.share_info);
            menuItem.editButton.setOnClickListener(this);
            menuItem.shareInfoButton.setOnClickListener(this);
            menuItem.phoneNo.setOnClickListener(this);
            // The phone and share views carry the holder as their tag so that onClick can reach
            // holder.item.
            menuItem.phoneNo.setTag(menuItem);
            menuItem.shareInfoButton.setTag(menuItem);
            view.setTag(menuItem);
        } else {
            menuItem = (ReservationHolder) view.getTag();
        }
        // A recycled row must point at the reservation it now shows
        menuItem.item = reservationItem;
        // The guest count is followed by the uppercased word that ReservationUtils picks for that
        // count.
        String guestString = reservationItem.getNumberOfGuests() + ReservationUtils.getGuestStringByCountOfGuest(reservationItem.getNumberOfGuests()).toUpperCase();
        menuItem.totalGuest.setText(guestString);
        // Dates arrive as yyyy-MM-dd and times as HH:mm:ss. They are shown as month and day, full
        // weekday name, and a 12-hour time, so 18:30:00 becomes 6:30PM.
        final SimpleDateFormatterUS timeSdf = new SimpleDateFormatterUS("h:mma");
        final SimpleDateFormatterUS time_sdf1 = new SimpleDateFormatterUS("HH:mm:ss");
        final SimpleDateFormatterUS date_sdf1 = new SimpleDateFormatterUS("MMM d");
        final SimpleDateFormatterUS dayOfWeekSdf = new SimpleDateFormatterUS("EEEE");
        final SimpleDateFormatterUS dateSdf = new SimpleDateFormatterUS("yyyy-MM-dd");
        String dayWeek = null;
        String date = null;
        String time = null;
        // The three parses run in order inside one try, so a failure leaves that value and every
        // later one null. A bad time, for example, also leaves dayWeek null.
        try {
            date = date_sdf1.format(dateSdf.parse(reservationItem.getDayReservation()));
            time = timeSdf.format(time_sdf1.parse(reservationItem.getTimeReservation()));
            dayWeek = dayOfWeekSdf.format(dateSdf.parse(reservationItem.getDayReservation()));
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        // Only date is null-checked because it is uppercased. time and dayWeek are passed as they
        // are, and setText(null) shows empty text.
        if (null != date) {
            menuItem.dateReservation.setText(date.toUpperCase());
        }
        menuItem.timeReservation.setText(time);
        menuItem.dayReservation.setText(dayWeek);
        menuItem.addressLineOne.setText(reservationItem.getAddrLineOne());
        menuItem.addressLineTwo.setText(reservationItem.getAddrLineTwo());
        menuItem.phoneNo.setText(CommonUtils.formatPhoneNumber(reservationItem.getPhoneNumberRestaurant()));
        menuItem.restaurantName.setText(reservationItem.getRestaurantName());

        // Set on every bind, not only at creation, so the listener captures the item this recycled
        // row now shows.
        menuItem.cancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reservationItemClickListener.onCancelClicked(reservationItem);
            }
        });

        // On every bind this replaces the shared listener set at creation, so edit taps are
        // handled here rather than in onClick. The new listener captures this row's item.
        menuItem.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialog dialog = new CustomDialog();
                dialog.setMessage("Edit My Reservation will take you back to the beginning of the reservation process. ");
                dialog.setPositiveButtonText("OK");
                dialog.setNegativeButtonText("CANCEL");
                dialog.setTitle("");
                dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        dialog.dismiss();
                        // The dialog is dismissed before this row's reservation is handed to the
                        // fragment.
                        reservationItemClickListener.onEditClicked(reservationItem);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onBackPressed(boolean backPressed) {
                        dialog.dismiss();
                    }

                });
                dialog.show(fragment.getFragmentManager(), EDIT_RESERVATION_DIALOG);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the phone and share views reach here, each tagged with its row's holder.
        // holder.item is the reservation the row currently shows because getView re-points it on
        // each bind.
        ReservationHolder holder = (ReservationHolder) v.getTag();
        switch (v.getId()) {
            case R.id.phone_no:
                makePhoneCall(holder.item.getPhoneNumberRestaurant(), holder.item.getRestaurantName());
                break;
            case R.id.share_info:
                shareInfoButtonClicked(holder);
                break;
        }
    }
    /**
     * Analytics are logged first, then the reservation is passed to ReservationUtils for sharing.
     */
    private void shareInfoButtonClicked(ReservationHolder holder){
        setShareInfoAnalytic(holder);
        ReservationUtils.shareInfoClicked(holder.item);
    }
    private void setShareInfoAnalytic(ReservationHolder holder) {
        // The same map of location name and restaurant number is sent to both the app's analytics
        // helper and AppsFlyer under the event name Share Reservation.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tcg.shareReservation.LocationName", holder.item.getRestaurantName());
        params.put("tcg.shareReservation.LocationID", holder.item.getRestaurantNumber());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Share Reservation", params);
        AppsFlyerLib.getInstance().trackEvent(activity, "Share Reservation", params);
    }

    /**
     * Per-row cache of child views plus the reservation currently bound, kept as the row view's
     * tag.
     */
    private class ReservationHolder{
        ReservationAdapterListModel item;
        Button editButton, shareInfoButton;
        TextView phoneNo  ;
        TextView totalGuest ;
        TextView restaurantName ;
        TextView dayReservation ;
        TextView dateReservation ;
        TextView timeReservation ;
        TextView addressLineOne;
        TextView addressLineTwo ;
        TextView cancelReservation ;
    }

    /**
     * Implemented by the fragment passed to the constructor, which receives the cancel and
     * confirmed edit actions.
     */
    public interface ReservationItemClickListener{
        void onCancelClicked(ReservationAdapterListModel reservationAdapterListModel);
        void onEditClicked(ReservationAdapterListModel reservationAdapterListModel);
    }


    /**
     * The popup shows the restaurant name and the formatted number. Its OK button starts the call
     * with the unformatted number, and its cancel button only dismisses.
     */
    public void makePhoneCall(final String phoneNumber, String locationName) {
        String restaurantName = locationName;
        String message = "Call The Capital Grille - " + restaurantName + "?" + "\n\n" + CommonUtils.formatPhoneNumber(phoneNumber);
        String buttonText = activity.getResources().getString(R.string.ok_button);
        String cancelText = activity.getResources().getString(R.string.private_dining_phone_cancel);
        final CommonPopupDialog popupDialog = new CommonPopupDialog(activity);
        popupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        popupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(phoneNumber);
            }
        });

        popupDialog.createDialog(null, message, buttonText, cancelText, true);
        popupDialog.show();
    }

    private void startCall(final String phoneNumber) {
        // ACTION_CALL places the call directly, so it needs CALL_PHONE. The data URI is the
        // rest_find_tel_numb string resource followed by the raw phone number.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(activity.getResources().getString(R.string.rest_find_tel_numb) + phoneNumber));
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(intent);
        } else {
            // Without the permission no call is started, and the user is shown the settings dialog
            // for CALL_PHONE instead.
            PermissionsUtil.getUtil().showSettingsDialog(activity, Manifest.permission.CALL_PHONE);
        }
    }
}
