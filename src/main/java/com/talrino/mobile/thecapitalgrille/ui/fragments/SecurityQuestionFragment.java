/*
 * Lets the user pick a security question from a dropdown and set its answer, then saves both
 * through the profile service. onCreateView builds an id-to-text map of questions from the cached
 * site settings, prepares the re-authentication dialog and fills the dropdown, preselecting the
 * stored question and answer when the saved profile holds both. The save action in the options
 * menu runs validateAndSendData, which either sends the request at once or first asks for the
 * password in the re-authentication dialog, whose button clicks come back through onClick. The
 * service callback commits the returned profile data, or rolls it back and shows an error.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.SecurityModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecurityQuestionFragment extends CustomFragment implements View.OnClickListener {

    private ProfileService profileService = null;
    private ListPopupWindow questionList;
    private View rootView;
    private TextView questionTextView;
    private EditText updateSecurityAnswer;
    private LinearLayout viewUI,questionLayout;
    /**
     * True after a tap on the question row opens the popup. A second tap only resets the flag and
     * does not close the popup. Picking an item closes the popup and clears the flag.
     */
    private boolean isListQuestionOpen = false;
    private SettingsActivity settingsActivity;
    private ReAuthenticateDialog reAuthenticateDialog = null;
    /**
     * Maps question id to question text. It stays null when no site settings are cached, so the
     * dropdown is empty and no stored question can be shown.
     */
    private HashMap<String, String> mappingSecurityQuestion = null;
    /**
     * Built from the HashMap values, so the dropdown follows the map's iteration order, not the
     * order in the site settings.
     */
    private List<String> securityQuestionList = null;
    private ArrayAdapter<String> questionAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_security_question, container, false);
        viewUI = (LinearLayout) rootView.findViewById(R.id.securityQuestionParent);
        CommonUtils.setupUI(getActivity(), viewUI);
        updateSecurityAnswer = (EditText) rootView.findViewById(R.id.answerSecurityQuestion);
        settingsActivity = (SettingsActivity) getActivity();
        SiteConfigModel siteConfigModel = CacheUtils.getInstance().getSiteConfigCache(getActivity());
        if (siteConfigModel != null) {
            mappingSecurityQuestion = new HashMap<String, String>();
            // Once site settings exist, getQuestionInfo must be non-null here. If two entries
            // share an id, the later question text replaces the earlier one.
            for (int i = 0; i < siteConfigModel.getQuestionInfo().size(); i++) {
                mappingSecurityQuestion.put(siteConfigModel.getQuestionInfo().get(i).getChallengeQuestionId(),
                        siteConfigModel.getQuestionInfo().get(i).getChallengeQuestion());
            }
            securityQuestionList = new ArrayList<String>(mappingSecurityQuestion.values());
        }

        // The dialog is built only once per fragment instance. If the instance is kept while its
        // view is rebuilt, the existing dialog and its listener are reused.
        if(reAuthenticateDialog==null){
            reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
            reAuthenticateDialog.setOnClickListener(this);
            reAuthenticateDialog.createDialog();
        }

        setDropdownQuestionArgument();
        return rootView;
    }


    ServiceCallBack.ServiceListener updateSecurityQuestionCallback = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {
            // When the fragment is detached, only the progress dialog is hidden, and no commit or
            // rollback is done.
            if (!isAdded()) {
                progressDialog(false);
                return;
            }
            // An XML reply counts as a failure with a fixed message. Otherwise the commit's return
            // value decides the outcome: null means success, and anything else is an error
            // message.
            String data = response.toString().replace("[[]]", "[]");
            String errorMessage= data.contains("<?xml") ? getResourceString(R.string.edit_profile_update_security_fail_msg) : profileService.commitUserProfileData(getActivity(), data);
            if (errorMessage == null) {
                progressDialog(false);
                // Setting this flag lets later saves in validateAndSendData skip the password
                // prompt.
                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), true);
                getFragmentManager().popBackStackImmediate();
            } else editProfileErrorHandler(errorMessage);
        }

        @Override
        public void onFailure(String error) {
            // Passing no message leaves the choice between an alert and the service-off dialog to
            // CommonUtils.hasErrorMessage.
            editProfileErrorHandler(null);
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        final MenuItem menuSaveItem = menu.findItem(R.id.menu_edit);
        // The save item's action view must be a CustomMenuItem. It gets the menu title and handles
        // the tap itself.
        CustomMenuItem customMenuSaveItem = (CustomMenuItem) MenuItemCompat.getActionView(menuSaveItem);
        customMenuSaveItem.setTitle(menuSaveItem.getTitle());
        customMenuSaveItem.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending run only with a network connection. Without one, the
                // settings activity shows its offline dialog instead.
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) validateAndSendData();
                else settingsActivity.showOfflineModeDialog();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void validateAndSendData() {

        TextView emptyTextView = (TextView) rootView.findViewById(R.id.security_question_empty_alert);
        TextView selectTextView = (TextView) rootView.findViewById(R.id.security_question_unselect_alert);

        // Both alerts are hidden first, so only the problems found on this tap stay visible.
        selectTextView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);

        String answer = updateSecurityAnswer.getText().toString();

        // An unselected question only shows its alert. If the answer is non-empty, the checks
        // below still go on to send or prompt.
        if ((questionTextView.getText().toString()).equals(getString(R.string.select_one_text))) {
            selectTextView.setVisibility(View.VISIBLE);
        }
        // The request is sent without a password prompt when re-authentication has already
        // succeeded, or when the IS_FB_LOGIN or IS_GOOGLE_LOGIN flag is set. Otherwise the dialog
        // asks for the password, and reAuthenticateDialogButtonClicked sends the request after a
        // match.
        if ("".equalsIgnoreCase(answer)) emptyTextView.setVisibility(View.VISIBLE);
        else if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity())
                || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
                || PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getActivity())) requestToAPIServer();
        else reAuthenticateDialog.show();

    }

    private void requestToAPIServer() {
        progressDialog(true);
        // The service is fetched here, before any callback can run, because
        // editProfileErrorHandler uses it to roll back profile data.
        if (profileService == null) profileService = ProfileService.getInstance();
        try {
            profileService.setChallengeAnswer(getActivity(), getSecurityQuestion(), updateSecurityQuestionCallback);
        } catch (BaseException e) {
            Log.e("ERROR","a base exception was thrown",e);
            editProfileErrorHandler(null);

        }
    }

    private void setDropdownQuestionArgument() {
        questionList = new ListPopupWindow(getActivity());
        questionTextView = (TextView) rootView.findViewById(R.id.question_list_item);
        questionLayout = (LinearLayout) rootView.findViewById(R.id.question_layout);

        // The adapter is built only once. It falls back to an empty list when no site settings
        // were cached.
        if (questionAdapter == null)
            questionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item,
                    securityQuestionList != null ? securityQuestionList : new ArrayList<String>());

        // With at least one question, the first one is shown as the default choice.
        if (!questionAdapter.isEmpty())
            questionTextView.setText(questionAdapter.getItem(0).toString());

        questionList.setAdapter(questionAdapter);
        questionList.setAnchorView(questionLayout);

        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                questionTextView.setText(questionAdapter.getItem(position).toString());
                questionList.dismiss();
                isListQuestionOpen = false;
            }
        });

        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isListQuestionOpen) {
                    isListQuestionOpen = true;
                    questionList.show();
                } else isListQuestionOpen = false;
            }
        });


        // The stored profile JSON is read from preferences. The saved answer and question are
        // filled in only when the profile, its user info and its security model exist and both
        // values are non-empty.
        SecurityModel securityModel = null;
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (userProfileModel != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            if (userInfoModel != null && userInfoModel.getSecurity() != null) {
                securityModel = userInfoModel.getSecurity();
            }
        }
        if (securityModel != null && !CommonUtils.isEmptyTextOrNull(securityModel.getAnswer()) && !CommonUtils.isEmptyTextOrNull(securityModel.getQuestion())) {
            updateSecurityAnswer.setText(securityModel.getAnswer());
            // The profile keeps the question id, and it is turned back into display text through
            // the map. An unknown id, or a missing map, sets null text on the view.
            String sq = mappingSecurityQuestion != null ? mappingSecurityQuestion.get(securityModel.getQuestion()) : null;
            questionTextView.setText(sq);
        }
    }


    private String getResourceString(int R_String) {
        return getActivity().getString(R_String);
    }


    /**
     * Builds the security question and answer to send to the server.
     *
     * @return SecurityModel object
     */
    private SecurityModel getSecurityQuestion() {
        return CommonUtils.getSecurityQuestion(questionTextView, updateSecurityAnswer, mappingSecurityQuestion);
    }

    private void editProfileErrorHandler(final String errorMessage) {
        // The usage error is logged for every failure, even when the fragment is detached.
        CommonUtils.setAnalyticsForUsageError("Security", "Service error", "SERVER_ERROR");
        progressDialog(false);
        if (isAdded()) {
            // Rollback and dialogs happen only while the fragment is attached, because both need
            // the activity.
            profileService.rollbackUserProfileData(getActivity());
            // When hasErrorMessage accepts the message, an alert shows it, or a generic
            // update-failure text if it is empty. Otherwise the service-off dialog is shown.
            if (CommonUtils.hasErrorMessage(errorMessage))
                showAlertDialog(CommonUtils.isEmptyTextOrNull(errorMessage) ? getResourceString(R.string.edit_profile_update_data_fail_msg) : errorMessage);
            else CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // While offline, every dialog button only shows the offline dialog and leaves the dialog
        // open.
        if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())){
            int id = v.getId();
            if (id == R.id.reauthenticate_dialog_ok_button) {
                reAuthenticateDialogButtonClicked();
            } else if (id == R.id.reauthenticate_dialog_link) {
                // The link closes the dialog and sends the user to the forgot-password screen, and
                // nothing is saved.
                progressDialog(false);
                reAuthenticateDialog.dismiss();
                sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
            } else if (id == R.id.close_button) {
                progressDialog(false);
                reAuthenticateDialog.dismiss();
            }
        }else {
            ((SettingsActivity)getActivity()).showOfflineModeDialog();
        }
    }

    private void reAuthenticateDialogButtonClicked() {
        //check texts on Dialog
        String enterText = reAuthenticateDialog.getConfirmPass();
        // The entered password is compared with the decrypted EP preference. On a match, the
        // entered text is encrypted into REAUTHENTICATE, the dialog closes and the request is
        // sent. An empty or wrong entry marks the field red. Crypto exceptions are only logged, so
        // the dialog stays open and nothing is sent.
        try {
            SimpleCrypto crypto = SimpleCrypto.getInstance();
            if (!CommonUtils.isEmptyTextOrNull(enterText) && (enterText.equals(crypto.decrypt(getActivity(), "<ENCRYPTION_KEY>", PreferenceManager.EP.getStringValue(getActivity())))) ){
                PreferenceManager.REAUTHENTICATE.setStringValue(getActivity(),crypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", enterText));
                reAuthenticateDialog.dismiss();
                requestToAPIServer();
            } else reAuthenticateDialog.setRedBorder();
        } catch (NoSuchPaddingException e) {
            Log.e("ERROR","a no such padding exception was thrown",e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("ERROR","a no such algorithm exception was thrown",e);
        } catch (InvalidKeyException e) {
            Log.e("ERROR","a invalid key exception was thrown",e);
        } catch (BadPaddingException e) {
            Log.e("ERROR","a bad padding exception was thrown",e);
        } catch (IllegalBlockSizeException e) {
            Log.e("ERROR","a illegal block size exception was thrown",e);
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
     * Only a title resource is supplied. The icon and the text title are left as 0 and null.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.security_question_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
