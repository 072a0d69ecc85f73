/*
 * Full-screen dialog that asks whether to use fingerprint login, stores the answer and a shown
 * flag in preferences, then starts AuthenticationActivity. All three buttons go through
 * goToHomePage; only the two explicit choices also log an analytics action, and the close button
 * counts as declining.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class BiometricsFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biometrics,container,false);
        TextView btnNotEnable = (TextView)view.findViewById(R.id.not_enable_biometrics_button);
        TextView btnEnable = (TextView)view.findViewById(R.id.enable_biometrics_button);
        ImageButton btnClose = (ImageButton)view.findViewById(R.id.button_close);

        btnNotEnable.setOnClickListener(this);
        btnEnable.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set in onCreate, before the dialog is built; onStart
        // then stretches the window to fill its parent in both directions.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Stores the choice, then sets IS_FINGERPRINT_SCREEN_ALREADY_SHOWN to true on every path,
     * including the close button. It dismisses the dialog and starts AuthenticationActivity from
     * this fragment with request code 410.
     */
    private void goToHomePage(boolean isEnabling){
        if(isEnabling)
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), true);
        else
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), false);

        PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), true);
        dismiss();
        // continue to AuthenticationActivity

        startActivityForResult(new Intent(getActivity(), AuthenticationActivity.class),
                410);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_close:
                // Closing stores the same result as declining, but logs no analytics action.
                goToHomePage(false);
                break;
            case R.id.enable_biometrics_button:
                TalrinoAnalyticUtils.setTrackAction("Enable TouchID","Enable TouchID");
                goToHomePage(true);
                break;
            case R.id.not_enable_biometrics_button:
                TalrinoAnalyticUtils.setTrackAction("Enable TouchID","Do Not Enable TouchID");
                goToHomePage(false);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is shown as an embedded view instead of a
        // dialog, so the window is resized only when a dialog exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


}
