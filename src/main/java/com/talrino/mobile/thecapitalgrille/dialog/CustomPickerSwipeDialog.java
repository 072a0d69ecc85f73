/*
 * Builds a picker dialog on top of CommonCustomPickerSwipeDialog, choosing between two layouts and
 * filling the view fields the base class works with. createDialog inflates the chosen layout,
 * stores the values and default selection, and looks up the title, message, button and picker
 * views into inherited fields. It then hands over to the inherited setDialogAttribute and
 * setCustomPicker. getPositionItemSelected maps the inherited selected value back to its index in
 * values.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.ui.dialog.CommonCustomPickerSwipeDialog;
import com.dorvavio.droid.talrino.ui.view.CustomNumberPickerStyle;

public class CustomPickerSwipeDialog extends CommonCustomPickerSwipeDialog
        implements OnClickListener {
    /**
     * Layout selector read by getViewDialogContent. It is 0 until the seven-argument createDialog
     * sets it, and the six-argument overload keeps whatever was set last.
     */
    private int mStatusContentView;
    public static final int CUSTOM_TWO_BOX_BUTTON = 1;

    public CustomPickerSwipeDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * This function use to get current dialog status
     * to visible item, dialog default or two button.
     *
     * @return dialog: layout resource id of the dialog content
     */
    private int getViewDialogContent() {
        int dialog;
        // Only CUSTOM_TWO_BOX_BUTTON picks the two-box layout; every other value, including the
        // default 0, gives the common popup layout. Both layouts must contain every id looked up
        // in createDialog.
        if (mStatusContentView == CUSTOM_TWO_BOX_BUTTON) {
            dialog = R.layout.custom_swipe_two_box_button_view;

        } else {
            dialog = R.layout.common_popup_dialog;
        }
        return dialog;
    }

    public void createDialog(String title, String message,
                             String positiveButton, String negativeButton,
                             String[] values, String selectedDefaultValue,
                             int status) {
        // Stored before delegating because the six-argument overload reads it when it inflates the
        // content view.
        this.mStatusContentView = status;
        createDialog(title, message, positiveButton, negativeButton, values, selectedDefaultValue);
    }

    /**
     * This function use to create picker dialog.
     *
     * @param message
     * @param title
     * @param positiveButton
     * @param negativeButton
     * @param selectedDefaultValue : default selected value of the picker.
     */
    @Override
    public void createDialog(String title, String message,
                             String positiveButton, String negativeButton,
                             String[] values, String selectedDefaultValue) {
        this.values = values;
        mSelectedDefaultValue = selectedDefaultValue;
        // A new Dialog is built on each call, so the view fields always point into the latest one.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getViewDialogContent());
        dialog.setCanceledOnTouchOutside(true);

        dialogTitle = (TextView) dialog.findViewById(R.id.common_popup_dialog_title);
        dialogMessage = ((TextView) dialog.findViewById(R.id.common_popup_dialog_message));
        mPositiveButton = (Button) dialog
                .findViewById(R.id.common_popup_dialog_positive_button);
        mNegativeButton = (Button) dialog
                .findViewById(R.id.common_popup_dialog_negative_button);
        mSwipePicker = (CustomNumberPickerStyle) dialog.findViewById(R.id.np);

        setDialogAttribute(title, message, positiveButton, negativeButton);
        setCustomPicker();
    }

    /**
     * This function use to cancel.
     */
    @Override
    public void onClick(View v) {

        // Default click handler for this class; it only dismisses and does nothing else.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This function use to get position when user choice picker item.
     *
     * @return position of the selected item, 0 if none matches
     */
    @Override
    public int getPositionItemSelected() {
        int itemPositionSelect = 0;
        // Matching ignores case and the loop does not stop at a hit, so the last match wins: with
        // values {"A", "b", "a"} and "A" selected the result is 2. A null, empty or unmatched case
        // returns 0, the same as the first item.
        if (values != null && values.length != 0 && mValueSelected != null) {
            for (int item = 0; item < values.length; item++) {
                if (values[item].equalsIgnoreCase(mValueSelected)) {
                    itemPositionSelect = item;
                }
            }
        }
        return itemPositionSelect;
    }


}
