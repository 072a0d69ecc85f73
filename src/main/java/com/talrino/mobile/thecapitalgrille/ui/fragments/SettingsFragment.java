/*
 * Builds the account settings screen: one set of rows for signed-in users (profile, payment,
 * favorites, preferences, news and offers) and another for guests (sign-in and insider), plus
 * static-content, contact, privacy-request and delete-account links. Layout binding and click
 * wiring happen in onCreateView, and showContent picks which rows are visible from the stored
 * login flag and cached site config. For signed-in users, onViewCreated seeds the news-and-offers
 * switch from the cached profile and then attaches its listener. The listener, the confirmation
 * dialog and subscriptServiceCallback share currentSwitch, prevSelection and isCheckedBySystem so
 * that a rejected or failed change puts the switch back without sending a second request.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ContactUsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.InsiderActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.Subscription;
import com.dorvavio.droid.talrino.ui.model.SubscriptionModel;
import com.dorvavio.droid.talrino.ui.model.Subscriptions;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsFragment extends CustomFragment {
    private static final String CAPITAL_GRILLE = "capital_grille";
    public static final String EXTRA_FROM_CONTACT_US_INFO = "fromContactUsInfo";
    /**
     * Request code for the sign-in activity; onActivityResult matches on it to refresh visibility
     * after a successful login.
     */
    public static final int LOGIN_REQUEST = 10;
    RelativeLayout faqContent, privacyPolicyContent, legalNoticesContent, contactUsContent, newsAndOffersContent,
            editPersonalInfoContent, paymentSettingsContent, favoritesContent, preferencesContent, insiderContent,ccpaContent,deleteAccountContent;
    LinearLayout loginBtn, hasLoginContent;
    private SwitchCompat isSetNewsAndOffersSwitch;
    /**
     * Request body for the subscription update, created in setCheckedSubscriptionSwitch with the
     * user's email and refilled by createSubscriptionModel on every switch change.
     */
    private UserProfileModel mSubscriptionModel;
    private HashMap<String, String> mappingSubscription = null;
    /**
     * Switch whose change is waiting for confirmation or a server reply; null when no change is
     * pending.
     */
    private SwitchCompat currentSwitch = null;
    private boolean isLogin = false;
    /**
     * Switch state before the pending user change (the opposite of the new value), used to revert
     * on cancel or error.
     */
    private boolean prevSelection = false;
    /**
     * True while the code itself sets the switch, so the change listener skips dialogs and
     * requests; it starts true and becomes false only after the switch has been seeded.
     */
    private boolean isCheckedBySystem = true;
    /**
     * Set only when the site config enables the privacy row; stays null otherwise, in which case
     * the row is not shown.
     */
    private String ccpaURL;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing map if onCreate runs again on the same instance.
        if (mappingSubscription == null) {
            mappingSubscription = new HashMap<>();
            mappingSubscription.put(CAPITAL_GRILLE, "CG");
        }
        // Clears any pending switch so that a recreated fragment does not revert a stale switch.
        currentSwitch = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in refreshes the row visibility; a cancelled sign-in leaves the
        // guest layout in place.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            showContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //enable options menu
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        faqContent = (RelativeLayout) view.findViewById(R.id.faqContent);
        privacyPolicyContent = (RelativeLayout) view.findViewById(R.id.privacyPolicyContent);
        legalNoticesContent = (RelativeLayout) view.findViewById(R.id.legalNoticesContent);
        contactUsContent = (RelativeLayout) view.findViewById(R.id.contactUsContent);
        newsAndOffersContent = (RelativeLayout) view.findViewById(R.id.newsAndOffersContent);
        hasLoginContent = (LinearLayout) view.findViewById(R.id.hasLoginContent);
        editPersonalInfoContent = (RelativeLayout) view.findViewById(R.id.editPersonalInfoContent);
        paymentSettingsContent = (RelativeLayout) view.findViewById(R.id.paymentSettingsContent);
        favoritesContent = (RelativeLayout) view.findViewById(R.id.favoritesContent);
        preferencesContent = (RelativeLayout) view.findViewById(R.id.preferencesContent);
        insiderContent = (RelativeLayout) view.findViewById(R.id.insiderContent);
        loginBtn = (LinearLayout) view.findViewById(R.id.loginContent);
        isSetNewsAndOffersSwitch = (SwitchCompat) view.findViewById(R.id.newsAndOffersSwitch);
        ccpaContent = (RelativeLayout) view.findViewById(R.id.ccpaContent);
        deleteAccountContent = (RelativeLayout) view.findViewById(R.id.deleteAccountContent);
        // Accessibility labels are set in code for the four signed-in rows only.
        editPersonalInfoContent.setContentDescription(getActivity().getResources().getString(R.string.talk_personal_info));
        paymentSettingsContent.setContentDescription(getActivity().getResources().getString(R.string.talk_payment_settings));
        preferencesContent.setContentDescription(getActivity().getResources().getString(R.string.talk_preferences));
        favoritesContent.setContentDescription(getActivity().getResources().getString(R.string.talk_favourites));
        // Runs before the listeners are attached and before onViewCreated, which relies on the
        // isLogin value set here.
        showContent();
        //navigate to login page
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records that the login was started from this screen before the authentication
                // activity opens.
                CommonUtils.setAnalyticsForLoginFrom("Settings");
                Bundle bundle=new Bundle();
                bundle.putBoolean("fromSetting",true);
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                // The extras are nested in a Bundle under "intentFromSetting", so the receiver
                // must read that bundle and not a top-level boolean.
                intent.putExtra("intentFromSetting" ,bundle);
                // Started for a result so that onActivityResult can switch the screen to the
                // signed-in layout.
                startActivityForResult(intent, LOGIN_REQUEST);
            }
        });
        //navigate to FAQ
        faqContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent faqIntent = new Intent(getActivity(), StaticContentActivity.class);
                // StaticContentActivity picks its page from this integer: here 1 for FAQ, 0 for
                // privacy policy and 2 for legal notices.
                faqIntent.putExtra("staticContentType", 1);
                startActivity(faqIntent);
            }
        });

        //navigate to Privacy policy
        privacyPolicyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(getActivity(), StaticContentActivity.class);
                privacyIntent.putExtra("staticContentType", 0);
                startActivity(privacyIntent);
            }
        });

        //navigate to Legal notices
        legalNoticesContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.setAnalyticsForLegalNotices("Settings");
                Intent legalIntent = new Intent(getActivity(), StaticContentActivity.class);
                legalIntent.putExtra("staticContentType", 2);
                startActivity(legalIntent);
            }
        });

        //navigate to contact us page
        contactUsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactUsIntent = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(contactUsIntent);
            }
        });
        //navigate to Insider credentials page
        insiderContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent insiderIntent = new Intent(getActivity(),InsiderActivity.class);
                startActivity(insiderIntent);
            }
        });

        //navigate to personal info edit page
        editPersonalInfoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four signed-in rows hand navigation to the host through sendNavigationData
                // and do not start activities directly.
                sendNavigationData(FragmentNavigation.EDIT_PROFILE, null);
            }
        });

        //navigate to payment settings page
        paymentSettingsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNavigationData(FragmentNavigation.CHECKOUT_INFO, null);
            }
        });

        //navigate to favorites page
        favoritesContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNavigationData(FragmentNavigation.FAVORITES, null);
            }
        });

        //navigate to preferences page
        preferencesContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNavigationData(FragmentNavigation.PREFERENCES, null);
            }
        });
        ccpaContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalrinoAnalyticUtils.setTrackAction(getString(R.string.settings_title),"Do Not Sell Data Request");
                // ccpaURL is set only when showContent made this row visible, so a tap comes with
                // a non-null URL.
                Intent ccpaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ccpaURL));
                startActivity(ccpaIntent);
            }
        });
        deleteAccountContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.setTrackAction(getString(R.string.settings_title), "Delete Account");
                // Opens a fixed external web form in whatever app handles ACTION_VIEW; the account
                // is not deleted within this screen.
                Intent deleteAccountIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacyportal-cdn.onetrust.com/dsarwebform/ba9aad07-e9b8-4a45-8cfa-96268092be69/c769a400-4e8a-4928-8774-ef5aadd34241.html"));
                startActivity(deleteAccountIntent);
            }
        });

        return view;
    }

    /**
     * Sets row visibility from the stored login flag and the cached site config; it can run more
     * than once, on creation and again after a successful sign-in.
     */
    private void showContent(){
        SiteConfigModel siteParams = CacheUtils.getSiteConfig(getActivity());
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            hasLoginContent.setVisibility(View.VISIBLE);
            // Only the signed-in branch hides the login button and shows the account rows; the
            // guest branch leaves both as the layout defines them.
            loginBtn.setVisibility(View.GONE);
            newsAndOffersContent.setVisibility(View.VISIBLE);
            insiderContent.setVisibility(View.GONE);
        } else {
            insiderContent.setVisibility(View.VISIBLE);
            newsAndOffersContent.setVisibility(View.GONE);
        }
        // With no cached site config, the privacy row keeps its current visibility and ccpaURL is
        // left unchanged.
        if(siteParams != null){
            // The row needs both a non-null URL and the enable flag; a URL without the flag still
            // hides it.
            boolean isCCPAVisible = siteParams != null && siteParams.getCcpaDoNotSellUrl() != null && siteParams.isEnableCCPAForApps();
            if(isCCPAVisible) {
                ccpaURL = siteParams.getCcpaDoNotSellUrl();
                ccpaContent.setVisibility(View.VISIBLE);
            }else{
                ccpaContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The switch is prepared only when showContent found the user signed in; a guest's switch gets
     * no listener here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (isLogin) {
            // The order matters: the seeding calls run before setOnChecked attaches the listener,
            // so their setChecked calls send no request, and setCheckedSubscriptionSwitch ends by
            // clearing isCheckedBySystem so that later taps count as user changes.
            resetSubscriptionsToggle();
            setCheckedSubscriptionSwitch();
            setOnChecked(isSetNewsAndOffersSwitch);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Refreshes the profile from the server behind a progress dialog; the switch was already
     * seeded from the previously cached copy and is not re-read when the reply arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //calling user info API
        try {
            progressDialog(true);
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    UserProfileModel profileModel = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                    // Only a response that passes the validity check replaces the cached profile,
                    // so a bad reply keeps the older data.
                    if (CommonUtils.isProfileResponseValid(profileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), response.toString());
                    }
                    // The progress dialog is hidden on both success and failure; a BaseException
                    // thrown before the request starts is only logged.
                    progressDialog(false);
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog(false);
                }
            });
        } catch (BaseException exception) {
            Log.e("ERROR", "a base exception was thrown", exception);
        }
    }

    /**
     * Asks for confirmation before unsubscribing; turning the switch on sends the request without
     * asking.
     */
    private void showNewsAndOffersDialog() {
        String message = getResources().getString(R.string.insider_modal_message);
        final String yesText = getResources().getString(R.string.insider_modal_yes_btn);
        final String noText = getResources().getString(R.string.insider_modal_no_btn);
        showDialog(message, yesText, noText);
    }

    /**
     * The negative button reverts the pending switch change, and the positive button sends the
     * unsubscribe built from the state currently in mSubscriptionModel.
     */
    private void showDialog(String message, String yesText, String noText) {
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag first keeps the revert below from calling the listener's
                // request path; resetFlagRequestSubscriptionAPI then sets it back to false.
                isCheckedBySystem = true;
                if (currentSwitch != null) {
                    // prevSelection is true here, because the dialog only opens when the user
                    // turned the switch off.
                    currentSwitch.setChecked(prevSelection);
                }
                resetFlagRequestSubscriptionAPI();
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    progressDialog(true);
                    // mSubscriptionModel already holds the "off" values, since the listener
                    // rebuilt it before it opened this dialog.
                    ProfileService.getInstance().setSubscription(getActivity(), mSubscriptionModel, subscriptServiceCallback);
                    setTalrinoAnalytics(false);
                } catch (BaseException exception) {
                    progressDialog(false);
                    Log.e("ERROR", "a base exception was thrown", exception);
                }
                // The switch is already off, so this call makes no state change and no further
                // listener call.
                setCheckedNewsAndOffer(false);
                dialogs.dismiss();
            }
        });
        dialogs.createDialog(null, message, yesText, noText, false);
        dialogs.show();
    }

    private void setCheckedNewsAndOffer(boolean flag) {
        if (isSetNewsAndOffersSwitch != null) {
            isSetNewsAndOffersSwitch.setChecked(flag);
        }
    }

    /**
     * The parameter shadows the field of the same name, so the field is reached through
     * SettingsFragment.this.
     */
    private void setOnChecked(final SwitchCompat currentSwitch) {
        currentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The request model is rebuilt on every change, including changes made by the
                // code, so it always matches the switch's latest state.
                createSubscriptionModel(isChecked);

                if (!isCheckedBySystem) {
                    // Example: the user switches on, so isChecked is true and prevSelection
                    // becomes false, which is the state to restore if the request fails.
                    prevSelection = !isChecked;
                    SettingsFragment.this.currentSwitch = currentSwitch;
                    if (!isChecked)
                        showNewsAndOffersDialog();
                    else
                        try {
                            progressDialog(true); // Show Progress dialog
                            ProfileService.getInstance().setSubscription(getActivity(), mSubscriptionModel, subscriptServiceCallback);
                            // The analytics event is sent once the request has been handed off,
                            // before any reply arrives.
                            setTalrinoAnalytics(true);
                        } catch (BaseException exception) {
                            Log.e("ERROR", "a base exception was thrown", exception);
                        }
                }
            }
        });
    }

    /**
     * Builds email and text subscription blocks that share a single one-element list; both carry
     * the same status and source, so email and text are always set together.
     */
    private void createSubscriptionModel(boolean isChecked) {
        Subscriptions emailSubscription = new Subscriptions(), textSubscription = new Subscriptions();
        emailSubscription.setSource("cg_mapp_acct");
        textSubscription.setSource("cg_mapp_acct");
        List<Subscription> savedSubscriptionList = new ArrayList<>();
        Subscription savedSubscription = new Subscription();
        // The list is attached before the item is added; since both blocks hold the same list
        // object, they both see the added item.
        textSubscription.setSubscriptions(savedSubscriptionList);
        textSubscription.setTextSubscriptionStatus(isChecked);
        savedSubscription.setStatus(isChecked);
        savedSubscriptionList.add(savedSubscription);
        emailSubscription.setSubscriptions(savedSubscriptionList);
        emailSubscription.setEmailSubscriptionStatus(isChecked);
        mSubscriptionModel.setEmailSubscriptions(emailSubscription);
        mSubscriptionModel.setTextSubscriptions(textSubscription);
    }

    /**
     * Sets the switch to on under the system flag, so that the false set at the start of
     * setCheckedSubscriptionSwitch is a real change whatever the previous state was.
     */
    private void resetSubscriptionsToggle() {
        isCheckedBySystem = true;
        setCheckedNewsAndOffer(true);
    }

    /**
     * Reads the cached profile and checks the switch only when a subscription with concept code
     * "CG" has email opt-in status "P" or "S" (case-insensitive); a missing profile, list or
     * entry, or any other status, leaves it off.
     */
    private void setCheckedSubscriptionSwitch() {
        setCheckedNewsAndOffer(false);
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        UserInfoModel mUserInfo = userProfileModel != null ? userProfileModel.getUserInfo() : null;
        if (mUserInfo != null) {
            // mSubscriptionModel is created only when cached user info exists, and the switch
            // listener later fills it in.
            mSubscriptionModel = new UserProfileModel();
            mSubscriptionModel.setEmail(mUserInfo.getEmail());
            // An empty subscription list is treated the same as a null one.
            List<SubscriptionModel> subscriptions = mUserInfo.getSubscriptions() != null && mUserInfo.getSubscriptions().size() > 0 ? mUserInfo.getSubscriptions() : null;
            SubscriptionModel capitalGrilleSubscription = null;
            if (subscriptions != null) {
                for (SubscriptionModel model : subscriptions) {
                    if (model.getConceptCode() != null && model.getConceptCode().equalsIgnoreCase("CG")) {
                        capitalGrilleSubscription = model;
                        // The first matching "CG" entry wins, and later duplicates are ignored.
                        break;
                    }
                }
                if (capitalGrilleSubscription != null) {
                    boolean isSubscribed = false;
                    String emailSubscriptionStatus = capitalGrilleSubscription.getEmailOptinStatus();
                    if (emailSubscriptionStatus != null && ("P".equalsIgnoreCase(emailSubscriptionStatus) || "S".equalsIgnoreCase(emailSubscriptionStatus))) {
                        isSubscribed = true;
                    }
                    setCheckedNewsAndOffer(isSubscribed);
                }
            }
        }
        // From here on, switch changes are treated as user input by the listener.
        isCheckedBySystem = false;
    }

    /**
     * Shared by the enable path in the listener and the confirm button of the dialog, so a reply
     * always applies to the single pending change in currentSwitch.
     */
    ServiceCallBack.ServiceListener subscriptServiceCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            try {
                // commitUserProfileData returns null on success; a non-null value is an error
                // message that is shown to the user.
                String errorMessage = ProfileService.getInstance().commitUserProfileData(getActivity(), response.toString());
                if (errorMessage == null) {
                    // Clears the pending-change state so that the new switch position becomes the
                    // baseline.
                    resetFlagRequestSubscriptionAPI();
                    progressDialog(false);
                } else {
                    CommonUtils.setAnalyticsForUsageError("Settings", "Subscription service error", "SERVER_ERROR");
                    errorHandler(errorMessage);
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                progressDialog(false);
                CommonUtils.setAnalyticsForUsageError("Settings", "API error", "API_ERROR");
                showAlertDialog(getActivity().getResources().getString(R.string.service_off_message));
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // A transport failure has no message of its own, so errorHandler falls back to the
            // generic text.
            errorHandler(null);
        }

        // Reverts the switch only when a change is pending, then hides progress and shows an alert
        // while the fragment is still attached, since getResources needs a host.
        private void errorHandler(String err) {
            //Converting switch state to previous value and resetting public members values
            if (currentSwitch != null) {
                // The system flag blocks the revert from calling the listener's request path;
                // resetFlagRequestSubscriptionAPI clears it again right after.
                isCheckedBySystem = true;
                currentSwitch.setChecked(prevSelection);
                resetFlagRequestSubscriptionAPI();
            }
            progressDialog(false);

            if (isAdded()) {
                String errorMessage = CommonUtils.isEmptyTextOrNull(err) ? getResources().getString(R.string.service_off_message) : err;
                showAlertDialog(errorMessage);
            }
        }
    };

    /**
     * Ends a pending change: no switch is tracked, later changes count as user input and
     * prevSelection returns to its default.
     */
    private void resetFlagRequestSubscriptionAPI() {
        currentSwitch = null;
        isCheckedBySystem = false;
        prevSelection = false;
    }

    private void setTalrinoAnalytics(boolean isSubscribedEnabled) {
        HashMap<String, Object> analyticsParam = new HashMap<>();
        // Records the direction of the change as "Enable" or "Disable" under one fixed key.
        if (isSubscribedEnabled)
            analyticsParam.put("tcg.updateSubscription.Preference", "Enable");
        else
            analyticsParam.put("tcg.updateSubscription.Preference", "Disable");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Subscription Update", analyticsParam);
    }

    @Override
    public void onResume() {
        super.onResume();
        TalrinoAnalyticUtils.setStateAnalytic("Account Settings", null);
        // A one-shot flag: it is cleared before the dialog is shown, so later resumes do not show
        // the rating prompt again.
        boolean showRattingAppDialog = PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.getBooleanValue(getActivity());
        if(showRattingAppDialog){
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), false);
            CommonUtils.showRattingAppDialog(getActivity());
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

    /**
     * The toolbar title comes from this string resource, since the text and icon variants return
     * null and 0.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.settings_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
