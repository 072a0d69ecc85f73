/*
 * Builds and shows app-styled popup dialogs around one Android Dialog, kept in the dialog field,
 * which each create method replaces. Any create method must run before show(): it inflates a
 * layout and looks up the buttons and title, and show() then applies the title color, wires the
 * button listeners and displays the window. Every create method uses the context given to the
 * constructor, and falls back to its own context argument only when the constructor's was null.
 * Buttons that have no listener, and the close icons, route to onClick(), which dismisses the
 * dialog and clears the IS_CLICKED preference flag.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class CommonPopupDialog implements View.OnClickListener {
    /**
     * Sentinel for createDialog(int...): a title or button id equal to this is treated as absent
     * rather than looked up as a string resource.
     */
    public static final int NULL_PARAMETER = 0;
    private Dialog dialog;
    private Button mNegativeButton;
    private View.OnClickListener mNegativeListener;
    private Button mPositiveButton;
    private View.OnClickListener mPositiveListener;
    /**
     * Color resource id applied to the title in show(); zero, the default, leaves the layout's own
     * title color.
     */
    private int resColorTitle = 0;
    /**
     * Context used to build the dialog, read strings and show the window; show() casts it to
     * Activity, which fails when it holds an application context and sends show() down its retry
     * path.
     */
    private Context mContext;
    /**
     * Title view from the last create call that has one; show() recolors it, so it stays null when
     * only createButtonDialog or a big-screen or tooltip builder has run.
     */
    private TextView dialogTitle;

    /**
     * Constructor
     */
    public CommonPopupDialog(final Context context) {
        super();
        mContext = context;
    }

    /**
     * create Common popup dialog and fill the content and button title
     *
     * @param title string resource id
     * @param message string resource id
     * @param positiveButtonTitle string resource id
     * @param negativeButtonTitle string resource id
     */
    public void createDialog(final int title, final int message, final int positiveButtonTitle, final int negativeButtonTitle)
    {
        if(mContext != null)
        {
            Resources resources = mContext.getResources();
            // Ids equal to NULL_PARAMETER become null: a null title hides the title view, and a
            // null button text leaves that button's visibility as the layout defines it.
            String titleString = title != NULL_PARAMETER ? resources.getString(title) : null;
            String negativeString = negativeButtonTitle != NULL_PARAMETER ? resources.getString(negativeButtonTitle) : null;
            String positiveString = positiveButtonTitle != NULL_PARAMETER ? resources.getString(positiveButtonTitle) : null;
            // Dialogs built from resource ids are always cancelable by a touch outside them.
            createDialog(titleString, resources.getString(message), positiveString, negativeString, true);
        }
    }

    /**
     * create Common popup dialog and fill the content and button title
     *
     * @param title resource String
     * @param message resource String
     * @param positiveButtonTitle resource String
     * @param negativeButtonTitle resource String
     * @param isCancelable if the dialog can be canceled when touch outside
     */
    public void createDialog(final String title, final String message, final String positiveButtonTitle,
                             final String negativeButtonTitle, boolean isCancelable)
    {
       createDialog(title, message, positiveButtonTitle, negativeButtonTitle, isCancelable,  null);
    }

    /**
     * Creating the dialog with additional context, if the activity context is not passed, we can pass the application context here to set the context
     * @param title String
     * @param message String
     * @param positiveButtonTitle String
     * @param negativeButtonTitle String
     * @param isCancelable boolean
     * @param activityContext Context
     */
    public void createDialog(final String title, final String message, final String positiveButtonTitle,
                             final String negativeButtonTitle, boolean isCancelable,  Context activityContext)
    {
        //If the activity context is not set, override with the passed context here, could be application context
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return;
        }

        dialog = new Dialog(mContext);
        // The no-title feature has to be requested before setContentView, or the Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog);

        dialog.setCanceledOnTouchOutside(isCancelable);
        dialogTitle = (TextView) dialog.findViewById(R.id.common_popup_dialog_title);

        // Only null hides the title; an empty string keeps it visible with empty text.
        if(title != null)
        {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        TextView dialogContent = (TextView) dialog.findViewById(R.id.common_popup_dialog_message);
        dialogContent.setText(message);
        // The message is compared with the contact-us success string, ignoring case; a match
        // centers the message text, and any other message keeps the layout's gravity.
        if(message.equalsIgnoreCase(mContext.getString(R.string.contact_us_success_modal_title))){
            dialogContent.setGravity(Gravity.CENTER);
        }

        mPositiveButton = (Button) dialog.findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = (Button) dialog.findViewById(R.id.common_popup_dialog_negative_button);
        // TextUtils.isEmpty is true for both null and "", so either value leaves the button as the
        // layout defines it instead of showing a blank button.
        if(!TextUtils.isEmpty(positiveButtonTitle))
        {
            // A positive title equal to the settle-check OK string, ignoring case, is shown
            // without the forced all-caps styling.
            if(positiveButtonTitle.equalsIgnoreCase(mContext.getString(R.string.settle_check_ok))){
                mPositiveButton.setAllCaps(false);
            }
            mPositiveButton.setText(positiveButtonTitle);
            mPositiveButton.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(negativeButtonTitle))
        {
            mNegativeButton.setText(negativeButtonTitle);
            mNegativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Create a rate app dialog
     * @param title
     * @param message
     * @param positiveButtonTitle
     * @param negativeButtonTitle
     * @param isCancelable
     * @param activityContext
     */
    public void createDialogRateApp(final String title, final String message, final String positiveButtonTitle,
                             final String negativeButtonTitle, boolean isCancelable,  Context activityContext)
    {
        //If the activity context is not set, override with the passed context here, could be application context
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return;
        }

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog);
        dialog.setCanceledOnTouchOutside(isCancelable);

        dialogTitle = (TextView) dialog.findViewById(R.id.common_popup_dialog_title);
        // Set here, before show(), so a later setTitleColor with a non-zero id still overrides it
        // when the dialog is shown.
        dialogTitle.setTextColor(Color.BLACK);
        if(title != null)
        {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        TextView dialogContent = (TextView) dialog.findViewById(R.id.common_popup_dialog_message);
        dialogContent.setText(message);
        if(message.equalsIgnoreCase(mContext.getString(R.string.contact_us_success_modal_title))){
            dialogContent.setGravity(Gravity.CENTER);
        }

        mPositiveButton = (Button) dialog.findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = (Button) dialog.findViewById(R.id.common_popup_dialog_negative_button);
        if(!TextUtils.isEmpty(positiveButtonTitle))
        {
            if(positiveButtonTitle.equalsIgnoreCase(mContext.getString(R.string.settle_check_ok))){
                mPositiveButton.setAllCaps(false);
            }
            mPositiveButton.setText(positiveButtonTitle);
            mPositiveButton.setTextColor(Color.parseColor("#2a56c6"));
            mPositiveButton.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(negativeButtonTitle))
        {
            mNegativeButton.setText(negativeButtonTitle);
            mNegativeButton.setTextColor(Color.parseColor("#2a56c6"));
            mNegativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like createDialog, but shows the given drawable as the centered image, centers the title and
     * message horizontally, and shows a close icon that dismisses through onClick(). The message
     * is not compared with any string here.
     */
    public void createDialogWithImage(final Drawable drawable ,final String title, final String message, final String positiveButtonTitle,
                             final String negativeButtonTitle, boolean isCancelable,  Context activityContext)
    {
        //If the activity context is not set, override with the passed context here, could be application context
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return;
        }

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog);

        dialog.setCanceledOnTouchOutside(isCancelable);

        ImageView imageView  = (ImageView) dialog.findViewById(R.id.dialog_image_center);
        imageView.setVisibility(View.VISIBLE);
        // The drawable is set as the view background, not the image source, so it stretches to the
        // view's bounds.
        imageView.setBackground(drawable);

        dialogTitle = (TextView) dialog.findViewById(R.id.common_popup_dialog_title);
        if(title != null)
        {
            dialogTitle.setText(title);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        TextView dialogContent = (TextView) dialog.findViewById(R.id.common_popup_dialog_message);
        dialogContent.setText(message);
        dialogContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mPositiveButton = dialog.findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = dialog.findViewById(R.id.common_popup_dialog_negative_button);
        if(!TextUtils.isEmpty(positiveButtonTitle))
        {
            mPositiveButton.setText(positiveButtonTitle);
            mPositiveButton.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(negativeButtonTitle))
        {
            mNegativeButton.setText(negativeButtonTitle);
            mNegativeButton.setVisibility(View.VISIBLE);
        }

        ImageView closeButton = dialog.findViewById(R.id.close_button_dialog);
        closeButton.setVisibility(View.VISIBLE);
        // The close icon goes straight to this class's onClick(), whatever listeners are set for
        // the buttons.
        closeButton.setOnClickListener(this);
    }

    /**
     * Builds a non-cancelable large dialog whose body is the layout contentId, inflated into a
     * ViewStub, and returns that inflated view so the caller can fill it; returns null when there
     * is no usable context.
     */
    public View createBigScreenDialog(Context activityContext, String positiveButtonTitle, String negativeButtonTitle, int contentId){
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return null;
        }
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog_big_screen);
        dialog.setCanceledOnTouchOutside(false);
        ImageView closeButton = dialog.findViewById(R.id.big_dialog_close_button);
        closeButton.setOnClickListener(this);
        ViewStub stub = dialog.findViewById(R.id.big_dialog_content_layout);
        stub.setLayoutResource(contentId);
        // A ViewStub can be inflated only once, which holds here because every call makes a fresh
        // Dialog and so a fresh stub.
        View inflated = stub.inflate();

        mNegativeButton = dialog.findViewById(R.id.big_dialog_negative_button);
        mPositiveButton = dialog.findViewById(R.id.big_dialog_positive_button);
        // Unlike the other builders, a missing title hides its button explicitly. With no negative
        // title, the positive button also gets a bottom-rounded background, so it alone fills the
        // bottom edge.
        if(!CommonUtils.isEmptyTextOrNull(negativeButtonTitle)){
            mNegativeButton.setText(negativeButtonTitle);
        } else {
            mNegativeButton.setVisibility(View.GONE);
            Drawable background = mContext.getResources().getDrawable(R.drawable.background_radius_bottom_brown);
            mPositiveButton.setBackground(background);
        }
        if(!CommonUtils.isEmptyTextOrNull(positiveButtonTitle)){
            mPositiveButton.setText(positiveButtonTitle);
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }
        return inflated;
    }

    /**
     * Builds a non-cancelable tooltip dialog from a fixed layout whose only wired control is the
     * close icon, which dismisses through onClick().
     */
    public void createEnthusiastTooltip(Context activityContext){
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return;
        }
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_enthusiast_tooltip);
        dialog.setCanceledOnTouchOutside(false);
        ImageView closeButton = dialog.findViewById(R.id.big_dialog_close_button);
        closeButton.setOnClickListener(this);
    }
    /**
     * Builds a dialog that has only the two buttons of its own layout, with no title or message;
     * it leaves dialogTitle unchanged.
     */
    public void createButtonDialog(Context activityContext ,final String positiveButtonTitle,
                                   final String negativeButtonTitle, boolean isCancelable) {
        if(mContext == null && activityContext != null){
            mContext = activityContext;
        } else if(mContext == null){
            return;
        }

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_popup_dialog_button);
        dialog.setCanceledOnTouchOutside(isCancelable);

        mPositiveButton = dialog.findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = dialog.findViewById(R.id.common_popup_dialog_negative_button);
        if(!TextUtils.isEmpty(positiveButtonTitle))
        {
            mPositiveButton.setText(positiveButtonTitle);
            mPositiveButton.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(negativeButtonTitle))
        {
            mNegativeButton.setText(negativeButtonTitle);
            mNegativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set the title color
     *
     * @param colorResId color resource id
     */
    public void setTitleColor(int colorResId) {
        this.resColorTitle = colorResId;
    }

    /**
     * set positive button click listener
     *
     * @param clickListener click listener
     */
    public void setOnPositiveButtonClickListener(View.OnClickListener clickListener) {
        this.mPositiveListener = clickListener;
    }

    /**
     * set negative button click listener
     *
     * @param listener click listener
     */
    public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
        this.mNegativeListener = listener;
    }

    /**
     * Listeners are attached here, not when they are set, so setOnPositiveButtonClickListener and
     * setOnNegativeButtonClickListener take effect only when called before show().
     */
    public void show() {
        if (dialog != null) {
            if (resColorTitle > 0) {
                dialogTitle.setTextColor(mContext.getResources().getColor(resColorTitle));
            }
            positiveBtnCondition();
            negativeBtnCondition();
            try{
                // The first attempt skips showing when the Activity is finishing. If that throws,
                // for example when the context is not an Activity, the retry shows the dialog
                // checking only that it is not already visible, and a second failure is logged.
                if(!isShowing() && !((Activity) mContext).isFinishing()){
                    dialog.show();
                }
            }catch(Exception e){
                try{
                   if(!isShowing()){
                       dialog.show();
                   }
                }catch(Exception f){
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }
        }
    }

    /**
     * Returns the positive button from the last create call; it is null before any create call and
     * whenever the current layout lacks one.
     */
    public Button getmPositiveButton() {
        return mPositiveButton;
    }

    public void setmPositiveButton(Button mPositiveButton) {
        this.mPositiveButton = mPositiveButton;
    }

    /**
     * Check conditions for positive btn
     */
    public void positiveBtnCondition() {
        // A caller's listener replaces the default; without one the button falls back to
        // onClick(), which only dismisses the dialog.
        if (mPositiveButton != null) {
            if (mPositiveListener != null) {
                mPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mPositiveButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Check conditions for negative btn
     */
    public void negativeBtnCondition() {
        if (mNegativeButton != null) {
            if (mNegativeListener != null) {
                mNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mNegativeButton.setOnClickListener(this);
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Applies only to a dialog that already exists, so it must follow a create call; the next
     * create call replaces the dialog and drops this setting.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Default handler for buttons without listeners and for close icons: dismisses the window
        // and resets the IS_CLICKED preference to false.
        if (dialog != null) {
            dialog.dismiss();
            PreferenceManager.IS_CLICKED.setBooleanValue(mContext,false);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
}
