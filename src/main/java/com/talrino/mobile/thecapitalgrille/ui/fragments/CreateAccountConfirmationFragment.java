/*
 * Confirmation screen shown after sign-up: it reads the stored user profile JSON, greets the user
 * by first name, saves the email under REMEMBER_ME and offers a home button and a manage-account
 * button. onCreateView wires both buttons and hides the action bar's up arrow. onViewCreated then
 * announces success for accessibility, fills the greeting and may open a biometrics dialog. Home
 * logs an analytics action and starts MainActivity in a new task, while manage asks the host to
 * navigate to settings through sendNavigationData.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.HashMap;

public class CreateAccountConfirmationFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Found in onCreateView and written by setData, so setData must run after the view exists, as
     * onViewCreated ensures.
     */
    private TextView mDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_create_account_confirmation, container, false);
        final Button home = rootView.findViewById(R.id.home_btn);
        final Button manageAcc = rootView.findViewById(R.id.manage_account_btn);
        mDetails = rootView.findViewById(R.id.confirmation_details);
        home.setOnClickListener(this);
        manageAcc.setOnClickListener(this);

        final FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity baseActivity = (AbstractBaseActivity) activity;
            if (baseActivity.getSupportActionBar() != null) {
                // Only the up arrow is turned off; if the host is not an AbstractBaseActivity or
                // has no support action bar, the bar is left as it is.
                baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account-created string is announced through the root view for screen readers before
        // the greeting is filled in.
        CommonUtils.sendAccessibilityEvent(view, getResources().getString(R.string.talk_account_successfully_created));
        setData();
        showBiometricDialog();
    }

    private void showBiometricDialog () {
        // Both conditions must hold: the device supports biometrics and the fingerprint-screen
        // flag is still false. This method only reads that flag and never sets it.
        if (CommonUtils.isBiometricSupported(getActivity()) && !PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.getBooleanValue(getContext())) {
            BiometricsFragment biometricsFragment = new BiometricsFragment();
            // DialogFragment.show commits this transaction itself and adds the dialog under the
            // tag BiometricsFragmentDialog.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            biometricsFragment.show(fragmentTransaction, "BiometricsFragmentDialog");
            // The Enable TouchID state event is sent only when the dialog is actually shown.
            setStateDataAnalytic();
        }
    }


    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.create_account_confirmation_title;
    }

    private void setData() {
        try {
            // USER_PROFILE holds the profile as JSON; a malformed string throws
            // JsonSyntaxException, which is caught below and leaves mDetails unchanged.
            final String status = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            final UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(status, UserProfileModel.class);
            String name = "";
            // The greeting needs the model, its user info and its name all non-null, otherwise the
            // text becomes empty. Example: first name Sam fills the format string's placeholder
            // with Sam.
            if (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null) {
                name = String.format(getResources().getString(R.string.create_account_confirmation_details), userProfileModel.getUserInfo().getName().getFirstname());
                if (userProfileModel.getUserInfo().getEmail() != null) {
                    // The email is saved only inside the name check, so a profile that has an
                    // email but no name stores nothing.
                    PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), userProfileModel.getUserInfo().getEmail());
                }
            }
            mDetails.setText(name);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Views other than the two buttons fall to default and are ignored.
        switch (view.getId()) {
            case R.id.home_btn:
                onClickHomeBtn();
                break;
            case R.id.manage_account_btn:
                onClickManageBtn();
                break;
            default:
                break;
        }
    }

    private void onClickManageBtn() {
        // Settings navigation is handed to the host with no extra data.
        sendNavigationData(FragmentNavigation.SETTINGS, null);
    }

    private void onClickHomeBtn() {
        HashMap<String, Object> params = new HashMap<>();
        // Records in the analytics event that Home was pressed from this screen.
        params.put("tcg.home.From","Create Account Confirmation");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Home",params);
        Intent mainActivity = new Intent(getActivity(), MainActivity.class);
        // MainActivity starts as a new task; this fragment and its activity are not finished here.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
    }
    private void setStateDataAnalytic() {

        // The state payload is built from the context, whether GPS is enabled, the screen name and
        // the string mobile.
        TalrinoAnalyticUtils.setStateAnalytic("Enable TouchID", TalrinoAnalyticUtils.setDataStateAnalytic(getContext(), CommonUtils.isGPSEnabled(getContext()), "Enable TouchID", "mobile"));

    }

}
