/*
 * A DialogFragment for the credit-card mandate: newInstance stores the given title in the
 * arguments under the key "title", onCreateView inflates the mandate layout, and onViewCreated
 * finds the content field after the view exists.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;

public class CreditCardMandateDialog extends DialogFragment {
    private CustomSelectableFontEditText mMandateContentEditText;

    public static CreditCardMandateDialog newInstance(String title) {
        CreditCardMandateDialog fragment = new CreditCardMandateDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With this two-argument inflate, a non-null container gets the layout attached and is
        // itself returned, while a null container returns the layout root.
        return inflater.inflate(R.layout.dialog_credit_card_mandate, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMandateContentEditText = view.findViewById(R.id.credit_card_mandate_card_content);
    }
}
