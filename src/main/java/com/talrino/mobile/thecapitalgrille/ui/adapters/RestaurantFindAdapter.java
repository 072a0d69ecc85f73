/*
 * Builds the rows of a restaurant search result list and sends each tap back to the hosting
 * fragment through a set of listener interfaces. The constructor casts the fragment to every
 * listener type, and boolean mode setters, called before the list is drawn, choose which action
 * button each row shows. getView fills a recycled row holder with name, address, distance and
 * holiday text, then handleUIVisibility picks the button for the first matching mode. Reserve and
 * phone taps go through the adapter's own onClick, which recovers the restaurant from the holder
 * stored as the view's tag. Phone taps lead to a confirm dialog and a direct call, and the
 * direction button opens a maps app or a web fallback once GPS is on.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.SearchResultRestaurant;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Acts as the list adapter and also as the shared click listener for the reserve and phone views
 * of every row.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
public class RestaurantFindAdapter extends CustomListAdapter implements View.OnClickListener {

    // Used to reach resources, system services, permissions and to start activities, so it must be
    // an Activity-capable context for startActivity calls without a new-task flag.
    private Context mContext;
    private RestaurantResultItemClickedListener restaurantResultItemClickedListener;
    private ViewMenuButtonClickedListener viewMenuButtonClickedListener;
    private OnReservationClicked onReservationClicked;
    private OnReservationRescueClicked onReservationRescueClicked;
    private OnDineAndLunchReservationClicked onDineAndLunchReservationClicked;
    private OnPrivateDiningClicked onPrivateDiningClicked;
    private OnWineListClicked onWineListClicked;
    private OnWineLockersClicked wineLockersClicked;
    private OnWineLockerHolderClicked onWineLockerHolderClickedClicked;
    private OnEventsClicked onEventsClicked;
    private AddLocationClicked addLocationClicked;
    // The mode flags below are read on every getView and on each row tap, so changing one after
    // the list is drawn only affects rows rendered or tapped afterwards.
    private boolean isPrivateDining;
    private boolean isEditReservation;
    private boolean isFromCreateVault;
    private boolean isWineList;
    private boolean isReservationRescue = false;
    private boolean isWineLocker = false;
    private boolean isEvents = false;
    private boolean isWineHolder = false;
    private boolean isDineAndLunch = false;
    private boolean isReservation;
    // When non-null, row distances are computed on the device from this point; when null, the
    // server-supplied distance may be shown instead.
    private Location userCurrentLocation;
    private boolean isFromCancelReservation = false;

    // Each listener field is the same fragment cast to a different interface, so the fragment must
    // implement all eleven interfaces or construction fails with a ClassCastException.
    public RestaurantFindAdapter(final Context context, final Fragment fragment,
                                 Location userCurrentLocation) {
        super(context);

        this.mContext = context;
        this.restaurantResultItemClickedListener = (RestaurantResultItemClickedListener) fragment;
        this.wineLockersClicked = (OnWineLockersClicked) fragment;
        this.viewMenuButtonClickedListener = (ViewMenuButtonClickedListener) fragment;
        this.onReservationClicked = (OnReservationClicked) fragment;
        this.onReservationRescueClicked = (OnReservationRescueClicked) fragment;
        this.onDineAndLunchReservationClicked = (OnDineAndLunchReservationClicked) fragment;
        this.onPrivateDiningClicked = (OnPrivateDiningClicked) fragment;
        this.onWineListClicked = (OnWineListClicked) fragment;
        this.onWineLockerHolderClickedClicked = (OnWineLockerHolderClicked) fragment;
        this.onEventsClicked = (OnEventsClicked) fragment;
        this.addLocationClicked = (AddLocationClicked) fragment;
        this.userCurrentLocation = userCurrentLocation;

    }

    // When set, the arrow image is hidden after the mode-specific layout, overriding whatever the
    // mode branch chose.
    public void setFromCancelReservation(boolean fromCancelReservation) {
        isFromCancelReservation = fromCancelReservation;
    }

    // Wine locker mode changes row taps to go to the wine locker result callback and, in
    // handleUIVisibility, only hides the default button block.
    public void onWineLockerFinder(boolean isWineLocker){
        this.isWineLocker = isWineLocker;
    }

    // Wine holder mode shows the wine locker button, whose tap reports id, restaurant number and
    // name to the holder listener.
    public void onWineLockerHolder(boolean isWineHolder){
        this.isWineHolder = isWineHolder;
    }

    // Reservation mode is checked first in handleUIVisibility, so it wins over every other mode
    // flag that is also true.
    public void setReservationButton(boolean isReservation) {
        this.isReservation = isReservation;
    }

    // Create-vault mode shows the add location button and also disables the row tap.
    public void setAddLocationButton(boolean addLocation) {
        this.isFromCreateVault = addLocation;
    }

    // Edit mode shows the reservation rescue button but reports taps through the regular
    // reservation callback, and it disables the row tap.
    public void setEditReservationButton(boolean editReservation) {
        this.isEditReservation = editReservation;
    }

    // Rescue mode only takes effect when none of the earlier-checked modes, reservation through
    // events, is set; it also disables the row tap.
    public void setReservationRescueButton(boolean isReservationRescue) {
        this.isReservationRescue = isReservationRescue;
    }

    // Dine and lunch mode is the last mode checked before the default layout; it reuses the rescue
    // button and disables the row tap.
    public void setDineAndLunchButton(boolean isDineAndLunch) {
        this.isDineAndLunch = isDineAndLunch;
    }

    // Private dining mode applies only when reservation, edit and create-vault modes are off.
    public void setPrivateDiningButton(boolean privateDining) {
        this.isPrivateDining = privateDining;
    }

    // Wine list mode applies only when the reservation, edit, create-vault and private dining
    // modes are off.
    public void setWineListButton(boolean wineList) {
        this.isWineList = wineList;
    }

    // Events mode shows the events button, reporting only the restaurant id on tap.
    public void setEventsButton(boolean isEvents) {
        this.isEvents = isEvents;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SearchResultRestaurant searchResultRestaurant = (SearchResultRestaurant) getItem(position);
        RestaurantItemHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so layout params from the row root are not applied
            // against the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.restaurant_finder_row_view, null);

            holder = new RestaurantItemHolder();
            holder.restaurantItemLayout = convertView
                    .findViewById(R.id.restaurant_item_layout);
            holder.defaultButton = convertView
                    .findViewById(R.id.default_button);
            holder.branchNameTextView = convertView
                    .findViewById(R.id.restaurantBranchName);
            holder.address1TextView = convertView
                    .findViewById(R.id.restaurantAddress1);
            holder.address2TextView = convertView
                    .findViewById(R.id.restaurantAddress2);
            holder.distanceTextView = convertView
                    .findViewById(R.id.restaurantDistance);
            holder.specialHolidayTextView = convertView
                    .findViewById(R.id.holiday_message_local_label);
            holder.viewMenuButton = convertView
                    .findViewById(R.id.viewMenuButton);
            holder.phoneNo = convertView
                    .findViewById(R.id.phone_number);
            holder.directionButton = convertView
                    .findViewById(R.id.direction_button);
            holder.reservationButton = convertView
                    .findViewById(R.id.make_reservation);
            holder.reservationRescueButton = convertView
                    .findViewById(R.id.select_reservation_rescue);
            holder.privateDiningButton = convertView
                    .findViewById(R.id.private_dining_btn);
            holder.wineListButton = convertView
                    .findViewById(R.id.wine_list_btn);
            holder.wineLockerButton = convertView.
                    findViewById(R.id.wine_locker_button);
            holder.reserveButton = convertView.
                    findViewById(R.id.reserve_button);
            holder.addLocation = convertView.
                    findViewById(R.id.add_location_create_vault);
            holder.arrowButton = convertView.
                    findViewById(R.id.arrow_button);
            holder.eventsButton = convertView
                    .findViewById(R.id.events_btn);

            // These three views carry the holder as their tag so the shared onClick can find which
            // restaurant the tapped row currently shows.
            holder.viewMenuButton.setTag(holder);
            holder.reserveButton.setTag(holder);
            holder.phoneNo.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (RestaurantItemHolder) convertView.getTag();
        }

        holder.restaurantItemLayout.setBackgroundColor(Color.TRANSPARENT);
        // Reassigned on every bind, so a recycled row's tagged holder always points at the
        // restaurant now displayed, not the one it first showed.
        holder.item = searchResultRestaurant;
        holder.branchNameTextView.setText(searchResultRestaurant.getName());
        // A null line two gives line one alone; otherwise getAddressLineTwo appends a newline and
        // line two, or nothing when line two is empty, so a blank line never appears.
        String addresstOne = searchResultRestaurant.getAddress().getLineTwo() == null ? searchResultRestaurant
                .getAddress().getLineOne() : searchResultRestaurant.getAddress()
                .getLineOne()
                + getAddressLineTwo(searchResultRestaurant.getAddress()
                .getLineTwo());
        holder.address1TextView.setText(addresstOne);
        // Second line is city, comma, state, space and zip code, concatenated as returned, so a
        // null part prints as the text null.
        holder.address2TextView.setText(searchResultRestaurant.getAddress()
                .getCity()
                + ", "
                + searchResultRestaurant.getAddress().getState()
                + " "
                + searchResultRestaurant.getAddress().getZipCode());

        // The anonymous listener captures this position's restaurant, and is replaced on each bind
        // so recycled rows do not open directions to an old restaurant.
        holder.directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirection(searchResultRestaurant);
            }
        });
        holder.reserveButton.setOnClickListener(this);
        holder.phoneNo.setOnClickListener(this);

        // On-device distance uses the straight-line distance from Location.distanceTo in meters,
        // converted to miles.
        if (userCurrentLocation != null) {
            Location restaurantLocation = new Location("RESTAURANT_LOCATION");
            restaurantLocation.setLatitude(searchResultRestaurant.getLatitude());
            restaurantLocation.setLongitude(searchResultRestaurant.getLongitude());
            double distanceInMeter = userCurrentLocation.distanceTo(restaurantLocation);
            // Meters to miles, for example 16093 meters times 0.000621371 gives about 10.0, which
            // the format below prints as 10.
            distanceInMeter = distanceInMeter * 0.000621371;
            String miles = mContext.getResources().getString(R.string.favorite_location_distance_format);
            // The pattern has no fraction digits, so the mile value is rounded to a whole number
            // using DecimalFormat's default half-even rounding, for example 2.5 gives 2 and 3.5
            // gives 4.
            String formatMiledIntegerData = new DecimalFormat("###").format(distanceInMeter);
            holder.distanceTextView.setText(String.format(miles, formatMiledIntegerData));
        } else {
            // Without a user location, the server distance is shown only when the GPS provider is
            // on and fine location permission is granted; otherwise the distance text view is left
            // untouched.
            try {
                LocationManager locationManager =
                        (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSProviderEnabled = locationManager.isProviderEnabled
                        (LocationManager.GPS_PROVIDER);
                int hasLocationPermission = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (isGPSProviderEnabled && hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    String distanceStr;
                    if (searchResultRestaurant.getDistance() != null) {
                        String formatMiledIntegerData = new DecimalFormat("###")
                                .format(searchResultRestaurant.getDistance());
                        distanceStr = formatMiledIntegerData + " mi";
                    } else {
                        // A missing server distance is shown as zero miles rather than hiding the
                        // field.
                        distanceStr = "0 mi";
                    }
                    holder.distanceTextView.setText(distanceStr);
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }

        // Row taps are ignored in rescue, dine and lunch, edit and create-vault modes, where the
        // row's own button carries the action instead.
        holder.restaurantItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReservationRescue && !isDineAndLunch && !isEditReservation && !isFromCreateVault) {
                    if (isWineLocker) {
                        wineLockersClicked.onWineLockerResultClicked(searchResultRestaurant);
                    } else {
                        // The isReservationAvailable argument is always false from this adapter;
                        // the position passed is the list position captured when the row was
                        // bound.
                        restaurantResultItemClickedListener.onRestaurantResultItemClicked(
                                searchResultRestaurant.getId(), searchResultRestaurant.getName(),
                                position, false, searchResultRestaurant.getRestaurantNumber());
                    }
                }
            }
        });

        holder.viewMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMenuButtonClickedListener.onViewMenuButtonClicked(searchResultRestaurant);
            }
        });

        //To display phone number as it is displayed in response
        holder.phoneNo.setText(searchResultRestaurant.getPhoneNumber());

        // Runs after the text fields are set because create-vault mode reads the branch name back
        // from its text view.
        handleUIVisibility(holder, searchResultRestaurant);

        // Built from the text views as they stand at this point, so it includes whatever distance
        // text the view holds, and is announced as one description for the whole row.
        String accessibilityString = holder.branchNameTextView.getText() + ", " + holder.address1TextView.getText() + ", " + holder.address2TextView.getText() + ", " + holder.distanceTextView.getText();
        String selectLocation = String.format(mContext.getResources().getString(R.string.talk_select_location), searchResultRestaurant.getName());
        holder.restaurantItemLayout.setContentDescription(accessibilityString + ", " + selectLocation);
        return convertView;
    }

    // Checks the mode flags in a fixed order and applies only the first true one: reservation,
    // edit, create vault, private dining, wine list, wine holder, wine locker, events, rescue,
    // dine and lunch, then the default layout when none is set.
    private void handleUIVisibility(RestaurantItemHolder holder, final SearchResultRestaurant searchResultRestaurant) {
        if (isReservation) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.VISIBLE);
            // The click listener is set per bind so it always reports the restaurant now shown in
            // the row.
            holder.reservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReservationClicked.onReservationClicked(searchResultRestaurant.getId(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        } else if (isEditReservation) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setVisibility(View.VISIBLE);
            holder.arrowButton.setVisibility(View.GONE);
            // Uses the rescue button's view but calls the regular reservation callback with id,
            // number and name.
            holder.reservationRescueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReservationClicked.onReservationClicked(searchResultRestaurant.getId(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        } else if (isFromCreateVault) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setVisibility(View.GONE);
            holder.arrowButton.setVisibility(View.GONE);
            holder.addLocation.setVisibility(View.VISIBLE);
            // The name is captured as shown in the text view when bound, so the add location
            // callback gets the displayed branch name rather than an id.
            final String branchName = holder.branchNameTextView.getText().toString();
            holder.addLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLocationClicked.onAddLocationClicked(branchName);
                }
            });

        } else if (isPrivateDining) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.VISIBLE);
            holder.privateDiningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrivateDiningClicked.onPrivateDiningClicked(searchResultRestaurant.getId(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        } else if (isWineList) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.VISIBLE);
            holder.wineListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWineListClicked.onWineListClicked(searchResultRestaurant.getId(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        }else if (isWineHolder) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.VISIBLE);
            holder.wineLockerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWineLockerHolderClickedClicked.onWineLockerHolderClicked(searchResultRestaurant.getId(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        }else if (isWineLocker) {
            // Only hides the default block; the other buttons keep whatever visibility the layout
            // or an earlier bind gave them.
            holder.defaultButton.setVisibility(View.GONE);
        }else if (isEvents) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.eventsButton.setVisibility(View.VISIBLE);
            holder.eventsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEventsClicked.onEventsRestaurantResult(searchResultRestaurant.getId());

                }
            });

        }else if (isReservationRescue) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setVisibility(View.VISIBLE);
            holder.arrowButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the restaurant number as both of the first two arguments of the
                    // rescue callback.
                    onReservationRescueClicked.onReservationRescueClicked(searchResultRestaurant.getRestaurantNumber(),
                            searchResultRestaurant.getRestaurantNumber(), searchResultRestaurant.getName());
                }
            });
        } else if (isDineAndLunch) {
            holder.defaultButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
            holder.wineLockerButton.setVisibility(View.GONE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setVisibility(View.VISIBLE);
            holder.arrowButton.setVisibility(View.GONE);
            holder.reservationRescueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the restaurant id is reported for dine and lunch, unlike the other
                    // modes that also pass number and name.
                    onDineAndLunchReservationClicked.onDineAndLunchReservationClicked(searchResultRestaurant.getId());
                }
            });
        } else {
            // Default mode shows the default button block and hides the reservation, private
            // dining and wine list buttons.
            holder.defaultButton.setVisibility(View.VISIBLE);
            holder.reservationButton.setVisibility(View.GONE);
            holder.privateDiningButton.setVisibility(View.GONE);
            holder.wineListButton.setVisibility(View.GONE);
        }

        // A holiday message takes priority over a special hours message, and the label is hidden
        // only when both are null.
        if (searchResultRestaurant.getHolidayMessage() != null) {
            holder.specialHolidayTextView.setText(searchResultRestaurant.getHolidayMessage());
            holder.specialHolidayTextView.setVisibility(RelativeLayout.VISIBLE);
        } else if (searchResultRestaurant.getSpecialHourMessage() != null) {
            holder.specialHolidayTextView.setText(searchResultRestaurant.getSpecialHourMessage());
            holder.specialHolidayTextView.setVisibility(RelativeLayout.VISIBLE);
        } else {
            holder.specialHolidayTextView.setVisibility(RelativeLayout.GONE);
        }

        // Applied after the mode branch so it overrides the arrow visibility any mode set.
        if (isFromCancelReservation) {
            holder.arrowButton.setVisibility(View.GONE);
        }
    }

    // Returns an empty string for null or empty input so the caller can append the result
    // directly, otherwise a newline followed by the line.
    private String getAddressLineTwo(String lineTwo) {
        String lineTwoAddress = "";
        if (!CommonUtils.isEmptyTextOrNull(lineTwo)) {
            lineTwoAddress = "\n" + lineTwo;
        }
        return lineTwoAddress;
    }

    // Shared handler for the reserve button and phone number of every row; the holder in the
    // view's tag supplies the restaurant bound at the time of the tap.
    @Override
    public void onClick(View v) {
        RestaurantItemHolder holder = (RestaurantItemHolder) v.getTag();

        switch (v.getId()) {
            case R.id.reserve_button:
                // Only the restaurant id is sent for this button, through the second method of the
                // reservation listener.
                onReservationClicked
                        .onReserveClicked(holder.item.getId());
                break;
            case R.id.phone_number:
                makePhoneCall(holder.item.getPhoneNumber(), holder.item.getName());
                break;
        }
    }

    // Asks for confirmation before calling; the message shows the restaurant name and the number
    // as formatted by CommonUtils, while the call itself uses the raw number.
    public void makePhoneCall(final String phoneNumber, final String restaurantName){
        String displayMessage = "Call The Capital Grille - " + restaurantName + "?" + "\n\n" + CommonUtils.formatPhoneNumber(phoneNumber);
        String positiveButton = mContext.getResources().getString(R.string.ok_button);
        String negativeButton = mContext.getResources().getString(R.string.private_dining_phone_cancel);

        final CommonPopupDialog dialogs = new CommonPopupDialog(mContext);
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is started before the dialog is dismissed, and cancelling only
                // dismisses the dialog without placing a call.
                startCall(phoneNumber);
                dialogs.dismiss();
            }
        });
        dialogs.createDialog(null, displayMessage, positiveButton, negativeButton, true);
        dialogs.show();
    }


    private void startCall(String phoneNumberAsClicked){
        // ACTION_CALL dials immediately and needs the CALL_PHONE permission, so the permission is
        // checked first and the settings dialog from PermissionsUtil is shown instead when it is
        // missing.
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        // The URI is the scheme prefix from resources followed by the number exactly as passed in.
        dialIntent.setData(Uri.parse(mContext.getResources().getString(R.string.rest_find_tel_numb) +
                phoneNumberAsClicked));
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            mContext.startActivity(dialIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(mContext, Manifest.permission.CALL_PHONE);
        }
    }


    // Used to create direction to restaurants
    private void openDirection(final SearchResultRestaurant restaurant) {

        // GPS state decides the path: off leads to a prompt to open location settings, on leads to
        // analytics and a maps intent.
        LocationManager manager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // A failure reading the provider leaves gps_enabled false, so the user gets the
        // enable-location prompt.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
        if (!gps_enabled) {
            final CommonPopupDialog commonPopupDialog = new CommonPopupDialog(this.mContext);
            commonPopupDialog.createDialog(
                    0,
                    R.string.find_restauran_enable_location,
                    R.string.button_text_cancel,
                    R.string.offline_negative_btn);

            // This button closes the prompt, stores a marker in LAST_FRAGMENT and opens the system
            // location settings screen.
            commonPopupDialog
                    .setOnNegativeButtonClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            commonPopupDialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            PreferenceManager.LAST_FRAGMENT.setStringValue(mContext,"Setting Page");
                            mContext.startActivity(intent);
                        }
                    });
            commonPopupDialog.show();
        } else {

            // Records the directions action with the source screen, restaurant name and restaurant
            // number before any map is opened.
            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("tcg.locationDirections.From", "Restaurant Finder");
            contextData.put("tcg.locationDirections.LocationName", restaurant.getName());
            contextData.put("tcg.locationDirections.LocationID", restaurant.getRestaurantNumber());
            TalrinoAnalyticUtils.setActionAnalyticWithParam("Location Directions", contextData);


            if (mContext != null) {
                Toast.makeText(mContext, "Opening Maps Application", Toast.LENGTH_SHORT).show();
                // A geo URI with a query of latitude, longitude and a label in parentheses shows a
                // pin named after the restaurant.
                String uriGoogleMap = "geo:0,0?q=" + restaurant.getLatitude() + ","
                        + restaurant.getLongitude() + "(" + restaurant.getName() + ")";
                Uri mapUri = Uri.parse(uriGoogleMap);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                // Limiting the intent to the Google Maps package means startActivity throws
                // ActivityNotFoundException when that app is absent, which triggers the web
                // fallback.
                mapIntent.setPackage("com.google.android.apps.maps");
                try {
                    mContext.startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("ERROR", "an activity not found exception was thrown", e);
                    try {
                        // Fallback opens a Google Maps web URL with the restaurant as driving
                        // destination in any app that handles it; if none does, the error is only
                        // logged.
                        String uriGoogleStreetMap = "https://maps.google.com/maps?"
                                + "f=d" + "&daddr="
                                + restaurant.getLatitude() + "," + restaurant.getLongitude()
                                + "(" + restaurant.getName() + ")"
                                + "&mode" + "=" + "driving";
                        Uri mapGoogleStreetUri = Uri.parse(uriGoogleStreetMap);
                        Intent intentGoogleStreet = new Intent(Intent.ACTION_VIEW, mapGoogleStreetUri);
                        mContext.startActivity(intentGoogleStreet);
                    } catch (ActivityNotFoundException innerException) {
                        Log.e("ERROR", "an activity not found exception was thrown",innerException);
                    }
                }
            }
        }
    }


    // Caches one row's child views plus the restaurant it currently shows, stored as the row tag
    // and as the tag of the reserve, phone and menu views.
    private class RestaurantItemHolder {
        LinearLayout restaurantItemLayout;
        LinearLayout defaultButton;
        Button eventsButton;
        TextView branchNameTextView;
        TextView phoneNo;
        TextView address1TextView;
        TextView address2TextView;
        TextView distanceTextView;
        TextView specialHolidayTextView;
        Button viewMenuButton;
        Button directionButton;
        Button reservationButton;
        Button reservationRescueButton;
        Button privateDiningButton;
        Button wineListButton;
        Button wineLockerButton;
        Button reserveButton;
        Button addLocation;
        ImageView arrowButton;

        /**
         * Updated on each bind and read by the shared onClick to find the tapped restaurant.
         */
        SearchResultRestaurant item;
    }


    // Receives ordinary row taps when no mode flag suppresses them and wine locker mode is off.
    public interface RestaurantResultItemClickedListener {
        void onRestaurantResultItemClicked(String id, String name, int position, boolean isReservationAvailable, String restaurantNumber);
    }

    // Receives menu button taps in every mode, with the full restaurant object.
    public interface ViewMenuButtonClickedListener {
        void onViewMenuButtonClicked(SearchResultRestaurant searchResultRestaurant);
    }

    // The first method serves the reservation and edit modes' buttons; the second serves the
    // reserve button through the shared onClick.
    public interface OnReservationClicked {
        void onReservationClicked(String restaurantId, String restaurantNumber, String branchName);
        void onReserveClicked(String restaurantId);
    }

    // Called from the rescue mode button with restaurant number, number again and name.
    public interface OnReservationRescueClicked{
        void onReservationRescueClicked(String restaurantId, String restaurantNumber, String branchName);
    }

    // Called from the dine and lunch mode button with only the restaurant id.
    public interface OnDineAndLunchReservationClicked{
        void onDineAndLunchReservationClicked(String restaurantId);
    }

    public interface OnPrivateDiningClicked {
        void onPrivateDiningClicked(String restaurantId, String restaurantNumber, String branchName);
    }

    public interface OnWineListClicked{
        void onWineListClicked(String restaurantId, String restaurantNumber, String branchName);
    }

    public interface OnWineLockerHolderClicked{
        void onWineLockerHolderClicked(String restaurantId, String restaurantNumber, String branchName);
    }

    // Receives row taps in wine locker mode instead of the ordinary row tap listener.
    public interface OnWineLockersClicked{
        void onWineLockerResultClicked(SearchResultRestaurant searchResultRestaurant);
    }

    public interface OnEventsClicked{
        void onEventsRestaurantResult(String restaurantId);
    }

    // Called in create-vault mode with the branch name read from the row's text view.
    public interface AddLocationClicked{
        void onAddLocationClicked(String branchName);
    }
}
