/*
 * Shows the keyholders of one wine locker, lets the user invite a new keyholder by first name,
 * last name and email, and lets them delete keyholders while in edit mode. The locker id comes
 * from the fragment arguments, and onActivityCreated finds that locker in the cached wine locker
 * model. onResume fills the list adapter with the locker's owners, with personal-type owners
 * first. Adding takes two clicks on one button: the first opens the form, and the second
 * validates, checks for a duplicate email and sends the invite. After a successful invite the code
 * fetches the user's lockers again, caches them and rebuilds the list. Deleting calls the remove
 * service, then drops the owner from the adapter, the in-memory model and the cache, and
 * isModeEdit both picks the Edit or Done menu item and blocks the add button.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WLKeyHoldersAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RemoveKeyholder;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerInviteLockerOwner;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontEditText;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.EClubModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLKeyHolderFragment extends CustomFragment implements View.OnClickListener,
        WLKeyHoldersAdapter.ItemKeyHolderClickedListener {

    /**
     * Argument key for the locker id. getArgumentsData reads it with getSerializable and converts
     * it with String.valueOf, so its string form must parse as an int for the later
     * Integer.parseInt lookups.
     */
    public static final String WINE_LOCKER_ID = "wineLockerId";
    private NestedListView mWLKeyholderList;
    private CustomButton mWLKeyholderAddNew;
    private LinearLayout mWLKeyholderFormAddNew;
    private LinearLayout mWLKeyholderContainerError;
    private LinearLayout mWLKeyholderContentLayout;
    private CustomSelectableFontEditText mWLKeyholderInputFirstName;
    private CustomSelectableFontEditText mWLKeyholderInputLastName;
    private CustomSelectableFontEditText mWLKeyholderInputEmailAddress;
    private CustomSelectableFontTextView mWLKeyholderErrorFirstName;
    private CustomSelectableFontTextView mWLKeyholderErrorLastName;
    private CustomSelectableFontTextView mWLKeyholderErrorEmailAddress;
    /**
     * True while the adapter shows delete controls. While it is true, clicks on the add button are
     * ignored. onCreateOptionsMenu forces it back to false when the locker has no secondary-type
     * owner.
     */
    private boolean isModeEdit = false;
    /**
     * Two-step state of the add button. When false, the next click opens the form; when true, the
     * next click submits it. It returns to false only after an invite succeeds.
     */
    private boolean isAddNewKeyHolder = false;
    /**
     * Kept as a String and parsed with Integer.parseInt at every lookup. A missing argument
     * becomes the text "null" through String.valueOf, and parsing that throws
     * NumberFormatException.
     */
    private String lockerId;
    /**
     * Upper-cased locker name, used as the subtitle. It stays null until getArgumentsData finds
     * the locker in the cache.
     */
    private String lockerName;
    /**
     * Holds all of the user's lockers. It is first read from the cache and replaced by the server
     * response after an invite. Keyholder removal edits it in place and then writes it back to the
     * cache.
     */
    private WineLockerModel wineLockerModel;
    /**
     * The entry of wineLockerModel whose id equals lockerId; it is the same object, not a copy. It
     * feeds the adapter, the duplicate-email check and getSubtitle.
     */
    private WineLockerListModel wineLockerListModel;
    private WLKeyHoldersAdapter wlKeyHoldersAdapter;
    /**
     * Signed-in user, reloaded on every onResume. Its token and user id are passed to all three
     * service calls.
     */
    private SingleSignOnModel userInformation;
    private TextView mWLKeyholderRequiredField;


    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * The header text comes from this resource, since getActivityTitle returns null.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.wl_keyholder_header;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected String getActivitySubtitle() {
        // Null until getArgumentsData has matched the locker id against the cache.
        return lockerName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wl_keyholder_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // layout
        this.mWLKeyholderList = (NestedListView) view.findViewById(R.id.wl_keyholder_list);
        this.mWLKeyholderAddNew = (CustomButton) view.findViewById(R.id.wl_keyholder_add_new);
        this.mWLKeyholderFormAddNew = (LinearLayout) view.findViewById(R.id.wl_keyholder_form_add_new);
        this.mWLKeyholderContainerError = (LinearLayout) view.findViewById(R.id.wl_keyholder_container_error);
        this.mWLKeyholderContentLayout = (LinearLayout) view.findViewById(R.id.keyholder_list_gap_layout);
        this.mWLKeyholderErrorFirstName = (CustomSelectableFontTextView) view.findViewById(R.id.wl_keyholder_error_first_name);
        this.mWLKeyholderErrorLastName = (CustomSelectableFontTextView) view.findViewById(R.id.wl_keyholder_error_last_name);
        this.mWLKeyholderErrorEmailAddress = (CustomSelectableFontTextView) view.findViewById(R.id.wl_keyholder_error_email_address);
        this.mWLKeyholderInputFirstName = (CustomSelectableFontEditText) view.findViewById(R.id.wl_keyholder_input_first_name);
        this.mWLKeyholderInputLastName = (CustomSelectableFontEditText) view.findViewById(R.id.wl_keyholder_input_last_name);
        this.mWLKeyholderInputEmailAddress = (CustomSelectableFontEditText) view.findViewById(R.id.wl_keyholder_input_email_address);
        // The required-field label is looked up as the custom font view but stored as a plain
        // TextView, since only its visibility is changed.
        this.mWLKeyholderRequiredField = (CustomSelectableFontTextView) view.findViewById(R.id.required_field_add_keyholder);


        // control event
        this.mWLKeyholderAddNew.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The locker data has to be loaded before the menu is built. isHaveKeyHolder reads
        // wineLockerModel and lockerId when invalidateOptionsMenu triggers onCreateOptionsMenu.
        getArgumentsData();
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();

    }


    @Override
    public void onClick(View view) {
        // Only the add button is handled here. In edit mode it does nothing. Otherwise the first
        // click opens the form and the next click submits it.
        switch (view.getId()) {
            case R.id.wl_keyholder_add_new:
                if (!isModeEdit) {
                    if (!isAddNewKeyHolder) {
                        openFormAddNewKeyHolder();
                    } else {
                        submitNewKeyHolder();
                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_done, menu);

        // At most one of these two items is visible at a time. Which one depends on
        // isHaveKeyHolder and isModeEdit.
        MenuItem mEditKeyholder = menu.findItem(R.id.menu_edit_done);
        MenuItem mDoneKeyholder = menu.findItem(R.id.menu_done_edit);

        // With a secondary-type owner, Edit shows outside edit mode and Done shows inside it.
        // Without one, neither shows, isModeEdit is forced off and the button gets the same color
        // that Done restores. For example, after the last secondary keyholder is deleted, the menu
        // rebuild takes this branch.
        if (isHaveKeyHolder()) {
            if (!isModeEdit) {
                mEditKeyholder.setVisible(true);
                mDoneKeyholder.setVisible(false);
            } else {
                mEditKeyholder.setVisible(false);
                mDoneKeyholder.setVisible(true);
            }
        } else {
            mEditKeyholder.setVisible(false);
            mDoneKeyholder.setVisible(false);
            // Reset Edit Mode
            isModeEdit = false;
            int backgroundColor = Color.parseColor("#7d5827");
            mWLKeyholderAddNew.setBackgroundColor(backgroundColor);
        }

        // Edit and Done use CustomMenuItem action views, and the mode changes happen in the
        // listeners set on those views. The flag is set before invalidateOptionsMenu, so the
        // rebuilt menu reads the new value.
        final CustomMenuItem customEditMenuView = (CustomMenuItem) MenuItemCompat
                .getActionView(mEditKeyholder);
        customEditMenuView.setTitle(mEditKeyholder.getTitle());
        customEditMenuView.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns on edit mode. The menu swaps to Done, the adapter shows delete controls,
                // and the add button gets the edit-mode color while onClick ignores it.
                isModeEdit = true;
                getActivity().invalidateOptionsMenu();
                setEditModeView(isModeEdit);
                int backgroundColor = Color.parseColor("#B7A279");
                mWLKeyholderAddNew.setBackgroundColor(backgroundColor);
            }
        });

        final CustomMenuItem customDoneMenuView = (CustomMenuItem) MenuItemCompat
                .getActionView(mDoneKeyholder);
        customDoneMenuView.setTitle(mDoneKeyholder.getTitle());
        customDoneMenuView.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode by undoing the three changes made by the Edit listener.
                isModeEdit = false;
                getActivity().invalidateOptionsMenu();
                setEditModeView(isModeEdit);
                int backgroundColor = Color.parseColor("#7d5827");
                mWLKeyholderAddNew.setBackgroundColor(backgroundColor);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handles a separate menu_edit item by toggling the mode. The Edit and Done action views
        // inflated above change the mode through their own listeners instead.
        if (itemId == R.id.menu_edit) {
            isModeEdit = !isModeEdit;
            getActivity().invalidateOptionsMenu();
            setEditModeView(isModeEdit);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded before the list is rebuilt, so the invite, refetch and remove calls use the
        // current token and user id.
        userInformation = CommonUtils.getUserSingleSignOn(getActivity());
        mappingDataToAdapter();
    }

    /**
     * mapping data to adapter
     */
    private void mappingDataToAdapter() {
        // If no locker is loaded or it has no owners, no new adapter is built. In that case the
        // list keeps whatever adapter it already had, or none.
        if (wineLockerListModel != null && !wineLockerListModel.getLockerOwners().isEmpty()) {
            // reOrderList sorts the locker's own owner list in place, so the model held by
            // wineLockerModel is reordered as well.
            List<LockerOwnersModel> lockerOwnersModel = reOrderList(wineLockerListModel.getLockerOwners());
            wlKeyHoldersAdapter = new WLKeyHoldersAdapter(getActivity());
            wlKeyHoldersAdapter.appendData(lockerOwnersModel, true);

            // Add delete item click listener
            wlKeyHoldersAdapter.setItemClicked(this);
            mWLKeyholderList.setAdapter(wlKeyHoldersAdapter);
        }
    }


    /**
     * Sorts the list so that owners of the personal type come first
     *
     * @param list owners to sort
     * @return the sorted list
     */
    private List<LockerOwnersModel> reOrderList(final List<LockerOwnersModel> list) {
        // Owners whose type equals the personal-type string, ignoring case, sort before all
        // others, and every other pair compares as equal. Collections.sort is stable, so for
        // example [secondary A, personal B, secondary C] becomes [B, A, C]. A null owner type
        // throws NullPointerException in equalsIgnoreCase.
        final String primary = getString(R.string.wl_keyholder_personal_type);

        Collections.sort(list, new Comparator<LockerOwnersModel>() {
            @Override
            public int compare(LockerOwnersModel model1, LockerOwnersModel model2) {

                String lockerOwnerType1 = model1.getLockerOwnerType();
                String lockerOwnerType2 = model2.getLockerOwnerType();

                if (lockerOwnerType1.equalsIgnoreCase(primary) && !lockerOwnerType2
                        .equalsIgnoreCase(primary)) {
                    return -1;  // check if a is personal and b is otherwise, a comes first
                } else if (!lockerOwnerType1.equalsIgnoreCase(primary) && lockerOwnerType2
                        .equalsIgnoreCase(primary)) {
                    return 1;  // check if a is otherwise and b is personal, b comes first
                } else {
                    return 0;
                }
            }
        });
        return list;
    }


    /**
     * Set All Data to postBody
     */
    private void setPostBodyForInviteLockerOwner() {
        // The progress dialog opened here is closed by the invite failure paths or by the refetch
        // in requestLockerForOwner.
        progressDialog(true);

        String firstName = mWLKeyholderInputFirstName.getText().toString();
        String lastName = mWLKeyholderInputLastName.getText().toString();
        String email = mWLKeyholderInputEmailAddress.getText().toString();

        WineLockerInviteLockerOwner wineLockerInviteLockerOwner = new WineLockerInviteLockerOwner();
        EClubModel eClubModel = new EClubModel();

        List<EClubModel> invitees = new ArrayList<>();

        eClubModel.setFirstName(firstName);
        eClubModel.setLastName(lastName);
        eClubModel.setEmail(email);

        invitees.add(eClubModel);

        wineLockerInviteLockerOwner.setInvitees(invitees);
        // Each request carries exactly one invitee and a fixed message text. The locker id is sent
        // as an int parsed from lockerId.
        wineLockerInviteLockerOwner.setLockerID(Integer.parseInt(lockerId));
        wineLockerInviteLockerOwner.setMessage("Please accept my invitation");

        // Request
        requestInviteLockerOwners(wineLockerInviteLockerOwner);
    }

    /**
     * request Add Key Holder
     * @param wineLockerInviteLockerOwner invitation to send
     */
    private void requestInviteLockerOwners(WineLockerInviteLockerOwner wineLockerInviteLockerOwner) {

        try {
            // On success the form is cleared, but the progress dialog stays open until the locker
            // refetch finishes.
            WineLockerService.getInstance().inviteLockerOwners(getActivity(), wineLockerInviteLockerOwner, userInformation.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {
                    // Update Data UI
                    clearFormAddKeyHolder();
                    requestLockerForOwner();

                    // Set only after a successful invite, so the next button click opens the form
                    // again instead of submitting it.
                    isAddNewKeyHolder = false;
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    // Any invite failure shows the generic service-off text rather than the error
                    // string passed to onFailure.
                    String errorMsg = getResources().getString(R.string.service_off_message);
                    showAlertDialog(errorMsg);
                }
            });
        } catch (BaseException e) {
            // When starting the call throws, the error is only logged and the progress dialog
            // closed. The form stays open with isAddNewKeyHolder still true, so the next click
            // submits again.
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
        }
    }

    /**
     * Fetches every locker of the signed-in user after an invite. A JSON response with a top-level
     * error key goes to mappingErrorResponse; any other response is converted to WineLockerModel
     * and shown.
     */
    private void requestLockerForOwner() {
        try {
            WineLockerService.getInstance().wineLockerForOwner(getActivity(),
                    String.valueOf(this.userInformation.getUserID()),
                    String.valueOf(this.userInformation.getToken()),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object responseValue) {
                            progressDialog(false);
                            try {

                                progressDialog(false);
                                // The response is parsed here only to check for the error key. A
                                // body that is not a JSON object throws JSONException, which shows
                                // the service-off dialog.
                                JSONObject jsonObject = new JSONObject(responseValue.toString());
                                if (!jsonObject.has("error")) {
                                    wineLockerModel = CommonUtils.convertJsonToClass(responseValue
                                            .toString(), WineLockerModel.class);
                                    setNavigationByWineLockerModelData();
                                } else {
                                    mappingErrorResponse(responseValue);
                                }


                            } catch (JSONException jsonExeption) {
                                Log.e("ERROR", "a json exception was thrown", jsonExeption);
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }


    /**
     * show error Dialog
     *
     * @param responseValue raw error response
     */
    private void mappingErrorResponse(Object responseValue) {

        // The server message is shown only when the error model converts and
        // CommonUtils.hasErrorMessage accepts the raw response. In every other case the generic
        // service-off dialog appears.
        ErrorModel errorModel = CommonUtils.convertJsonToClass(responseValue.toString(), ErrorModel.class);

        if (errorModel != null) {
            if (CommonUtils.hasErrorMessage(responseValue.toString())) {
                String errorMessage = errorModel.getError().getMessage();
                showAlertDialog(errorMessage);
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * save and reload data to view
     */
    private void setNavigationByWineLockerModelData() {
        // If the response did not convert, the method does nothing. The progress dialog is already
        // closed and no message appears.
        if (wineLockerModel != null) {
            // Store New data to Cache when user create Add Key Holder
            CacheUtils.setLockersCache(getActivity(), wineLockerModel.getLockers());

            // The locker is looked up again by lockerId in the fresh model. If the response no
            // longer contains that locker, the result is null and mappingDataToAdapter leaves the
            // list unchanged.
            wineLockerListModel = getAcceptedLockerOwner();

            //  explicit show Layout list Key Holder
            mWLKeyholderContentLayout.setVisibility(View.VISIBLE);
            // The list hidden by openFormAddNewKeyHolder is shown again above, and the button
            // label is reset to match isAddNewKeyHolder being false.
            mWLKeyholderAddNew.setText(getResources().getString(R.string.wl_keyholder_add_new));
            // The menu is rebuilt so Edit and Done visibility reflects the refreshed owner list.
            getActivity().invalidateOptionsMenu();

            // Show Dialog OK
            showSuccessAddKeyholderDialog(getResources().getString(R.string.wl_keyholder_success_add_new));

            // reload Data to view
            mappingDataToAdapter();
        }
    }

    /**
     * Header Description List Key Holder
     *
     * @return subtitle
     * @see LockerOwnersModel
     */
    public String getSubtitle() {
        // Returns the username of the first owner whose user id equals the signed-in user's id and
        // whose type is personal, upper-cased. If there is no match it returns an empty string. It
        // needs userInformation, which is set in onResume.
        String subtitle = "";
        if (wineLockerListModel != null && !wineLockerListModel.getLockerOwners().isEmpty()) {
            for (LockerOwnersModel lockerOwnersModel : wineLockerListModel.getLockerOwners()) {

                // Default Type : Personal
                String lockerOwnerType = getResources().getString(R.string.wl_keyholder_personal_type);

                // check data by User ID
                if (userInformation.getUserID() == lockerOwnersModel.getUserID() && lockerOwnersModel
                        .getLockerOwnerType().equalsIgnoreCase(lockerOwnerType)) {
                    subtitle = lockerOwnersModel.getUsername();
                    break;
                }

            }
        }
        return subtitle.toUpperCase();
    }


    /**
     * show Alert Success dialog
     *
     * @param message text to show
     */
    public void showSuccessAddKeyholderDialog(String message) {

        // A new dialog object is built on every call, with an OK button and no title.
        CommonPopupDialog commonPopupDialog = new CommonPopupDialog(getActivity());
        commonPopupDialog.createDialog(null, message, getString(R.string.button_text_ok), null, true);
        if (!commonPopupDialog.isShowing()) {
            commonPopupDialog.show();
        }
    }

    /**
     * get locker model (by id from argument)
     */
    private void getArgumentsData() {
        Bundle fragmentsBundle = getArguments();
        if (fragmentsBundle != null) {
            // The argument goes through String.valueOf, so lockerId never becomes null here, even
            // when the key is absent.
            this.lockerId = String.valueOf(fragmentsBundle.getSerializable(WINE_LOCKER_ID));

            this.wineLockerModel = CacheUtils.getWineLockerModel(getActivity());
            // The locker is resolved only if the cache holds a non-empty locker list. Otherwise
            // wineLockerListModel and lockerName stay unset and the list remains empty.
            if (this.wineLockerModel != null && wineLockerModel.getLockers() != null && !this
                    .wineLockerModel.getLockers().isEmpty() && lockerId != null) {
                wineLockerListModel = getLockerOwner();
                if (wineLockerListModel != null) {
                    // Called only when a locker matched. A null locker name would throw
                    // NullPointerException on toUpperCase.
                    lockerName = wineLockerListModel.getName().toUpperCase();
                    getActivity().invalidateOptionsMenu();
                }
            }

        }
    }


    /**
     * get data by selected id
     *
     * @return lockerOwner
     * @see WineLockerListModel
     */
    private WineLockerListModel getLockerOwner() {

        // A linear search that returns the first locker whose id equals the parsed lockerId, or
        // null if none matches. The caller has already checked that the locker list is non-empty.
        for (WineLockerListModel lockerOwner : wineLockerModel.getLockers()) {
            if (lockerOwner.getLockerID() == Integer.parseInt(lockerId)) {
                return lockerOwner;
            }
        }

        return null;
    }


    /**
     * Prepare data Add New Key Holder
     */
    private void submitNewKeyHolder() {

        // The keyboard is hidden first so it does not cover the inline errors or the alert shown
        // next.
        CommonUtils.hideSoftKeyboard(getActivity());

        // The steps run in a fixed order. Field validation comes first, then the duplicate-email
        // check, and only then is the invite built and sent.
        if (isValidation()) {
            if (!isDuplicateKeyholdersEmail()) {
                setPostBodyForInviteLockerOwner();
            } else {
                showAlertDialog(getString(R.string.wl_alert_duplicate_email_msg));
            }
        } else {
            // The per-field error views were already toggled by isValidation. This step only
            // reveals their container.
            mWLKeyholderContainerError.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Check Duplicate Email for input domain email address
     * This is a key when check duplicate data
     *
     * @return true if an owner already uses the entered email
     * @see WineLockerListModel
     */
    private boolean isDuplicateKeyholdersEmail() {
        // Compares the typed email with each owner's username, ignoring case and without trimming.
        // Two values that differ only in letter case count as a duplicate, but a trailing space
        // does not. No locker or a null owner list gives false.
        if (wineLockerListModel != null && wineLockerListModel.getLockerOwners() != null) {
            String username = mWLKeyholderInputEmailAddress.getText().toString();
            for (int i = 0; i < wineLockerListModel.getLockerOwners().size(); i++) {
                if (wineLockerListModel.getLockerOwners().get(i).getUsername().equalsIgnoreCase(username)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Validation Input Add NEW Key Holder
     *
     * @return true if all inputs are valid
     */
    public boolean isValidation() {

        // get input text
        String firstNameOut = mWLKeyholderInputFirstName.getText().toString();
        // Each error view is shown for its own problem. The result is true only when all three
        // error views end up hidden.
        String lastNameOut = mWLKeyholderInputLastName.getText().toString();
        String usernameOut = mWLKeyholderInputEmailAddress.getText().toString();

        mWLKeyholderErrorFirstName.setVisibility(CommonUtils.isEmptyTextOrNull(firstNameOut)
                ? View.VISIBLE : View.GONE);
        mWLKeyholderErrorLastName.setVisibility(CommonUtils.isEmptyTextOrNull(lastNameOut)
                ? View.VISIBLE : View.GONE);
        // isEmailFormat returns true when the email is missing or malformed, so true maps to
        // VISIBLE here. isEmailFormat also sets the error text and visibility itself.
        mWLKeyholderErrorEmailAddress.setVisibility(isEmailFormat(usernameOut) ? View.VISIBLE
                : View.GONE);

        return ((mWLKeyholderErrorFirstName.getVisibility() != View.VISIBLE)
                && (mWLKeyholderErrorLastName.getVisibility() != View.VISIBLE) && (
                mWLKeyholderErrorEmailAddress.getVisibility() != View.VISIBLE));
    }


    /**
     * Check Input User Name Email
     *
     * @param username entered email address
     * @return true if the email is empty or invalid
     */
    public boolean isEmailFormat(String username) {
        // A null or empty address gets the required-field text. A non-empty address that fails
        // Patterns.EMAIL_ADDRESS gets the invalid-format text. A valid address hides the error and
        // returns false.
        if (!CommonUtils.isEmptyTextOrNull(username)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                mWLKeyholderErrorEmailAddress.setVisibility(View.VISIBLE);
                mWLKeyholderErrorEmailAddress.setText(getResources().getString(R.string
                        .wl_keyholder_error_invalid_email_address));
                return true;
            } else {
                mWLKeyholderErrorEmailAddress.setVisibility(View.GONE);
                return false;
            }
        } else {

            mWLKeyholderErrorEmailAddress.setVisibility(View.VISIBLE);
            mWLKeyholderErrorEmailAddress.setText(getResources().getString(R.string
                    .wl_keyholder_error_email_address));
            return true;
        }
    }


    private void openFormAddNewKeyHolder() {
        // The first step of the add flow shows the form and hides the keyholder list. It relabels
        // the button so the next click submits, and shows the required-field note.
        isAddNewKeyHolder = true;

        mWLKeyholderFormAddNew.setVisibility(View.VISIBLE);
        mWLKeyholderContentLayout.setVisibility(View.GONE);
        mWLKeyholderAddNew.setText(getResources().getString(R.string.wl_keyholder_add));
        mWLKeyholderRequiredField.setVisibility(View.VISIBLE);
    }


    protected void setEditModeView(boolean editMode) {
        // The adapter stays null until a locker with owners has been mapped. Until then, toggling
        // edit mode changes only the menu and the button color.
        if (wlKeyHoldersAdapter != null) {
            wlKeyHoldersAdapter.setIsEditMode(editMode);
            wlKeyHoldersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clear all before add new Data
     */
    private void clearFormAddKeyHolder() {
        // Hides and empties the form after a successful invite. The list is shown again later, in
        // setNavigationByWineLockerModelData.
        mWLKeyholderRequiredField.setVisibility(View.GONE);
        mWLKeyholderFormAddNew.setVisibility(View.GONE);
        mWLKeyholderInputFirstName.setText("");
        mWLKeyholderInputLastName.setText("");
        mWLKeyholderInputEmailAddress.setText("");
    }


    /**
     * Request remove KeyHolder
     *
     * @param position adapter position of the keyholder
     */
    private void requestRemoveKeyholder(final int position) {
        progressDialog(true);

        // get data form Model Array
        final LockerOwnersModel lockerOwnersModel = (LockerOwnersModel) wlKeyHoldersAdapter.getItem(position);

        String lockerId, userId, externalId;
        lockerId = this.lockerId;
        userId = String.valueOf(lockerOwnersModel.getUserID());
        // A null external account id is sent as 0. All three ids are parsed as ints, so a
        // non-numeric value throws NumberFormatException before any request is made.
        externalId = lockerOwnersModel.getExternalAccountID() != null ? lockerOwnersModel
                .getExternalAccountID() : "0";

        // Create object request before send request to Server
        RemoveKeyholder removeKeyholderRequest = new RemoveKeyholder(Integer.parseInt(lockerId), Integer.parseInt(userId), Integer.parseInt(externalId));

        try {
            WineLockerService.getInstance().removeKeyholder(getActivity(), removeKeyholderRequest, userInformation.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {
                    progressDialog(false);
                    // Clear Item List Key Holder
                    wlKeyHoldersAdapter.removeItem(position);
                    // After the adapter row is removed, the owner is also dropped from the locker
                    // model and the cache is rewritten.
                    wlKeyHoldersAdapter.notifyDataSetChanged();
                    // The menu is rebuilt afterwards. If no secondary-type owner remains, Edit and
                    // Done are hidden and isModeEdit is reset.
                    removeItemKeyHolder(lockerOwnersModel);

                    // reset Menu
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    // The failure string is shown as is when the common library's hasErrorMessage
                    // accepts it. Otherwise the generic service-off dialog appears.
                    if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(error)) {
                        showAlertDialog(error);
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            // Unlike the invite path, a BaseException here shows its message to the user in an
            // alert.
            showAlertDialog(e.getMessage());
        }
    }

    private void removeItemKeyHolder(LockerOwnersModel lockerOwnersModel) {
        // The model is edited first, so the cache write stores the locker list without the removed
        // owner.
        removeLockerOwner(lockerOwnersModel);

        // UPDATE CACHE
        CacheUtils.setLockersCache(getActivity(), wineLockerModel.getLockers());

    }

    /**
     * Remove the given owner from the current locker's owner list
     *
     * @param lockerOwnersModel owner to remove
     */
    private void removeLockerOwner(LockerOwnersModel lockerOwnersModel) {

        // Finds the locker whose id equals lockerId and removes its owners whose userID matches
        // the given owner's. That locker is the same object as wineLockerListModel, so the
        // fragment's current owner list changes too.
        for (int i = 0; i < wineLockerModel.getLockers().size(); i++) {
            WineLockerListModel lockerModel = wineLockerModel.getLockers().get(i);
            if (lockerModel.getLockerID() == Integer.parseInt(lockerId)) {
                for (int j = 0; j < lockerModel.getLockerOwners().size(); j++) {
                    LockerOwnersModel lockerOwner = lockerModel.getLockerOwners().get(j);
                    if (lockerOwner.getUserID() == lockerOwnersModel.getUserID()) {
                        // found a match...remove this Item
                        wineLockerModel.getLockers().get(i).getLockerOwners().remove(j);
                    }
                }
            }
        }
    }


    @Override
    public void onDeleteItemClicked(int position) {
        // The adapter passes the row position of the tapped delete control.
        requestRemoveKeyholder(position);
    }


    /**
     * get Locker Owner Accepted
     *
     * @return the locker matching the current locker id, or null
     */
    public WineLockerListModel getAcceptedLockerOwner() {
        // Selects the locker purely by id, returning the first match or null. A null or empty
        // locker list gives null before lockerId is parsed.
        WineLockerListModel lockerModel = null;
        if (wineLockerModel != null && wineLockerModel.getLockers() != null && !wineLockerModel
                .getLockers().isEmpty()) {
            for (WineLockerListModel lockerModelList : wineLockerModel.getLockers()) {
                if (lockerModelList.getLockerID() == Integer.parseInt(lockerId)) {
                    lockerModel = lockerModelList;
                    break;
                }
            }
        }
        return lockerModel;
    }

    /**
     * Checks whether the locker with the current id has a secondary keyholder
     *
     * @return true if a secondary keyholder exists
     */
    public boolean isHaveKeyHolder() {

        // The secondary owner type comes from resources. isLockerOwner compares it ignoring case.
        final String secondaryText = getString(R.string.wl_keyholder_personal_type_secondary);
        WineLockerListModel lockerModel;
        WineLockerListModel wineLockerAcceptedLocker = null;

        // Only the first non-null locker with the current lockerId is examined. The result is true
        // only if that locker has at least one owner of the secondary type. A
        // null model, a null lockers list or an empty lockers list all give false.
        if (wineLockerModel != null && wineLockerModel.getLockers() != null && !wineLockerModel.getLockers().isEmpty
                ()) {
            for (Iterator<WineLockerListModel> iterator = wineLockerModel.getLockers().iterator(); iterator.hasNext
                    (); ) {
                lockerModel = iterator.next();
                if (lockerModel != null && lockerModel.getLockerID() == Integer.parseInt(lockerId)) {
                    wineLockerAcceptedLocker = lockerModel;
                    break;
                }

            }
            // analyze content and return true if we find a locker with all requirements
            return wineLockerAcceptedLocker != null && isLockerOwner(wineLockerAcceptedLocker, secondaryText);
        }
        return false;
    }


    /**
     * Checks whether the locker has the current id and an owner of the given type
     *
     * @param wineLockerListModel locker to check
     * @param secondaryText owner type to look for
     * @return true if such an owner exists
     */
    public boolean isLockerOwner(WineLockerListModel wineLockerListModel, String secondaryText) {
        // Checks the locker id again, then returns true at the first owner whose type equals
        // secondaryText, ignoring case. A type that differs only in letter case still counts, and
        // a locker with no owners gives false.
        if (wineLockerListModel.getLockerID() == Integer.parseInt(lockerId)) {
            // LockerID is a match, look deeper
            for (LockerOwnersModel lockerOwner : wineLockerListModel.getLockerOwners()) {

                if (lockerOwner.getLockerOwnerType().equalsIgnoreCase(secondaryText)) {
                    return true;
                }
            }
        }
        return false;
    }

}
