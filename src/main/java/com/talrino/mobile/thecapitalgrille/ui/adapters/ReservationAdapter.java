/*
 * Binds a list of reservation models to rows of a ListView-style adapter and sends user actions
 * back to the hosting fragment through OnSendNavigationListener. getView reuses or inflates a row,
 * caches its child views in a ReservationHolder stored as the view's tag, then calls
 * setHolderViewContent, which picks one of two layouts for the row. When the rescue flag is set,
 * the first row shows a personalised winner block; every other row shows a normal reservation
 * card. Tapping a normal card in non-historical mode opens a ReservationConfirmationDialog whose
 * buttons call back into the listener. The historical flag is shared by all rows and is read at
 * bind time, so set it before the list is drawn or refreshed.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.ReservationConfirmationDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.ReservationUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.List;

public class ReservationAdapter extends BaseAdapter {

    /**
     * Read on each bind, not once, so changing it through setHistoricalReservationMode only
     * affects rows that are bound afterwards.
     */
    private boolean isHistoricalMode;
    /**
     * Held by reference, so getCount and getItem always reflect the current contents of the
     * caller's list.
     */
    private List<ReservationAdapterListModel> reservationProfileModelList;
    private Context context;

    /**
     * Replaced each time a normal card is tapped; it stays null until the first tap and afterwards
     * refers to the dialog opened most recently.
     */
    private ReservationConfirmationDialog reservationConfirmationDialog;
    /**
     * When true, the row at position 0 is drawn as the winner block instead of a normal
     * reservation card.
     */
    private boolean isWinnerReservationRescue;
    /**
     * Receives edit, share, cancel, direction and phone actions from rows and dialogs.
     */
    OnSendNavigationListener onSendNavigationListener;

    /**
     * The fragment must implement OnSendNavigationListener; if it does not, the cast throws
     * ClassCastException here, when the adapter is built, rather than when a row is first tapped.
     */
    public ReservationAdapter(Context context, Fragment fragment, List<ReservationAdapterListModel> reservationProfileModelList, boolean isWinnerReservationRescue){
        this.context=context;
        this.reservationProfileModelList=reservationProfileModelList;
        this.isWinnerReservationRescue=isWinnerReservationRescue;
        onSendNavigationListener= (OnSendNavigationListener) fragment;
    }

    @Override
    public int getCount() {
        return reservationProfileModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return reservationProfileModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ReservationHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and cached in the tag; a recycled row gets its holder
        // back from the tag with no further lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reservation, null);
            holder = new ReservationHolder();
            holder.reservationLayout=convertView.findViewById(R.id.item_reservation_layout);
            holder.totalGuest=convertView.findViewById(R.id.total_guest);
            holder.restaurantName=convertView.findViewById(R.id.restaurant_name);
            holder.arrowButton=convertView.findViewById(R.id.arrow_button);
            holder.dayReservation=convertView.findViewById(R.id.day_reservation);
            holder.dateReservation=convertView.findViewById(R.id.date_reservation);
            holder.timeReservation=convertView.findViewById(R.id.time_reservation);
            holder.addressLineOne=convertView.findViewById(R.id.address_line_one);
            holder.addressLineTwo=convertView.findViewById(R.id.address_line_two);
            holder.phoneNo=convertView.findViewById(R.id.phone_no);
            holder.vipLabel=convertView.findViewById(R.id.vip_label);
            holder.vipLabel=convertView.findViewById(R.id.vip_label);
            holder.vipLabel=convertView.findViewById(R.id.vip_label);
            holder.goToDirection=convertView.findViewById(R.id.go_to_direction);
            holder.goToMenuLandingScreen=convertView.findViewById(R.id.go_to_menu_landing_screen);
            holder.reservationItemContent=convertView.findViewById(R.id.reservation_item_content);
            holder.winnerReservationContent=convertView.findViewById(R.id.reservation_winner_item_content);
            holder.winnerUserName=convertView.findViewById(R.id.winner_user_name);
            holder.winnerRestaurantName=convertView.findViewById(R.id.winner_restaurant_name);
            holder.winnerAddressLineOne=convertView.findViewById(R.id.winner_address_line_one);
            holder.winnerAddressLineTwo=convertView.findViewById(R.id.winner_address_line_two);
            holder.winnerPhoneNo=convertView.findViewById(R.id.winner_phone_no);
            convertView.setTag(holder);
        }
        else{
            holder = (ReservationHolder) convertView.getTag();

        }
        // Binding always runs on both paths, because a recycled row still shows the data of
        // whatever item it displayed before.
        setHolderViewContent(position,holder);
        return convertView;
    }

    private void setHolderViewContent(int position, ReservationHolder holder) {
        final ReservationAdapterListModel reservationAdapterListModel= (ReservationAdapterListModel) getItem(position);
        // Only position 0 can become the winner block, and only when the rescue flag is set; any
        // other position, or a false flag, falls through to the normal card.
        if(position==0 && isWinnerReservationRescue){
            // The first name comes from the user profile JSON kept in preferences, not from the
            // reservation model, and the greeting uses an empty name whenever any link in the
            // chain is missing.
            UserProfileModel userProfileModel= CommonUtils.convertJsonToClass(
                    PreferenceManager.USER_PROFILE.getStringValue(context),UserProfileModel.class
            );
            String firstName="";
            if(userProfileModel!=null && userProfileModel.getUserInfo()!=null &&
                    userProfileModel.getUserInfo().getName()!=null &&
                    !CommonUtils.isEmptyTextOrNull(userProfileModel.getUserInfo().getName().getFirstname())){
                firstName=userProfileModel.getUserInfo().getName().getFirstname();
                // Normalises the case so the first letter is upper case and the rest lower case;
                // for example "jOHN" becomes "John".
                firstName=firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
            }
            // Both content blocks sit in the same row, so exactly one is made visible and the
            // other is hidden; a recycled row can arrive with either block showing.
            holder.winnerReservationContent.setVisibility(View.VISIBLE);
            holder.reservationItemContent.setVisibility(View.GONE);
            holder.winnerUserName.setText(context.getResources()
                    .getString(R.string.winner_message_title, firstName));
            holder.winnerAddressLineOne.setText(reservationAdapterListModel.getAddrLineOne());
            holder.winnerAddressLineTwo.setText(reservationAdapterListModel.getAddrLineTwo());
            // For the winner block the phone number is read from the restaurant detail, which is
            // the same object handed to onPhoneClicked below.
            if(reservationAdapterListModel.getRestaurantDetail().getPhoneNumber()!=null){
                holder.winnerPhoneNo.setText(CommonUtils.formatPhoneNumber(
                        reservationAdapterListModel.getRestaurantDetail().getPhoneNumber()
                ));
            }

            holder.winnerPhoneNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendNavigationListener
                            .onPhoneClicked(reservationAdapterListModel.getRestaurantDetail());
                }
            });
            holder.winnerRestaurantName.setText(reservationAdapterListModel.getRestaurantName());

            // The winner row is made non-clickable, so tapping it does not open the confirmation
            // dialog.
            holder.reservationLayout.setClickable(false);

        } else {
            holder.winnerReservationContent.setVisibility(View.GONE);
            holder.reservationItemContent.setVisibility(View.VISIBLE);

            // Joins the raw guest count to the label returned for that count and upper-cases the
            // label.
            holder.totalGuest.setText(reservationAdapterListModel.getNumberOfGuests()
                    + ReservationUtils.getGuestStringByCountOfGuest(
                    reservationAdapterListModel.getNumberOfGuests()
            ).toUpperCase());

            // These formatters are built again on every bind: the stored date is parsed as
            // yyyy-MM-dd and shown as a short month plus day and as the full weekday, and the
            // stored time is parsed as 24-hour HH:mm:ss and shown as 12-hour h:mma, so 18:30:00
            // becomes 6:30PM.
            SimpleDateFormatterUS timeFormatter = new SimpleDateFormatterUS("h:mma");
            SimpleDateFormatterUS time24Formatter = new SimpleDateFormatterUS("HH:mm:ss");
            SimpleDateFormatterUS dateFormatter = new SimpleDateFormatterUS("MMM d");
            SimpleDateFormatterUS dayFormatter = new SimpleDateFormatterUS("EEEE");
            SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("yyyy-MM-dd");

            String date = null;
            String time = null;
            String day = null;

            // The three parses run in order inside one try, so a failure leaves that value and
            // every later one null; for example, a bad date string means the time is never parsed
            // either.
            try {
                date = dateFormatter.format(formatter.parse(reservationAdapterListModel.getDayReservation()));
                time = timeFormatter.format(time24Formatter.parse(reservationAdapterListModel.getTimeReservation()));
                day = dayFormatter.format(formatter.parse(reservationAdapterListModel.getDayReservation()));
            } catch (final ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
            // Time is passed on even when it is null, while date and day are only set when they
            // parsed; in that case a recycled row keeps the date and day text from its earlier
            // item.
            holder.timeReservation.setText(time);
            if(date != null){
                holder.dateReservation.setText(date.toUpperCase());
            }
            if(day != null){
                holder.dayReservation.setText(day.toUpperCase());
            }

            holder.addressLineOne.setText(reservationAdapterListModel.getAddrLineOne());
            holder.addressLineTwo.setText(reservationAdapterListModel.getAddrLineTwo());

            // Only a non-null getPhoneNo leads to the number being written, and the text that is
            // formatted comes from getPhoneNumberRestaurant.
            if(reservationAdapterListModel.getPhoneNo()!=null) {
                holder.phoneNo.setText(CommonUtils.formatPhoneNumber(
                        reservationAdapterListModel.getPhoneNumberRestaurant()
                ));
            }

            holder.restaurantName.setText(reservationAdapterListModel.getRestaurantName());

            // The VIP badge is hidden on every normal card.
            holder.vipLabel.setVisibility(View.GONE);

            // Historical rows hide the name and arrow and use the soft background. They also
            // clear a listener set on an earlier bind, so a recycled view keeps no old click
            // handler.
            if(isHistoricalMode) {
                holder.reservationLayout.setOnClickListener(null);
                holder.restaurantName.setVisibility(View.GONE);
                holder.arrowButton.setVisibility(View.GONE);
                holder.reservationLayout.setBackgroundColor(context.getResources().
                    getColor(R.color.tcg_brown_soft));
            } else {
                holder.restaurantName.setVisibility(View.VISIBLE);
                holder.arrowButton.setVisibility(View.VISIBLE);
                holder.reservationLayout.setBackgroundColor(context.getResources().
                    getColor(R.color.tcg_brown_background));

                // A new listener is attached on each bind so that it captures the model for this
                // position, replacing the one the recycled view held before.
                holder.reservationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reformats the stored time and date for the dialog, passing the
                        // restaurant detail along with the patterns, so the dialog's wording can
                        // differ from the card's, for example a full "EEE, MMMM d, yyyy" date
                        // instead of the short one.
                        String time = CommonUtils.uiTimeFormatter(reservationAdapterListModel.getTimeReservation(), "H:mm:ss",
                                "h:mma", reservationAdapterListModel.getRestaurantDetail());
                        String day = CommonUtils.uiTimeFormatter(reservationAdapterListModel.getDayReservation(), "yyyy-MM-dd",
                                "EEE, MMMM d, yyyy", reservationAdapterListModel.getRestaurantDetail());
                        String name = CommonUtils.getLaterCaseString(reservationAdapterListModel.getFirstName());
                        String guestCount = reservationAdapterListModel.getNumberOfGuests();
                        // The confirmation text reads name, guest count with its label, day and
                        // time in that order, so it depends on both formatting calls above
                        // returning text.
                        String message = name + ", " + "we are pleased to confirm your reservation for " + guestCount
                                + ReservationUtils.getGuestStringByCountOfGuest(guestCount)
                                + " on " + day + " at " + time
                                + ". We will email a confirmation shortly, and look forward to your visit.";
                        String shareText = context.getResources().getString(R.string.quick_reservation_share_confirmation_button);
                        String editText = context.getResources().getString(R.string.quick_reservation_edit_confirmation_button);
                        // A new dialog is built on every tap and stored in the field, which is
                        // also how the close and directions listeners below reach the dialog that
                        // is currently open.
                        reservationConfirmationDialog = new ReservationConfirmationDialog(context,reservationAdapterListModel.getRestaurantDetail());
                        // The edit label is passed as the positive button and the share label as
                        // the negative button, and the listeners below follow that pairing.
                        reservationConfirmationDialog.createDialog(message, editText, shareText, false,context);

                        reservationConfirmationDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSendNavigationListener.onEditClicked(reservationAdapterListModel);
                            }
                        });
                        reservationConfirmationDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSendNavigationListener.onShareClicked(reservationAdapterListModel);
                            }
                        });
                        reservationConfirmationDialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSendNavigationListener.onCancelReservation(reservationAdapterListModel);
                            }
                        });
                        // Close only dismisses the dialog; the listener is not told about it.
                        reservationConfirmationDialog.setOnCloseButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reservationConfirmationDialog.dismiss();
                            }
                        });

                        reservationConfirmationDialog.setOnCallRestaurantListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSendNavigationListener.onPhoneClicked(reservationAdapterListModel.getRestaurantDetail());
                            }
                        });

                        reservationConfirmationDialog.setGetDirectionListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses before telling the listener, so the dialog is already
                                // gone when directions begin.
                                reservationConfirmationDialog.dismiss();
                                onSendNavigationListener.onGetDirectionClicked(reservationAdapterListModel);
                            }
                        });

                        reservationConfirmationDialog.show();
                    }
                });
            }



            // Attached to every normal card, historical ones included, and it reads the model
            // captured for this position.
            holder.goToDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts false, so if the provider query throws, the code treats GPS as off
                    // and shows the enable-location prompt.
                    boolean gpsHasEnabled = false;
                    final LocationManager locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);

                    try {
                        gpsHasEnabled = locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                        Log.e("ERROR", "an exception was thrown", ex);
                    }
                    if (!gpsHasEnabled) {
                        final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(context);
                        // The title argument is 0, and the second button uses a resource name that
                        // points to the settings action rather than a plain cancel.
                        commonPopupDialog.createDialog(0,
                                R.string.find_restauran_enable_location,
                                R.string.button_text_cancel,
                                R.string.offline_negative_btn);
                        commonPopupDialog
                                .setOnNegativeButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                                                 /*User clicked Settings*/
                                        commonPopupDialog.dismiss();
                                        final Intent settingsIntent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Saves a marker in preferences before leaving for the
                                        // system location settings, so the app can tell on return
                                        // where the user came from.
                                        PreferenceManager.LAST_FRAGMENT
                                                .setStringValue(context, "Setting Page");
                                        context.startActivity(settingsIntent);
                                    }

                                });
                        commonPopupDialog.show();
                    } else {
                        if(context != null){
                            Toast.makeText(context, "Opening Maps Application", Toast.LENGTH_SHORT).show();
                            // Builds a geo URI that queries the model's latitude,longitude with
                            // the restaurant name in parentheses as the pin label.
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + reservationAdapterListModel.getLatitude() + "," + reservationAdapterListModel.getLongitude() + "("+ reservationAdapterListModel.getRestaurantName() +")");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Pinning the intent to one package means startActivity throws
                            // ActivityNotFoundException when that app is not installed, because
                            // the intent cannot go to any other map handler.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            context.startActivity(mapIntent);
                        }
                    }

                }
            });

            // Opens the menu screen with no extras, so which reservation was tapped is not passed
            // on.
            holder.goToMenuLandingScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MenuActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns null before any card has been tapped, and afterwards returns the most recently
     * created dialog, which may already be dismissed.
     */
    public ReservationConfirmationDialog getReservationConfirmationDialog() {
        return reservationConfirmationDialog;
    }

    /**
     * Does not trigger a redraw, so the caller must refresh the list for rows already on screen to
     * pick up the change.
     */
    public void setHistoricalReservationMode(boolean historicalReservationMode) {
        this.isHistoricalMode = historicalReservationMode;
    }


    /**
     * Cached child views of a single row, kept as that row's tag so recycled rows need no further
     * findViewById lookups.
     */
    private class ReservationHolder{
        LinearLayout reservationLayout,winnerReservationContent,reservationItemContent;
        TextView totalGuest,restaurantName, dayReservation, dateReservation, timeReservation, addressLineOne,
                addressLineTwo, phoneNo,winnerUserName,winnerRestaurantName,winnerAddressLineOne,winnerAddressLineTwo
        ,winnerPhoneNo;
        ImageView arrowButton, vipLabel, goToDirection, goToMenuLandingScreen;
    }

    /**
     * Implemented by the fragment passed to the constructor; each callback receives either the
     * row's model or its restaurant detail, and the adapter itself does no navigation for these
     * actions.
     */
    public interface OnSendNavigationListener{
        void onCancelReservation(ReservationAdapterListModel reservationAdapterListModel);
        void onShareClicked(ReservationAdapterListModel reservationAdapterListModel);
        void onEditClicked(ReservationAdapterListModel reservationAdapterListModel);
        void onGetDirectionClicked(ReservationAdapterListModel reservationAdapterListModel);
        void onPhoneClicked(RestaurantDetail restaurantDetail);
    }
}
