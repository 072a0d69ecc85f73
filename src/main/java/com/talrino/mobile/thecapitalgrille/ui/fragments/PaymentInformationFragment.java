/*
 * Shows the user's saved credit cards and gift cards in two tabs, reading them from the profile
 * JSON cached in preferences, and lets the user add, edit or delete them. Adding or editing a
 * credit card opens AddCreditCardActivity with request code 8. That result, and a successful
 * delete, trigger a profile refetch whose callback rewrites the cache, reparses it through
 * getUserProfileInfo and redraws through updateUIFromActivityResult. Gift cards are added in a web
 * view screen and removed through PaymentService, and the removal callback edits the cached
 * profile directly. Revealing gift card numbers needs biometric or password re-authentication.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.talrino.mobile.thecapitalgrille.dialog.CardAcknowledgementMultipleDialogFragment;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AddCreditCardActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.StaticContentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.PaymentInfoCreditCardListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.PaymentInfoGiftCardListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.BiometricUtils;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PaymentInformationFragment extends CustomFragment implements View.OnClickListener,
        PaymentInfoCreditCardListAdapter.CreditCardItemClickedListener,
        PaymentInfoCreditCardListAdapter.OnClickDeleteButtonListener, CustomDialog.OnDialogListener,
        CardAcknowledgementMultipleDialogFragment.OnDialogButtonClickListener,
        PaymentInfoGiftCardListAdapter.OnClickGiftCardListener, BiometricUtils.OnBiometricAuthenticationCallBack {

    private View rootView;

    private TextView creditCardtab;

    private TextView giftCardTab;

    private TextView addCreditCardButton;

    private TextView addGiftCardButton;

    private NestedListView creditCardListView;

    private NestedListView gcListView;

    private ImageView giftCardArrow;

    private ImageView creditCardArrow;

    /**
     * Parsed from the USER_PROFILE preference; stays null when that string is absent or cannot be
     * parsed. It is rebuilt by getUserProfileInfo and by removeGiftCardCallback.
     */
    private UserProfileModel profileModel = null;

    private LinearLayout ccTabContainer;

    private LinearLayout gcTabContainer;

    private LinearLayout creditCardListContainer;

    private LinearLayout gcListContainer;

    private TextView privacyPolicy;

    /**
     * Custom action view of editMenu. Its title, not the menu item's, carries the current edit or
     * done label that the click handler tests.
     */
    private CustomMenuItem editMenuView;

    private TextView ccInfoEmptyText;

    private TextView gcInfoEmptyText;

    /**
     * Menu passed to onCreateOptionsMenu, kept so the edit action's click handler can look up
     * menu_edit later.
     */
    private Menu mMenu;

    /**
     * doneMenu only supplies the done label text. itemMenu is assigned only when the edit action
     * is tapped, and updateUIFromActivityResult checks it for null.
     */
    private MenuItem editMenu, doneMenu, itemMenu;

    private SettingsActivity settingsActivity;

    /**
     * Changed only through setEditCreditCardMode. Card taps open the editor only while it is true,
     * and it selects the analytics branch after a profile reload.
     */
    private boolean isEditCreditCardMode = false;

    /**
     * Set when a card's delete button is tapped and cleared by updateUIFromActivityResult after
     * the profile reloads. While set, a menu rebuild keeps the done title.
     */
    private boolean isDeleteCard = false;

    /**
     * Set on every tap of the add button, even offline or at the card cap. It is cleared only
     * inside the edit-mode branch of updateUIFromActivityResult.
     */
    private boolean isAddCard = false;

    /**
     * Guard that stops a second AddCreditCardActivity launch while one is pending. It is cleared
     * in onActivityResult, in onResume and when the profile fetch fails.
     */
    private boolean isAddEditButtonCCClicked = false;

    private TextView creditCardInfo;

    private TextView giftCardInfo;

    private PaymentInfoCreditCardListAdapter mCreditCardAdapter;

    private PaymentInfoGiftCardListAdapter mGiftCardAdapter;

    private ProgressDialog mProgressDialog;

    /**
     * Index into creditCards of the card last chosen for edit or delete. onPositiveButtonClicked
     * reads it after the confirmation dialog closes.
     */
    private int position;

    /**
     * Ordered with the default card first by getUserProfileInfo. The credit card adapter receives
     * this same list, so adapter positions index it directly.
     */
    private List<CreditCardSubmitModel> creditCards = new ArrayList<>();

    private List<GiftCardModel> giftCards = new ArrayList<>();

    private ReAuthenticateDialog reAuthenticateDialog;

    /**
     * Zero means no limit. initView sets it only when the profile flags the gift card limit as
     * exceeded and the site config gives a positive count.
     */
    private int limitGiftCard;

    /**
     * Payment token of the default card. It is matched case-insensitively against each card's
     * token when ordering the list.
     */
    private String defaultCC;

    /**
     * Not reassigned in this class, so checkCardAcknowledgement depends only on whether unaccepted
     * cards exist.
     */
    private boolean isCardMandate = true;

    private static final String EXCEPTION_THROWN = "an exception was thrown";

    /**
     * Requires at least one digit, one lowercase and one uppercase letter, no whitespace, and 8 to
     * 30 characters in total. For example "Steak2024" passes, while "steak2024" fails for lack of
     * an uppercase letter.
     */
    private static final Pattern mPasswordPattern = Pattern
            .compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    /**
     * Set when the user cancels the biometric prompt, so the retry in onShowReAuthenticateDialog
     * goes to the password dialog. It is reset once that dialog is built.
     */
    private boolean cancelFingerprint = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSingleLine(false);
        rootView = inflater.inflate(R.layout.fragment_payment_information, container, false);
        // The profile must be parsed before initView, because initView reads profileModel to
        // decide the gift card limit.
        getUserProfileInfo();
        initView();
        return rootView;
    }

    private void initView() {
        // The cast requires the host to be SettingsActivity; any other host throws
        // ClassCastException here.
        settingsActivity = (SettingsActivity) getActivity();
        // Placeholder instance. onActivityResult and getArgumentDeletedButton replace it with
        // ProgressDialog.show, and onClickDeleteGC shows whichever instance is current.
        mProgressDialog = new ProgressDialog(getContext());

        creditCardtab = rootView.findViewById(R.id.payment_tab_add_credit_card_button);

        giftCardTab = rootView.findViewById(R.id.payment_tab_add_gift_card_button);

        creditCardArrow = rootView.findViewById(R.id.payment_tab_add_credit_card_arrow);
        giftCardArrow = rootView.findViewById(R.id.payment_tab_add_gift_card_arrow);

        ccTabContainer = rootView.findViewById(R.id.credit_cards_tab_container);
        gcTabContainer = rootView.findViewById(R.id.gift_cards_tab_container);

        privacyPolicy = rootView.findViewById(R.id.payment_info_privacy_policy);
        privacyPolicy.setOnClickListener(this);
        ccInfoEmptyText = rootView.findViewById(R.id.credit_card_empty_list);
        creditCardListContainer = rootView.findViewById(R.id.credit_card_list_container);
        creditCardListView = rootView.findViewById(R.id.payment_info_credit_card_list);
        addCreditCardButton = rootView.findViewById(R.id.payment_add_credit_card_button);
        addCreditCardButton.setOnClickListener(this);
        creditCardInfo = rootView.findViewById(R.id.payment_info_credit_card_info);

        giftCardInfo = rootView.findViewById(R.id.payment_info_gift_card_info);
        gcInfoEmptyText = rootView.findViewById(R.id.gift_card_empty_list);
        gcListContainer = rootView.findViewById(R.id.gift_card_list_container);
        gcListView = rootView.findViewById(R.id.payment_info_gift_card_list);
        addGiftCardButton = rootView.findViewById(R.id.payment_add_gift_card_button);
        addGiftCardButton.setOnClickListener(this);
        // set value limit gift card
        SiteConfigModel siteConfigModel = CacheUtils.getInstance().getSiteConfigCache(getActivity());
        // When the profile does not report the limit as exceeded, limitGiftCard stays 0 and
        // setGiftCardButton never disables the add button.
        if (profileModel != null && profileModel.getUserInfo() != null && profileModel.getUserInfo().isGCLimitExceeded() &&
                siteConfigModel != null && siteConfigModel.getNumGiftCardsInProfile() > 0) {
            limitGiftCard = siteConfigModel.getNumGiftCardsInProfile();
        }
    }

    private void controlViewPaymentCardTabButton() {
        // IS_GIFT_CARD_TAB is set to true before navigating to forgot password, so the user
        // returns to the gift card tab. Otherwise the credit card tab opens.
        Boolean isGiftCard = PreferenceManager.IS_GIFT_CARD_TAB.getBooleanValue(getContext());
        if (isGiftCard) {
            tabSelected(giftCardTab, giftCardArrow, gcTabContainer);
            tabUnselected(creditCardtab, creditCardArrow, ccTabContainer);
        } else {
            tabSelected(creditCardtab, creditCardArrow, ccTabContainer);
            tabUnselected(giftCardTab, giftCardArrow, gcTabContainer);
        }
        // Reset right away so the choice applies to this one creation only.
        PreferenceManager.IS_GIFT_CARD_TAB.setBooleanValue(getContext(), false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the tab state before the tab click listeners are attached, so the initial
        // selection cannot be interrupted by a tap.
        initTabView();
        creditCardtab.setOnClickListener(this);
        giftCardTab.setOnClickListener(this);
    }

    public void getUserProfileInfo() {
        // get user information
        String profileString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // If parsing yields null, the method returns early and creditCards, giftCards and
        // defaultCC keep their previous values.
        profileModel = CommonUtils.convertJsonToClass(profileString, UserProfileModel.class);
        if (profileModel == null) {
            return;
        }
        UserInfoModel userInfoModel = profileModel.getUserInfo();
        if (userInfoModel != null) {
            // removeDuplicatedCard collapses repeated cards before the reordering below.
            creditCards = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(userInfoModel.getCardsList());
            giftCards = userInfoModel.getGiftCards();

            defaultCC = userInfoModel.getDefaultCreditCardPaymentToken();
            // Reordering needs at least two cards and a non-empty default token. Example: cards
            // [A, B, C] with default B. Counter 1 matches, B is moved into the new list and
            // removed, the rest are appended, giving [B, A, C].
            if (creditCards != null && !creditCards.isEmpty() && creditCards.size() > 1 && !TextUtils.isEmpty(defaultCC)) {
                List<CreditCardSubmitModel> creditCardSubmitModels = new ArrayList<>();
                for (int counter = 0; counter < creditCards.size(); counter++) {
                    if (creditCards.get(counter).getPaymentCardToken().equalsIgnoreCase(defaultCC)) {
                        creditCardSubmitModels.add(creditCards.get(counter));
                        creditCards.remove(counter);
                    }
                }
                creditCardSubmitModels.addAll(creditCards);
                creditCards = creditCardSubmitModels;
            }
        }
    }

    private void initTabView() {
        controlViewPaymentCardTabButton();
        showCreditCardData();
        showGiftCardData();

        // Credit cards are capped at five; the same cap is checked in addNewCreditCardClicked and
        // updateUIFromActivityResult. At five, the add button is dimmed and disabled.
        if (creditCards.size() < 5) {
            privacyPolicy.setText(R.string.payment_info_privacy_policy);
            creditCardInfo.setVisibility(View.GONE);
            enableButton(addCreditCardButton);
        } else {
            creditCardInfo.setText(R.string.max_add_cc_info);
            privacyPolicy.setText(R.string.payment_info_privacy_policy);
            disableButton(addCreditCardButton);
        }
        // Applies the gift card limit to the add gift card button.
        setGiftCardButton();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.menu_edit_done, menu);
        editMenu = menu.findItem(R.id.menu_edit_done);
        doneMenu = menu.findItem(R.id.menu_done_edit);
        editMenuView = (CustomMenuItem) MenuItemCompat.getActionView(editMenu);
        // When a delete is pending or credit card edit mode is on, the done label survives the
        // menu rebuild that invalidateOptionsMenu causes.
        if (creditCards != null && isEditCreditCardMode || (creditCards != null && isDeleteCard)) {
            editMenuView.setTitle(doneMenu.getTitle());
        } else if (creditCards != null) {
            editMenuView.setTitle(editMenu.getTitle());
        }

        // Menu visibility depends on which tab container is visible, so this must run after
        // initTabView has selected a tab.
        showHideEditBtn();

        editMenuView.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, edit mode is not toggled and the host's offline dialog is shown
                // instead.
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    itemMenu = mMenu.findItem(R.id.menu_edit);
                    // The done state is detected by comparing the action view's title with
                    // R.string.favorite_done_menu. Toggling off therefore relies on doneMenu's
                    // title matching that string.
                    if (editMenuView.getTitle() != null &&
                            editMenuView.getTitle().equalsIgnoreCase(getResources().getString(R.string.favorite_done_menu))) {
                        // Only the visible tab's edit mode is switched off.
                        if (ccTabContainer.getVisibility() == View.VISIBLE) {
                            setEditCreditCardMode(false);
                        } else {
                            setEditGiftCardMode(false);
                        }
                        editMenuView.setTitle(editMenu.getTitle());
                    } else {
                        // Edit mode starts only when the visible tab has cards; an empty tab
                        // leaves the title unchanged.
                        if (ccTabContainer.getVisibility() == View.VISIBLE && !creditCards.isEmpty()) {
                            setEditCreditCardMode(true);
                            editMenuView.setTitle(doneMenu.getTitle());
                        } else if (gcTabContainer.getVisibility() == View.VISIBLE && !giftCards.isEmpty()) {
                            setEditGiftCardMode(true);
                            editMenuView.setTitle(doneMenu.getTitle());
                        }
                    }
                } else {
                    settingsActivity.showOfflineModeDialog();
                }
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setEditCreditCardMode(boolean isEdit) {
        // The adapter's edit flag and isEditCreditCardMode are always set together here.
        // notifyDataSetChanged then redraws rows with or without their edit controls.
        mCreditCardAdapter.setIsEditMode(isEdit);
        isEditCreditCardMode = isEdit;
        mCreditCardAdapter.notifyDataSetChanged();
    }

    public void setEditGiftCardMode(boolean isEdit) {
        // Unlike credit cards, gift card edit mode is kept only in the adapter; the fragment has
        // no field for it.
        mGiftCardAdapter.setIsEditMode(isEdit);
        mGiftCardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // add or edit credit card
        if (data != null && requestCode == 8) {
            try {
                // userProfileCallback dismisses this progress dialog on both success and failure.
                mProgressDialog = ProgressDialog.show(getActivity(), "", getResources()
                        .getString(R.string.common_progress_message));
                ProfileService.getInstance().getUserInfo(getActivity(), userProfileCallback);
            } catch (Exception ex) {
                Log.e("ERROR", EXCEPTION_THROWN, ex);
                editCreditCardErrorHandler(getString(R.string.cannot_load_user_profile_msg));
            }
            isAddEditButtonCCClicked = false;
        }
    }

    public void showGiftCardData() {
        // A new adapter is built on every call. Its listener is attached only when there are cards
        // to show.
        mGiftCardAdapter = new PaymentInfoGiftCardListAdapter(getContext(), giftCards);

        if (giftCards == null || giftCards.isEmpty()) {
            gcInfoEmptyText.setVisibility(View.VISIBLE);
            gcListContainer.setVisibility(View.GONE);
        } else {
            gcInfoEmptyText.setVisibility(View.GONE);
            gcListContainer.setVisibility(View.VISIBLE);
            gcListView.setAdapter(mGiftCardAdapter);
            mGiftCardAdapter.setOnClickGiftCardListener(this);
        }
    }

    public void showCreditCardData() {
        // Enables the options menu each time the credit card list is redrawn.
        setHasOptionsMenu(true);
        mCreditCardAdapter = new PaymentInfoCreditCardListAdapter(getActivity(), creditCards, defaultCC);
        if (creditCards == null || creditCards.isEmpty()) {
            ccInfoEmptyText.setVisibility(View.VISIBLE);
            creditCardListContainer.setVisibility(View.GONE);
            creditCardListView.setVisibility(View.GONE);
        } else {
            ccInfoEmptyText.setVisibility(View.GONE);
            creditCardListContainer.setVisibility(View.VISIBLE);
            mCreditCardAdapter.setCreditCardItemClickedListener(this);
            mCreditCardAdapter.setOnClickDeleteButtonListener(this);
            creditCardListView.setAdapter(mCreditCardAdapter);
            creditCardListView.setVisibility(View.VISIBLE);
            // setNewData pushes the current list to the adapter after it is attached.
            mCreditCardAdapter.setNewData(creditCards);
        }
        // Each redraw re-checks for unaccepted cards, which can bring up the acknowledgement
        // dialog.
        checkCardAcknowledgement();
        progressDialog(false);
    }

    /**
     * Which container is visible defines the active tab; onCreateOptionsMenu, showHideEditBtn and
     * updateUIFromActivityResult all test ccTabContainer's visibility.
     */
    private void tabSelected(TextView tab, ImageView arrow, LinearLayout container) {
        tab.setBackground(getResources().getDrawable(R.color.primary_color));
        tab.setTextColor(getResources().getColor(R.color.white));
        arrow.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    private void tabUnselected(TextView tab, ImageView arrow, LinearLayout container) {
        tab.setBackground(getResources().getDrawable(R.drawable.tcg_brown_border));
        tab.setTextColor(getResources().getColor(R.color.tcg_primary_color));
        arrow.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_tab_add_credit_card_button: {
                tabUnselected(giftCardTab, giftCardArrow, gcTabContainer);
                tabSelected(creditCardtab, creditCardArrow, ccTabContainer);
                // Switching tabs ends gift card edit mode and resets the label to edit. The
                // adapter exists once initTabView has run.
                if (mGiftCardAdapter != null) {
                    setEditGiftCardMode(false);
                    editMenuView.setTitle(editMenu.getTitle());
                }
                // The edit action is shown only when the newly selected tab has cards.
                if (!creditCards.isEmpty()) {
                    editMenu.setVisible(true);
                } else {
                    editMenu.setVisible(false);
                }
                break;
            }
            case R.id.payment_tab_add_gift_card_button: {
                tabUnselected(creditCardtab, creditCardArrow, ccTabContainer);
                tabSelected(giftCardTab, giftCardArrow, gcTabContainer);
                if (mCreditCardAdapter != null) {
                    setEditCreditCardMode(false);
                    editMenuView.setTitle(editMenu.getTitle());
                }
                if (!giftCards.isEmpty()) {
                    editMenu.setVisible(true);
                } else {
                    editMenu.setVisible(false);
                }
                break;
            }
            case R.id.payment_add_credit_card_button:
                addNewCreditCardClicked();
                break;
            case R.id.payment_add_gift_card_button:
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Add Gift Card Initiated", null);
                addNewGiftCardClicked();
                break;
            case R.id.payment_info_privacy_policy:
                openPrivacyPolicyPage();
                break;
            // These ids belong to the re-authentication dialog, which routes its clicks to this
            // fragment through setOnClickListener(this).
            case R.id.reauthenticate_dialog_link:
                reAuthenticationForgotPasswordClicked();
                break;
            case R.id.reauthenticate_dialog_ok_button:
                reAuthenticationClickedOkButton();
                break;
            case R.id.reauthenticate_dialog_cancel_button:
                closeButtonClicked();
                break;
        }
    }

    private void openPrivacyPolicyPage() {
        Intent staticContentIntent = new Intent(getActivity(), StaticContentActivity.class);
        // Passes content type 0 to StaticContentActivity and records a privacy policy analytics
        // action tagged with this page's title.
        staticContentIntent.putExtra("staticContentType", 0);
        TalrinoAnalyticUtils.trackActionPrivacyPolicy(getResources().getString(R.string.payment_info_title));
        startActivity(staticContentIntent);
    }

    private void reAuthenticationForgotPasswordClicked() {
        // Nothing happens when offline; the dialog stays open.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getContext())) {
            progressDialog(false);
            reAuthenticateDialog.dismiss();
            // Makes controlViewPaymentCardTabButton open the gift card tab when this fragment is
            // created again.
            PreferenceManager.IS_GIFT_CARD_TAB.setBooleanValue(getContext(), true);
            sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
        }
    }

    private void closeButtonClicked() {
        reAuthenticateDialog.dismiss();
    }

    private void reAuthenticationClickedOkButton() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getContext())) {
            String password = reAuthenticateDialog.getConfirmPass();
            SimpleCrypto simpleCrypto;
            try {
                simpleCrypto = SimpleCrypto.getInstance();
                // Rejects the entry if it is empty, fails mPasswordPattern, or differs from the
                // stored password decrypted from the EP preference. A rejection draws a red border
                // and keeps gift card numbers hidden.
                if (CommonUtils.isEmptyTextOrNull(password)
                        || !CommonUtils.isValidPassword(password, mPasswordPattern)
                        || !password.equals(simpleCrypto.decrypt(getContext(), "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.EP.getStringValue(getContext())))
                ) {
                    reAuthenticateDialog.setRedBorder();
                    mGiftCardAdapter.setShowGiftCardNumber(false);
                } else {
                    // On a match, the entered password is stored encrypted under REAUTHENTICATE
                    // before the dialog closes and the numbers are revealed.
                    PreferenceManager.REAUTHENTICATE.setStringValue(getContext(), simpleCrypto.encrypt(getContext(), "ENCRYPTION_KEY_PLACEHOLDER", password));
                    reAuthenticateDialog.dismiss();
                    mGiftCardAdapter.setShowGiftCardNumber(true);
                    mGiftCardAdapter.notifyDataSetChanged();
                }
                // Mirrors the adapter's reveal state into the application for either outcome, so
                // the state outlives this fragment.
                TheCapitalGrilleApplication.getInstance().setShowGiftCardNumber(mGiftCardAdapter.isShowGiftCardNumber());
            } catch (NoSuchPaddingException paddingException) {
                Log.e("ERROR", "a no such padding exception was thrown", paddingException);
            } catch (NoSuchAlgorithmException algorithmException) {
                Log.e("ERROR", "a no such algorithm exception was thrown", algorithmException);
            } catch (InvalidKeyException keyException) {
                Log.e("ERROR", "an invalid key exception was thrown", keyException);
            } catch (BadPaddingException badPaddingException) {
                Log.e("ERROR", "a bad padding exception was thrown", badPaddingException);
            } catch (IllegalBlockSizeException blockSizeException) {
                Log.e("ERROR", "an illegal block size exception was thrown", blockSizeException);
            }
        }
    }

    private void addNewCreditCardClicked() {
        isAddCard = true;
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            // At five cards the button only shows the maximum-cards message and nothing is
            // launched.
            if (creditCards != null && creditCards.size() >= 5) {
                creditCardInfo.setText(R.string.max_add_cc_info);
            } else {
                // The guard flag blocks repeated taps until onActivityResult, onResume or a fetch
                // failure clears it.
                if (!isAddEditButtonCCClicked) {
                    isAddEditButtonCCClicked = true;
                    setEditCreditCardMode(false);
                    setEditGiftCardMode(false);
                    // Clears IS_EDIT, which onCreditCardItemClick sets to true when editing an
                    // existing card.
                    PreferenceManager.IS_EDIT.setBooleanValue(getActivity(), false);
                    editMenuView.setTitle(editMenu.getTitle());
                    Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                    intent.putExtra("fromSettingPageFlag", true);
                    // Request code 8 must match the check in onActivityResult.
                    startActivityForResult(intent, 8);
                }
            }
        } else {
            settingsActivity.showOfflineModeDialog();
        }
    }

    private void addNewGiftCardClicked() {
        // The second argument tells getGiftCardURL whether a profile is loaded.
        String giftCardURL = CommonUtils.getGiftCardURL(true, profileModel != null, getActivity());
        Bundle bundle = new Bundle();

        // The URL, TITLE and PROFILE keys are passed with the navigation event to the add gift
        // card web view screen.
        bundle.putString("URL", giftCardURL);
        bundle.putString("TITLE", "ADD GIFT CARD");
        bundle.putString("URL", giftCardURL);
        bundle.putBoolean("PROFILE", true);

        sendNavigationData(FragmentNavigation.ADD_GIFTCARD_WEBVIEW, bundle);
    }

    @Override
    public void onCreditCardItemClick(int position) {
        // Card taps are ignored unless credit card edit mode is on.
        if (isEditCreditCardMode) {
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                PreferenceManager.IS_EDIT.setBooleanValue(getActivity(), true);
                if (!isAddEditButtonCCClicked) {
                    isAddEditButtonCCClicked = true;
                    this.position = position;
                    Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                    intent.putExtra("fromSettingPageFlag", true);
                    intent.putExtra("editCardFlag", true);
                    // The position indexes creditCards, which is the same list the adapter shows,
                    // so the tapped card is the one sent for editing.
                    intent.putExtra("editCardData", creditCards.get(position));
                    startActivityForResult(intent, 8);
                }
            } else {
                settingsActivity.showOfflineModeDialog();
            }
        }
    }

    @Override
    public void onClickDeleteButton(int position) {
        // The position is stored so onPositiveButtonClicked can find the card after the
        // confirmation dialog. isDeleteCard keeps the done label until the reload finishes.
        isDeleteCard = true;
        this.position = position;
        showConfirmationDialog(position);
    }

    private void showConfirmationDialog(int position) {
        CustomDialog customDialog = new CustomDialog();
        // Outside touches do not dismiss the dialog, so the user must answer yes or no.
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setContext(getActivity());
        customDialog.setOnDialogListener(this);
        customDialog.setTitle("");
        // The message is filled with the alias of the card at the given position.
        customDialog.setMessage(getResources().getString(R.string.confirmation_delete_creditcard_message,
                creditCards.get(position).getCardAlias()));
        customDialog.setPositiveButtonText(R.string.button_text_yes);
        customDialog.setNegativeButtonText(R.string.button_text_no);
        customDialog.show(getFragmentManager(), "");
        //Making accessibility announcement for the dialog
        CommonUtils.sendAccessibilityEvent(getView(), null);
    }

    @Override
    public void onNegativeButtonClicked() {
    }

    @Override
    public void onPositiveButtonClicked() {
        // Uses the position stored by onClickDeleteButton, not a value carried by the dialog.
        getArgumentDeletedButton(position);
    }

    @Override
    public void onBackPressed(boolean isByDeviceButton) {
    }

    public void getArgumentDeletedButton(int position) {
        try {
            mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.common_progress_message));
            // The remove request holds only the card's token and type. The progress dialog is
            // dismissed by the callback chain or by editCreditCardErrorHandler.
            PaymentService.getInstance().removeCreditCard(getActivity(),
                    getCreditCardData(creditCards.get(position)), creditCardServiceCallback);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            editCreditCardErrorHandler(null);
        }
    }

    private TransactionCreditCardModel getCreditCardData(CreditCardSubmitModel cardModel) {
        TransactionCreditCardModel transactionCreditCardModel = new TransactionCreditCardModel();
        transactionCreditCardModel.setCardToken(cardModel.getPaymentCardToken());
        // A null card type is sent as an empty string.
        transactionCreditCardModel.setCardType(cardModel.getCardType() != null ? cardModel.getCardType() : "");
        return transactionCreditCardModel;
    }

    ServiceCallBack.ServiceListener creditCardServiceCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                // A null result from commitUserProfileData is treated as success, and the profile
                // is refetched. A non-null result is shown as the error message.
                String errorMsg = ProfileService.getInstance().commitUserProfileData(getActivity(), object.toString());
                if (errorMsg == null) {
                    try {
                        ProfileService.getInstance().getUserInfo(getActivity(), userProfileCallback);
                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        editCreditCardErrorHandler(getString(R.string.cannot_load_user_profile_msg));
                    }
                } else {
                    editCreditCardErrorHandler(errorMsg);
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                mProgressDialog.dismiss();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(String s) {
            editCreditCardErrorHandler(null);
        }
    };

    ServiceCallBack.ServiceListener userProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            // Stores the raw response as the cached profile, reparses it into the card lists, then
            // redraws. The progress dialog is dismissed only after the redraw.
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
            getUserProfileInfo();
            updateUIFromActivityResult();
            mProgressDialog.dismiss();
        }

        @Override
        public void onFailure(String s) {
            mProgressDialog.dismiss();
            CommonUtils.showServiceOffDialog(getActivity());
            // Clears the launch guard so the user can retry adding or editing a card.
            isAddEditButtonCCClicked = false;
        }
    };

    ServiceCallBack.ServiceListener cardMandateCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            // The response is parsed, re-serialized, and saved only if isProfileResponseValid
            // accepts it.
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
            String userProfileString = CommonUtils.convertClassToJson(userProfileModel);
            if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileString);
                // A successful accept or delete finishes the host activity instead of redrawing
                // this screen.
                getActivity().finish();
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
            progressDialog(false);
        }

        @Override
        public void onFailure(String s) {
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    private void updateUIFromActivityResult() {
        // After a delete finishes, the adapter is put back into edit mode so the user can keep
        // removing cards.
        if (isDeleteCard) {
            isDeleteCard = false;
            mCreditCardAdapter.setIsEditMode(true);
        }
        if (creditCards.size() < 5) {
            privacyPolicy.setText(R.string.payment_info_privacy_policy);
            creditCardInfo.setVisibility(View.GONE);
            enableButton(addCreditCardButton);
        } else {
            creditCardInfo.setVisibility(View.VISIBLE);
            creditCardInfo.setText(R.string.max_add_cc_info);
            privacyPolicy.setText(R.string.payment_info_privacy_policy);
            disableButton(addCreditCardButton);
        }
        setGiftCardButton();

        // init view card information
        if (ccTabContainer.getVisibility() == View.VISIBLE) {
            showCreditCardData();
        } else {
            showGiftCardData();
        }
        // If the edit action was never tapped (itemMenu null) and edit mode is on, the done label
        // is kept. Otherwise the menu is invalidated so onCreateOptionsMenu rebuilds it.
        if (creditCards != null && itemMenu == null && isEditCreditCardMode) {
            editMenuView.setTitle(doneMenu.getTitle());
        } else {
            getActivity().invalidateOptionsMenu();
        }
        showHideEditBtn();
        // set Talrino analytic
        if (isEditCreditCardMode) {
            if (isAddCard) {
                isAddCard = false;
                setTalrinoAnalytics(false);
            } else {
                if (isDeleteCard) {
                    setTalrinoAnalytics(true);
                } else {
                    setTalrinoAnalytics(true);
                }
            }

            // In edit mode, the refreshed list is pushed again and edit controls stay on before
            // the final redraw.
            mCreditCardAdapter.setNewData(creditCards);
            mCreditCardAdapter.setIsEditMode(true);
        } else {
            setTalrinoAnalytics(false);
        }
        mCreditCardAdapter.notifyDataSetChanged();
    }

    /**
     * Sends an "Update Payment Settings" action where AddCard is "No" when isDeleted is true and
     * "Yes" otherwise; Default is always "Credit Card".
     */
    private void setTalrinoAnalytics(boolean isDeleted) {
        HashMap<String, Object> contextMap;
        contextMap = new HashMap<>();
        if (isDeleted) {
            contextMap.put("tcg.paymentUpdate.AddCard", "No");
        } else {
            contextMap.put("tcg.paymentUpdate.AddCard", "Yes");
        }
        contextMap.put("tcg.paymentUpdate.Default", "Credit Card");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Update Payment Settings", contextMap);
    }

    private void showHideEditBtn() {
        // The edit action is shown only when the visible tab has cards. If neither container is
        // visible, its visibility is left unchanged.
        if (ccTabContainer.getVisibility() == View.VISIBLE) {
            if (creditCards.size() > 0) {
                editMenu.setVisible(true);
            } else {
                editMenu.setVisible(false);
            }
        } else {
            //show button if gift card list > 0
            if (gcTabContainer.getVisibility() == View.VISIBLE) {
                if (giftCards.size() > 0) {
                    editMenu.setVisible(true);
                } else {
                    editMenu.setVisible(false);
                }
            }
        }

    }

    private void editCreditCardErrorHandler(String errorMsg) {
        // report usage error analytic
        CommonUtils.setAnalyticsForUsageError("Payment Info",
                "Service error", "SERVER_ERROR");
        // The progress dialog is dismissed before the attachment check, so it closes even when the
        // fragment is detached.
        mProgressDialog.dismiss();
        // Rollback and the alert need a host activity, so both are skipped once the fragment is
        // detached.
        if (isAdded()) {
            // rollbackUserProfileData is asked to restore the cached profile after the failed
            // change.
            PaymentService.getInstance().rollbackUserProfileData(getActivity());
            // A null or empty message falls back to the generic update-failed text.
            if (CommonUtils.isEmptyTextOrNull(errorMsg)) {
                errorMsg = getActivity().getResources().getString(R.string.edit_profile_update_data_fail_msg);
            }
            showAlertDialog(errorMsg);
        }
    }

    private void disableButton(TextView button) {
        // Disabled buttons are also dimmed to half opacity so the state is visible.
        button.setEnabled(false);
        button.setAlpha(0.5f);
    }

    private void enableButton(TextView button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen clears the launch guard, including after the add or edit screen
        // was cancelled.
        isAddEditButtonCCClicked = false;
        // The gift card web view leaves a balance response in this preference. When it is present,
        // the gift card tab is selected and a zero balance or an already-existing card is
        // reported.
        String objJson = PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.getStringValue(getContext());
        if (!CommonUtils.isEmptyTextOrNull(objJson)) {
            tabSelected(giftCardTab, giftCardArrow, gcTabContainer);
            tabUnselected(creditCardtab, creditCardArrow, ccTabContainer);
            GiftCardBalanceResModel responseModel = CommonUtils.convertJsonToClass(objJson, GiftCardBalanceResModel.class);
            if (responseModel.getBalance() == 0) {
                CommonUtils.showDialogConfirmation(getString(R.string.settle_check_giftcard_zero_title),
                        getString(R.string.gift_card_zero_balance_message), getActivity());
            } else if (responseModel.isAlreadyExist()) {
                CommonUtils.showDialogConfirmation("", getString(R.string.gift_card_already_exist), getActivity());
            }
        }
        // Cleared on every resume so each response is reported only once.
        PreferenceManager.GIFTCARD_BALANCE_FROM_WEBVIEW.setStringValue(getContext(), "");
        setStateAnalyticPaymentInfo();
    }

    private void showAllCardMandateDialog() {
        // The dialog is shown only once, until onAbortDeclineClicked clears the flag.
        if (!PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.getBooleanValue(getActivity())) {
            CardAcknowledgementMultipleDialogFragment cardAcknowledgementMultipleDialogFragment = CardAcknowledgementMultipleDialogFragment.newInstance(
                    CardAcknowledgementUtils.getNotAcceptedCards(getActivity()));
            cardAcknowledgementMultipleDialogFragment.setOnDialogButtonClickListener(this);
            cardAcknowledgementMultipleDialogFragment.show(getFragmentManager(), "CardAcknowledgementMultipleDialogFragment");
            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), true);
        }
    }

    @Override
    public void onAcceptButtonClicked() {
        progressDialog(true);
        // Both choices go through cardMandateCallback, which finishes the activity when the
        // refreshed profile is valid.
        CardAcknowledgementUtils.acceptAllCards(getActivity(), cardMandateCallback);
    }

    @Override
    public void onDeclineButtonClicked() {
        progressDialog(true);
        CardAcknowledgementUtils.deleteAllCards(getActivity(), cardMandateCallback);
    }

    @Override
    public void onAbortDeclineClicked() {
        // allow the dialog to appear again
        PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
        // Re-checking right away brings the dialog back while unaccepted cards remain.
        checkCardAcknowledgement();
    }

    private void checkCardAcknowledgement() {
        if (isCardMandate && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            showAllCardMandateDialog();
        }
    }

    public void setGiftCardButton() {
        // apply gift card limit
        if (limitGiftCard != 0 && giftCards != null && giftCards.size() >= limitGiftCard) {
            disableButton(addGiftCardButton);
            giftCardInfo.setText(R.string.gift_card_info_limit_text);
            giftCardInfo.setVisibility(View.VISIBLE);
        } else {
            giftCardInfo.setVisibility(View.INVISIBLE);
            enableButton(addGiftCardButton);
        }
    }

    public RemoveGiftCardModel generatePostBodyRemoveGC(int position) {
        RemoveGiftCardModel removeGiftCardModel = new RemoveGiftCardModel();
        // The user id comes from the parsed profile, or from PREF_USERID when no profile is
        // loaded.
        String userId = "";
        if (profileModel != null) {
            userId = profileModel.getUserId();
        } else {
            userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        }
        GiftCardModel giftCardModel = giftCards.get(position);
        removeGiftCardModel.setUserId(userId);
        removeGiftCardModel.setAction("Remove");
        removeGiftCardModel.setGiftCardId(giftCardModel.getGiftCardInfoId());
        // The selected card number is stored in the adapter; removeGiftCardCallback later matches
        // against it to find the card to drop.
        mGiftCardAdapter.setGiftCardSelect(giftCardModel.getCardNumber());
        String displayGC = mGiftCardAdapter.getGiftCardSelect();
        // Keeps the characters from index 12 onward, so a 16-character number leaves its last 4. A
        // number shorter than 12 characters throws StringIndexOutOfBoundsException.
        displayGC = displayGC.substring(12);
        removeGiftCardModel.setGiftCardNumber(displayGC);
        return removeGiftCardModel;
    }

    @Override
    public void onClickDeleteGC(final int position) {
        CustomDialog dialog = new CustomDialog();
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.confirm_delete_gift_card));
        dialog.setPositiveButtonText(getResources().getString(R.string.yes_button));
        dialog.setPositiveButtonColor(R.color.dialog_positive_button);
        dialog.setNegativeButtonText(getResources().getString(R.string.no_button));
        dialog.setNegativeButtonColor(R.color.dialog_positive_button);
        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
                // Shows the fragment's current progress dialog; removeGiftCardCallback dismisses
                // it on success or failure.
                mProgressDialog.show();
                RemoveGiftCardModel removeGiftCardModel = generatePostBodyRemoveGC(position);
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Remove Gift Card", null);
                PaymentService paymentService = PaymentService.getInstance();
                paymentService.removeGiftCard(getContext(), removeGiftCardModel, removeGiftCardCallback);
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isByDeviceButton) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    ServiceCallBack.ServiceListener removeGiftCardCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            object.toString();

            // The loop picks the last card whose number matches the adapter's selection. If none
            // matches, indexGC stays 0 and the first card is removed.
            int indexGC = 0;
            // remove gift card and commit user profile
            for (int i = 0; i < profileModel.getUserInfo().getGiftCards().size(); i++) {
                if (profileModel.getUserInfo().getGiftCards().get(i).getCardNumber().equalsIgnoreCase(mGiftCardAdapter.getGiftCardSelect())) {
                    indexGC = i;
                }
            }
            // The card is removed from the profile's own list, so the cached profile saved next no
            // longer holds it.
            profileModel.getUserInfo().getGiftCards().remove(indexGC);
            // save data when commit success to cache
            PreferenceManager.USER_PROFILE.setStringValue(getContext(), CommonUtils.convertClassToJson(profileModel));
            // get user information
            String profileString = PreferenceManager.USER_PROFILE.getStringValue(getContext());
            // The profile is re-read from the saved preference so giftCards points to a freshly
            // parsed list.
            profileModel = CommonUtils.convertJsonToClass(profileString, UserProfileModel.class);
            giftCards = profileModel.getUserInfo().getGiftCards();
            mGiftCardAdapter.setGiftCardModelList(giftCards);
            mGiftCardAdapter.notifyDataSetChanged();
            // Reparsing the cache again also refreshes creditCards and defaultCC from the same
            // saved profile.
            getUserProfileInfo();
            if (giftCards.size() > 0) {
                editMenu.setVisible(true);
            } else {
                editMenu.setVisible(false);
            }
            // Switches between list and empty text, and re-applies the gift card limit when cards
            // remain.
            generateUIGiftCard();
            mProgressDialog.dismiss();
        }

        @Override
        public void onFailure(String s) {
            // On failure only the progress dialog closes; the list and cached profile are
            // unchanged.
            mProgressDialog.dismiss();
        }
    };

    private void disableOkBtnAuthenticateDialog() {
        // The OK button stays dimmed and disabled until at least eight characters are typed, the
        // minimum length mPasswordPattern allows.
        reAuthenticateDialog.okButton.setEnabled(false);
        reAuthenticateDialog.okButton.setAlpha(0.5f);
    }

    private void enableOkBtnAuthenticateDialog() {
        reAuthenticateDialog.okButton.setEnabled(true);
        reAuthenticateDialog.okButton.setAlpha(1f);
    }

    private void setStateAnalyticPaymentInfo() {
        // Reports a page-state analytics event with the GPS state and a "mobile" tag.
        String pageName = "Payment Information : Gift Card";
        TalrinoAnalyticUtils.setStateAnalytic(pageName,
                TalrinoAnalyticUtils.setDataStateAnalytic(getContext(), CommonUtils.isGPSEnabled(getContext()), pageName,
                        "mobile"));
    }

    @Override
    public void onShowReAuthenticateDialog() {
        boolean isUsingFingerprintForLogin = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getActivity());
        boolean isSupportedFingerprint = CommonUtils.isBiometricSupported(getActivity());
        // Biometrics are used only when the user enabled them for login, the device supports them,
        // and the prompt was not just cancelled.
        if (isUsingFingerprintForLogin && isSupportedFingerprint && !cancelFingerprint) {
            BiometricUtils.getInstance().showBiometricPrompt(this, this);
            TalrinoAnalyticUtils.setTrackAction("Payment Information : Gift Card", "Re-authenticate with TouchID");
        } else {
            // Resetting here means the next request tries biometrics again.
            cancelFingerprint = false;

            reAuthenticateDialog = new ReAuthenticateDialog(getContext());
            reAuthenticateDialog.setOnClickListener(this);
            // The dialog shows a cancel button instead of a close button; both the cancel and OK
            // buttons route to onClick.
            reAuthenticateDialog.isShowCloseBtn = false;
            reAuthenticateDialog.isShowCancelBtn = true;
            reAuthenticateDialog.createDialog();
            reAuthenticateDialog.okButton.setTextColor(getContext().getResources().getColor(R.color.dialog_positive_button));
            // Starts disabled; the text watcher below enables it by input length.
            disableOkBtnAuthenticateDialog();
            reAuthenticateDialog.cancelBtn.setTextColor(getContext().getResources().getColor(R.color.dialog_positive_button));
            reAuthenticateDialog.setTitleAuthenticate(getContext().getResources().getString(R.string.reauthenticate_title_dialog_gift_card));
            reAuthenticateDialog.confirmPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only length is checked while typing; the full pattern and stored password
                    // check runs when OK is tapped.
                    if (editable.length() >= 8) {
                        enableOkBtnAuthenticateDialog();
                    } else {
                        disableOkBtnAuthenticateDialog();
                    }
                }
            });
            reAuthenticateDialog.show();
        }
    }

    public void generateUIGiftCard() {
        // Unlike showGiftCardData, the adapter is kept, and only the list and empty-state
        // visibility plus the add button are updated.
        if (giftCards.size() > 0) {
            gcListContainer.setVisibility(View.VISIBLE);
            gcInfoEmptyText.setVisibility(View.GONE);
            setGiftCardButton();
        } else {
            gcListContainer.setVisibility(View.GONE);
            gcInfoEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBiometricAuthenticationSuccess() {
        showGiftCardNumber();
    }

    @Override
    public void onBiometricAuthenticationFailure(boolean isUserCancel) {
        // Only a user cancel falls back to the password dialog; other failures leave the numbers
        // hidden with no prompt.
        if (isUserCancel) {
            cancelFingerprint = true;
            onShowReAuthenticateDialog();
        }
    }

    private void showGiftCardNumber() {
        // When offline, the numbers stay hidden, but the application flag is still set from the
        // adapter's current state.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getContext())) {
            mGiftCardAdapter.setShowGiftCardNumber(true);
            mGiftCardAdapter.notifyDataSetChanged();
        }
        TheCapitalGrilleApplication.getInstance().setShowGiftCardNumber(mGiftCardAdapter.isShowGiftCardNumber());
    }


    /**
     * Title hooks for the host: the title comes from getActivityTitleRes, the icon and string
     * hooks return 0 and null, and the title is centered.
     */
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
        return R.string.payment_info_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }
}
