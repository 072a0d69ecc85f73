/*
 * Dialog that asks for a saved card's CVV before paying. setValue must run before the view is
 * created, because onViewCreated builds the title from isMobilePay, cardType and cardAlias, and
 * setMaxLength derives isAmex from cardType. Pay validates the input length and then either shows
 * an inline error or passes the CVV to the listener and closes. Change payment notifies the
 * listener and closes. The entered text is cleared before either of these buttons dismisses the
 * dialog.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;

/**
 * This dialog is users input CVV save credit card number.
 *
 */

public class InputCVVDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "InputCVVDialog";

    private LinearLayout payButton;
    private LinearLayout changePaymentButton;
    private View rootView;
    private TextView cvvTitleText;
    private TextView cvvErrorText;
    private EditText inputCVVEditText;
    private String cardType;
    private String cardAlias;
    private boolean isAmex;
    private boolean isMobilePay;
    private OnDialogClickListener onDialogClickListener;

    public InputCVVDialog() {

    }

    /**
     * Values are only stored here; they must be set before the dialog is shown for the title and
     * length rules to use them.
     */
    public void setValue(boolean isMobilePay, String cardType, String cardAlias,
                         OnDialogClickListener onDialogClickListener) {

         this.isMobilePay = isMobilePay;
        this.cardType = cardType;
         this.cardAlias = cardAlias;
        this.onDialogClickListener = onDialogClickListener;
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is detached from its old parent before a new
        // one is inflated in its place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        rootView = inflater.inflate(R.layout.input_cvv_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups go through rootView, which is the same view onCreateView returned.
        cvvTitleText = (TextView) rootView.findViewById(R.id.cvv_input_title_text);
        cvvErrorText = (TextView) rootView.findViewById(R.id.inline_error_cvv_text);
        inputCVVEditText = (EditText) rootView.findViewById(R.id.input_cvv_edit_text);
        changePaymentButton = (LinearLayout) rootView.findViewById(R.id.change_payment_button);

        if(isMobilePay) {
            cvvTitleText.setText(getActivity().getResources().
                    getString(R.string.input_cvv_title_mobile_pay, cardType, cardAlias));
        } else {
            cvvTitleText.setText(getActivity().getResources().
                    getString(R.string.input_cvv_title, cardType, cardAlias));
        }

        payButton = (LinearLayout) rootView.findViewById(R.id.pay_button);
        setOnClickListener();
        // Tapping outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        // INVISIBLE keeps the error's space reserved, so showing it later does not shift the
        // layout.
        cvvErrorText.setVisibility(View.INVISIBLE);
        // Runs before any click can reach validateCVV, because it sets the isAmex flag that
        // validation reads.
        setMaxLength();
    }

    private void setOnClickListener() {
        changePaymentButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_payment_button:
                if(onDialogClickListener != null)
                    onDialogClickListener.onClickChangePayment();
                setEmptyText();
                dismiss();
                break;
            case R.id.pay_button:
               // The listener check comes first, so with no listener the input is never validated
               // and the dialog stays open. An invalid CVV also keeps the dialog open with the
               // error shown.
               if(onDialogClickListener != null && validateCVV(inputCVVEditText.getText().toString())) {
                   onDialogClickListener.onClickPay(inputCVVEditText.getText().toString());
                   setEmptyText();
                   dismiss();
               }
                break;
            // Any other clicked view just closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 5dp converted to pixels, for example 15 at density 3.
        int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = marginDp;
        getDialog().getWindow().setAttributes(params);

        //This drawable is used to set dialog background color and margin.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // This inset background replaces the plain transparent one set just above, leaving a
        // transparent margin of marginDp on every side of the dialog content.
        ColorDrawable back = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        InsetDrawable inset = new InsetDrawable(back, marginDp);
        getDialog().getWindow().setBackgroundDrawable(inset);
    }

    private boolean validateCVV(String inputCVV) {
        // For Amex, "12" fails as shorter than 3, while "123" and "1234" both pass. For other
        // cards only exactly 3 characters pass, so "12" fails.
        if(CommonUtils.isEmptyTextOrNull(inputCVV) || inputCVV.length() < 3 || (!isAmex && inputCVV.length() != 3)) {
            cvvErrorText.setVisibility(View.VISIBLE);
            inputCVVEditText.setTextColor(getResources().getColor(R.color.tcg_error));
            // Background tint lists need API 21; on older versions only the text color changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputCVVEditText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tcg_error)));
            }

            //Track Error CVV
            TalrinoAnalyticUtils.trackActionInvalidCVV("Invalid CVV");
            return false;
        } else {
            cvvErrorText.setVisibility(View.INVISIBLE);
            inputCVVEditText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputCVVEditText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tcg_brown)));
            }
            return true;
        }
    }

    private void setMaxLength() {
        // The comparison ignores case, so "amex" also counts. The filter caps typing at 4
        // characters for Amex and 3 for other cards.
        isAmex =  "AMEX".equalsIgnoreCase(cardType);
        InputFilter[] filterArray = new InputFilter[1];
        if (isAmex) {
            filterArray[0] = new InputFilter.LengthFilter(4);
        } else {
            filterArray[0] = new InputFilter.LengthFilter(3);
        }
        inputCVVEditText.setFilters(filterArray);
    }

    /**
     * A change made after onViewCreated does not update the title or the length filter.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    /**
     * The null checks let this run before the view has been created.
     */
    public void setEmptyText() {
        if(inputCVVEditText != null && inputCVVEditText.getText() != null)
            inputCVVEditText.getText().clear();
    }

    /**
     * onClickPay receives the CVV only after it has passed validateCVV.
     */
    public interface OnDialogClickListener {
        void onClickChangePayment();
        void onClickPay(String cvv);
    }
}
