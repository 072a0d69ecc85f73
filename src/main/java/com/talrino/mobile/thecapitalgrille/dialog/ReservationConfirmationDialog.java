/*
 * Builds and shows a reservation confirmation dialog filled from the RestaurantDetail given to the
 * constructor. createDialog must run first. It inflates the layout, looks up every view, sets the
 * message and button texts, and fills in the restaurant name, address, image and phone through
 * mappingData. Click listeners are wired only inside show(): a caller-supplied listener is used
 * where one was set, and otherwise this object's onClick, which dismisses the dialog and resets
 * the IS_CLICKED preference. Set the listeners before show(), and pass a Context that is an
 * Activity, because show() casts it to one.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;

public class ReservationConfirmationDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context mContext;
    /**
     * Caller-supplied handlers, read only in show(); changing one after show() has no effect until
     * show() runs again. Any left null makes that view fall back to this class's onClick.
     */
    private View.OnClickListener mPositiveListener,mCancelListener,mNegativeListener,mCloseButtonListener,mCallRestaurantListener,mGetDirectionListener;
    private Button mPositiveButton, mNegativeButton;
    private TextView mCancelButton,phoneNo,addressLineOne,restaurantName;
    private ImageView closeButton,restaurantImage;
    private RestaurantDetail restaurantDetail;
    private LinearLayout mGetDirection;
    /**
     * START_OF_TEXT and END_OF_TEXT bound the zip code substring in mappingData, so the zip code
     * must have at least five characters or substring throws.
     */
    private static final int START_OF_TEXT = 0;
    private static final int END_OF_TEXT = 5;

    /**
     * Only stores the context and details; no views exist until createDialog runs.
     */
    public ReservationConfirmationDialog(Context context,RestaurantDetail restaurantDetails) {
        mContext = context;
        restaurantDetail = restaurantDetails;
    }

    /**
     * Passes a null fallback context, so if the constructor also got a null context, nothing is
     * built and dialog stays null.
     */
    public void createDialog(String message, String positiveButtonText, String negativeButtonText, boolean isCancelable) {
        createDialog(message, positiveButtonText, negativeButtonText, isCancelable, null);
    }

    /**
     * The context argument is used only when the constructor's context is null; if both are null,
     * the method returns early and show() and dismiss() then do nothing.
     */
    public void createDialog(String message, String positiveButtonText, String negativeButtonText, boolean isCancelable,
                             Context context) {
        if (mContext == null) {
            if (context != null) {
                mContext = context;
            } else {
                return;
            }
        }
        // A new Dialog is built on every call, and all view fields are re-pointed at this new
        // instance's views.
        dialog = new Dialog(mContext,R.style.reservation_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reservation_confirm_dialog);
        // Only outside-touch cancelling follows isCancelable; setCancelable is never called, so
        // Dialog's default for back-press cancelling stays.
        dialog.setCanceledOnTouchOutside(isCancelable);

        // Set the window background to transparent
        if (dialog.getWindow() != null) {
            // The default dialog window background is replaced with the transparent colour, so
            // only what the layout itself draws is visible.
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        closeButton = dialog.findViewById(R.id.close_modal);
        TextView messageText = dialog.findViewById(R.id.message_text);
        restaurantName = dialog.findViewById(R.id.restaurant_name);
        addressLineOne = dialog.findViewById(R.id.address_line_one);
        phoneNo = dialog.findViewById(R.id.phone_no);
        restaurantImage = dialog.findViewById(R.id.restaurant_image);
        mGetDirection = dialog.findViewById(R.id.get_direction_button_layout);
        mPositiveButton = dialog.findViewById(R.id.positive_button);
        mNegativeButton = dialog.findViewById(R.id.negative_button);
        mCancelButton = dialog.findViewById(R.id.cancel_button);
        // messageText is local, so the message cannot be changed after creation.
        messageText.setText(message);

        // TextUtils.isEmpty treats null as empty, so a null or "" label leaves the button with
        // whatever visibility the layout declares.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            mPositiveButton.setText(positiveButtonText);
            mPositiveButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            mNegativeButton.setText(negativeButtonText);
            mNegativeButton.setVisibility(View.VISIBLE);
        }
        // Based on the restaurant detail data set the ui
        mappingData();
    }

    public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setOnCloseButtonListener(View.OnClickListener listener)
    {
        mCloseButtonListener = listener;
    }

    public void setOnCallRestaurantListener(View.OnClickListener listener)
    {
        mCallRestaurantListener = listener;
    }

    public void setGetDirectionListener(View.OnClickListener listener) {
        mGetDirectionListener = listener;
    }
    /**
     * Does nothing if createDialog never built a dialog. All six views get their listeners
     * re-attached on each call, so listeners changed between calls take effect here.
     */
    public void show() {
        if (dialog != null) {
            positiveBtnCondition();
            negativeBtnCondition();
            cancelBtnCondition();
            closeBtnCondition();
            callRestaurantListenerCondition();
            // Same fallback rule as the helper methods: the caller's listener, otherwise this
            // class.
            if(mGetDirectionListener != null)
            {
                mGetDirection.setOnClickListener(mGetDirectionListener);
            }
            else
            {
                mGetDirection.setOnClickListener(this);
            }

            // The cast throws ClassCastException if mContext is not an Activity. Showing is
            // skipped when the dialog is already visible or the Activity is finishing, because
            // adding a window to a finishing Activity can fail.
            if (!isShowing() && !((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Each *Condition helper attaches the caller's listener when one was set, otherwise this, so
     * by default every clickable view just dismisses the dialog.
     */
    private void callRestaurantListenerCondition() {
        if (mCallRestaurantListener != null) {
            phoneNo.setOnClickListener(mCallRestaurantListener);
        } else {
            phoneNo.setOnClickListener(this);
        }
    }

    private void positiveBtnCondition() {
        if (mPositiveListener != null) {
            mPositiveButton.setOnClickListener(mPositiveListener);
        } else {
            mPositiveButton.setOnClickListener(this);
        }
    }

    private void negativeBtnCondition() {
        if (mNegativeListener != null) {
            mNegativeButton.setOnClickListener(mNegativeListener);
        } else {
            mNegativeButton.setOnClickListener(this);
        }
    }

    private void cancelBtnCondition() {
        if (mCancelListener != null) {
            mCancelButton.setOnClickListener(mCancelListener);
        } else {
            mCancelButton.setOnClickListener(this);
        }
    }

    private void closeBtnCondition()
    {
        if(mCloseButtonListener != null)
        {
            closeButton.setOnClickListener(mCloseButtonListener);
        }else
        {
            closeButton.setOnClickListener(this);
        }
    }
    /**
     * Does nothing before createDialog has built a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * Default handler for every view with no caller listener. A caller-supplied listener replaces
     * this completely, so it must dismiss the dialog and reset IS_CLICKED itself if needed.
     */
    @Override
    public void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
            PreferenceManager.IS_CLICKED.setBooleanValue(mContext, false);
        }
    }

    /**
     * Returns null before createDialog, or when no context was available to build one.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Mapping the restaurant details with UI
     */
    private void mappingData() {
        // Requires a non-null address and zip code with at least five characters; for example
        // "62701-1234" becomes "62701".
        String zipCode = restaurantDetail.getAddress().getZipCode().substring(START_OF_TEXT, END_OF_TEXT);
        restaurantName.setText(restaurantDetail.getName());
        // For example, lineOne "100 Main St", city "Springfield", state "IL" and zip "62701-1234"
        // give "100 Main St, Springfield, IL 62701".
        addressLineOne.setText(restaurantDetail.getAddress().getLineOne() + ", " + restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + zipCode);
        // The image is requested only while connected; offline, the layout's own image content
        // stays.
        if(CommonUtils.isConnected(mContext)) {
            PicassoUtil.getInstance().loadImage(mContext, restaurantImage, restaurantDetail.getSmallImage().getUrl());
        }
        // An empty or null phone number leaves the layout's text in place, but the phone view
        // still gets a click listener in show().
        if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getPhoneNumber())) {
            String phone = CommonUtils.formatPhoneNumber(restaurantDetail.getPhoneNumber());
            // The formatted number goes through CommonUtils' markup helper and is parsed with
            // Html.fromHtml into styled text.
            phoneNo.setText(Html.fromHtml(CommonUtils.getUnderlinedPhoneNumber(phone)));
        }

    }
}
