/*
 * Lets the user pick a default shipping address and a default shipping method for express
 * checkout, and saves them to the server. Each time the screen resumes, loadData rebuilds both
 * lists from the profile JSON kept in preferences and the cached site configuration. It preselects
 * the stored choices by matching nickname and method ID. Taps update mSelectedAddressNickname and
 * mSelectedShippingMethodId, the only state saveExpressSettings sends, and after a successful call
 * the same values are written back into the stored profile so the next load shows them. An edit
 * toggle switches the address rows between choosing and managing addresses.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.ExpressSettingsService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ExpressSettingsAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.PreferredMethodAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.ExpressCheckoutSettings;
import com.dorvavio.droid.talrino.ui.model.ExpressSettings;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Express settings for gift card orders: the default shipping address (chosen among the
 * profile's addresses, which can be added, edited or deleted here) and the default shipping
 * method, saved through ExpressSettingsService.
 */
public class ExpressSettingsFragment extends CustomFragment implements View.OnClickListener,
        ExpressSettingsAdapter.ItemClickedListener {

    private NestedListView mAddressListView;
    private ListView mShippingMethodListView;
    private TextView mEditButton;
    private TextView mEmptyAddressText;

    private ExpressSettingsAdapter mAddressAdapter;
    /**
     * Replaced by a fresh list on each load; row positions from the address list index into it, so
     * it must stay in the same order as the adapter's rows.
     */
    private List<AddressModel> mAddresses = new ArrayList<>();
    private List<ShippingMethod> mShippingMethods = new ArrayList<>();
    /**
     * The address choice is tracked by nickname, because the nickname is the value sent as the
     * default shipping address; null means nothing is chosen.
     */
    private String mSelectedAddressNickname;
    /**
     * Held as the method's ID string; it stays null until the stored setting or a tap sets it.
     */
    private String mSelectedShippingMethodId;
    /**
     * Unlike the lists, this is not reset by loadData, which passes it to each new adapter, so
     * edit mode holds when returning from the address screen.
     */
    private boolean isEditMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_express_settings_gift_card_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSingleLine(false);
        mAddressListView = view.findViewById(R.id.express_settings_address_list);
        mShippingMethodListView = view.findViewById(R.id.express_settings_shipping_method_list);
        mEditButton = view.findViewById(R.id.express_settings_edit);
        mEmptyAddressText = view.findViewById(R.id.express_settings_empty_address);
        LinearLayout addAddress = view.findViewById(R.id.express_settings_add_address);
        Button saveButton = view.findViewById(R.id.express_settings_save);
        Button cancelButton = view.findViewById(R.id.express_settings_cancel);

        mEditButton.setOnClickListener(this);
        addAddress.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // In edit mode the rows are for editing and deleting, so taps leave the selection
                // alone. Otherwise the row is highlighted by address ID while the nickname is what
                // gets saved.
                if (!isEditMode) {
                    AddressModel address = mAddresses.get(position);
                    mSelectedAddressNickname = address.getNickname();
                    mAddressAdapter.setSelectedPos(address.getAddressId());
                    mAddressAdapter.notifyDataSetChanged();
                }
            }
        });
        // Single choice lets the list draw the checked row itself, and setItemChecked in loadData
        // then leaves only one row checked.
        mShippingMethodListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mShippingMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the field changes here; nothing is sent until the save button is pressed.
                mSelectedShippingMethodId = mShippingMethods.get(position).getShippingMethodId();
            }
        });
        // Announces the screen title to accessibility services once the views are in place.
        CommonUtils.sendAccessibilityEvent(view, getString(R.string.express_settings_header_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so an address added or edited on the address screen shows.
        loadData();
    }

    /**
     * Reads the addresses and current express settings from the stored profile and the shipping
     * methods from the site configuration.
     */
    private void loadData() {
        UserInfoModel userInfo = getUserInfo();
        mAddresses = new ArrayList<>();
        // Stays 0 when there is no stored profile; it is handed to the adapter as the profile's
        // default address ID.
        long defaultAddressId = 0;
        // Reset before reading, so a choice that was made but not saved is replaced by the stored
        // setting whenever the screen resumes.
        mSelectedAddressNickname = null;
        mSelectedShippingMethodId = null;
        if (userInfo != null) {
            if (userInfo.getAddresses() != null) {
                mAddresses.addAll(userInfo.getAddresses());
            }
            defaultAddressId = userInfo.getDefaultAddressId();
            ExpressCheckoutSettings settings = userInfo.getExpressCheckoutSettings();
            if (settings != null) {
                mSelectedAddressNickname = settings.getDefaultShippingAddress();
                mSelectedShippingMethodId = settings.getShippingMethod();
            }
        }

        mAddressAdapter = new ExpressSettingsAdapter(getActivity(), mAddresses, defaultAddressId);
        mAddressAdapter.appendData(mAddresses, false);
        mAddressAdapter.setItemClicked(this);
        // The current edit state is carried into the new adapter, so a reload does not leave edit
        // mode.
        mAddressAdapter.setIsEditMode(isEditMode);
        // Matching ignores case and surrounding spaces, so a stored " Home " selects an address
        // named "home". The loop does not stop at a match, so if two nicknames match, the later
        // address is the one highlighted.
        for (AddressModel address : mAddresses) {
            if (mSelectedAddressNickname != null && address.getNickname() != null
                    && mSelectedAddressNickname.trim().equalsIgnoreCase(address.getNickname().trim())) {
                mAddressAdapter.setSelectedPos(address.getAddressId());
            }
        }
        mAddressListView.setAdapter(mAddressAdapter);
        mEmptyAddressText.setVisibility(mAddresses.isEmpty() ? View.VISIBLE : View.GONE);

        // Shipping methods come only from the cached site configuration; with no cache the list is
        // empty and no method can be chosen.
        SiteConfigModel siteConfig = CacheUtils.getSiteConfigCache(getActivity());
        mShippingMethods = new ArrayList<>();
        if (siteConfig != null && siteConfig.getShippingMethods() != null) {
            mShippingMethods.addAll(siteConfig.getShippingMethods());
        }
        PreferredMethodAdapter methodAdapter = new PreferredMethodAdapter(getActivity());
        methodAdapter.appendData(mShippingMethods, false);
        mShippingMethodListView.setAdapter(methodAdapter);
        // Uses the same trimmed, case-insensitive match as for addresses, but by ID. With no match
        // no row is checked, yet mSelectedShippingMethodId still keeps the stored value and would
        // be sent on save.
        for (int i = 0; i < mShippingMethods.size(); i++) {
            String methodId = mShippingMethods.get(i).getShippingMethodId();
            if (mSelectedShippingMethodId != null && methodId != null
                    && mSelectedShippingMethodId.trim().equalsIgnoreCase(methodId.trim())) {
                mShippingMethodListView.setItemChecked(i, true);
            }
        }
    }

    /**
     * An empty or missing stored string gives null without an attempt to parse it.
     */
    private UserProfileModel getUserProfile() {
        String profileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (CommonUtils.isEmptyTextOrNull(profileJson)) {
            return null;
        }
        return CommonUtils.convertJsonToClass(profileJson, UserProfileModel.class);
    }

    private UserInfoModel getUserInfo() {
        UserProfileModel profile = getUserProfile();
        return profile != null ? profile.getUserInfo() : null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.express_settings_edit:
                // Toggling flips the button label between done and edit and redraws the rows in
                // the other mode; the selection fields are left unchanged.
                isEditMode = !isEditMode;
                mEditButton.setText(isEditMode ? R.string.gc_done_text : R.string.gc_edit_text);
                mAddressAdapter.setIsEditMode(isEditMode);
                mAddressAdapter.notifyDataSetChanged();
                break;
            case R.id.express_settings_add_address:
                // null tells openAddress to start a new address.
                openAddress(null);
                break;
            case R.id.express_settings_save:
                saveExpressSettings();
                break;
            case R.id.express_settings_cancel:
                if (getActivity() != null) {
                    // Leaving by cancel discards any unsaved choices, since they live only in this
                    // fragment's fields.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onArrowItemClicked(int pos) {
        // pos indexes mAddresses, matching the adapter's row order.
        openAddress(mAddresses.get(pos));
    }

    @Override
    public void onDeleteItemClicked() {
        // The adapter has already removed the row and committed the new profile.
        mEmptyAddressText.setVisibility(mAddresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null address sets isAddAddress true and puts a null address in the bundle; otherwise the
     * existing address is passed for editing. FROM_EXPRESS_SETTING marks the address screen as
     * opened from here.
     */
    private void openAddress(AddressModel address) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAddAddress", address == null);
        bundle.putBoolean(AddressFragment.FROM_EXPRESS_SETTING, true);
        bundle.putSerializable("userInfoAddressDataKey", address);
        sendNavigationData(FragmentNavigation.EDIT_ADDRESS, bundle);
    }

    /**
     * Either field may be null if nothing was ever chosen; the values are sent as they are.
     */
    private void saveExpressSettings() {
        final ExpressSettings settings = new ExpressSettings();
        settings.setDefaultShippingAddress(mSelectedAddressNickname);
        settings.setShippingMethod(mSelectedShippingMethodId);
        // The progress dialog is shown before the call and is closed on every path: success,
        // failure and a thrown BaseException.
        progressDialog(true);
        try {
            ExpressSettingsService.getInstance().expressSettings(getActivity(), settings, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    progressDialog(false);
                    // A response can arrive through onSuccess yet carry an error body, so it is
                    // checked and routed to onSaveError. Only a result that is not an error
                    // updates the stored profile and shows the saved message.
                    if (result != null && CommonUtils.isResponseError(result.toString())) {
                        onSaveError(result.toString());
                    } else {
                        storeExpressSettings(settings);
                        showAlertDialog(getString(R.string.express_settings_saved));
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    onSaveError(error);
                }
            });
        } catch (BaseException e) {
            // BaseException is thrown by the call itself rather than passed to a callback, so the
            // dialog has to be closed here.
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Keeps the stored profile in step with what was saved.
     */
    private void storeExpressSettings(ExpressSettings settings) {
        // The profile is read again from preferences rather than reused from loadData, so the
        // write-back starts from the latest stored JSON.
        UserProfileModel profile = getUserProfile();
        // With no stored profile or user info, the local copy is not updated, but the server save
        // already succeeded and the saved message still follows.
        if (profile == null || profile.getUserInfo() == null) {
            return;
        }
        ExpressCheckoutSettings checkoutSettings = profile.getUserInfo().getExpressCheckoutSettings();
        // A profile without express settings gets a new settings object, so the saved values have
        // somewhere to go before the profile is serialised back.
        if (checkoutSettings == null) {
            checkoutSettings = new ExpressCheckoutSettings();
            profile.getUserInfo().setExpressCheckoutSettings(checkoutSettings);
        }
        checkoutSettings.setDefaultShippingAddress(settings.getDefaultShippingAddress());
        checkoutSettings.setShippingMethod(settings.getShippingMethod());
        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), CommonUtils.convertClassToJson(profile));
    }

    /**
     * Every error is reported to analytics first. The error string is parsed as ErrorModel JSON.
     * When it holds a non-empty message, that message is shown; otherwise, including for a null or
     * empty string, the generic service-off dialog appears.
     */
    private void onSaveError(String error) {
        CommonUtils.setAnalyticsForUsageError("Express Settings", "Express Settings service error", "SERVER_ERROR");
        ErrorModel errorModel = CommonUtils.isEmptyTextOrNull(error) ? null
                : CommonUtils.convertJsonToClass(error, ErrorModel.class);
        if (errorModel != null && errorModel.getError() != null
                && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
            showAlertDialog(errorModel.getError().getMessage());
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The title is given as this resource, while getActivityTitle returns null and
     * shouldTitleCenter returns false.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.express_settings_header_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }
}
