/*
 * Reuses the whole forgot-password screen and only prefills its e-mail field from the "email"
 * argument.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrino.mobile.thecapitalgrille.R;

/**
 * The reset-password step of the authentication flow. It is the forgot-password screen: reset by
 * e-mail (AccountService.resetPasswordByEmail) or by security question (ProfileService.verifyUser,
 * then resetPasswordBySecurity, then the reset page). An "email" argument fills the e-mail field.
 */
public class ResetPasswordFragment extends ForgotPassFragment {

    /**
     * Key the caller must use in the arguments bundle for the prefill to happen.
     */
    public static final String EXTRA_EMAIL = "email";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent call comes first so its layout and setup exist before the field is looked up.
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments, or with a null e-mail, the field keeps whatever the parent set.
        if (arguments != null && arguments.getString(EXTRA_EMAIL) != null) {
            final EditText emailField = view.findViewById(R.id.forgot_password_email);
            emailField.setText(arguments.getString(EXTRA_EMAIL));
        }
    }
}
