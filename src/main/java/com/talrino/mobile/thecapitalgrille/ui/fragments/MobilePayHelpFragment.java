/*
 * Shows a help screen whose title, subtitle and image switch to the payment-code variant when the
 * fragment's arguments carry a true "ENQUIRE_HELP" flag. The flag is read in onCreate, before
 * onViewCreated applies it to the inflated views, and the OK button leaves the screen through the
 * activity's back handling.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;

public class MobilePayHelpFragment extends CustomFragment {

    private TextView helpTitle;
    private TextView helpSubtitle;
    private ImageView helpImage;
    private Button okButton;
    /**
     * Stays false unless the arguments set it, so the layout's own help text and image are shown
     * by default.
     */
    private boolean isPaymentCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the flag is already set when onViewCreated chooses which help content to
        // show.
        getArgumentData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_pay_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helpTitle = view.findViewById(R.id.help_title);
        helpSubtitle = view.findViewById(R.id.help_subtitle);
        helpImage = view.findViewById(R.id.help_image);
        okButton = view.findViewById(R.id.ok_button);
        // The shared OK string is upper-cased in code rather than taken as is from resources.
        okButton.setText(getContext().getString((R.string.settle_check_ok)).toUpperCase());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the help screen the same way the system back key would.
                getActivity().onBackPressed();
            }
        });

        // There is no else branch: when the flag is false, the views keep whatever the layout
        // defines.
        if (isPaymentCode) {
            helpTitle.setText(R.string.settle_check_help_payment_code_title);
            helpSubtitle.setText(R.string.settle_check_help_payment_code_subtitle);
            helpImage.setImageResource(R.drawable.payment_code_image);
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_help_title);
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    private void getArgumentData() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        // A missing key gives false, the same result as having no arguments at all.
        isPaymentCode = b.getBoolean("ENQUIRE_HELP", false);
    }
}
