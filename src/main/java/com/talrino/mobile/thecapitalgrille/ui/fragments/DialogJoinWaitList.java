/*
 * Dialog that collects a first name, last name, email and phone number to join a wait list for a
 * party. The caller must supply arguments under the three keys below, which onCreateView reads to
 * fill the header texts. getArguments is used without a check, so a dialog created without
 * arguments fails there. Join checks that the first name, email and phone are non-empty and shows
 * an inline error under each empty one. Only when all three are filled does it dismiss and report
 * RESULT_OK to the target fragment with isNotLoginUser set to true.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

public class DialogJoinWaitList extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys the caller fills before showing the dialog: GUEST_COUNT holds an int and the
     * other two hold strings.
     */
    public static final String GUEST_COUNT = "guestCount";
    public static final String RESTAURANT_NAME = "restaurantName";
    public static final String ESTIMATED_WAIT_TIME = "estimatedWaitTime";

    Button waitlistConfirmation;
    Button cancelButton;
    TextView guestCountInfoText;
    TextView restaurantNameText;
    TextView estimatedWaitTimeText;
    TextView inlineErrorFirstName;
    TextView inlineErrorEmailAddress;
    TextView inlineErrorPhoneNumber;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText emailAddressEditText;
    EditText phoneNumberEditText;
    /**
     * Copied from the arguments in onCreateView and used only to build the header texts.
     */
    int guestCount;
    String restaurantName;
    String estimatedWaitTime;

    static DialogJoinWaitList newInstance() {
        return new DialogJoinWaitList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_join_wait_list, container, false);
        // The theme is applied here, before the child views are looked up, rather than in
        // onViewCreated.
        CommonUtils.setThemeToView(view, "Olive");
        waitlistConfirmation = (Button) view.findViewById(R.id.join_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        guestCountInfoText = (TextView) view.findViewById(R.id.guest_count_info_text);
        restaurantNameText = (TextView) view.findViewById(R.id.restaurant_name_text);
        estimatedWaitTimeText = (TextView) view.findViewById(R.id.estimated_wait_time_text);
        inlineErrorFirstName = (TextView) view.findViewById(R.id.inline_error_first_name);
        inlineErrorEmailAddress = (TextView) view.findViewById(R.id.inline_error_email_address);
        inlineErrorPhoneNumber = (TextView) view.findViewById(R.id.inline_error_phone_number);
        firstNameEditText = (EditText) view.findViewById(R.id.first_name_edittext);
        lastNameEditText = (EditText) view.findViewById(R.id.last_name_edittext);
        emailAddressEditText = (EditText) view.findViewById(R.id.email_address_edittext);
        phoneNumberEditText = (EditText) view.findViewById(R.id.phone_number_edittext);
        // Formats the number as the user types. Validation only checks length, so formatting
        // characters count as content.
        phoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // All inline errors start hidden; only isFormValid shows them.
        inlineErrorFirstName.setVisibility(View.GONE);
        inlineErrorEmailAddress.setVisibility(View.GONE);
        inlineErrorPhoneNumber.setVisibility(View.GONE);
        waitlistConfirmation.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Bundle mArgs = getArguments();
        // A missing count defaults to 0, which shows PARTY OF 0.
        guestCount = mArgs.getInt(GUEST_COUNT,0);
        restaurantName = mArgs.getString(RESTAURANT_NAME);
        estimatedWaitTime = mArgs.getString(ESTIMATED_WAIT_TIME);
        // Example: guestCount 4 shows JOIN THE WAIT LIST: PARTY OF 4.
        guestCountInfoText.setText("JOIN THE WAIT LIST: PARTY OF " + guestCount);
        restaurantNameText.setText(restaurantName);
        // The estimate is appended straight after the resource text; a null estimate appears as
        // the text null.
        estimatedWaitTimeText.setText(getResources().getString(R.string.rest_find_estimated_time) + estimatedWaitTime);
        return view;
    }

    @Override
    public void onResume() {
        // pin the dialog to the top with full width
        final WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_button:
                // An invalid form keeps the dialog open with its errors visible.
                if(isFormValid()) {
                    this.dismiss();
                    // The flag is put on the host activity's own intent, which is passed as the
                    // result, so the flag stays on that intent.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().
                            getIntent().putExtra("isNotLoginUser", true));
                }
                break;
            case R.id.cancel_button:
                // Cancel dismisses without notifying the target fragment.
                this.dismiss();
                break;
        }
    }

    /**
     * Each required field is checked on its own, so every empty one shows its error at once; the
     * last name is not checked. Example: a first name with an empty email and phone shows two
     * errors and returns false.
     */
    private boolean isFormValid() {
        boolean validForm = false;
        if(firstNameEditText.getText().length() == 0)
            inlineErrorFirstName.setVisibility(View.VISIBLE);
        else
            inlineErrorFirstName.setVisibility(View.GONE);

        if(emailAddressEditText.getText().length() == 0)
            inlineErrorEmailAddress.setVisibility(View.VISIBLE);
        else
            inlineErrorEmailAddress.setVisibility(View.GONE);

        if(phoneNumberEditText.getText().length() == 0)
            inlineErrorPhoneNumber.setVisibility(View.VISIBLE);
        else
            inlineErrorPhoneNumber.setVisibility(View.GONE);

        // The form is valid only when all three lengths are non-zero, so input of only spaces
        // counts as filled.
        if(firstNameEditText.getText().length() != 0 && emailAddressEditText.getText().length() != 0
                && phoneNumberEditText.getText().length() != 0)
            validForm = true;

        return validForm;
    }

}
