/*
 * Base screen fragment that owns the host activity's custom toolbar title, word-mark icon and
 * drawer toggle, and gives subclasses shared helpers for progress, alert and offline dialogs,
 * restaurant-aware date and time pickers, gallery image cropping, storage permissions and a
 * date-of-birth picker. Subclasses feed the title, icon and centering through abstract hooks that
 * onActivityCreated and onResume read. Hamburger taps and pauses send drawer events through a
 * ScreenNavigation listener that setNavigationListener must install first, or the events are
 * dropped. The dialogs and activity views are fetched in onCreate, so every helper expects
 * onCreate to have run. The isDestroy flag, set by onStop and onDestroy and cleared by onResume,
 * makes the progress helpers ignore requests while the fragment is stopped. Picked images flow
 * from chooseImage to handleImageRequest, which decodes, rotates, crops to 600 by 600 and saves a
 * JPEG.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.dialog.TimePickerFragment;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.ui.view.SpinnerPickerDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.dorvavio.droid.common.utils.GPSUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.dialog.CustomAlertDialog;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.util.RestaurantHourUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Subclasses must supply getActivityTitleRes, getActivityTitle, shouldTitleCenter and
 * getActivityIconRes, and may override getActivitySubtitle, getActivityTitleColorRes and
 * shouldActivityHandleTitle to change the default title handling.
 */
public abstract class CustomFragment extends Fragment {

    /**
     * Receiver for sendNavigationData; stays null until setNavigationListener is called, and while
     * null navigation events are silently dropped.
     */
    private ScreenNavigation mScreenNavigation;

    /**
     * Fetched in onCreate, so hideKeyboard called before onCreate would throw a
     * NullPointerException.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Request code chooseImage passes to startActivityForResult, so a result handler can tell the
     * gallery pick apart from other results.
     */
    public static final int RES_IMAGE = 100;
    /**
     * Request code signInWithGoogle passes with the sign-in intent.
     */
    protected static final int RC_SIGN_IN = 101;

    /**
     * These three views are looked up in the host activity's layout, not in this fragment's view,
     * and are null if the activity layout lacks those ids.
     */
    private DrawerLayout mDrawerLayout;
    private LinearLayout mRightDrawerLayout;
    private TextView title;

    /* Whether the header title is shown on a single line */
    protected boolean mIsSingleLine = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        // getActivity is usable here because onCreate runs after the fragment is attached; the
        // drawer views are looked up again in onResume.
        mDrawerLayout = getActivity().findViewById(R.id.layout_main_page);
        mRightDrawerLayout = getActivity().findViewById(R.id.left_drawer);
        title = getActivity().findViewById(R.id.talrino_word_title);
        // Without this the fragment never receives onCreateOptionsMenu, and the hamburger item is
        // not added.
        setHasOptionsMenu(true);
        // One ProgressDialog serves progressDialog and its four message variants, so only one of
        // them is visible at a time and the last message set wins.
        pdialog=new ProgressDialog(getActivity());
        // Separate branded progress dialog; no title and a transparent window background so only
        // the custom layout is drawn.
        wineVaultProgressdialog = new Dialog(getActivity());
        wineVaultProgressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wineVaultProgressdialog.setContentView(R.layout.dialog_progress_wine_vault);
        wineVaultProgressdialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for the date-of-birth picker; showDatePicker(TextView) needs the view created
        // first, since mActivity is null until then.
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resolution order is the explicit title string, then the string resource, and only a
        // resource id greater than zero is used.
        String title = getActivityTitle();
        String subtitle = getActivitySubtitle();

        if (TextUtils.isEmpty(title)) {
            int titleRes = getActivityTitleRes();
            if (titleRes > 0) {
                title = getResources().getString(titleRes);
            }
        }

        if (!CommonUtils.isEmptyTextOrNull(title)) {

            // In case of title and subtitle
            if (!CommonUtils.isEmptyTextOrNull(subtitle)) {
                // Title and subtitle are joined with a space for the activity title, for example
                // "Menu" and "Dinner" become "Menu Dinner", whereas the toolbar view puts them on
                // two lines.
                title = title + " " + subtitle;
            }
            // Nothing is set when no title resolves, so the activity keeps its previous title.
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The hamburger item is inflated before super so any subclass items added after it appear
        // later in the menu.
        inflater.inflate(R.menu.menu_hamburger, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // MenuItem.setContentDescription exists only from API 26, so older devices keep the
        // default description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItem hamburger = menu.findItem(R.id.hamburger_menu);
            if (hamburger != null) {
                hamburger.setContentDescription(getActivity().getResources().getString(R.string.talk_hamburger_menu));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is requested open only when it exists and is closed; a missing drawer or an
        // open drawer both send HAMBURGER_MENU_OFF, and the item title is swapped to match the new
        // state.
        if (item.getItemId() == R.id.hamburger_menu) {
            if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(mRightDrawerLayout)) {
                sendNavigationData(FragmentNavigation.HAMBURGER_MENU_ON, null);
                item.setTitle( getResources().getString(R.string.talk_close_hamburger));
            } else {
                sendNavigationData(FragmentNavigation.HAMBURGER_MENU_OFF, null);
                item.setTitle( getResources().getString(R.string.talk_hamburger));
            }
        }
            // This block runs for any selected item, not only the hamburger; the content
            // description depends on the title text equalling the literal "Hamburger", so it
            // follows whatever the title string resources resolve to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ( item.getTitle().equals("Hamburger" ) ) {
                    item.setContentDescription(getActivity().getResources().getString(R.string.talk_hamburger_menu));
                } else {
                    item.setContentDescription(getActivity().getResources().getString(R.string.talk_hamburger_menu_close));
                }

            }
        // Returning false lets the activity and other fragments continue processing the same item.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so progress dialogs can show again after onStop set the flag.
        isDestroy = false;
        if (getActivity() != null) {
            // Drawer views are looked up again on each resume so the toggle uses the views
            // currently in the activity layout.
            mDrawerLayout = getActivity().findViewById(R.id.layout_main_page);
            mRightDrawerLayout = getActivity().findViewById(R.id.left_drawer);


            // The cast throws ClassCastException if the host is not an AppCompatActivity.
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity(); // Get App Compat Activity
            // By default the fragment owns the toolbar: it sets the icon and custom title view and
            // turns off the action bar's own title so only the custom view shows.
            if (appCompatActivity != null && !shouldActivityHandleTitle()) {
                setIcon();
                setTitle();
                ActionBar actionBar = appCompatActivity.getSupportActionBar(); // Get Action Bar
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop at every pause; a subclass that needs them again must restart
        // listening after resume.
        GPSUtils.getInstance(getContext()).stopListening();
        // An open drawer is asked to close so it is not left open behind the next screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mRightDrawerLayout)) {
            sendNavigationData(FragmentNavigation.HAMBURGER_MENU_OFF, null);
        }
        if(pdialog!=null){
            // The dismissal runs 450 ms later regardless of state, so a progress dialog shown
            // within that window after a quick resume is also closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdialog.dismiss();
                }
            }, 450);

        }
    }

    /**
     * Any screen can forward navigation requests here; it is a no-op when no listener is set.
     */
    public void sendNavigationData(FragmentNavigation type, Bundle bundle) {
        if (mScreenNavigation != null) {
            mScreenNavigation.onScreenNavigation(type, bundle);
        }
    }

    protected ScreenNavigation getScreenNavigationListener() {
        return mScreenNavigation;
    }

    protected void setTitle(String title, String subtitle) {
        this.title.setSingleLine(true);
        // mIsSingleLine decides the line mode for a title without subtitle; a subtitle forces
        // multi-line below.
        this.title.setSingleLine(mIsSingleLine);


        // Both parts must be non-null for the two-line layout; a null title with a subtitle falls
        // through and sets null text.
        if (title != null && subtitle != null) {

            this.title.setSingleLine(false);
            String allTextCombined = title + "\n" + subtitle;

            // show the subtitle in smaller text
            SpannableString spanString = new SpannableString(
                    allTextCombined);
            // The span starts at the end of the title, so it covers the newline and subtitle; for
            // "Menu" and "Dinner" the text is "Menu\nDinner" and indices 4 to 11 are drawn at 80
            // percent size.
            spanString.setSpan(new RelativeSizeSpan(0.8f),
                    title.length(), allTextCombined.length(), 0);
            this.title.setText(spanString);
        } else {
            this.title.setText(title);
        }
        // Gravity and layout params are rebuilt on every call from shouldTitleCenter, so a
        // subclass can switch alignment between calls.
        this.title.setGravity(shouldTitleCenter() ? Gravity.CENTER : Gravity.LEFT);
        if (shouldTitleCenter()) {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.title.setLayoutParams(layoutParams);
        } else {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;
            // setMarginStart takes pixels, so this offset is 25 px and varies in physical size
            // with screen density.
            layoutParams.setMarginStart(25);
            this.title.setLayoutParams(layoutParams);
        }
        // An empty title hides the view even when a subtitle was given.
        this.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        this.title.setMaxLines(2);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        // The hook's value goes straight to setTextColor, which takes a color value; 0 leaves the
        // current color untouched.
        if (getActivityTitleColorRes() != 0) {
            this.title.setTextColor(getActivityTitleColorRes());
        }
    }

    /**
     * Only the text and single-line mode change; gravity, visibility and color set by setTitle
     * stay as they were.
     */
    protected void changeTitle(String actionBarTitle) {
        this.title.setSingleLine(true);
        this.title.setText(actionBarTitle);
    }

    public void setNavigationListener(ScreenNavigation navigationListener) {
        mScreenNavigation = navigationListener;
    }

    private void setIcon() {
        // Throws a NullPointerException if the activity layout has no word-mark view.
        ImageView imageView = getActivity().findViewById(R.id.talrino_word_mark);

        int iconRes = getActivityIconRes();

        // Icon id 0 means no icon, and the view is hidden instead of showing a stale image.
        if (iconRes != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike onActivityCreated, any non-zero resource id is accepted here and the subtitle is
     * passed separately so setTitle can stack it on a second line.
     */
    private void setTitle() {
        String title = getActivityTitle();
        String subtitle = getActivitySubtitle();

        if (TextUtils.isEmpty(title)) {
            int titleRes = getActivityTitleRes();

            if (titleRes != 0) {
                title = getResources().getString(titleRes);
            }
        }

        setTitle(title, subtitle);
    }

    /**
     * Takes effect on the next setTitle(String, String) call; the current text is not redrawn.
     */
    public void setSingleLine(boolean mIsSingleLine) {
        this.mIsSingleLine = mIsSingleLine;
    }

    protected abstract int getActivityTitleRes();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldTitleCenter();

    /**
     * Default has no subtitle, so setTitle shows a single line.
     */
    protected String getActivitySubtitle() {
        return null;
    }

    /**
     * 0 means keep the title view's current color.
     */
    protected int getActivityTitleColorRes() {
        return 0;
    }

    protected abstract int getActivityIconRes();

    /**
     * Returning true makes onResume skip icon and title setup entirely, leaving the toolbar to the
     * activity.
     */
    protected boolean shouldActivityHandleTitle() {
        return false;
    }

    /**
     * Package-private and created in onCreate; onPause and onDestroy both dismiss it.
     */
    ProgressDialog pdialog;
    /**
     * True from onStop or onDestroy until the next onResume; while true the progress helpers
     * ignore both show and hide requests.
     */
    private boolean isDestroy = false;
    private Dialog wineVaultProgressdialog;
    /**
     * Shows only when not already showing and the activity is not finishing; the hide path also
     * closes the wine vault dialog, and that close runs even while isDestroy is true.
     */
    public void progressDialog(boolean visible){
        if(!isStillActive())
            return;
        if (visible && !isDestroy) {
            if(!pdialog.isShowing() && !getActivity().isFinishing()){
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.common_progress_message));
                pdialog.show();
            }
        }else if(!isDestroy){
            if(pdialog!=null) {
                pdialog.dismiss();
            }
        }
        if(wineVaultProgressdialog != null && !visible){
            wineVaultProgressdialog.dismiss();
        }
    }

    /**
     * Same show and hide rules as progressDialog with the wine list message, but it leaves the
     * wine vault dialog alone.
     */
    public void progressDialogWinelist(boolean visible){
        if(!isStillActive())
            return;
        if (visible && !isDestroy) {
            if(!pdialog.isShowing()){
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.wine_list_progress_message));
                pdialog.show();
            }
        }else if(!isDestroy){
            if(pdialog!=null) {
                pdialog.dismiss();
            }
        }
    }

    /**
     * Same as progressDialogWinelist with the vault creation message.
     */
    public void progressDialogCreateVault(boolean visible){
        if(!isStillActive())
            return;
        if (visible && !isDestroy) {
            if(!pdialog.isShowing()){
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.create_vault_message));
                pdialog.show();
            }
        }else if(!isDestroy){
            if(pdialog!=null) {
                pdialog.dismiss();
            }
        }
    }

    /**
     * Same as progressDialogWinelist with the vault update message.
     */
    public void progressDialogUpdateVault(boolean visible){
        if(!isStillActive())
            return;
        if (visible && !isDestroy) {
            if(!pdialog.isShowing()){
               pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.update_vault_message));
                pdialog.show();
            }
        }else if(!isDestroy){
            if(pdialog!=null) {
                pdialog.dismiss();
            }
        }
    }

    /**
     * to create progressdialog while uploading photos to vault
     * @param visible - whether the dialog should be shown
     */
    public void progressDialogUploadPhotos(boolean visible) {
        // Same as progressDialogWinelist with the photo upload message.
        if(!isStillActive())
            return;
        if (visible && !isDestroy) {
            if(!pdialog.isShowing()){
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.upload_vault_photos));
                pdialog.show();
            }
        }else if(!isDestroy){
            if(pdialog!=null) {
                pdialog.dismiss();
            }
        }
    }

    public void showAlertDialog(String errorMessage) {
        if(!isStillActive())
            return;
        // Built before the isAdded check, so a detached fragment creates the dialog but never
        // shows it.
        CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
        if (isAdded()) {
            // A null, empty or HTML message is replaced by the service-off text; for example an
            // HTML error page body shows the generic text, while "Card declined" shows as given,
            // and a message failing both checks opens the shared service-off dialog instead.
            if (CommonUtils.hasErrorMessage(errorMessage) || !CommonUtils.isEmptyTextOrNull(errorMessage)) {
                commonPopupDialog.createDialog(null, CommonUtils.isEmptyTextOrNull(errorMessage) ||
                        CommonUtils.isHTML(errorMessage) ? getString(R.string.service_off_message) : errorMessage, getString(R.string.button_text_ok), null, false);
                if (!commonPopupDialog.isShowing()) {
                    commonPopupDialog.show();
                }
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

    }

    public void showExceedMaxAlertDialog(String alertMessage) {
        if(!isStillActive())
            return;
        // Cancelable, so back or outside touch closes it as well as the OK button.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(),"fragment");
        customAlertDialog.setCancelable(true);
        View view = View.inflate(getActivity(), R.layout.popup_dialog,null);
        TextView okPopupButton = view.findViewById(R.id.ok_popup_button);
        TextView messageText = view.findViewById(R.id.text_popup_dialog);
        messageText.setText(alertMessage);
        okPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        });
        customAlertDialog.setView(view);
        customAlertDialog.show();
    }

    // Counts offline dialogs shown since the connection was last available
    private int count=0;

    public void showOfflineModeDialog() {
        if(!isStillActive())
            return;
        CustomDialog customDialog = new CustomDialog();
        customDialog.shouldOutsideTouchDismiss(true); //To dismiss the dialog if clicked anywhere outside the Dialog
        customDialog.setContext(getActivity());
        // Positive closes the dialog, negative opens system Settings without closing it, and back
        // presses are ignored by the listener.
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
            @Override
            public void onBackPressed(boolean flag){
            }
        });
        customDialog.setTitle(R.string.offline_title);
        customDialog.setMessage(R.string.offline_message);
        customDialog.setPositiveButtonText(R.string.offline_positive_btn);
        customDialog.setNegativeButtonText(R.string.offline_negative_btn);
        // An empty tag means the fragment manager cannot find this dialog by tag later.
        customDialog.show(getActivity().getSupportFragmentManager(), "");
        customDialog.shouldOutsideTouchDismiss(true);
    }

    /**
     * Used to check network status.
     * if offline mode is detected show dialog
     */
    public void recheckInternetConnection() {
        // Only one offline dialog per offline stretch: the first offline check shows it and sets
        // count to 1, later offline checks show nothing, and an online check resets count so the
        // next outage shows it again.
        if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            if (count < 1) {
                showOfflineModeDialog();
                count++;
            }
        } else {
            count = 0;
        }
    }

    /**
     * Overrides Fragment.onDestroy; isDestroy is set first so any late progress call is ignored,
     * then pdialog is dismissed directly since that path is not gated by the flag.
     */
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
        if(pdialog != null){
            pdialog.dismiss();
        }
    }

    /**
     * Setting isDestroy at stop makes a stopped but not yet destroyed fragment ignore progress
     * requests until onResume.
     */
    public void onStop() {
        isDestroy = true;
        super.onStop();
    }

    // Shows the holiday message when the holiday is live for the brand or simulated.
    protected void setViewGlobalProperties(View view) {
        // The live holiday flag and the simulation flag are both read each call; only the brand
        // holiday label id is handled, and other views are left untouched.
        boolean isHoliday = PreferenceManager.IS_GLOBAL_HOLIDAY.getBooleanValue(getActivity());
        boolean isBrandHolidayMsg = PreferenceManager.SIMULATE_HOLIDAY.getBooleanValue(getActivity());
        switch (view.getId()) {
            case R.id.holiday_message_brand_label:
                setMessageToView(view, isBrandHolidayMsg, isHoliday);
                break;


        }
    }

    private void setMessageToView(View view, boolean isBrandHolidayMsg, boolean isHoliday) {
        // Hidden first so a view reused after the holiday ends does not stay visible.
        view.setVisibility(View.GONE);
        // Variable is holiday holds the value if the particular brand is holiday or not
        // and variable isBrandHolidayMsg is the simulation flag
        if (isHoliday || isBrandHolidayMsg) {
            view.setVisibility(View.VISIBLE);

                // To show the stored brand holiday message.
                if(view instanceof TextView){
                    String holidayMessage = PreferenceManager.BRAND_HOLIDAY_MESSAGE.getStringValue(getActivity());
                    if(holidayMessage != null && !holidayMessage.isEmpty()){
                        ((TextView) view).setText(holidayMessage);
                    }
                }
        }
    }

    /**
     * This method is used to customize and show date picker dialog.
     *
     * @param selectedCalendar - calendar which needs to be pre-selected.
     * @param minCalendar      - calendar which needs to be set as minimum
     * @param maxCalendar      - calendar which needs to be set as maximum
     * @param listener         - internal callback listener
     */
    protected void showDatePicker(Calendar selectedCalendar, Calendar minCalendar
            , Calendar maxCalendar, DatePickerDialog.OnDateSetListener listener) {
        // Delegates with no disabled dates.
        showDatePicker(selectedCalendar, minCalendar, maxCalendar, null, listener);
    }

    /**
     * This method is used to customize and show date picker dialog.
     *
     * @param selectedCalendar - calendar which needs to be pre-selected.
     * @param minCalendar      - calendar which needs to be set as minimum
     * @param maxCalendar      - calendar which needs to be set as maximum
     * @param disabledDates    - Calendars with disabled dates
     * @param listener         - internal callback listener
     */
    protected void showDatePicker(Calendar selectedCalendar, Calendar minCalendar
            , Calendar maxCalendar, Calendar[] disabledDates, DatePickerDialog.OnDateSetListener listener) {

        // Clones keep whatever the picker does with its bounds from touching the caller's
        // calendars; selectedCalendar is only read for year, month and day.
        minCalendar = minCalendar != null ? (Calendar) minCalendar.clone() : null;
        maxCalendar = maxCalendar != null ? (Calendar) maxCalendar.clone() : null;
        // Nothing is shown when minCalendar is null, and selectedCalendar must then be non-null.
        if (minCalendar != null) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(listener,
                    selectedCalendar.get(Calendar.YEAR),
                    selectedCalendar.get(Calendar.MONTH),
                    selectedCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setMinDate(minCalendar);
            datePickerDialog.setMaxDate(maxCalendar);
            datePickerDialog.setThemeDark(true);
            datePickerDialog.setAccentColor(getResources().getColor(R.color.primary_color)); // Color of widgets
            if (disabledDates != null) {
                datePickerDialog.setDisabledDays(disabledDates);
            }
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    protected void showDatePickerHolidayHours(Calendar selectedCalendar,
                                              Calendar minCalendar, int numberOfDays,
                                              RestaurantDetail restaurantDetail,
                                              DatePickerDialog.OnDateSetListener listener) {
        // The upper bound is now in the restaurant's time zone plus numberOfDays; with 30 it is 30
        // days from today there.
        Calendar maxCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        maxCalendar.add(Calendar.DAY_OF_MONTH, numberOfDays);
        showDatePickerHolidayHours(selectedCalendar, minCalendar, maxCalendar, restaurantDetail, listener);
    }

    protected void showDatePickerHolidayHours(Calendar selectedCalendar,
                                              Calendar minCalendar, Calendar maxCalendar,
                                              RestaurantDetail restaurantDetail,
                                              DatePickerDialog.OnDateSetListener listener) {
        // A null minimum becomes now in the restaurant's time zone, so this path always reaches
        // the picker.
        if (minCalendar == null) {
            minCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        }
        Calendar[] disabledDates = null;
        // Closed days are computed only with restaurant details, from closed days, regular hours,
        // UTC offset and special hours between the two bounds; without details no date is
        // disabled.
        if (restaurantDetail != null) {
            disabledDates = RestaurantHourUtil.getInstance(getActivity().getApplicationContext()).
                    getCalendarHoliday(restaurantDetail.getClosedDays(),
                            minCalendar, maxCalendar,
                            restaurantDetail.getRestHourInfo(),
                            restaurantDetail.getTimeZoneInUTC(),
                            restaurantDetail.getSpecialHourInfo());
        }
        showDatePicker(selectedCalendar, minCalendar, maxCalendar, disabledDates, listener);
    }

    
    /**
     * Show time picker with no time restrictions
     *
     * @param time     - Time which needs to be selected
     * @param listener - listener callback
     */
    protected void showTimePicker(Calendar time, TimePickerDialog.OnTimeSetListener listener) {
        // A null maximum is passed, so no upper time bound is set.
        showTimePicker(time, null, listener);
    }

    protected void showTimePicker(Calendar time, Calendar maxDate
            , TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment frag = new TimePickerFragment();
        frag.setTime(time);
        frag.setOnTimeSetListener(listener);
        // The same calendar serves as initial and minimum time, so earlier times than the one
        // shown cannot be chosen.
        frag.setMin(time);
        frag.setMax(maxDate);
        // The tag comes from a string resource so the time picker can be found by it in the
        // fragment manager.
        frag.show(getFragmentManager(), getResources().getString(R.string.time_picker));
    }

    protected void showTimePickerHolidayHour(String wineId, Calendar time,
                                             RestaurantDetail restaurantDetail,
                                             TimePickerDialog.OnTimeSetListener listener) {

        Calendar maxCalender = null;
        WorkHour workHour;
        if (time != null && restaurantDetail != null) {
            // Cloned because getMinTimeCopy rewrites it below; the caller's calendar stays
            // unchanged.
            time = (Calendar) time.clone();

            // Hours are looked up for the selected date by wineId, regular hours and special
            // hours; a holiday or missing open or close time leaves time as given and no maximum.
            workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(wineId,
                    time.getTime(), restaurantDetail.getRestHourInfo(), restaurantDetail.getSpecialHourInfo());
            if (!workHour.isHoliday()) {
                if (workHour.getOpen() != null && workHour.getClose() != null) {
                    try {

                        Calendar dateMin = Calendar.getInstance();

                        //Min will be the open time, or the current time rounded up to the nearest 30min
                        // if the selected date is today
                        int currentDayOfWeek = dateMin.get(Calendar.DAY_OF_WEEK);
                        int selectedDayOfWeek = time.get(Calendar.DAY_OF_WEEK);

                        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("HH:mm:ss");
                        // Open is parsed before close, so if either fails maxCalender is still
                        // null and time keeps the selected value; the error is only logged.
                        Date open = sdf.parse(workHour.getOpen());
                        Date close = sdf.parse(workHour.getClose());

                        maxCalender = (Calendar) time.clone();
                        // setTime replaces the clone's whole instant with the parsed close value,
                        // so the date part comes from the parse result, not from time.
                        maxCalender.setTime(close);

                        // The returned calendar is ignored because the method rewrites the time
                        // argument in place.
                        getMinTimeCopy(time, selectedDayOfWeek, currentDayOfWeek, dateMin, open);
                    } catch (ParseException ex) {
                        Log.e("ERROR", "a parse exception was thrown", ex);
                    }
                }
            }
        }
        showTimePicker(time, maxCalender, listener);
    }

    /**
     * Mutates and returns time; the match also needs year and day of year, so the same weekday in
     * another week does not count as today.
     */
    public Calendar getMinTimeCopy(Calendar time, int selectedDayOfWeek, int currentDayOfWeek, Calendar dateMin,
                                   Date open) {
        // Only a selected date that is today takes the rounded current time as its minimum.
        if (selectedDayOfWeek == currentDayOfWeek
                && time.get(Calendar.YEAR) == dateMin.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == dateMin.get(Calendar.DAY_OF_YEAR)) {
            // The current minute is rounded up by a 30-minute step; a result of 60 rolls into the
            // next hour because Calendar is lenient by default, and the current seconds are kept.
            int roundUpMinutes = CommonUtils.getRoundUpMinute(
                    dateMin.get(Calendar.MINUTE), 30);
            dateMin.set(Calendar.MINUTE, roundUpMinutes);
            time.setTime(dateMin.getTime());
        } else {
            // On any other day the minimum is the opening time, and setTime replaces the whole
            // instant with the parsed opening value.
            time.setTime(open);
        }
        return time;
    }


    protected void setTitleAfterRender() {
        // Uses only the title string without the resource fallback, so a subclass that returns
        // null here ends up with a hidden title.
        String title = getActivityTitle();
        String subtitle = getActivitySubtitle();
        setTitle(title, subtitle);
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public boolean isStillActive() {
        // False before attach or after detach and while the activity finishes; the dialog helpers
        // return early on false.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything saved before this point, including what super wrote, so a recreated
        // fragment receives no saved entries from here.
        outState.clear();
    }

    /**
     * Set in onViewCreated; read only by the date-of-birth picker.
     */
    private Activity mActivity;

    /**
     * A subclass must build this client before calling signInWithGoogle, or the call throws a
     * NullPointerException.
     */
    protected GoogleSignInClient mGoogleSignInClient;
    public void signInWithGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The message is written into the dialog's text view only when it is about to show; calling
     * again while showing does not update the text.
     */
    public void showProgressDialogWineVault(boolean visible, String message) {
        if (!isStillActive())
            return;
        if (visible && !isDestroy) {
            if (!wineVaultProgressdialog.isShowing() && !getActivity().isFinishing()) {
                wineVaultProgressdialog.setCancelable(false);
                TextView progressText = wineVaultProgressdialog.findViewById(R.id.wine_vault_progress_text);
                progressText.setText(message);
                wineVaultProgressdialog.show();
            }
        } else if (!isDestroy) {
            if (wineVaultProgressdialog != null) {
                wineVaultProgressdialog.dismiss();
            }
        }
    }

    /**
     * to check permission for wine vault Images
     * @param withRequest - whether missing permissions should be requested
     * @param permissionRequestCode - request code used when requesting
     * @return true if all required permissions are granted
     */
    public boolean isPermissionsAllowed(boolean withRequest, int permissionRequestCode) {
        // Both storage permissions are checked; below API 23 the loop is skipped and the result
        // stays true, since runtime grants do not exist there.
        String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean areAllRequiredPermissionsGranted = true;
        // If version of the system is Marshmallow or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            for (int i = 0; i < requiredPermissions.length; i++) {
                // The loop stops at the first denied permission, so the result is false as soon as
                // one is missing.
                areAllRequiredPermissionsGranted = ContextCompat.checkSelfPermission(getActivity(),requiredPermissions[i])== PackageManager.PERMISSION_GRANTED;

                if (!areAllRequiredPermissionsGranted) {
                    break;
                }
            }
        }
        if (!areAllRequiredPermissionsGranted && withRequest) {
            // Asking for a request with -1 as the code throws instead of requesting.
            if (permissionRequestCode == -1)
                throw new RuntimeException("Send request code in third parameter");

            requestRequiredPermissions(requiredPermissions, permissionRequestCode);
        }

        return areAllRequiredPermissionsGranted;
    }

    /**
     * to request the required permissions
     */
    private void requestRequiredPermissions(String[] requiredPermissions,
                                            int permissionRequestCode) {
        // Only the still-denied permissions are requested, so the result callback lists just
        // those.
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < requiredPermissions.length; i++) {
            String permission = requiredPermissions[i];
            //if permission is not granted add the permission to list
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                list.add(permission);
            }
        }

        // Reached only from isPermissionsAllowed with a denial, which can happen only on API 23
        // and up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] array = new String[list.size()];
            list.toArray(array);
            requestPermissions(array, permissionRequestCode);
        }
    }

    /**
     * returns true if all Permissions are granted
     */
    public boolean isAllPermissionsGranted(int[] grantResults) {
        // An empty array, which Android delivers when the request is interrupted, counts as
        // granted here.
        boolean areAllRequiredPermissionsGranted = true;

        for (int grantResult : grantResults) {
            areAllRequiredPermissionsGranted = grantResult == PackageManager.PERMISSION_GRANTED;

            if (!areAllRequiredPermissionsGranted) {
                break;
            }
        }
        return areAllRequiredPermissionsGranted;
    }

    /**
     * To choose Image
     * @param multipleImages - whether several images may be picked
     */
    public void chooseImage(boolean multipleImages) {
        // A pick intent for any image type; the result comes back with RES_IMAGE.
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
        openGalleryIntent.setType("image/*");

        if (multipleImages) {
            // EXTRA_ALLOW_MULTIPLE is only a hint and the picking app may still return a single
            // image.
            openGalleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        startActivityForResult(openGalleryIntent, RES_IMAGE);
    }

    /**
     * To handle the image request
     */
    public File handleImageRequest( Intent data, String name ,RoundedImageView imageView) {
        // data must be non-null; its Uri drives the decode, crop and save chain.
        return processImage(data.getData(),name,imageView);
    }

    /**
     * To process the image
     */
    private File processImage(Uri selectedImage, String imageName, RoundedImageView imageView) {
        File file = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels,
            // before the crop.
            options.inSampleSize = 2;
            Bitmap bitmap = getBitmapFromUri(selectedImage,options);
            // The result is always a 600 by 600 square, center-cropped after EXIF rotation.
            Bitmap croppedScaledBitmap = scaleCenterCrop(bitmap, 600, 600,selectedImage);
            String newImagePath = createImageFile(croppedScaledBitmap,imageName);
            file = new File(newImagePath);
        } catch (Exception e) {
            // Any failure in decode, crop or save is logged and file stays null.
            Log.e("ERROR", e.getMessage());
        }
        Matrix m = new Matrix();
        // The view is loaded from the saved file, and the identity matrix resets any earlier image
        // matrix.
        imageView.setImageURI( Uri.fromFile( file ) );
        imageView.setImageMatrix(m);
        return file;
    }

    /**
     * to get the bitmap from selected Uri
     */
    public Bitmap getBitmapFromUri(Uri uri,BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Opened through the content resolver so content Uris from the gallery work as well as
            // file Uris.
            parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = null;
            // With options the decode honours the sample size; without, it decodes at full size.
            if(options!=null){
                 image = BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);
            }else {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            // Any failure, including a Uri that cannot be opened, yields null rather than an
            // exception.
            return null;
        }
    }

    /**
     * to save the bitmap as a jpeg file and return its path
     */
    public String createImageFile(Bitmap imageToSave,String imageName) {
        String timeStamp = new SimpleDateFormatterUS("yyyyMMdd_HHmmss").format(new Date());
        // The name is "profile_pic", a yyyyMMdd_HHmmss stamp, the caller's name and ".jpg", so
        // saves with the same name in different seconds do not overwrite each other.
        String fileName = "profile_pic" + timeStamp + imageName +".jpg";
        // Stored in app-private internal storage; mkdir creates only this last directory level.
        File dirPath= new File(getActivity().getFilesDir() +"/thecapitalgrille");
        if(!dirPath.exists())
            dirPath.mkdir();
        File file = new File(dirPath.getAbsolutePath(),fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 90; the path is returned even when writing failed, so the file may
            // be missing or empty.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("ERROR", e.getMessage());
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }
        return file.getAbsolutePath();
    }

    /**
     * To scale and crop the image
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth,Uri uri) {

        try {
            // EXIF orientation is read through the content resolver, so a gallery content Uri is
            // read as well as a file Uri; before API 24 ExifInterface only reads a file path.
            // If reading throws, the error is logged and the image is drawn unrotated.
            ExifInterface ei;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                ei = new ExifInterface(inputStream);
                inputStream.close();
            } else {
                ei = new ExifInterface(uri.getPath());
            }
            // Only the three pure rotations are handled; mirrored orientations and undefined
            // values leave the bitmap as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    source = rotateImage(source, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    source = rotateImage(source, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    source = rotateImage(source, 270);
                    break;
            }
        }
        catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }

        // Measured after rotation, so a 90 or 270 degree turn has already swapped width and
        // height.
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Taking the larger scale makes the image cover the target; for 800 by 1200 into 600 by
        // 600, xScale 0.75 and yScale 0.5 give 0.75, a 600 by 900 image.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Negative offsets push the overflow off both edges; in the example top is -150, so 150 px
        // are cut from top and bottom.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Returns a new bitmap with filtering on; for 90 and 270 the width and height are swapped.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The last text view passed to showDatePicker(TextView); the picker callbacks and
     * getSettledCalendar read it.
     */
    private TextView mDateEditText;

    /**
     * The latest selectable birth date is today minus 13 years.
     */
    private static final int MIN_YEAR_FOR_SIGN_UP = 13;

    /**
     * Shows a dialog to pick the user's date of birth
     * @param textView - date text view
     */
    public void showDatePicker(TextView textView) {

        mDateEditText = textView;
        Calendar calendarUSA = Calendar.getInstance();
        calendarUSA.add(Calendar.YEAR, -MIN_YEAR_FOR_SIGN_UP);
        // Preselects the date already typed when it matches the pattern, otherwise null is passed
        // to the picker.
        Calendar calendar = getSettledCalendar();

        SpinnerPickerDialog spinnerPickerDialog = new SpinnerPickerDialog();
        spinnerPickerDialog.setContext(mActivity);
        spinnerPickerDialog.setDialogBackground(ContextCompat.getDrawable(
                mActivity, R.drawable.big_rounded_white_background));
        spinnerPickerDialog.setCalendar(calendar);
        spinnerPickerDialog.setMaxCalendar(calendarUSA);
        spinnerPickerDialog.setAllColor(getResources().getColor(R.color.primary_color));
        spinnerPickerDialog.setmTextColor(getResources().getColor(R.color.primary_color));
        spinnerPickerDialog.setArrowButton(ContextCompat.getDrawable(mActivity, R.drawable.tooltip_arrow_up));

        spinnerPickerDialog.setOnDialogListener(new SpinnerPickerDialog.OnDialogListener() {
            @Override
            public void onSetDate(int month, int day, int year) {
                // Month arrives 0-based, so month 2 and day 5 become "03/05/" followed by the
                // year, the form getSettledCalendar parses back.
                String mListDate = getTwoDigit(month + 1) + "/"
                        + getTwoDigit(day) + "/"
                        + year;
                mDateEditText.setText(mListDate);
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onCancel() {
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // Focus is cleared on dismiss after a set or a cancel alike.
                mDateEditText.clearFocus();
            }
        });

        spinnerPickerDialog.show(getFragmentManager(), "");
    }

    /**
     * to get the two digits for Month and Day
     */
    private String getTwoDigit(int date) {
        String strDate = String.valueOf(date);
        // Pads one-digit values, so 7 becomes "07" and 12 stays "12".
        if ((String.valueOf(date)).length() < 2) {
            strDate = "0" + strDate;
        }
        return strDate;
    }

    private Calendar getSettledCalendar() {
        Calendar calendar = null;
        // The pattern match guarantees exactly three numeric parts, so the index accesses below
        // cannot go out of range.
        if (!CommonUtils.isEmptyTextOrNull(mDateEditText.getText().toString()) &&
                validateDate(mDateEditText.getText().toString())) {

            String[] strings = mDateEditText.getText().toString().split("/");

            if (strings.length > 0) {

                // Converted to Calendar's 0-based month; the time of day stays at the current
                // time.
                int month = Integer.parseInt(strings[0]) - 1;
                int day = Integer.parseInt(strings[1]);
                int year = Integer.parseInt(strings[2]);

                calendar = Calendar.getInstance();
                // Calendar is lenient by default, so a value such as "13/40" passes the pattern
                // and rolls over into later months.
                calendar.set(year, month, day);
            }
        }
        return calendar;
    }

    /**
     * Accepts one- or two-digit month and day and a four-digit year, with no check of value
     * ranges.
     */
    public static final Pattern DATE_PATTERN = Pattern.compile(
            "^\\d{1,2}\\/\\d{1,2}\\/\\d{4}$");

    /**
     * to validate the date having the format is mm/dd/yyyy
     */
    public static boolean validateDate(String dateAsString) {
        return DATE_PATTERN.matcher(dateAsString).matches();
    }

    public void hideKeyboard(View view) {
        // The keyboard is hidden for the window holding the given view; a view not attached to a
        // window has a null token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
