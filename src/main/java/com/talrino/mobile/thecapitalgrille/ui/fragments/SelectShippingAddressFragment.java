/*
 * Shows the user's shipping addresses as one selectable list and reports the chosen one to the
 * hosting activity through ShippingAddressListener. onCreate reads the arguments and resolves an
 * express-checkout default from the stored profile JSON before any view exists. onViewCreated then
 * builds the list with cached addresses first and valid profile addresses after, clamps the stored
 * position and binds the adapter. Taps pick, unpick or (in edit mode) open the add/edit screen.
 * Deletes remove cached entries locally and send profile entries to ProfileService. The static
 * LATEST_ADDRESS_POSITION is shared by every instance and also persisted to preferences when the
 * done button confirms a pick.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ShippingAddressListener;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ShippingAddressListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressList;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SelectShippingAddressFragment extends CustomFragment implements View.OnClickListener,
        ShippingAddressListAdapter.SavedShippingAddressListener {

    /**
     * Argument key whose true value makes setShippingListAdapter ignore the passed-in address and
     * fall back to the express default or the stored position.
     */
    public static final String IS_FROM_LOGIN = "isFromLogin";
    public static final String IS_OPEN_ADDRESS_LIST = "isOpenAddressList";
    /**
     * Static, so one value is shared across all instances. It is an index into the combined list
     * (cached entries, then profile entries) and is reset to 0 in onViewCreated when it is not
     * below the list size.
     */
    private static int LATEST_ADDRESS_POSITION;
    private ShippingAddressListAdapter mAddressAdapter;
    private NestedListView shippingAddressList;
    private TextView editTextButton;
    private Button doneButton;
    /**
     * Rebuilt as a new list in setAddressDataFromProfile on every view creation. Cached addresses
     * come first, then profile addresses that pass the checks in addAddressByUserInfoData.
     */
    private List<AddressModel> addresses;
    private boolean isEditMode = false;
    /**
     * The pending pick: set by taps or the initial selection and cleared when the user unpicks.
     * The done button refuses to continue while it is null.
     */
    private AddressModel tempSelectedAddress;
    /**
     * Starts as the address passed in the arguments. setShippingListAdapter replaces it with the
     * matching list entry.
     */
    private AddressModel selectedShippingAddress;
    /**
     * Together with the next flag, decides which of the three outcomes
     * updateSelectedShippingAddress reports.
     */
    private boolean isRemoveSelectedShippingAddress = false;
    private boolean isUpdateSelectedShippingAddress = false;
    private boolean isFromLogin = false;
    private ShippingAddressListener onAddressSelectedListener;
    private ProfileService profileService = null;
    private int giftCardDetailPosition;
    /**
     * Profile's default address id, or 0 when there is no profile user info. An address with this
     * id is refused by onDeleteAddressButton.
     */
    private long defaultAddressId = 0;
    /**
     * Resolved once in onCreate. It is used as the preselection when no address was passed in or
     * the screen comes from login.
     */
    private AddressModel expressSettingShippingAddress = null;
    /**
     * Add-card mode hides the edit and add controls, relabels the done button, restores the
     * persisted position and empties the options menu.
     */
    private boolean isAddCard = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ShippingAddressListener; otherwise this cast throws
        // ClassCastException.
        onAddressSelectedListener = (ShippingAddressListener) getActivity();
        // Arguments are read before the express setting is resolved, and both finish before
        // onViewCreated uses their fields.
        getBundleArguments();
        validateExpressSetting();
    }

    private void getBundleArguments() {
        Bundle argument = getArguments();
        if (argument != null) {
            // Bundle.getInt yields 0 when the key is absent.
            giftCardDetailPosition = argument.getInt("extraGiftCardDetailPosition");
            if (argument.containsKey("userInfoAddressDataKey")) {
                selectedShippingAddress = (AddressModel) argument.getSerializable("userInfoAddressDataKey");
            }
            if (argument.containsKey(IS_FROM_LOGIN)) {
                isFromLogin = argument.getBoolean(IS_FROM_LOGIN, false);
            }
            if (argument.containsKey("Add Credit Card")) {
                // Stored as a Serializable, so the cast unboxes it to a primitive boolean.
                isAddCard = (boolean) argument.getSerializable("Add Credit Card");
            }
        }
    }

    private void validateExpressSetting() {
        // With no stored profile JSON the express default stays null.
        String userProfileJson = (PreferenceManager.USER_PROFILE.getStringValue(getActivity()));
        if (!CommonUtils.isEmptyTextOrNull(userProfileJson)) {

            UserProfileModel userProfileMode = CommonUtils.convertJsonToClass(
                    userProfileJson, UserProfileModel.class);
            if (userProfileMode != null) {
                // Any missing level (profile, user info or settings) leaves
                // expressSettingShippingAddress null.
                if (userProfileMode.getUserInfo() != null) {
                    UserInfoModel userInfoModel = userProfileMode.getUserInfo();
                    if (userInfoModel != null) {
                        if (userInfoModel.getExpressCheckoutSettings() != null) {
                            parseDefaultShippingAddress(userInfoModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * First looks for an address whose nickname matches the express-checkout default, trimmed and
     * ignoring case. Only if none matches does it fall back to the profile's default address id.
     * The fallback is the only path that moves LATEST_ADDRESS_POSITION, and the index it records
     * is the one in the profile's own address list moved past the cached entries, which the
     * combined list puts first. For example, if "Home " is the default and the
     * second address has the nickname "home", the nickname search picks that second address and
     * the stored position is left unchanged.
     */
    private void parseDefaultShippingAddress(UserInfoModel userInfoModel) {
        String defaultShipAdd = userInfoModel.getExpressCheckoutSettings().getDefaultShippingAddress();
        boolean isValidShippingAdd = false;
        if (userInfoModel.getAddresses() != null && !userInfoModel.getAddresses().isEmpty()) {
            if (!CommonUtils.isEmptyTextOrNull(defaultShipAdd)) {
                // The loop condition includes !isValidShippingAdd, so the earliest address whose
                // nickname matches wins.
                for (int addressCounter = 0; !isValidShippingAdd && addressCounter < userInfoModel.getAddresses().size(); addressCounter++) {
                    if (userInfoModel.getAddresses().get(addressCounter).getNickname().trim()
                            .equalsIgnoreCase(defaultShipAdd.trim())) {
                        isValidShippingAdd = true;
                        expressSettingShippingAddress = userInfoModel.getAddresses().get(addressCounter);
                    }
                }
            }
            if (!isValidShippingAdd) {
                long defaultAddressId = userInfoModel.getDefaultAddressId();
                for (int address = 0; !isValidShippingAdd && address < userInfoModel.getAddresses().size();
                     address++) {
                    // The id string is trimmed and compared with the decimal form of the default
                    // id. For example, " 42" matches a default id of 42.
                    if (userInfoModel.getAddresses().get(address).getAddressId().trim()
                            .equalsIgnoreCase(String.valueOf(defaultAddressId))) {
                        isValidShippingAdd = true;
                        expressSettingShippingAddress = userInfoModel.getAddresses().get(address);
                        AddressList savedAddresses = CacheUtils.getInstance().getShippingAddressCache(getActivity());
                        // With 2 cached addresses and the match at profile index 1, the stored
                        // position becomes 3.
                        LATEST_ADDRESS_POSITION = address + (savedAddresses != null && savedAddresses.getAddress() != null
                                ? savedAddresses.getAddress().size() : 0);
                    }
                }

            }
        }
    }


    @Override
    protected int getActivityTitleRes() {
        return R.string.exp_settings_shipping_address;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_shipping_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shippingAddressList = (NestedListView) view.findViewById(R.id.saved_address_list);
        editTextButton = (TextView) view.findViewById(R.id.edit_text_button);
        LinearLayout addAddressBtn = (LinearLayout) view.findViewById(R.id.add_new_address_layout_button);
        doneButton = (Button) view.findViewById(R.id.done_button);

        editTextButton.setOnClickListener(this);
        addAddressBtn.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Each new view starts with no pick until setShippingListAdapter chooses one.
        tempSelectedAddress = null;

        editTextButton.setText(getString(R.string.gc_edit_text));

        if (isAddCard) {
            editTextButton.setVisibility(View.GONE);
            editTextButton.setOnClickListener(null);
            addAddressBtn.setVisibility(View.GONE);
            doneButton.setText(getString(R.string.select_title_reservation).toUpperCase());
            // In add-card mode the persisted position replaces whatever was computed in onCreate.
            getLatestEditPosition();
        }
        // The order matters: the list must exist before the position is clamped, and the clamp
        // must run before setShippingListAdapter indexes the list with that position.
        setAddressDataFromProfile();
        checkPosAndAdrressSize();
        setShippingListAdapter();
    }

    private void getLatestEditPosition() {
        int selectedAddPostion = PreferenceManager.SELECTED_ADDRESS_POSITION.getIntegerValue(getContext());
        // A stored value of 0 takes the else branch, which also yields 0.
        if (isAddCard && selectedAddPostion != 0) {
            LATEST_ADDRESS_POSITION = selectedAddPostion;
        } else {
            LATEST_ADDRESS_POSITION = 0;
        }
    }

    private void checkPosAndAdrressSize() {
        // For example, a position of 4 with 3 addresses becomes 0. With an empty list any
        // non-negative position becomes 0.
        if (LATEST_ADDRESS_POSITION >= addresses.size())
            LATEST_ADDRESS_POSITION = 0;
    }

    private void setAddressDataFromProfile() {

        String userProfileJson = (PreferenceManager.USER_PROFILE.getStringValue(getActivity()));
        UserProfileModel userProfileMode = CommonUtils.convertJsonToClass(
                userProfileJson, UserProfileModel.class);
        boolean isAddressfromProfile = false;

        // Profile addresses are appended only when the parsed profile carries user info.
        if (userProfileMode != null) {
            if (userProfileMode.getUserInfo() != null) {
                isAddressfromProfile = true;
            }
        }

        AddressList savedAddresses = CacheUtils.getInstance().getShippingAddressCache(
                getActivity());
        // Reset first, so with no profile there is no protected default address.
        defaultAddressId = 0;

        addresses = new ArrayList<AddressModel>();
        // add cached addresses to the addresses list
        if (savedAddresses != null && savedAddresses.getAddress() != null
                && savedAddresses.getAddress().size() > 0) {
            addresses.addAll(savedAddresses.getAddress());
        }
        if (isAddressfromProfile) {
            addAddressByUserInfoData(userProfileMode);
        }

    }

    /**
     * Dispatches the three buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_text_button:
                editButtonClicked();
                break;
            case R.id.add_new_address_layout_button:
                addNewAddressButtonClicked();
                break;
            case R.id.done_button:
                getSelectedShippingAddress();
                break;
        }
    }

    private void editButtonClicked() {
        // The mode is read from the button label. The "edit" label means the tap enters edit mode,
        // and any other label means it leaves.
        if (editTextButton.getText().toString().equalsIgnoreCase(getString(R.string.gc_edit_text))) {
            isEditMode = true;
            editTextButton.setText(getString(R.string.gc_done_text));
            mAddressAdapter.setIsEditMode(true);
            mAddressAdapter.notifyDataSetChanged();
        } else {
            isEditMode = false;
            mAddressAdapter.setIsEditMode(false);
            editTextButton.setText(getString(R.string.gc_edit_text));
            // On leaving edit mode the highlight returns to the stored position, unless the user
            // has unpicked everything.
            if (!mAddressAdapter.getIsNoAddressSelected()) {
                if (LATEST_ADDRESS_POSITION >= addresses.size())
                    LATEST_ADDRESS_POSITION = 0;
                mAddressAdapter.setIsSelectedAddress(true, LATEST_ADDRESS_POSITION);
                mAddressAdapter.setIsNoAddressSelected(false);
            }
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    private void addNewAddressButtonClicked() {
        // The combined list is capped at 5 addresses; at 5 or more an alert is shown instead of
        // the add screen.
        if (addresses.size() >= 5)
            showAlertDialog(getString(R.string.exceed_maximum_add_address_msg));
        else
            openAddEditAddress(null, null);
    }

    public void getSelectedShippingAddress() {
        // Needs both a pick and an attached fragment manager; otherwise only the toast is shown.
        if (tempSelectedAddress != null && getFragmentManager() != null) {
            // The index and the address JSON are persisted so that add-card mode can restore them
            // through getLatestEditPosition.
            LATEST_ADDRESS_POSITION = addresses.indexOf(tempSelectedAddress);
            PreferenceManager.SELECTED_ADDRESS_POSITION.setIntegerValue(getContext(), LATEST_ADDRESS_POSITION);
            PreferenceManager.SELECTED_SHIPPING_ADDRESS.setStringValue(getContext(), CommonUtils.convertClassToJson(tempSelectedAddress));
            // The back stack is popped first, then the listener receives the pick with the
            // position that came in the arguments.
            getFragmentManager().popBackStackImmediate();
            onAddressSelectedListener.onAddressSelected(giftCardDetailPosition, tempSelectedAddress);

            Bundle bundle = new Bundle();
            bundle.putBoolean("fromCopyAddress", true);

            AddCreditCardFragment addCreditCardFragment = new AddCreditCardFragment();
            addCreditCardFragment.setArguments(bundle);
        } else {
            CommonUtils.showToast("Please select shipping address", Toast.LENGTH_SHORT, true,
                    getActivity());
        }
    }

    /**
     * Sets the same flag as the argument. getBundleArguments overwrites it only when the argument
     * key is present.
     */
    public void setIsFromLogin(boolean isFromLogin) {
        this.isFromLogin = isFromLogin;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        // The title is centered only in add-card mode.
        return isAddCard;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In add-card mode no menu is inflated, and onPrepareOptionsMenu clears anything else that
        // was added.
        if (!isAddCard) {
            inflater.inflate(R.menu.menu_base, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isAddCard) {
            menu.clear();
        }
    }

    /**
     * A null address means "add new" and a non-null one means "edit". A null position falls back
     * to the position from this fragment's arguments.
     */
    private void openAddEditAddress(AddressModel address, Integer position) {
        boolean isLoginUser = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        Bundle bundle = new Bundle();
        if (isLoginUser) {
            bundle.putBoolean("addShippingAddressLoginUser", true);
        } else {
            bundle.putBoolean("addShippingAddressNotLoginUser", true);
        }

        if (position != null) {
            bundle.putInt("extraGiftCardDetailPosition", position);
        } else {
            bundle.putInt("extraGiftCardDetailPosition", giftCardDetailPosition);
        }

        if (address != null) {
            bundle.putBoolean("isAddAddress", false);
            bundle.putSerializable("userInfoAddressDataKey", address);
        } else {
            bundle.putBoolean("isAddAddress", true);
            // The gift card type is forwarded only when adding a new address.
            if (getArguments() != null && getArguments().containsKey("giftCardType")) {
                bundle.putString("giftCardType", getArguments().getString("giftCardType"));
            }
        }

        sendNavigationData(FragmentNavigation.ADD_EDIT_SHIPPING_ADDRESS, bundle);

        // The adapter is emptied and dropped so that the next setShippingListAdapter call builds a
        // new one around the rebuilt list.
        if (mAddressAdapter != null)
            mAddressAdapter.clear();
        mAddressAdapter = null;
    }

    private void setShippingListAdapter() {

        // An existing adapter is reused; a new one is built with the current list and default
        // address id.
        if (mAddressAdapter == null) {
            mAddressAdapter = new ShippingAddressListAdapter(getActivity(), addresses, defaultAddressId);
        }
        mAddressAdapter.setIsEditMode(isEditMode);
        if (isEditMode) {
            editTextButton.setText(getString(R.string.gc_done_text));
        }

        if (addresses != null && !addresses.isEmpty()) {
            String selectedAddId = "";
            boolean isUpdateSelectedItem = false;
            // The loop stops at the first id match.
            for (int i = 0; !isUpdateSelectedItem && i < addresses.size(); i++) {
                AddressModel itemnewData = addresses.get(i);
                // Selection priority: the passed-in address (unless coming from login), then the
                // express default, then the stored position.
                if (selectedShippingAddress != null && !isFromLogin) {
                    selectedAddId = selectedShippingAddress.getAddressId();
                } else {
                    if (expressSettingShippingAddress != null) {
                        selectedAddId = expressSettingShippingAddress.getAddressId();
                    } else {
                        // With neither address available, the entry at the stored position is
                        // picked. This is why the position must be clamped before this method
                        // runs.
                        mAddressAdapter.setIsSelectedAddress(true, LATEST_ADDRESS_POSITION);
                        tempSelectedAddress = addresses.get(LATEST_ADDRESS_POSITION);
                        mAddressAdapter.setIsNoAddressSelected(false);
                    }
                }


                // Address ids are compared ignoring case.
                if (itemnewData.getAddressId().equalsIgnoreCase(selectedAddId)) {
                    isUpdateSelectedItem = true;
                    isUpdateSelectedShippingAddress = true;
                    // On a match, the entry at index i is selected and its position remembered.
                    LATEST_ADDRESS_POSITION = i;
                    selectedShippingAddress = addresses.get(i);
                    tempSelectedAddress = addresses.get(i);
                    mAddressAdapter.setIsSelectedAddress(true, i);
                    mAddressAdapter.setIsNoAddressSelected(false);
                }

            }

            mAddressAdapter.appendData(addresses, false);
            mAddressAdapter.setSavedShippingAddressListener(this);

            // The done button is handed to the adapter.
            mAddressAdapter.setActionListener(doneButton);
            // Runs only when no id matched. It changes the adapter's highlight for default-flagged
            // entries but does not set tempSelectedAddress.
            if (!isUpdateSelectedShippingAddress) {
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).isDefault()) {
                        mAddressAdapter.setIsSelectedAddress(true, i);
                        i++;
                    }
                }
            }

            shippingAddressList.setAdapter(mAddressAdapter);
            shippingAddressList.setVisibility(View.VISIBLE);
            // The edit button stays hidden in add-card mode.
            if (!isAddCard) {
                editTextButton.setVisibility(View.VISIBLE);
            }
        } else {
            // On an empty list only the list is hidden; the edit button keeps its layout
            // visibility.
            shippingAddressList.setVisibility(View.GONE);
        }
    }

    private void addAddressByUserInfoData(UserProfileModel loadData) {
        UserInfoModel userInfoModel = loadData.getUserInfo();
        // The default id is taken even when the profile has no addresses.
        defaultAddressId = userInfoModel.getDefaultAddressId();
        if (!userInfoModel.getAddresses().isEmpty()) {
            for (int i = 0; i < userInfoModel.getAddresses().size(); i++) {
                AddressModel addressModel = userInfoModel.getAddresses().get(i);

                boolean isValidAdd;
                // An address is kept when at least one of its two address-line fields has text and
                // both name fields have text. For example, address1 set, addressLine1 empty, first
                // name "A" and last name empty means the address is dropped.
                if (CommonUtils.isEmptyTextOrNull(addressModel.getAddressLine1())
                        && CommonUtils.isEmptyTextOrNull(addressModel.getAddress1())) {

                    isValidAdd = false;

                } else {
                    isValidAdd = true;
                }

                boolean isValidName;
                if (CommonUtils.isEmptyTextOrNull(addressModel.getFirstName())
                        || CommonUtils.isEmptyTextOrNull(addressModel.getLastName())) {

                    isValidName = false;

                } else {
                    isValidName = true;
                }


                if (isValidAdd && isValidName) {
                    addresses.add(addressModel);
                }
            }
        }
    }

    /**
     * The flags are checked in order, so a removal takes precedence over an update.
     */
    public void updateSelectedShippingAddress() {
        if (isRemoveSelectedShippingAddress) {
            onAddressSelectedListener.onAddressSelected(giftCardDetailPosition, null);
        } else if (isUpdateSelectedShippingAddress) {
            onAddressSelectedListener.onAddressSelected(giftCardDetailPosition, selectedShippingAddress);
        } else {
            onAddressSelectedListener.onAddressSelected(999, null);
        }
    }

    @Override
    public void onAddressItemClick(AddressModel addressModel) {
        // A null address in edit mode is the signal from deleteAddressItem that the selected
        // address was deleted.
        if (isEditMode && addressModel == null) {
            isRemoveSelectedShippingAddress = true;
            isUpdateSelectedShippingAddress = false;
        } else {
            if (isEditMode) {
                tempSelectedAddress = null;
                // In edit mode a tap clears the pick and opens the editor with the tapped index.
                LATEST_ADDRESS_POSITION = addresses.indexOf(addressModel);
                openAddEditAddress(addressModel, LATEST_ADDRESS_POSITION);
            } else if (addresses.size() == 1) {
                singleAddressSelectAction(addressModel);
            } else {
                multiAddressSelectAction(addressModel);
            }
        }
    }

    private void singleAddressSelectAction(AddressModel addressModel) {
        // With one address every tap concerns that same entry, so the tap simply flips between
        // picked and unpicked.
        if (tempSelectedAddress != null) {
            isRemoveSelectedShippingAddress = false;
            isUpdateSelectedShippingAddress = false;
            tempSelectedAddress = null;
            int selectedPosition = addresses.indexOf(addressModel);
            mAddressAdapter.setIsNoAddressSelected(true);
            mAddressAdapter.setIsSelectedAddress(false, selectedPosition);
            mAddressAdapter.notifyDataSetChanged();
        } else {
            isRemoveSelectedShippingAddress = false;
            isUpdateSelectedShippingAddress = false;
            tempSelectedAddress = addressModel;
            LATEST_ADDRESS_POSITION = addresses.indexOf(addressModel);
            mAddressAdapter.setIsNoAddressSelected(false);
            mAddressAdapter.setIsSelectedAddress(true, LATEST_ADDRESS_POSITION);
            mAddressAdapter.notifyDataSetChanged();
        }

    }

    private void multiAddressSelectAction(AddressModel addressModel) {


        // Compared by reference (==). Tapping the picked entry unpicks it, and the tap is ignored
        // if the adapter already shows nothing selected.
        if (tempSelectedAddress != null && tempSelectedAddress == addressModel) {
            if (mAddressAdapter.getIsNoAddressSelected()) {
                return;
            }
            isRemoveSelectedShippingAddress = false;
            isUpdateSelectedShippingAddress = false;
            tempSelectedAddress = null;
            int selectedPosition = addresses.indexOf(addressModel);
            mAddressAdapter.setIsNoAddressSelected(true);
            mAddressAdapter.setIsSelectedAddress(false, selectedPosition);
            mAddressAdapter.notifyDataSetChanged();
        } else {
            // Tapping any other entry makes it the pick and stores its index.
            isRemoveSelectedShippingAddress = false;
            isUpdateSelectedShippingAddress = false;
            tempSelectedAddress = addressModel;
            LATEST_ADDRESS_POSITION = addresses.indexOf(addressModel);
            mAddressAdapter.setIsNoAddressSelected(false);
            mAddressAdapter.setIsSelectedAddress(true, LATEST_ADDRESS_POSITION);
            mAddressAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDeleteAddressButton(int position) {
        // The default address id is compared as a string; a match only shows an alert and nothing
        // is deleted.
        if (Long.toString(defaultAddressId).equalsIgnoreCase(
                addresses.get(position).getAddressId())) {

            showAlertDialog(getActivity().getResources().getString(
                    R.string.cannot_deleted_address_msg));

        } else {
            final String deleteAddressId = addresses.get(position).getAddressId();
            // Final copies so the service callback can use them.
            final int deletePosition = position;
            // Cached addresses are removed locally
            if (addresses.get(deletePosition).isCacheAddress()) {
                deleteAddressItem(deleteAddressId);
                updateAddressCache(deletePosition);
            } else {
                // Profile addresses are deleted through the profile service
                if (profileService == null)
                    profileService = ProfileService.getInstance();
                try {
                    // The progress dialog is hidden on success, and every failure path hides it
                    // through editProfileErrorHandler.
                    progressDialog(true);
                    profileService
                            .updateAddress(getActivity(),
                                    getAddressData(addresses.get(position)),
                                    new ServiceCallBack.ServiceListener() {

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            editProfileErrorHandler(null);
                                        }

                                        @Override
                                        public void onSuccess(Object response) {
                                            mappingUpdateAddressFromService(response, deleteAddressId, deletePosition);
                                        }
                                    }, ProfileService.ActionType.DELETE);
                } catch (BaseException e) {
                    Log.e("ERROR", "a base exception was thrown", e);
                    editProfileErrorHandler(null);
                }

            }
        }
    }

    private void mappingUpdateAddressFromService(Object response, String deleteAddressId, int deletePosition) {
        try {
            // Every "[[]]" in the response text is replaced with "[]" before the text is committed
            // as profile data.
            response = response.toString().replace("[[]]", "[]");

            String errorMsg = profileService.commitUserProfileData(getActivity(),
                    response.toString());
            // A null result means the commit succeeded; the entry is then removed from the list at
            // the original position.
            if (errorMsg == null) {
                progressDialog(false);
                deleteAddressItem(deleteAddressId);
                addresses.remove(deletePosition);
                mAddressAdapter.notifyDataSetChanged();
            } else {
                editProfileErrorHandler(errorMsg);
            }
        } catch (Exception exception) {
            // Any exception, including one from a null response, hides the progress dialog and
            // shows the service-off dialog.
            Log.e("ERROR", "an exception was thrown", exception);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Builds a new model that carries only the nickname of the given address.
     */
    private AddressModel getAddressData(AddressModel addressModel) {
        String nickName = addressModel.getNickname();
        AddressModel tempAddressModel = new AddressModel();
        tempAddressModel.setNickname(nickName);
        return tempAddressModel;
    }

    /**
     * Rewrites the cache from the remaining cached entries. For example, with cached [A, B] and
     * profile [C], deleting index 0 leaves the cache as [B]; deleting the last cached entry clears
     * the cache.
     */
    private void updateAddressCache(int deletePosition) {

        List<AddressModel> actualAddresses = new ArrayList<AddressModel>();

        for (int i = 0; i < addresses.size(); i++) {
            AddressModel addressModel = addresses.get(i);
            if (i != deletePosition && addressModel.isCacheAddress()) {
                actualAddresses.add(addressModel);
            }
        }
        if (actualAddresses.isEmpty()) {
            CacheUtils.getInstance().clearShippingAddressCache(getActivity());
        } else {
            CacheUtils.getInstance()
                    .setShippingAddressCache(getActivity(), actualAddresses);
        }

        // Removed from the list only after the cache is written; an empty list then leaves edit
        // mode and hides the edit button.
        addresses.remove(deletePosition);
        if (addresses.isEmpty()) {
            isEditMode = false;
            editTextButton.setText(getString(R.string.gc_edit_text));
            editTextButton.setVisibility(View.GONE);
        }
        mAddressAdapter.notifyDataSetChanged();
    }

    private void deleteAddressItem(String deleteAddressId) {
        // Deleting the currently selected address routes a null tap through onAddressItemClick,
        // which in edit mode sets the removal flag.
        if (selectedShippingAddress != null) {
            // Deleted selected return to empty Address
            if (deleteAddressId.equalsIgnoreCase(selectedShippingAddress
                    .getAddressId())) {
                onAddressItemClick(null);
            }
        }
        if (addresses.isEmpty()) {
            isEditMode = false;
            editTextButton.setText(getString(R.string.gc_edit_text));
            editTextButton.setVisibility(View.GONE);
        }
        mAddressAdapter.notifyDataSetChanged();
        shippingAddressList.requestLayout();
    }

    /**
     * Always logs the usage error to analytics and hides the progress dialog. The profile rollback
     * and the dialog run only while the fragment is attached.
     */
    private void editProfileErrorHandler(String serverMessage) {
        String cantRollBack = "Shipping Address";
        String serviceError = "Service error";
        CommonUtils.setAnalyticsForUsageError(cantRollBack, serviceError, "SERVER_ERROR");
        progressDialog(false);
        if (isAdded()) {
            profileService.rollbackUserProfileData(getActivity());
            if (CommonUtils.hasErrorMessage(serverMessage)) {
                // Shows the server's message, or the service-off text when that message is empty.
                showAlertDialog(CommonUtils.isEmptyTextOrNull(serverMessage) ? getResources().getString(
                        R.string.service_off_message) : serverMessage);
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Lets other code set the shared position before this screen builds its list. onViewCreated
     * clamps it to 0 if it is not below the list size.
     */
    public static void setLatestAddressPosition(int latestPosition)
    {
        LATEST_ADDRESS_POSITION = latestPosition;
    }
}
