/*
 * Shows the mobile pay onboarding screen and decides what happens when the user taps either the
 * start button or the image container, since both trigger the same check. Once the activity
 * exists, the fragment reads the site's mobile pay settings to learn whether only logged-in users
 * may continue. An allowed user is sent to the settle-check landing screen and may get a one-time
 * card acknowledgement dialog. Anyone else is sent to AuthenticationActivity for a result, and a
 * successful return re-runs the same check.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.models.response.siteSettings.MobilePaySettings;

public class MobilePayOnboardingFragment extends CustomFragment implements View.OnClickListener{

    /**
     * Request code sent with the login intent; onActivityResult matches on it to re-run the login
     * check after sign-in.
     */
    private static final int REQUEST_LOGIN = 78;
    private ImageView startButton;
    /**
     * Set in onActivityCreated from the site settings. It stays false when those settings are
     * null, and that lets every user through without logging in.
     */
    private boolean isOnlyLoggedInUser;
    private RelativeLayout onboardingImage;
    /**
     * Keeps the card acknowledgement dialog to at most one showing per fragment instance, even if
     * the user taps start several times.
     */
    private boolean isCardMandateShowed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_pay_onboarding, container, false);
    }

    @Override
    public void onViewCreated(final @NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = (ImageView)view.findViewById(R.id.start_button);
        onboardingImage = (RelativeLayout) view.findViewById(R.id.on_boarding_image_container);

        startButton.setOnClickListener(this);
        onboardingImage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MobilePaySettings mobilePaySettings = CommonUtils.getSiteConfig(getActivity()).getMobilePay();
        // Null mobile pay settings count as "login not required".
        isOnlyLoggedInUser = mobilePaySettings != null && mobilePaySettings.isOnlyLoggedInUser();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.settle_check_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_button:
                checkLoginStatus();
                break;
            case R.id.on_boarding_image_container:
                checkLoginStatus();
                break;
        }
    }

    /**
     * Continues when login isn't required or the LOGIN preference is true, and otherwise opens the
     * login page. Navigation is requested first and the card dialog check runs after it.
     */
    private void checkLoginStatus() {
        if(!isOnlyLoggedInUser) {
            sendNavigationData(FragmentNavigation.SETTLE_CHECK_lANDING_SCREEN, null);
            checkCardAcknowledgement();
        } else if(PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
            sendNavigationData(FragmentNavigation.SETTLE_CHECK_lANDING_SCREEN, null);
            checkCardAcknowledgement();
        } else {
            openLoginPage();
        }
    }

    private void checkCardAcknowledgement() {
        // The flag is tested first, so the acknowledgement helper is only consulted until the
        // dialog has been shown once.
        if(!isCardMandateShowed && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())){
            isCardMandateShowed = true;
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }

    private void openLoginPage() {
        Intent intentFromOptionMenu = new Intent(getActivity(), AuthenticationActivity.class);
        Bundle bundle = new Bundle();
        // Both flags are nested in a bundle stored under the "intentFromOptionMenu" extra, so the
        // receiving activity must read that key to see them.
        bundle.putBoolean("fromOptionMenu", true);
        bundle.putBoolean("fromSettleCheck", true);
        intentFromOptionMenu.putExtra("intentFromOptionMenu", bundle);
        startActivityForResult(intentFromOptionMenu, REQUEST_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK re-runs the check, and that check reads the LOGIN preference again. A
        // cancelled login leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    checkLoginStatus();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

}
