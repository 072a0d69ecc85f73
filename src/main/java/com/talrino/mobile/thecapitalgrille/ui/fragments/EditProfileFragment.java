/*
 * Builds the edit-profile screen, which edits the user's first and last name, lists saved phones
 * and addresses with edit and delete modes, routes to the email, password, security-question,
 * phone and address editors, and holds a biometric-login switch. Profile data is read as JSON from
 * PreferenceManager.USER_PROFILE on every resume and bound to the name fields and the two list
 * adapters. Saving a name, deleting an address and deleting a phone all go through one gate. If
 * SHOW_REAUTHENTICATE_DIALOG or a Facebook or Google login flag is set, the request goes straight
 * to ProfileService; otherwise a password dialog must be confirmed first, and isDeleteAddress and
 * isDeletePhone then pick which request runs. Each successful service reply is committed through
 * ProfileService and sets SHOW_REAUTHENTICATE_DIALOG to true, so later actions skip the dialog;
 * failures roll the stored profile back and show an alert.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.AddressListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.PhoneListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EditProfileFragment extends CustomFragment implements
		AddressListAdapter.AddressItemClickedListener, AddressListAdapter.OnDeleteAddressButtonListener,
		PhoneListAdapter.PhoneItemClickedListener, PhoneListAdapter.OnDeletePhoneButtonListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * FIRST_NAME and LAST_NAME are only tags placed in the list returned by validateText;
	 * validateProfileData matches them to decide which error label to show.
	 */
	private static final String FIRST_NAME = "firstName";

	private static final String LAST_NAME = "lastName";

	// Field Patterns
	private static final Pattern namePattern = Pattern
			.compile("^[a-zA-Z]+(\\s[a-zA-Z\\.\\']+)*$");

	// Validation for passwords (8 to 30 characters without spaces, having
	// mandatory at least one digit, one lowercase letter, one uppercase letter)
	private static final Pattern mPasswordPattern = Pattern
			.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

	// Variables
	private View rootView = null;

	private NestedListView addressListView = null;

	private NestedListView phoneListView = null;

	private RelativeLayout addressContent;

	private RelativeLayout phoneContent;

	private RelativeLayout editEmailContent;

	private RelativeLayout changePassContent;

	private RelativeLayout securityQuestionContent;

	private AddressListAdapter mAddressAdapter;

	private PhoneListAdapter mPhoneAdapter;
	
	private SwitchCompat touchID;

	private TextView editPhoneListLabel, editAddressListLabel,
			firstNameErrorMessage, lastNameErrorMessage;

	private ProgressDialog mProgressDialog;

	private EditText editFirstName, editLastName;

	private LinearLayout viewUI;
	
	private RelativeLayout birthDayField;

	/**
	 * Toggled by the phone list's edit label; phone rows open the phone editor only while this is
	 * true.
	 */
	private boolean isEditMode = false;
	
	private boolean isEditAddressMode = false;

	/**
	 * Set by onDeleteAddressButton and read by setNavigationByFlagAuthentication after the
	 * password dialog succeeds. It outranks isDeletePhone, so onDeletePhoneButton clears it to
	 * make the phone delete win.
	 */
	private boolean isDeleteAddress = false;

	/**
	 * Cleared once a phone delete commits, and also by validateProfileData, so that confirming the
	 * dialog after a name save runs the name update.
	 */
	private boolean isDeletePhone = false;

	private UserProfileModel profileModel = null;

	private UserInfoModel userInfo = null;

	/**
	 * Written by getAddressData each time an address delete is built; it holds only the nickname
	 * of the address being removed.
	 */
	private AddressModel addressObj = null;
	
	private SettingsActivity settingsActivity;

	private ProfileService profileService = null;

	private List<AddressModel> addresses;

	/**
	 * Rebuilt from the cached site config on each add-phone tap; when the config has no phone
	 * types, the previous value (possibly null) is kept.
	 */
	private List<String> phoneType = null;

	private List<PhoneModel> phones;

	/**
	 * Index into addresses captured when a delete button is pressed; the success callback removes
	 * this index, so the list must not be reordered while the request is in flight.
	 */
	private int addressPosition;

	private int phonePosition;

	/**
	 * Created once and reused across view recreation; this fragment is its click listener, so its
	 * close, OK and forgot-password buttons arrive in onClick.
	 */
	private ReAuthenticateDialog reAuthenticateDialog = null;
	
	/**
	 * In-memory copy of the biometric switch. It is written to preferences only after the password
	 * dialog is confirmed or a name update succeeds, so toggling the switch and leaving without
	 * saving changes nothing stored.
	 */
	private boolean touchIDOn = false;

	/**
	 * Inflates the layout, binds views and click targets, and shows a blocking progress dialog
	 * that setArgumentsData dismisses from onResume. The data binding itself waits for onResume,
	 * so views are ready before any profile JSON is applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setSingleLine(false);
		rootView = inflater.inflate(R.layout.fragment_edit_profile, container,
				false);
		phoneContent = (RelativeLayout) rootView
				.findViewById(R.id.addPhoneContent);
		editEmailContent = (RelativeLayout) rootView
				.findViewById(R.id.editEmailContent);
		changePassContent = (RelativeLayout) rootView
				.findViewById(R.id.editPassContent);
		securityQuestionContent = (RelativeLayout) rootView
				.findViewById(R.id.editSecurityContent);
		addressContent = (RelativeLayout) rootView
				.findViewById(R.id.addAddressContent);
		viewUI = (LinearLayout) rootView.findViewById(R.id.editPersonalParent);
		editFirstName = (EditText) rootView.findViewById(R.id.firstNameText);
		editLastName = (EditText) rootView.findViewById(R.id.lastNameText);
		addressListView = (NestedListView) rootView
				.findViewById(R.id.address_items);
		phoneListView = (NestedListView) rootView
				.findViewById(R.id.phone_items);
		editPhoneListLabel = (TextView) rootView
				.findViewById(R.id.editPhoneListLabel);
		editPhoneListLabel.setOnClickListener(this);
		editAddressListLabel = (TextView) rootView
				.findViewById(R.id.editAddressListLabel);
		editAddressListLabel.setContentDescription("Edit. double tap here to edit your address");
		editAddressListLabel.setOnClickListener(this);
		firstNameErrorMessage = (TextView) rootView
				.findViewById(R.id.empty_first_name_alert);
		lastNameErrorMessage = (TextView) rootView
				.findViewById(R.id.empty_last_name_alert);
		birthDayField = (RelativeLayout) rootView.findViewById(R.id.editBirthdayContent);
		touchID = (SwitchCompat) rootView.findViewById(R.id.biometricSwitch);
		settingsActivity = (SettingsActivity) getActivity();

		editEmailContent.setOnClickListener(this);
		phoneContent.setOnClickListener(this);
		changePassContent.setOnClickListener(this);
		securityQuestionContent.setOnClickListener(this);
		addressContent.setOnClickListener(this);

		mProgressDialog = ProgressDialog.show(getActivity(), "",
				getResources().getString(R.string.common_progress_message));

		// The null check keeps a single dialog instance if the view is recreated while the
		// fragment object survives; the listener is re-attached and createDialog is called again
		// each time.
		if (reAuthenticateDialog == null) {
			reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
		}
		reAuthenticateDialog.setOnClickListener(this);
		reAuthenticateDialog.createDialog();

		CommonUtils.setupUI(getActivity(), viewUI);

		// The switch is set here before any change listener is attached, so this initial
		// setChecked does not reach onCheckedChanged; touchIDOn is therefore set by hand alongside
		// it.
		if(PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext())){
			touchIDOn = true;
			touchID.setChecked(true);
		} else {
			touchIDOn = false;
			touchID.setChecked(false);
		}

		setHasOptionsMenu(true);

		handleArgument();

		/*
		* Keep the accessibility description of the name fields in step with the entered text.
		* */
		editFirstName.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			// Runs on every edit so screen readers announce the current text, for example "First
			// name text field. Anna" after the user types Anna.
			@Override
			public synchronized void afterTextChanged(Editable s) {
				editFirstName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("First name text field. " + s.toString()));
				super.afterTextChanged(s);
			}
		});

		editLastName.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			@Override
			public synchronized void afterTextChanged(Editable s) {
				editLastName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Last name text field. " + s.toString()));
				super.afterTextChanged(s);
			}
		});

		// The change listener is attached only on devices that report biometric support; otherwise
		// the switch is forced off and disabled, so onCheckedChanged never fires there.
		if(CommonUtils.isBiometricSupported(getActivity())) {
			touchID.setEnabled(true);
			touchID.setOnCheckedChangeListener(this);
		}else {
			touchID.setChecked(false);
			touchID.setEnabled(false);
		}

		hideChangePasswordSection();

		return rootView;
	}

	/**
	 * Only the biometric switch is registered, so any check change simply mirrors into touchIDOn
	 * for later persistence.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if(id == R.id.biometricSwitch){
			touchIDOn = isChecked;
		}
	}

	/**
	 * Reloads the profile from preferences on every resume, so changes saved by the phone, address
	 * or email editors appear when the user navigates back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setArgumentsData();
	}

	private void handleArgument() {
		if (getArguments() == null) {

		}
	}

	@Override
	protected int getActivityTitleRes() {
		return R.string.edit_profile_title;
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
	protected boolean shouldTitleCenter() {
		return false;
	}

	/**
	 * The save item uses a custom action view, so its click is wired through
	 * setMenuItemOnClickListener instead of onOptionsItemSelected. A tap logs analytics, then
	 * either validates and saves or shows the offline dialog.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_save, menu);
		final MenuItem item = menu.findItem(R.id.menu_edit);
		CustomMenuItem menuLabel = (CustomMenuItem) MenuItemCompat
				.getActionView(item);
		menuLabel.setTitle(item.getTitle());
		menuLabel.setContentDescription(item.getTitle() + "Link, double tap to save your personal information");
		menuLabel.setMenuItemOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TalrinoAnalyticUtils.setActionAnalyticWithParam("Edit Person Information", null);
				if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
					validateProfileData();
				} else {
					settingsActivity.showOfflineModeDialog();
				}
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Single dispatcher for the row click targets, the two edit labels, the email text, and the
	 * three reauthentication dialog buttons. Any other id falls through with no action.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.editEmailContent:
				editEmailClicked();
				break;
			case R.id.addPhoneContent:
				addPhoneClicked();
				break;
			case R.id.editPassContent:
				editPassContentClicked();
				break;
			case R.id.editSecurityContent:
				editSecurityContentClicked();
				break;
			case R.id.addAddressContent:
				addAddressContentClicked();
				break;
			case R.id.editPhoneListLabel:
				editPhoneListClicked();
				break;
			case R.id.editAddressListLabel:
				editAddressListClicked();
				break;
			case R.id.close_button:
				closeButtonClicked();
				break;
			case R.id.reauthenticate_dialog_ok_button:
				reAuthenticationClickedOkButton();
				break;
			case R.id.reauthenticate_dialog_link:
				reAuthenticationClicked();
				break;
		}
	}

	/**
	 * Dismissing the dialog abandons whatever save or delete was pending; the isDeleteAddress and
	 * isDeletePhone flags stay set until the next action overwrites them.
	 */
	private void closeButtonClicked() {
		progressDialog(false);
		reAuthenticateDialog.dismiss();
	}

	/**
	 * Confirms the password typed into the reauthentication dialog. It must be non-empty, match
	 * mPasswordPattern and equal the decrypted value stored under PreferenceManager.EP; any miss
	 * only marks the field red and leaves the dialog open. Crypto exceptions are logged and the
	 * dialog also stays open.
	 */
	private void reAuthenticationClickedOkButton() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			String confirmPass = reAuthenticateDialog.getConfirmPass();
			SimpleCrypto crypto = null;
			try {
				crypto = SimpleCrypto.getInstance();
				// Worked pattern checks: "Steak2024" passes (9 characters with a digit, a
				// lowercase and an uppercase letter, no spaces), "steak2024" fails for lacking an
				// uppercase letter, and "Ab1" fails for being under 8 characters.
				if (CommonUtils.isEmptyTextOrNull(confirmPass) || !CommonUtils.isValidPassword(confirmPass, mPasswordPattern) || !confirmPass.equals(crypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.EP.getStringValue(getActivity())))) {
					reAuthenticateDialog.setRedBorder();
				} else {
					//Store the confirmed password, encrypted
					PreferenceManager.REAUTHENTICATE.setStringValue(getActivity(), crypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", confirmPass));
					// The biometric choice is saved here as well as after a name update, so a
					// confirmed delete also stores the switch state.
					PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(),touchIDOn);
					reAuthenticateDialog.dismiss();
					// Runs only after the dialog is dismissed, so the pending request shows its
					// own progress state.
					setNavigationByFlagAuthentication();
				}
			} catch (NoSuchPaddingException e) {
				Log.e("ERROR", "a no such padding exception was thrown", e);
			} catch (NoSuchAlgorithmException e) {
				Log.e("ERROR", "a no such algorithm exception was thrown", e);
			} catch (InvalidKeyException e) {
				Log.e("ERROR", "an invalid key exception was thrown", e);
			} catch (BadPaddingException e) {
				Log.e("ERROR", "a bad padding exception was thrown", e);
			} catch (IllegalBlockSizeException e) {
				Log.e("ERROR", "an illegal block size exception was thrown", e);
			}
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	/**
	 * Resumes the action that opened the dialog: an address delete first, then a phone delete,
	 * otherwise the name update.
	 */
	private void setNavigationByFlagAuthentication() {
		if (isDeleteAddress) {
			if (profileService == null)
				profileService = ProfileService.getInstance();
			deleteAddressRequest();
		} else if (isDeletePhone) {
			deletePhoneRequest();
		} else {
			requestToAPIServer();
		}
	}

	/**
	 * The forgot-password link closes the dialog and leaves this screen; nothing pending is sent.
	 */
	private void reAuthenticationClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			progressDialog(false);
			reAuthenticateDialog.dismiss();
			sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	/**
	 * Blocks adding a phone when the user already has one phone per configured phone type or has 5
	 * or more phones. For example, with 3 phone types and 3 saved phones the limit alert shows,
	 * while with 4 types and 3 phones the editor opens in add mode. Nothing happens while userInfo
	 * is still null, that is, before onResume has loaded a profile.
	 */
	private void addPhoneClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			if (null != userInfo) {
				SiteConfigModel result = CacheUtils.getSiteConfig(getActivity());
				if (result != null && result.getPhoneTypes() != null) {
					phoneType = new ArrayList<>();
					addPhoneTypeToList(result);
				}

				// The comparison is equality, not greater-than: it fires when the counts are
				// equal, and only when both the phone list and the type list exist.
				boolean isPhoneGreaterThanPhoneType = (userInfo != null
						&& userInfo.getPhones() != null && phoneType != null && (userInfo
						.getPhones().size() == phoneType.size()));

				if (isPhoneGreaterThanPhoneType
						|| (userInfo != null && userInfo.getPhones().size() >= 5)) {
					showExceedMaxAlertDialog(getString(R.string.exceed_maximum_add_phone_msg));
				} else {
					final Bundle mBundle = new Bundle();
					mBundle.putBoolean("isAddPhoneNumber", true);
					sendNavigationData(FragmentNavigation.EDIT_PHONE, mBundle);
				}
			}
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	/**
	 * Copies each phone type's value from the site config, in config order, into phoneType, which
	 * the caller has just reset.
	 */
	private void addPhoneTypeToList(SiteConfigModel result) {
		for (int count = 0; count < result.getPhoneTypes().size(); count++) {
			String mPhoneType = result.getPhoneTypes().get(count).getValue();
			phoneType.add(mPhoneType);
		}
	}

	private void editEmailClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			sendNavigationData(FragmentNavigation.EDIT_EMAIL, null);
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	private void editSecurityContentClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			sendNavigationData(FragmentNavigation.EDIT_SECURITY_QUESTION, null);
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	private void editPassContentClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			sendNavigationData(FragmentNavigation.EDIT_PASSWORD, null);
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	/**
	 * The address limit is 5 only; unlike phones, there is no per-type cap. A null userInfo or
	 * address list counts as under the limit and opens the editor.
	 */
	private void addAddressContentClicked() {
		if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
			boolean isAddressGreaterThanMax = (userInfo != null
					&& userInfo.getAddresses() != null && userInfo.getAddresses().size() >= 5);

			if (isAddressGreaterThanMax) {
				showExceedMaxAlertDialog(getString(R.string.exceed_maximum_add_address_msg));
			} else {
				final Bundle mBundle = new Bundle();
				mBundle.putBoolean("isAddAddress", true);
				sendNavigationData(FragmentNavigation.EDIT_ADDRESS, mBundle);
			}
		} else {
			settingsActivity.showOfflineModeDialog();
		}
	}

	/**
	 * Flips edit mode for the phone list, swaps the label between its edit and done texts with
	 * matching screen-reader descriptions, and redraws the rows so the adapter can show or hide
	 * its edit controls. The options menu is invalidated so it is rebuilt for the new mode.
	 */
	private void editPhoneListClicked() {
		isEditMode = !isEditMode;
		getActivity().invalidateOptionsMenu();
		if (!isEditMode) {
			editPhoneListLabel.setText(R.string.edit_information_button);
			editPhoneListLabel.setContentDescription(getActivity().getResources().getString(R.string.talk_edit_button));
			mPhoneAdapter.setIsEditMode(false);
			mPhoneAdapter.notifyDataSetChanged();
		} else {
			editPhoneListLabel.setText(R.string.done_text_button);
			editPhoneListLabel.setContentDescription(getActivity().getResources().getString(R.string.talk_done_button));
			mPhoneAdapter.setIsEditMode(true);
			mPhoneAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same toggle as the phone list, for addresses; the label's content description stays the
	 * fixed text set in onCreateView.
	 */
	private void editAddressListClicked() {
		isEditAddressMode = !isEditAddressMode;
		getActivity().invalidateOptionsMenu();
		if (!isEditAddressMode) {
			editAddressListLabel.setText(R.string.edit_information_button);
			mAddressAdapter.setIsEditMode(false);
			mAddressAdapter.notifyDataSetChanged();
		} else {
			editAddressListLabel.setText(R.string.done_text_button);
			mAddressAdapter.setIsEditMode(true);
			mAddressAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a DELETE for the address at addressPosition, identified only by its nickname. The
	 * reply has "[[]]" replaced with "[]" before being committed to the stored profile; a null
	 * result from commitUserProfileData counts as success and anything else is treated as an error
	 * message. The row is removed from the local list only after a successful commit.
	 */
	private void deleteAddressRequest() {
		try {
			progressDialog(true);
			ProfileService.getInstance().updateAddress(getActivity(), getAddressData(addresses
							.get(addressPosition)),
					new ServiceCallBack.ServiceListener() {

						@Override
						public void onSuccess(final Object response) {
							try {
								String result = ProfileService.getInstance()
										.commitUserProfileData(getActivity(),
												response.toString().replace("[[]]",
														"[]"));
								// After one successful write this flag makes later saves and
								// deletes skip the password dialog.
								if (result == null) {
									// Bypass Reauthentication
									PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
											.setBooleanValue(getActivity(), true);
									progressDialog(false);
									addresses.remove(addressPosition);
									isDeleteAddress = false;
									mAddressAdapter.notifyDataSetChanged();
								} else {
									editProfileErrorHandler(result);
								}

							} catch (Exception e) {
								Log.e("ERROR", "an exception was thrown", e);
								progressDialog(false);
								CommonUtils
										.setAnalyticsForUsageError(
												"Edit Personal Information",
												"Remove Address service error",
												"SERVER_ERROR");
								showAlertDialog(getActivity()
										.getResources().getString(
												R.string.service_off_message));
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							editProfileErrorHandler(null);
						}

					}, ProfileService.ActionType.DELETE);

		} catch (BaseException exp) {
			Log.e("ERROR", "a base exception was thrown", exp);
			editProfileErrorHandler(null);
		}
	}

	/**
	 * Phone counterpart of deleteAddressRequest. The removed phone is identified only by its id,
	 * and on success the entry at phonePosition is dropped and the list redrawn.
	 */
	private void deletePhoneRequest() {
		try {
			progressDialog(true);
			ProfileService.getInstance().updateContactNumber(getActivity(),
					ProfileService.UserInfoType.PHONE, getPhoneData(phones.get(phonePosition)),
					new ServiceCallBack.ServiceListener() {

						@Override
						public void onSuccess(final Object response) {
							try {
								String result = ProfileService.getInstance()
										.commitUserProfileData(getActivity(),
												response.toString().replace("[[]]",
														"[]"));
								if (result == null) {
									// Bypass Reauthentication
									PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
											.setBooleanValue(getActivity(), true);
									progressDialog(false);
									phones.remove(phonePosition);
									isDeletePhone = false;
									mPhoneAdapter.notifyDataSetChanged();
								} else {
									editProfileErrorHandler(result);
								}

							} catch (Exception e) {
								Log.e("ERROR", "an exception was thrown", e);
								progressDialog(false);
								CommonUtils
										.setAnalyticsForUsageError(
												"Edit Personal Information",
												"Remove Phone Number service error",
												"SERVER_ERROR");
								showAlertDialog(getActivity()
										.getResources().getString(
												R.string.service_off_message));
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							editProfileErrorHandler(null);
						}

					}, ProfileService.ActionType.DELETE);

		} catch (BaseException exp) {
			Log.e("ERROR", "a base exception was thrown", exp);
			editProfileErrorHandler(null);
		}
	}

	/**
	 * Binds phones to a new adapter each resume. An empty list hides the list view. Otherwise the
	 * default phone is moved to the front and the header label is shown before the adapter and its
	 * click and delete listeners are attached.
	 */
	private void setArgumentPhoneData() {
		phones = userInfo.getPhones();
		String defaultPhoneID = Long.toString(userInfo.getDefaultPhoneId());
		mPhoneAdapter = new PhoneListAdapter(getActivity(), phones,
				userInfo.getDefaultPhoneId());
		if (phones.isEmpty()) {
			phoneListView.setVisibility(View.GONE);
		} else {
			if (!CommonUtils.isEmptyTextOrNull(defaultPhoneID)) {
				modifyPhoneData(defaultPhoneID);
			}

			((LinearLayout) rootView.findViewById(R.id.phone_label))
					.setVisibility(View.VISIBLE);
			mPhoneAdapter.appendData(phones, true);
			mPhoneAdapter.setPhoneItemClickedListener(this);
			mPhoneAdapter.setOnDeletePhoneButtonListener(this);
			phoneListView.setAdapter(mPhoneAdapter);
			phoneListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the entry whose id equals the default id to index 0. With [A, B, C] and default C at i
	 * = 2, adding C at 0 gives [C, A, B, C] and removing index 3 gives [C, A, B]. If the default
	 * is already first, the add and remove cancel out.
	 */
	private void modifyPhoneData(String defaultPhoneID) {
		for (int i = 0; i < phones.size(); i++) {
			if (phones.get(i).getPhoneId().equals(defaultPhoneID)) {
				phones.add(0, phones.get(i));
				phones.remove(i + 1);
			}
		}
	}

	/**
	 * Address counterpart of setArgumentPhoneData: empty hides the list, otherwise the default
	 * address is moved first and the adapter is attached.
	 */
	private void setArgumentAddressData() {
		addresses = userInfo.getAddresses();
		String defaultAddress = Long.toString(userInfo.getDefaultAddressId());
		mAddressAdapter = new AddressListAdapter(getActivity(), addresses,
				userInfo.getDefaultAddressId());

		if (addresses.isEmpty()) {
			addressListView.setVisibility(View.GONE);
		} else {
			if (!CommonUtils.isEmptyTextOrNull(defaultAddress)) {
				modifyAddressData(defaultAddress);
			}

			((LinearLayout) rootView.findViewById(R.id.address_label))
					.setVisibility(View.VISIBLE);
			mAddressAdapter.appendData(addresses, true);
			mAddressAdapter.setAddressItemClickedListener(this);
			mAddressAdapter.setOnDeleteAddressButtonListener(this);
			addressListView.setAdapter(mAddressAdapter);
			addressListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the same add-then-remove-at-i+1 move as modifyPhoneData, keyed on address id.
	 */
	private void modifyAddressData(String defaultAddress) {
		for (int i = 0; i < addresses.size(); i++) {
			if (addresses.get(i).getAddressId().equals(defaultAddress)) {
				addresses.add(0, addresses.get(i));
				addresses.remove(i + 1);
			}
		}
	}

	/**
	 * Parses the cached profile JSON. When it and its user info exist, the name fields, birthday,
	 * email and both lists are filled. The birthday row's description is built from the text just
	 * set, for example "Birthday. 01/02/1990".
	 */
	private void setArgumentsData() {
		profileModel = CommonUtils.convertJsonToClass(
				PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
				UserProfileModel.class);

		boolean isArgument = (profileModel != null && profileModel
				.getUserInfo() != null);
		if (isArgument) {
			userInfo = profileModel.getUserInfo();
			TextView birthdayText = (TextView) rootView.findViewById(R.id.birthdayText);
			TextView emailText = (TextView) rootView.findViewById(R.id.editEmailTextView);
			if (userInfo.getName() != null) {
				editFirstName.setText(userInfo.getName().getFirstname());
				editLastName.setText(userInfo.getName().getLastname());

				//Accessibility delegates for first and last name text box.
				editFirstName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("First Name text field. " + editFirstName.getText() + ", Double tap to edit first name"));
				editLastName.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate("Last Name text field, " + editLastName.getText() + ", Double tap to edit last name"));
			}
			//Content description for birthday fields.
			birthdayText.setText(userInfo.getDateOfBirth());
			birthDayField.setContentDescription("Birthday. " + birthdayText.getText());
			emailText.setText(userInfo.getEmail());
			emailText.setOnClickListener(this);
			setArgumentPhoneData();
			setArgumentAddressData();
		}
		// Dismissed whether or not a profile was found, so the spinner shown in onCreateView never
		// stays on screen; on later resumes the call repeats on an already-dismissed dialog.
		mProgressDialog.dismiss();
	}

	/**
	 * Builds the update payload straight from the current text of the two name fields, untrimmed;
	 * validateProfileData has already rejected trailing spaces.
	 */
	private NameModel getNameModel() {
		NameModel mNameData = new NameModel();
		mNameData.setFirstname(editFirstName.getText().toString());
		mNameData.setLastname(editLastName.getText().toString());
		return mNameData;
	}

	/**
	 * Hides the keyboard and starts the progress state before the call. A BaseException thrown
	 * while sending goes to the shared error handler, so the progress state is cleared either way.
	 */
	private void requestToAPIServer() {
		CommonUtils.hideSoftKeyboard(getActivity());
		progressDialog(true);
		if (null == profileService) {
			profileService = ProfileService.getInstance();
		}
		try {
			profileService.updateName(getActivity(), getNameModel(),
					editProfileCallback);
		} catch (BaseException error) {
			Log.e("ERROR", "a base exception was thrown", error);
			editProfileErrorHandler(null);
		}
	}

	/**
	 * Shared result handler for name updates. It commits the normalised reply, enables the
	 * reauthentication bypass, asks the hosting SettingsActivity to refresh only while this
	 * fragment is attached, and then stores the biometric choice.
	 */
	ServiceCallBack.ServiceListener editProfileCallback = new ServiceCallBack.ServiceListener() {
		@Override
		public void onSuccess(final Object response) {
			try {
				String result = profileService
						.commitUserProfileData(getActivity(),
								response.toString().replace("[[]]", "[]"));
				// A non-null result is an error text from the commit and takes the error path
				// instead of the success steps.
				if (result == null) {
					// Bypass Reauthentication
					PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
							.setBooleanValue(getActivity(), true);
					if (isAdded()) {
						((SettingsActivity) getActivity())
								.refreshUserProfileData();
					}
					//Trigger the touchID event active.
					touchIDEventActive();
					progressDialog(false);
				} else {
					editProfileErrorHandler(result);
				}
			} catch (Exception excep) {
				Log.e("ERROR", "an exception was thrown", excep);
				progressDialog(false);
				CommonUtils.setAnalyticsForUsageError(
						"Edit Personal Information",
						"Edit Personal Information service error",
						"SERVER_ERROR");
				showAlertDialog(getActivity().getResources().getString(
						R.string.service_off_message));
			}
		}

		@Override
		public void onFailure(String errorMessage) {
			editProfileErrorHandler(null);
		}
	};

	/**
	 * Common failure path for every request on this screen. It logs analytics, stops progress and,
	 * only while attached, rolls back the stored profile data. It then shows the given message, a
	 * default failure message when the message is empty, or the service-off dialog when
	 * CommonUtils.hasErrorMessage rejects the result.
	 */
	private void editProfileErrorHandler(String result) {
		CommonUtils.setAnalyticsForUsageError(
				"Edit Personal Information",
				"Edit Personal Information service error",
				"SERVER_ERROR");
		progressDialog(false);
		if (isAdded()) {
			ProfileService.getInstance().rollbackUserProfileData(getActivity());
			if (CommonUtils.hasErrorMessage(result)) {
				showAlertDialog(CommonUtils.isEmptyTextOrNull(result) ? getResources()
						.getString(R.string.edit_profile_update_data_fail_msg)
						: result);
			} else {
				CommonUtils.showServiceOffDialog(getActivity());
			}
		}
	}

	/**
	 * Address rows open the editor only in address edit mode. The address, the user's name and an
	 * isFromUserProfile flag are passed along, and both edit modes are cleared before leaving the
	 * screen.
	 */
	@Override
	public void onAddressItemClick(AddressModel address) {
		if (isEditAddressMode) {
			if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfoAddressDataKey", address);
				bundle.putSerializable(
						"userInfoNameDataKey",
						userInfo != null && userInfo.getName() != null ? userInfo
								.getName() : null);
				bundle.putBoolean("isFromUserProfile", true);
				isEditAddressMode = false;
				isEditMode = false;
				sendNavigationData(FragmentNavigation.EDIT_ADDRESS, bundle);
			} else {
				settingsActivity.showOfflineModeDialog();
			}
		}
	}

	/**
	 * Phone rows open the editor only in phone edit mode; only the tapped PhoneModel is passed,
	 * and both edit modes are cleared.
	 */
	@Override
	public void onPhoneItemClick(PhoneModel phone) {
		if (isEditMode) {
			if(com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfoPhoneDataKey", phone);
				isEditAddressMode = false;
				isEditMode = false;
				sendNavigationData(FragmentNavigation.EDIT_PHONE, bundle);
			} else {
				settingsActivity.showOfflineModeDialog();
			}
		}
	}

	/**
	 * Hides both labels without touching their texts; the texts set earlier by validateText
	 * survive for the labels shown again afterwards.
	 */
	private void resetErrorMessage() {
		firstNameErrorMessage.setVisibility(View.GONE);
		lastNameErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Uses matches(), so the whole string must fit the pattern, not just a part of it.
	 */
	private boolean isValid(String data, Pattern pattern) {
		Matcher matcher = pattern.matcher(data);
		return matcher.matches();
	}

	/**
	 * Under namePattern the first word must be letters only, and each later space-separated word
	 * may also contain dots and apostrophes. For example "Mary Ann" and "John Jr." pass, "O'Neil"
	 * fails because its first word has an apostrophe, and "Anna " fails on the trailing space.
	 * Empty text gets the empty-name message; text that does not match gets the invalid-name
	 * message.
	 */
	private List<String> validateText(String firstname, String lastname) {
		List<String> errorList = new ArrayList<String>();

		if (firstname != null && !"".equalsIgnoreCase(firstname)) {
			if (!isValid(firstname, namePattern)) {
				errorList.add(FIRST_NAME);
				firstNameErrorMessage.setText(R.string.invalid_first_name_alert);
			}
		} else {
			errorList.add(FIRST_NAME);
			firstNameErrorMessage.setText(R.string.empty_first_name_alert);
		}

		if (lastname != null && !"".equalsIgnoreCase(lastname)) {
			if (!isValid(lastname, namePattern)) {
				errorList.add(LAST_NAME);
				lastNameErrorMessage.setText(R.string.invalid_last_name_alert);
			}
		} else {
			errorList.add(LAST_NAME);
			lastNameErrorMessage.setText(R.string.empty_last_name_alert);
		}
		return errorList;
	}

	/**
	 * Validation runs before the labels are hidden so the texts are already chosen; the loop then
	 * re-shows only the failing fields. For example, first name "" and last name "Smith" show only
	 * the empty first name alert.
	 */
	private void validateProfileData() {
		String firstName = editFirstName.getText().toString();
		String lastName = editLastName.getText().toString();
		List<String> errorList = validateText(firstName, lastName);
		resetErrorMessage();

		if (!errorList.isEmpty()) {

			for (int i = 0; i < errorList.size(); i++) {
				boolean isFirstName = FIRST_NAME
						.equalsIgnoreCase(errorList.get(i));
				if (isFirstName) {
					firstNameErrorMessage.setVisibility(View.VISIBLE);
				}

				boolean isLastName = LAST_NAME.equalsIgnoreCase(errorList
						.get(i));
				if (isLastName) {
					lastNameErrorMessage.setVisibility(View.VISIBLE);
				}
			}
			progressDialog(false);
		} else {

			// Either a prior successful write or a social login skips the password dialog and
			// saves at once.
			if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
					.getBooleanValue(getActivity())
					|| PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
					|| PreferenceManager.IS_GOOGLE_LOGIN
					.getBooleanValue(getActivity())) {
				requestToAPIServer();
			} else {
				// Both delete flags are cleared so confirming the dialog routes to the name update
				// and not a stale delete.
				isDeleteAddress = false;
				isDeletePhone = false;
				reAuthenticateDialog.show();
			}
		}
	}

	/**
	 * Refuses to delete the default address by comparing its id, turned into text, with the tapped
	 * row's id. Any other address is marked for deletion and either sent at once or held behind
	 * the password dialog.
	 */
	@Override
	public void onDeleteAddressButton(int position) {
		addressPosition = position;
		String defaultAddressID = "" + userInfo.getDefaultAddressId();
		boolean isDefaultAddressID = defaultAddressID
				.equalsIgnoreCase(addresses.get(position).getAddressId());
		if (isDefaultAddressID) {
			CommonUtils
					.setAnalyticsForUsageError(
							"Edit Personal Information",
							"Cannot delete default address",
							"INVALID");
			showAlertDialog(getActivity().getResources().getString(
					R.string.cannot_deleted_address_msg));
		} else {
			isDeleteAddress = true;
			if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
					.getBooleanValue(getActivity())
					|| PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
					|| PreferenceManager.IS_GOOGLE_LOGIN
					.getBooleanValue(getActivity())) {
				deleteAddressRequest();
			} else {
				reAuthenticateDialog.show();
			}
		}
	}

	/**
	 * The delete request carries a fresh AddressModel with only the nickname set.
	 */
	private AddressModel getAddressData(AddressModel currentAddressProfile) {
		String removeNickname = currentAddressProfile.getNickname();
		addressObj = new AddressModel();
		addressObj.setNickname(removeNickname);
		return addressObj;
	}

	/**
	 * Same rule as address deletion: the default phone cannot be removed, and other phones are
	 * sent at once or after the password dialog.
	 */
	@Override
	public void onDeletePhoneButton(int position) {
		phonePosition = position;
		String defaultPhoneID = "" + userInfo.getDefaultPhoneId();
		boolean isDefaultPhoneID = defaultPhoneID
				.equalsIgnoreCase(phones.get(position).getPhoneId());
		if (isDefaultPhoneID) {
			CommonUtils
					.setAnalyticsForUsageError(
							"Edit Personal Information",
							"Cannot delete default address",
							"INVALID");
			showAlertDialog(getActivity().getResources().getString(
					R.string.cannot_deleted_phone_msg));
		} else {
			// Clearing isDeleteAddress matters because setNavigationByFlagAuthentication checks it
			// before isDeletePhone.
			isDeleteAddress = false;
			isDeletePhone = true;
			if (PreferenceManager.SHOW_REAUTHENTICATE_DIALOG
					.getBooleanValue(getActivity())
					|| PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
					|| PreferenceManager.IS_GOOGLE_LOGIN
					.getBooleanValue(getActivity())) {
				deletePhoneRequest();
			} else {
				reAuthenticateDialog.show();
			}
		}
	}

	/**
	 * The delete request carries a fresh PhoneModel with only the phone id set.
	 */
	private PhoneModel getPhoneData(PhoneModel currentPhoneProfile) {
		String removePhoneID = currentPhoneProfile.getPhoneId();
		PhoneModel phoneObj = new PhoneModel();
		phoneObj.setPhoneId(removePhoneID);
		return phoneObj;
	}

	/**
	 * User choose to enable or disable the biometric.
	 *
	 * */
	private void touchIDEventActive(){
			// Both flags follow the switch together, so turning biometrics off also clears the
			// already-shown marker for the fingerprint screen.
			if(touchIDOn){
				PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(),true);
				PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(),true);
			} else {
				PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(),false);
				PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(),false);
			}
	}

	/**
	 * Hide change password section if user's logging in using Facebook or Google.
	 * */
	private void hideChangePasswordSection(){
		boolean isFBOrGoogleLogin = PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
				|| PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getActivity());
		if (isFBOrGoogleLogin){
			changePassContent.setVisibility(View.GONE);
		}
	}
}
