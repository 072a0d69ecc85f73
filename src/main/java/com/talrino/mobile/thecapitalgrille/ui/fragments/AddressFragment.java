/*
 * Runs an add/edit address form. onCreateView binds the fields, builds the address-type, state and
 * country popups, and wires zip-code handling that geocodes a valid zip to fill in the city, state
 * and country. onViewCreated reads the arguments to pick one of three modes: a plain profile
 * address, a shipping address for a logged-in user, or a shipping address for a user who is not
 * logged in. When editing, it prefills the fields. On save, validateAddress checks the fields and
 * then routes the result to one of two places. It either writes the address to a local
 * shipping-address cache, or sends it to ProfileService, possibly after a re-authentication
 * dialog. The service callback commits the profile and may chain a second DEFAULT request. Fields
 * such as isZipcodeValid, mCity, userInfoAddress and the mode flags are shared by all these steps.
 * isZipcodeValid becomes true only after a successful geocode or when an existing address is
 * prefilled.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static com.dorvavio.droid.talrino.config.PreferenceManager.EP;
import static com.dorvavio.droid.talrino.config.PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED;
import static com.dorvavio.droid.talrino.config.PreferenceManager.IS_FB_LOGIN;
import static com.dorvavio.droid.talrino.config.PreferenceManager.IS_GOOGLE_LOGIN;
import static com.dorvavio.droid.talrino.config.PreferenceManager.LOGIN;
import static com.dorvavio.droid.talrino.config.PreferenceManager.REAUTHENTICATE;
import static com.dorvavio.droid.talrino.config.PreferenceManager.SHOW_REAUTHENTICATE_DIALOG;
import static com.dorvavio.droid.talrino.config.PreferenceManager.USER_PROFILE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReAuthenticateDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.CommonListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack.ServiceListener;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.model.AddressList;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the shipping submit and cancel buttons and the
 * re-authentication dialog buttons all reach the same onClick, which dispatches by view id.
 */
@SuppressWarnings("deprecation")
public class AddressFragment extends CustomFragment implements OnClickListener {

	public static final String ERROR = "ERROR";
	/**
	 * Keys that validateText adds to its error list and that validateAddress matches
	 * case-insensitively to choose which error label to show. The other keys,
	 * "editAddressLineTwo", "city" and "state", are written inline as literals.
	 */
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String EDIT_ADDRESS_LINE_ONE = "editAddressLineOne";
	public static final String ZIP_CODE = "zipCode";

	/**
	 * Compared case-insensitively against the country text and the giftCardType argument. Any
	 * other country text is treated as the US when the address is built.
	 */
	public static final String CANADA = "Canada";

	// Name regex
	private static final String NAME_PATTERN = "^[a-zA-Z]+(\\s[a-zA-Z\\.\\']+)*$";
	// Address regex
	private static final String ADDRESS_PATTERN = "^[\\w]+( [\\w\\.]+)*$";

	/**
	 * One word of letters, then any number of single-space-separated words that may also hold dots
	 * and apostrophes. "Mary Ann" and "Ann O'Neil" match. "O'Neil" does not, because the first
	 * word allows letters only, and "Jean-Luc" does not, because hyphens are not allowed.
	 */
	private static final Pattern namePattern = Pattern.compile(NAME_PATTERN);
	/**
	 * A first token of word characters (letters, digits, underscore), then single-space-separated
	 * tokens that may also contain dots. "12 Main St." matches. "12 Main St, Apt 4" fails on the
	 * comma, and two spaces in a row also fail.
	 */
	private static final Pattern addressPattern = Pattern
			.compile(ADDRESS_PATTERN);

	/**
	 * Between 8 and 30 characters with no whitespace, containing at least one digit, one lowercase
	 * letter and one uppercase letter. For example, "Passw0rd" matches and "password1" does not.
	 */
	private static final String mPwdStrongPattern = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$";
	private static final Pattern mPasswordPattern = Pattern.compile(mPwdStrongPattern);

	/**
	 * Tags passed to CommonUtils.setAnalyticsForUsageError together with ADDRESS whenever a
	 * profile request fails.
	 */
	public static final String SERVER_ERROR = "SERVER_ERROR";
	public static final String SERVICE_ERROR = "Service error";
	public static final String ADDRESS = "Address";



	private EditText editFirstName;
	private EditText editLastName;
	private EditText editAddressLineOne;
	private EditText editAddressLineTwo;
	private EditText editZipcode;
	private EditText editCity;
	private EditText editCompanyName;
	private TextView typeAddressTextView;
	private TextView stateTextView;
	private TextView countryTextView;
	private TextView firstNameErrorMessage;
	private TextView lastNameErrorMessage;
	private TextView addressErrorMessage;
	private TextView addressTwoErrorMessage;
	private TextView cityErrorMessage;
	private TextView zipCodeErrorMessage;
	private TextView optionalText;
	private LinearLayout typeAddressLayout;
	private LinearLayout stateLayout;
	private LinearLayout countryLayout;
	private RelativeLayout switchCompactLayout;
	/**
	 * Its checked state becomes isDefault in the plain mode. In the shipping modes it decides
	 * whether the address is flagged as a cache address.
	 */
	private SwitchCompat isAddressDefaultFlag;
	private ArrayAdapter<CharSequence> stateAdapter;
	private ArrayAdapter<CharSequence> stateCanadaAdapter;
	/**
	 * Display values of the site config's address types, fed to the address-type popup. Stays null
	 * when the site config or its type list is missing.
	 */
	private List<String> addressType = null;
	/**
	 * The profile's saved addresses. An empty or null list forces the new address to be the locked
	 * default; a single-entry list locks the switch when that entry is the default.
	 */
	private List<AddressModel> sizeAddresses;
	private ListPopupWindow typeAddressList;
	private ListPopupWindow stateList;
	private ListPopupWindow countryList;
	/**
	 * Read from the "isAddAddress" argument. When true, the save request uses ADD and the title
	 * says add; when false, it uses UPDATE.
	 */
	private boolean isAddAddress = false;
	/**
	 * Each open flag records whether its popup was last shown from a tap on its layout, so a
	 * second tap only clears the flag.
	 */
	private boolean isListAddressOpen = false;
	private boolean isListCountryOpen = false;
	private boolean isListStateOpen = false;
	private TextView stateErrorMessage;
	private LinearLayout viewUI;
	/**
	 * Parsed from the stored USER_PROFILE JSON in onCreateView. Its userInfo supplies the default
	 * address id used to lock or check the default switch.
	 */
	private UserProfileModel profileModel = null;
	private UserInfoModel userInfo = null;
	/**
	 * The single model that the form fills and sends. getUserInfoAddress mutates and returns this
	 * same object, so ids set on the returned value stick to this field.
	 */
	private AddressModel userInfoAddress = null;
	private NameModel userInfoName = null;
	private ProfileService profileService = null;
	private View rootView;
	private TextView gcLastNameErrorMessage;
	/**
	 * The two shipping modes. When both are false the form runs in the plain profile-address mode.
	 * Both are read in onCreateView and again in setAddEditAddressGiftCardByMail.
	 */
	private boolean isAddShippingAddressLoginUser;
	private boolean isAddShippingAddressNotLoginUser;
	/**
	 * City from the last successful geocode or from the prefilled address. validateText writes it
	 * back into the city field when the typed city differs from it.
	 */
	private String mCity;
	/**
	 * True only after a successful geocode or after prefilling an existing address. Each zip edit
	 * in the shipping modes and each zip error reset it to false, and validation rejects the zip
	 * while it is false.
	 */
	private boolean isZipcodeValid;
	private String countryName;
	private boolean isFromExpressSettings;
	/**
	 * Passed in by the caller and handed back unchanged when the shipping address list screen is
	 * opened.
	 */
	private int giftCardDetailPosition = 0;

	public static final String FROM_EXPRESS_SETTING = "fromExpressSetting";
	public static final String ADD_SHIPPING_ADDRESS_LOGIN_USER = "addShippingAddressLoginUser";
	public static final String ADD_SHIPPING_ADDRESS_NOT_LOGIN_USER = "addShippingAddressNotLoginUser";

	/**
	 * Created lazily on the first save in the plain mode and reused afterwards, so onClick can
	 * dismiss the same instance.
	 */
	private ReAuthenticateDialog reAuthenticateDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called and the login or save action is added.
		setHasOptionsMenu(true);
		// The inflated tree is kept in rootView and reused if the view is recreated, so the fields
		// keep their contents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_address, container,
					false);
		}
		viewUI = (LinearLayout) rootView.findViewById(R.id.addressParent);
		CommonUtils.setupUI(getActivity(), viewUI);
		// Builds addressType before setAddressSpinnerArguments runs, because that method passes
		// the list to the type adapter.
		SiteConfigModel siteConfigModel = CacheUtils.getSiteConfig(getActivity());
		if (null != siteConfigModel && siteConfigModel.getAddressTypes() != null) {
			addressType = new ArrayList<String>();
			for (int i = 0; i < siteConfigModel.getAddressTypes().size(); i++) {
				String address = siteConfigModel.getAddressTypes().get(i)
						.getValue();
				addressType.add(address);
			}
		}

		// Both binders must run before the profile check below, because they assign
		// isAddressDefaultFlag and editZipcode, which the rest of this method uses.
		setEditAbleElementAddressArguments();
		setAddressSpinnerArguments();

		profileModel = CommonUtils.convertJsonToClass(
				USER_PROFILE.getStringValue(getActivity()),
				UserProfileModel.class);
		// With existing addresses the switch starts off and the user may toggle it. With none, the
		// new address is forced to be the default: checked and not clickable.
		if (profileModel != null) {
			userInfo = profileModel.getUserInfo();
			sizeAddresses = userInfo.getAddresses();
			if (sizeAddresses != null && !sizeAddresses.isEmpty()) {
				isAddressDefaultFlag.setChecked(false);
				isAddressDefaultFlag.setClickable(true);

			} else {
				isAddressDefaultFlag.setChecked(true);
				isAddressDefaultFlag.setClickable(false);

			}

		}
		isAddShippingAddressLoginUser = getArguments().getBoolean(ADD_SHIPPING_ADDRESS_LOGIN_USER, false);
		isAddShippingAddressNotLoginUser = getArguments().getBoolean(ADD_SHIPPING_ADDRESS_NOT_LOGIN_USER, false);

		// The shipping modes check the zip while the user types. The other mode checks it only
		// when the field loses focus.
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			editZipcode.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable value) {
					// Cleared on every keystroke so an earlier geocode cannot vouch for edited
					// text. Only a later successful lookup sets it back to true.
					isZipcodeValid = false;
					if (isZipCodeValid(value)) {
						// The lookup runs 200 ms after a well-formed zip is typed, posted on a
						// Handler of the current thread. Each qualifying change posts its own
						// runnable.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								prepopulateCityState();
							}
						}, 200L);
					}
				}
			});
		} else {
			editZipcode.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean isFocused) {
					// On losing focus: an empty field shows the required message, a malformed one
					// shows the invalid message, and anything else starts the geocode.
					if (!isFocused) {
						if (CommonUtils.isEmptyTextOrNull(editZipcode.getText().toString())) {
							showZipcodeError(R.string.zip_code_error_message);
						} else if (!isZipCodeValid(editZipcode.getEditableText())) {
							setErrorInvalidZipcode();
						} else {
							prepopulateCityState();
						}
					}
				}
			});
		}
		return rootView;
	}

	/**  Check the zip code is valid or invalid
	 * @param s
	 * @return
	 */
	private boolean isZipCodeValid(Editable s) {
		// The country text picks the rule. Outside Canada the length must exceed 4 and match
		// exactly five digits, so "12345" passes and "1234" fails. For Canada the length must
		// exceed 5 and match letter-digit-letter, an optional hyphen, then digit-letter-digit, so
		// "K1A0B1" and "K1A-0B1" pass.
		boolean validZip = false;
		String countryNameCheck = countryTextView.getText().toString();
		int zipCodeSize = 5;
		if (!CANADA.equalsIgnoreCase(countryNameCheck)) {
			zipCodeSize = 4;
		}
		if (s.length() > zipCodeSize) {
			if (zipCodeSize == 4) {
				if (Pattern.compile("^\\d{5}$").matcher(s).matches()) {
					validZip = true;
				}
			} else if (zipCodeSize == 5) {
				if (Pattern.compile("^([A-Za-z]\\d[A-Za-z][-]?\\d[A-Za-z]\\d)$").matcher(s).matches()) {
					validZip = true;
				}
			}
		}
		return validZip;
	}

	/** Get city and state based on the entered zip code
	 */
	private void prepopulateCityState() {
		// Hides the keyboard and shows progress before the asynchronous lookup. Every success and
		// failure branch of geoCoder and the mapping methods dismisses the progress again.
		CommonUtils.hideSoftKeyboard(getActivity());
		String zipCode = editZipcode.getText().toString();
		progressDialog(true);
		geoCoder(zipCode);
	}

	private void geoCoder(String zipCode) {
		try {
			// The response is parsed as JSON. An empty "results" array, a parse error or a service
			// failure all end in the invalid-zip error.
			LocationService.getInstance().getLocationFromGoogle(
					getActivity(), zipCode, new ServiceListener() {
						@Override
						public void onSuccess(Object response) {
							try {
								String jsonData = response.toString();
								JSONObject object = new JSONObject(jsonData);
								JSONArray array = (JSONArray) object.get("results");
								if (array.length() > 0) {
									mappingGetLocationFromGoogleData(object);
								} else {
									progressDialog(false);
									setErrorInvalidZipcode();
								}
							} catch (JSONException e) {
								Log.e(ERROR, "a json exception was thrown", e);
								progressDialog(false);
								setErrorInvalidZipcode();
							}
						}
						@Override
						public void onFailure(String errorMessage) {
							progressDialog(false);
							setErrorInvalidZipcode();
						}
					});

		} catch (BaseException e) {
			// A BaseException thrown while starting the request also reports analytics and shows
			// the service-off dialog, on top of the invalid-zip error.
			Log.e(ERROR, "a base exception was thrown", e);
			progressDialog(false);
			setErrorInvalidZipcode();
			CommonUtils.setAnalyticsForUsageError(ADDRESS, "API error", SERVER_ERROR);
			CommonUtils.showServiceOffDialog(getActivity());
		}
	}

	/**
	 * Reads only the first result's address_components. Each component's types array is turned
	 * into a string and searched for substrings, checking locality, then
	 * administrative_area_level_1, then country. A later matching component overwrites an earlier
	 * value, and a "sublocality" type also matches "locality".
	 */
	private void mappingGetLocationFromGoogleData(JSONObject jsonObject) {
		try {
			JSONArray array = (JSONArray) jsonObject.get("results");
			JSONObject obj = array.getJSONObject(0);
			JSONArray arrayChild = obj.getJSONArray("address_components");
			String long_state = "";
			String city = "";
			String zipcode = "";
			String countryCodeShortForm = "";
			for (int i = 0; i < arrayChild.length(); i++) {
				JSONArray typesArrayChild = arrayChild.getJSONObject(i).getJSONArray("types");
				if (typesArrayChild.toString().contains("locality")) {
					city = arrayChild.getJSONObject(i).getString("long_name");
					continue;
				}
				if (typesArrayChild.toString().contains("administrative_area_level_1")) {
					// The variable named zipcode receives the state's short name, for example
					// "ON".
					zipcode = arrayChild.getJSONObject(i).getString("short_name");
					continue;
				}
				if (typesArrayChild.toString().contains("country")) {
					countryCodeShortForm = arrayChild.getJSONObject(i).getString("short_name");
					// long_state receives the country's long name, for example "Canada", while
					// countryCodeShortForm gets its code, for example "CA".
					long_state = arrayChild.getJSONObject(i).getString("long_name");
				}
			}
			// Arguments are passed in order: country long name, city, state short name, country
			// code.
			setVisibilityContentByAddressData(long_state, city, zipcode, countryCodeShortForm);
		} catch (JSONException e) {
			Log.e(ERROR, "a json exception was thrown", e);
			progressDialog(false);
			setErrorInvalidZipcode();
		}
	}

	/** Set City and State Data after calling MAP API
	 * @param countryResult
	 * @param city
	 * @param zipcode
	 * @param countryCodeShortForm
	 */
	private void setVisibilityContentByAddressData(String countryResult,
			String city, String zipcode, String countryCodeShortForm) {
		// Only "US" or "CA" results are accepted. Any other country clears the city and state and
		// shows the invalid-zip error.
		if ("US".equalsIgnoreCase(countryCodeShortForm) ||
				"CA".equalsIgnoreCase(countryCodeShortForm)) {
			mCity = city;
			editCity.setText(city);
			countryTextView.setText(countryResult);

			// The state popup is switched to the list for the geocoded country, so later state
			// picks come from the matching adapter.
			if ("CA".equalsIgnoreCase(countryCodeShortForm)) {
				stateList.setAdapter(stateCanadaAdapter);
			} else {
				stateList.setAdapter(stateAdapter);
			}
			stateTextView.setText(zipcode);
			// Only this successful branch, and setAddressData, set the flag true. It also hides
			// the zip, city and state errors that may still be showing.
			isZipcodeValid = true;
			zipCodeErrorMessage.setVisibility(View.GONE);
			cityErrorMessage.setVisibility(View.GONE);
			stateErrorMessage.setVisibility(View.GONE);
			progressDialog(false);
		} else {
			setErrorInvalidZipcode();
		}
	}

	/** Shows the invalid zip code error
	 */
	private void setErrorInvalidZipcode() {
		progressDialog(false);
		showZipcodeError(R.string.invalid_zip_code_alert);
	}

	/**
	 * Resets the state text and clears the city so no stale geocode result survives. In the
	 * shipping modes the state text becomes the dropdown hint, which validateText treats as "no
	 * state chosen".
	 */
	private void showZipcodeError(int strResId) {
		stateTextView.setText("State");
		editCity.setText("");
		zipCodeErrorMessage.setText(strResId);
		zipCodeErrorMessage.setVisibility(View.VISIBLE);
		isZipcodeValid = false;
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			stateTextView.setText(getString(R.string.state_dropdown_hint));
			cityErrorMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Argument keys shared with the caller: "isAddAddress", FROM_EXPRESS_SETTING and
		// "userInfoAddressDataKey".
		isAddAddress = getArguments().getBoolean("isAddAddress");
		isFromExpressSettings = getArguments().getBoolean(FROM_EXPRESS_SETTING);
		userInfoAddress = (AddressModel) getArguments().getSerializable(
				"userInfoAddressDataKey");
		gcLastNameErrorMessage = (TextView) rootView
				.findViewById(R.id.gc_empty_last_name_alert);
		setAddEditAddressGiftCardByMail();
		// An add request, or an edit with no address passed in, starts from empty models. The
		// switch row is shown for a logged-in shipping user unless they came from express
		// settings, and hidden for a user who is not logged in.
		if (isAddAddress || userInfoAddress == null) {
			userInfoName = new NameModel();
			userInfoAddress = new AddressModel();
			if (isAddShippingAddressLoginUser) {
				switchCompactLayout.setVisibility(View.VISIBLE);
				if (isFromExpressSettings) {
					switchCompactLayout.setVisibility(View.GONE);
				}
			} else if (isAddShippingAddressNotLoginUser) {
				switchCompactLayout.setVisibility(View.GONE);
			}

		} else {
			// Edit mode prefills the form. The switch row is hidden again in the shipping modes.
			switchCompactLayout.setVisibility(View.VISIBLE);
			setAddressData();
			if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
				switchCompactLayout.setVisibility(View.GONE);
			}
		}
		// When editing the default address and it is the only one saved, the switch is locked so
		// the user cannot leave the profile without a default.
		if (profileModel != null && !isAddAddress) {
			// The default id is concatenated with "" so it can be compared as text. A null id
			// becomes "null" and matches no real id.
			String defaultAddressId = userInfo.getDefaultAddressId() + "";
			if (defaultAddressId.equalsIgnoreCase(userInfoAddress.getAddressId())) {
				if (sizeAddresses.size() == 1) {
					isAddressDefaultFlag.setClickable(false);
				}
			}
		}
	}

	/**
	 * Sets up the add/edit address screen for gift card by mail
	 */
	private void setAddEditAddressGiftCardByMail() {
		// Applies only in the shipping modes. It shows the company field and bottom buttons, hides
		// the address-type row, relabels hints and the submit button, and resizes the zip and
		// state columns.
		isAddShippingAddressLoginUser = getArguments().getBoolean(ADD_SHIPPING_ADDRESS_LOGIN_USER, false);
		isAddShippingAddressNotLoginUser = getArguments().getBoolean(ADD_SHIPPING_ADDRESS_NOT_LOGIN_USER, false);
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			editCompanyName = (EditText) rootView.findViewById(R.id.companyNameText);
			LinearLayout addressLayout = (LinearLayout) rootView.findViewById(R.id.address_line_two_layout);
			LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.gc_button_layout);
			final TextView companyOptionalTxt = (TextView) rootView.findViewById(R.id.company_optional_txt);
			Button submitLayoutButton = (Button) rootView.findViewById(R.id.submit_address_button);
			Button cancelLayoutButton = (Button) rootView.findViewById(R.id.cancel_address_button);
			TextView shippingMesg = (TextView) rootView
					.findViewById(R.id.shipping_message_not_login_information);
			final Bundle bundleData = getArguments();
			if (null != bundleData) {
				// A Canadian gift card switches the state list to Canadian entries, allows text
				// input for letter-digit postal codes, and sets the country text that
				// isZipCodeValid reads.
				if (bundleData.containsKey("extraGiftCardDetailPosition")) {
					giftCardDetailPosition = bundleData.getInt("extraGiftCardDetailPosition");
				}
				if (bundleData.containsKey("giftCardType")) {
					if (CANADA.equalsIgnoreCase(bundleData.getString("giftCardType"))) {
						stateList.setAdapter(stateCanadaAdapter);
						editZipcode.setInputType(InputType.TYPE_CLASS_TEXT);
						countryTextView.setText(bundleData.getString("giftCardType"));
					}
				}
			}
			/**
			 * Visibility of the view
			 */
			buttonLayout.setVisibility(View.VISIBLE);
			optionalText.setVisibility(View.VISIBLE);
			typeAddressLayout.setVisibility(View.GONE);
			shippingMesg.setVisibility(View.GONE);
			if (isAddAddress) {
				submitLayoutButton.setText(getResources().getString(R.string.sub_category_add));
			} else {
				submitLayoutButton.setText(getResources().getString(R.string.update_text));
			}
			/**
			 * Edit text for Address type two Line,state,zipcode and city.
			 */
			editAddressLineTwo.setHint(getString(R.string.gc_hint_edit_address_line_two));
			stateTextView.setText(getString(R.string.state_dropdown_hint));
			editZipcode.setHint(getString(R.string.gc_postal_code_credit_card));
			editCity.setHint(getString(R.string.gc_city_hint_txt));

			/**
			 * To Set Width dynamically to the view
			 */
			final float scale = getResources().getDisplayMetrics().density;
			int pixelTwo = (int) ((20 * scale) + 0.5F);
			LinearLayout.LayoutParams stateZipCodeideEdittext = (LinearLayout.LayoutParams) editZipcode
					.getLayoutParams();
			stateZipCodeideEdittext.width = pixelTwo;
			editZipcode.setLayoutParams(stateZipCodeideEdittext);

			View view = rootView.findViewById(R.id.zip_code_separator);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int) ((3 * scale) + 0.5F);
			view.setLayoutParams(params);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateLayout
					.getLayoutParams();
			layoutParams.width = pixelTwo;
			stateLayout.setLayoutParams(layoutParams);

			View separator = rootView.findViewById(R.id.state_separator);
			ViewGroup.LayoutParams separatorParams = separator.getLayoutParams();
			separatorParams.width = (int) ((3 * scale) + 0.5F);
			separator.setLayoutParams(separatorParams);

			LinearLayout.LayoutParams marginLayout = (LinearLayout.LayoutParams) addressLayout
					.getLayoutParams();
			// setMargins takes raw pixels, so this 20 is not scaled by density, unlike the other
			// sizes here.
			marginLayout.setMargins(0, 0, 0, 20);
			addressLayout.setLayoutParams(marginLayout);

			if (isAddShippingAddressLoginUser) {
				LinearLayout.LayoutParams firstNameLayout = (LinearLayout.LayoutParams) editFirstName
						.getLayoutParams();
				firstNameLayout.setMargins(0, (int) (20 * scale + 0.5F), 0, 0);
				editFirstName.setLayoutParams(firstNameLayout);
			}
			LinearLayout companyLayout = (LinearLayout) rootView
					.findViewById(R.id.company_name_layout);
			companyLayout.setVisibility(View.VISIBLE);
			TextView setDefaultTextView = (TextView) rootView
					.findViewById(R.id.setDefaultTextView);
			setDefaultTextView.setText(getString(R.string.gc_saved_shipping_address_text));
			if (isAddShippingAddressNotLoginUser) {
				shippingMesg.setVisibility(View.VISIBLE);
			}
			// On key-up the "optional" label is hidden while the company field has text and shown
			// when it is empty. Returning false lets the key event continue to the field as
			// normal.
			editCompanyName.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (editCompanyName.getText().length() != 0) {
							companyOptionalTxt.setVisibility(View.GONE);
						} else {
							companyOptionalTxt.setVisibility(View.VISIBLE);
						}
					}
					return false;
				}
			});
			// The label reappears whenever the field loses focus, whatever its content.
			editCompanyName.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean isFocused) {
					if (!isFocused) {
						companyOptionalTxt.setVisibility(View.VISIBLE);
					}
				}
			});
			/**
			 * Bottom button listener
			 */
			submitLayoutButton.setOnClickListener(this);
			cancelLayoutButton.setOnClickListener(this);
		}
	}

	/**
	 * Initialize Edit able text view (Add/Edit Address )
	 */
	private void setEditAbleElementAddressArguments() {
		// Binds the form fields and error labels. It must run before any listener or prefill code
		// touches them.
		LinearLayout viewUI = (LinearLayout) rootView.findViewById(R.id.addressParent);
		CommonUtils.setupUI(getActivity(), viewUI);
		editFirstName = (EditText) rootView.findViewById(R.id.firstNameText);
		editLastName = (EditText) rootView.findViewById(R.id.lastNameText);
		editAddressLineOne = (EditText) rootView.findViewById(R.id.addressLineOneText);
		editAddressLineTwo = (EditText) rootView.findViewById(R.id.AddressLineTwoText);
		editZipcode = (EditText) rootView.findViewById(R.id.zipField);
		editCity = (EditText) rootView.findViewById(R.id.cityField);
		firstNameErrorMessage = (TextView) rootView.findViewById(R.id.empty_first_name_alert);
		lastNameErrorMessage = (TextView) rootView.findViewById(R.id.empty_last_name_alert);
		addressErrorMessage = (TextView) rootView.findViewById(R.id.address_one_alert);
		addressTwoErrorMessage = (TextView) rootView.findViewById(R.id.address_two_alert);
		cityErrorMessage = (TextView) rootView.findViewById(R.id.city_alert);
		zipCodeErrorMessage = (TextView) rootView.findViewById(R.id.zip_code_alert);
		optionalText = (TextView) rootView.findViewById(R.id.address_optional);
		switchCompactLayout = (RelativeLayout) rootView.findViewById(R.id.switchCompactLayout);
		stateErrorMessage = (TextView) rootView.findViewById(R.id.empty_state_alert);
	}

	private void setAddressData() {
		// Name source order: with a "userInfoNameDataKey" argument, the address's own first and
		// last names are used. Otherwise the address's NameModel fills the fields, or a fresh
		// NameModel is created. Either field that is still empty then falls back to the address's
		// first or last name.
		userInfoName = (NameModel) getArguments().getSerializable("userInfoNameDataKey");
		if (userInfoName != null) {
			editFirstName.setText(userInfoAddress.getFirstName());
			editLastName.setText(userInfoAddress.getLastName());
		} else {
			if (userInfoAddress.getName() != null) {
				editFirstName.setText(userInfoAddress.getName().getFirstname());
				editLastName.setText(userInfoAddress.getName().getLastname());
				userInfoName = userInfoAddress.getName();
			} else {
				userInfoName = new NameModel();
			}
		}
		if (editFirstName.getText().toString().length() == 0) {
			editFirstName.setText(userInfoAddress.getFirstName());
		}
		if (editLastName.getText().toString().length() == 0) {
			editLastName.setText(userInfoAddress.getLastName());
		}
		editAddressLineOne.setText(userInfoAddress.getAddressLine1());
		editAddressLineTwo.setText(userInfoAddress.getAddressLine2());
		editZipcode.setText(userInfoAddress.getZipcode());
		editCity.setText(userInfoAddress.getCity());
		mCity = userInfoAddress.getCity();
		stateTextView.setText(userInfoAddress.getState());
		typeAddressTextView.setText(userInfoAddress.getType());
		// The country is stored as the code "CA" but shown as "Canada", which the zip rules and
		// state popup expect. Any other stored value is shown as it is.
		if ("CA".equalsIgnoreCase(userInfoAddress.getCountry())) {
			countryTextView.setText(CANADA);
			stateList.setAdapter(stateCanadaAdapter);
		} else {
			countryTextView.setText(userInfoAddress.getCountry());
		}
		isAddressDefaultFlag.setChecked(userInfoAddress.isDefault());
		// The prefilled zip is taken as already verified, so saving without touching it passes
		// validation.
		isZipcodeValid = true;
		if (userInfo != null) {
			if (!CommonUtils.isEmptyTextOrNull(userInfoAddress.getAddressId())) {
				String defaultAddressId = userInfo.getDefaultAddressId() + "";
				// The current default address always shows as checked and locked, so it cannot be
				// switched off here.
				if (defaultAddressId.equalsIgnoreCase(userInfoAddress.getAddressId())) {
					isAddressDefaultFlag.setChecked(true);
					isAddressDefaultFlag.setClickable(false);
				}
			}
		}
		if (!CommonUtils.isEmptyTextOrNull(userInfoAddress.getCompanyName())) {
			if (editCompanyName != null) {
				editCompanyName.setText(userInfoAddress.getCompanyName());
			}
		}
		// The shipping modes always start with the switch off, overriding the checks above.
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			isAddressDefaultFlag.setChecked(false);
		}
	}

	private void setAddressSpinnerArguments() {
		// The state and country popups get a fixed height of 120 dp converted by getPixel. The
		// type popup keeps its default height.
		int height = 120;
		typeAddressList = new ListPopupWindow(getActivity());
		stateList = new ListPopupWindow(getActivity());
		countryList = new ListPopupWindow(getActivity());

		stateList.setHeight(getPixel(height));
		countryList.setHeight(getPixel(height));

		typeAddressTextView = (TextView) rootView.findViewById(R.id.type_address_list_item);
		stateTextView = (TextView) rootView.findViewById(R.id.talrino_option_state_item);
		countryTextView = (TextView) rootView.findViewById(R.id.talrino_option_country_item);

		typeAddressLayout = (LinearLayout) rootView.findViewById(R.id.type_address_layout);
		stateLayout = (LinearLayout) rootView.findViewById(R.id.talrino_state_layout);
		countryLayout = (LinearLayout) rootView.findViewById(R.id.talrino_country_layout);

		isAddressDefaultFlag = (SwitchCompat) rootView.findViewById(R.id.set_default_switch);
		final CommonListAdapter addressTypeAdapter = new CommonListAdapter(getActivity());
		addressTypeAdapter.appendData(addressType, true);
		stateAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.state_list, R.layout.list_item);
		stateCanadaAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.state_list_canada, R.layout.list_item);

		final ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.country_list, R.layout.list_item);

		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateCanadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeAddressList.setAdapter(addressTypeAdapter);
		typeAddressList.setAnchorView(typeAddressLayout);

		stateList.setAdapter(stateAdapter);
		stateList.setAnchorView(stateLayout);

		countryList.setAdapter(countryAdapter);
		countryList.setAnchorView(countryLayout);

		typeAddressList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				typeAddressTextView.setText(addressTypeAdapter.getItem(position).toString());
				typeAddressList.dismiss();
				isListAddressOpen = false;
			}
		});

		isAddressDefaultFlag.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean booleanFlag) {
			}
		});

		// Picking a country swaps the state adapter and clears zip, city and state, because those
		// belong to the previous country. In the shipping modes, clearing the zip also fires the
		// text watcher and resets isZipcodeValid.
		countryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				countryTextView.setText(countryAdapter.getItem(position).toString());
				countryName = countryAdapter.getItem(position).toString();
				if (countryName != null && CANADA.equalsIgnoreCase(countryName)) {
					stateList.setAdapter(stateCanadaAdapter);
				} else {
					stateList.setAdapter(stateAdapter);
				}
				countryList.dismiss();
				isListCountryOpen = false;
				editZipcode.setText("");
				editCity.setText("");
				stateTextView.setText("State");
				if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
					stateTextView.setText(getString(R.string.state_dropdown_hint));
				}
			}
		});

		// The state name is read from the adapter that matches the current country text, so the
		// position maps to the same list the popup shows. Zip and city are cleared so they are
		// entered again for the new state.
		stateList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				if (CANADA.equalsIgnoreCase(countryTextView.getText().toString().trim())) {
					stateTextView.setText(stateCanadaAdapter.getItem(position).toString());
				} else {
					stateTextView.setText(stateAdapter.getItem(position).toString());
				}
				stateList.dismiss();
				isListStateOpen = false;
				editZipcode.setText("");
				editCity.setText("");
			}
		});

		typeAddressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing one popup dismisses the other two and clears their flags. A tap while
				// this flag is set only clears it, so the next tap shows the popup again.
				if (!isListAddressOpen) {
					isListAddressOpen = true;
					isListCountryOpen = false;
					isListStateOpen = false;
					typeAddressList.show();
					countryList.dismiss();
					stateList.dismiss();
				} else {
					isListAddressOpen = false;
				}
			}
		});

		countryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isListCountryOpen) {
					isListCountryOpen = true;
					isListAddressOpen = false;
					isListStateOpen = false;
					countryList.show();
					stateList.dismiss();
					typeAddressList.dismiss();
				} else {
					isListCountryOpen = false;
				}
			}
		});

		stateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isListStateOpen) {
					isListStateOpen = true;
					isListAddressOpen = false;
					isListCountryOpen = false;
					stateList.show();
					countryList.dismiss();
					typeAddressList.dismiss();
				} else {
					isListStateOpen = false;
				}
			}
		});
	}

	@Override
	protected int getActivityTitleRes() {
		return 0;
	}

	@Override
	protected String getActivityTitle() {
		// The edit title is used when isAddAddress is false. The shipping modes show the title in
		// uppercase.
		String title = getString(R.string.add_address_title);
		if (!isAddAddress) {
			title = getString(R.string.edit_address_title);
		}
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			return title.toUpperCase();
		}
		return title;
	}

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A shipping user who is not logged in gets a login action. A logged-in shipping user gets
		// no menu and saves with the bottom button. The plain mode gets a save action.
		if (isAddShippingAddressNotLoginUser) {
			inflater.inflate(R.menu.menu_login, menu);
			final CustomMenuItem item = (CustomMenuItem) MenuItemCompat.getActionView(menu.findItem(R.id.menu_login));
			item.setTitle(getString(R.string.gc_login_button_header));
			item.setMenuItemOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLoginScreen();
				}
			});
		} else if (!isAddShippingAddressLoginUser) {
			/**
			 * Save options menu for add/edit address
			 */
			inflater.inflate(R.menu.menu_save, menu);
			MenuItem edit = menu.findItem(R.id.menu_edit);
			final CustomMenuItem editItem = (CustomMenuItem) MenuItemCompat.getActionView(edit);
			editItem.setTitle(edit.getTitle());
			editItem.setMenuItemOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
						// Clearing focus fires the zip field's focus listener, which may start a
						// geocode, before the form is validated.
						editZipcode.clearFocus();
						validateAddress();
					} else {
						((SettingsActivity) AddressFragment.this.getActivity()).showOfflineModeDialog();
					}
				}
			});
		}
	}

	/**
	 * @return userInfoAddress User adress information.
	 */
	private AddressModel getUserInfoAddress() {

		// Copies trimmed, non-empty field values into the shared userInfoAddress and returns it.
		// Empty fields keep their previous value, except address line two, which is cleared to "".
		if (!CommonUtils.isEmptyTextOrNull(editFirstName.getText().toString())) {
			userInfoName.setFirstname(editFirstName.getText().toString().trim());
		}
		if (!CommonUtils.isEmptyTextOrNull(editLastName.getText().toString())) {
			userInfoName.setLastname(editLastName.getText().toString().trim());
		}

		if (userInfoName != null) {
			userInfoAddress.setName(userInfoName);
			if (!CommonUtils.isEmptyTextOrNull(userInfoName.getFirstname())) {
				userInfoAddress.setFirstName(userInfoName.getFirstname().trim());
			}
			if (!CommonUtils.isEmptyTextOrNull(userInfoName.getLastname())) {
				userInfoAddress.setLastName(userInfoName.getLastname().trim());
			}
		}

		if (!CommonUtils.isEmptyTextOrNull(editZipcode.getText().toString())) {
			userInfoAddress.setZipcode(String.valueOf(editZipcode.getText().toString().trim()));
		}

		// A type left at "Select One" is saved as "Shipping". An empty type text leaves the
		// model's type unchanged.
		if (!CommonUtils.isEmptyTextOrNull(typeAddressTextView.getText().toString())) {
			if (!typeAddressTextView.getText().toString().equalsIgnoreCase("Select One")) {
				userInfoAddress.setType(String.valueOf(typeAddressTextView.getText().toString().trim()));
			} else {
				userInfoAddress.setType("Shipping");
			}
		}
		if (!CommonUtils.isEmptyTextOrNull(stateTextView.getText().toString())) {
			userInfoAddress.setState(String.valueOf(stateTextView.getText().toString().trim()));
		}

		if (!CommonUtils.isEmptyTextOrNull(countryTextView.getText().toString())) {
			// Any country text other than Canada is saved as "US", so the code depends only on
			// whether the text equals CANADA.
			String countryCodeShortForm = "US";
			if (CANADA.equalsIgnoreCase(countryTextView.getText().toString().trim())) {
				countryCodeShortForm = "CA";
			}
			userInfoAddress.setCountry(countryCodeShortForm);
		}

		if (!CommonUtils.isEmptyTextOrNull(editCity.getText().toString())) {
			userInfoAddress.setCity(editCity.getText().toString().trim());
		}

		if (!CommonUtils.isEmptyTextOrNull(editAddressLineOne.getText().toString())) {
			userInfoAddress.setAddressLine1(editAddressLineOne.getText().toString().trim());
		}

		if (!CommonUtils.isEmptyTextOrNull(editAddressLineTwo.getText().toString())) {
			userInfoAddress.setAddressLine2(editAddressLineTwo.getText().toString().trim());
		} else {
			userInfoAddress.setAddressLine2("");
		}
		// The plain mode saves the switch as isDefault. The shipping modes instead save the
		// company name and a cache flag.
		if (!isAddShippingAddressLoginUser && !isAddShippingAddressNotLoginUser) {
			userInfoAddress.setIsDefault(isAddressDefaultFlag.isChecked());
		} else {
			if (!CommonUtils.isEmptyTextOrNull(editCompanyName.getText().toString())) {
				userInfoAddress.setCompanyName(editCompanyName.getText().toString().trim());
			}
			boolean addressCacheFlag = true;
			// The cache flag is false only for a logged-in shipping user with the switch checked.
			// For example, a guest's address is always flagged as a cache address.
			if (!isAddShippingAddressNotLoginUser && isAddressDefaultFlag.isChecked()) {
				addressCacheFlag = false;
			}
			userInfoAddress.setIsCacheAddress(addressCacheFlag);
		}
		return userInfoAddress;
	}

	/**
	 * Validate address
	 */
	private void validateAddress() {

		// validateText fills in the error texts. resetErrorMessage then hides every label, and the
		// loop below shows only the labels whose keys came back.
		List<String> validationList = validateText(editFirstName.getText().toString(), editLastName
				.getText().toString(), editAddressLineOne.getText().toString(), editAddressLineTwo
				.getText().toString(), editCity.getText().toString(), editZipcode.getText().toString());

		resetErrorMessage();

		if (!validationList.isEmpty()) {
			for (int i = 0; i < validationList.size(); i++) {
				if (FIRST_NAME.equalsIgnoreCase(validationList.get(i))) {
					firstNameErrorMessage.setVisibility(View.VISIBLE);
				}

				if (LAST_NAME.equalsIgnoreCase(validationList.get(i))) {
					setLastNameErrorMessage();
				}

				if (EDIT_ADDRESS_LINE_ONE.equalsIgnoreCase(validationList.get(i))) {
					addressErrorMessage.setVisibility(View.VISIBLE);
				}
				if ("editAddressLineTwo".equalsIgnoreCase(validationList.get(i))) {
					addressTwoErrorMessage.setVisibility(View.VISIBLE);
				}
				if ("city".equalsIgnoreCase(validationList.get(i))) {
					cityErrorMessage.setVisibility(View.VISIBLE);
				}
				if (ZIP_CODE.equalsIgnoreCase(validationList.get(i))) {
					zipCodeErrorMessage.setVisibility(View.VISIBLE);
				}
				if ("state".equalsIgnoreCase(validationList.get(i))) {
					stateErrorMessage.setVisibility(View.VISIBLE);
				}
			}
			progressDialog(false);
		} else {
			// The local cache path is taken by a guest, by a logged-in user adding an address with
			// the switch off, or by editing an address whose id contains "cacheId-". Other
			// logged-in shipping saves go straight to the server, and the plain mode may ask for
			// re-authentication first.
			boolean needGCStateValidation = false;
			if (isAddShippingAddressLoginUser) {
				if (isAddAddress) {
					if (!isAddressDefaultFlag.isChecked()) {
						needGCStateValidation = true;
					}
				} else if (null != userInfoAddress
						&& userInfoAddress.getAddressId().contains("cacheId-")) {
					needGCStateValidation = true;
				}
			}
			if (isAddShippingAddressNotLoginUser || needGCStateValidation) {
				progressDialog(false);
				updateShippingAddressGiftCardDetail();
			} else {
				if (!isAddShippingAddressLoginUser && !isAddShippingAddressNotLoginUser) {
					setNavigationIfNotShippingAddress();
				} else {
					requestToAPIServer();
				}
			}
		}
	}

	/**
	 * The two shipping modes use a separate last-name error label, placed in their own layout.
	 */
	private void setLastNameErrorMessage() {
		if (!isAddShippingAddressNotLoginUser && !isAddShippingAddressLoginUser) {
			lastNameErrorMessage.setVisibility(View.VISIBLE);
		} else {
			gcLastNameErrorMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set navigation for ReAuthenticate Dialog.
	 */
	private void setNavigationIfNotShippingAddress() {
		if (reAuthenticateDialog == null) {
			reAuthenticateDialog = new ReAuthenticateDialog(getActivity());
		}
		// The dialog appears only while SHOW_REAUTHENTICATE_DIALOG is false and the login was
		// neither through Facebook nor Google. The save callback sets that flag to true, so later
		// saves in the plain mode skip the dialog.
		if (!SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity())
				&& !IS_FB_LOGIN.getBooleanValue(getActivity()) && !IS_GOOGLE_LOGIN.getBooleanValue(getActivity())) {
			reAuthenticateDialog.setOnClickListener(AddressFragment.this);
			reAuthenticateDialog.createDialog();
			reAuthenticateDialog.show();
		} else {
			requestToAPIServer();
		}
	}

	/**
	 * Hides every error label, including both last-name labels, so only errors from the current
	 * validation stay visible.
	 */
	private void resetErrorMessage() {
		firstNameErrorMessage.setVisibility(View.GONE);
		lastNameErrorMessage.setVisibility(View.GONE);
		addressErrorMessage.setVisibility(View.GONE);
		addressTwoErrorMessage.setVisibility(View.GONE);
		cityErrorMessage.setVisibility(View.GONE);
		zipCodeErrorMessage.setVisibility(View.GONE);
		gcLastNameErrorMessage.setVisibility(View.GONE);
		stateErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Validates the address fields and returns the keys of the invalid ones.
	 */
	private List<String> validateText(String firstName, String lastName, String addressLineOne,
			String addressLineTwo, String city, String zipcodes) {
		List<String> errorFields = new ArrayList<>();
		// An empty name gets the "empty" message and a name that fails the pattern gets the
		// "invalid" message. The visibility is set later by validateAddress.
		if (!"".equalsIgnoreCase(firstName) && firstName != null) {
			if (!isValid(firstName.trim(), namePattern)) {
				errorFields.add(FIRST_NAME);
				firstNameErrorMessage.setText(R.string.invalid_first_name_alert);
			}
		} else {
			errorFields.add(FIRST_NAME);
			firstNameErrorMessage.setText(R.string.empty_first_name_alert);
		}

		if (!"".equalsIgnoreCase(lastName) && lastName != null) {
			if (!isValid(lastName.trim(), namePattern)) {
				errorFields.add(LAST_NAME);
				lastNameErrorMessage.setText(R.string.invalid_last_name_alert);
				gcLastNameErrorMessage.setText(R.string.invalid_last_name_alert);
			}
		} else {
			errorFields.add(LAST_NAME);
			lastNameErrorMessage.setText(R.string.empty_last_name_alert);
			gcLastNameErrorMessage.setText(R.string.empty_last_name_alert);
		}

		if (!"".equalsIgnoreCase(addressLineOne) && addressLineOne != null) {
			if (!isValid(addressLineOne.trim(), addressPattern)) {
				errorFields.add(EDIT_ADDRESS_LINE_ONE);
				addressErrorMessage.setText(R.string.invalid_address_alert);
			}
		} else {
			errorFields.add(EDIT_ADDRESS_LINE_ONE);
			addressErrorMessage.setText(R.string.address_alert);
		}
		// Line two is optional and is checked only when it has text.
		if (!CommonUtils.isEmptyTextOrNull(addressLineTwo)) {
			if (!isValid(addressLineTwo.trim(), addressPattern)) {
				errorFields.add("editAddressLineTwo");
				addressTwoErrorMessage.setText(R.string.invalid_address_alert);
			}
		}
		// A non-empty city that differs from mCity is replaced with mCity. Because the saved value
		// is read from the field later, the geocoded city wins: a typed "Toronto West" becomes
		// "Toronto". A null mCity empties the field.
		if ("".equalsIgnoreCase(city)) {
			errorFields.add("city");
			cityErrorMessage.setText(R.string.city_alert);
		} else {
			if (!city.equalsIgnoreCase(mCity)) {
				editCity.setText(mCity);
			}
		}
		// A non-empty zip that has no successful lookup behind it is an error. Fewer than five
		// characters, for example "123", get the shorter-length message; otherwise the invalid
		// message is shown.
		if ("".equalsIgnoreCase(zipcodes)) {
			errorFields.add(ZIP_CODE);
			zipCodeErrorMessage.setText(R.string.zip_code_error_message);
		} else if (!isZipcodeValid) {
			errorFields.add(ZIP_CODE);
			if (zipcodes.length() < 5) {
				zipCodeErrorMessage.setText(getString(R.string.invalid_zip_code_less_than_five_alert));
			} else {
				zipCodeErrorMessage.setText(R.string.invalid_zip_code_alert);
			}
		}

		// A state is required only in the shipping modes, where a state text still equal to the
		// hint counts as missing.
		if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
			if (stateTextView.getText().toString().trim().equalsIgnoreCase(getString(R.string.state_dropdown_hint))) {
				errorFields.add("state");
			}

			float scale = getResources().getDisplayMetrics().density;
			int firstMargin = 0;
			int lastMargin = 0;
			boolean firstNameError = false;
			boolean lastNameError = false;
			/**
			 *Set margin dynamically for FirstName and LastName TextView 
			 */
			if (isAddShippingAddressLoginUser) {
				for (int i = 0; i < errorFields.size(); i++) {
					firstNameError |= getFirstNameEmptyStatus(errorFields.get(i));
					lastNameError |= getLastNameEmptyStatus(errorFields.get(i));
				}

				if (firstNameError == false && lastNameError == false) {
					firstMargin = (int) (20 * scale + 0.5F);
				}

				LinearLayout.LayoutParams firstNameLayout = (LinearLayout.LayoutParams) editFirstName
						.getLayoutParams();
				firstNameLayout.setMargins(0, firstMargin, 0, 0);
				editFirstName.setLayoutParams(firstNameLayout);

				if (firstNameError == true && lastNameError == true) {
					lastMargin = 0;
				} else if (firstNameError == false && lastNameError == false) {
					lastMargin = (int) (20 * scale + 0.5F);
				} else if (firstNameError == false && lastNameError == true) {
					lastMargin = (int) (20 * scale + 0.5F);
				} else {
					lastMargin = (int) (20 * scale + 0.5F);
				}
				gcLastNameErrorMessage.setPadding(gcLastNameErrorMessage.getPaddingLeft(), lastMargin,
						gcLastNameErrorMessage.getPaddingRight(), gcLastNameErrorMessage.getPaddingBottom());
			}
		}
		return errorFields;
	}

	/**
	 * Both helpers return true when the error key names that field, ignoring case. They are used
	 * to collect the name errors for the margin logic.
	 */
	public boolean getFirstNameEmptyStatus(String errorFields) {
		return FIRST_NAME.equalsIgnoreCase(errorFields);
	}

	public boolean getLastNameEmptyStatus(String errorFields) {
		return LAST_NAME.equalsIgnoreCase(errorFields);
	}

	private boolean isValid(String string, Pattern pattern) {
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}

	/**
	 * Validate password
	 * 
	 * @return true or false based on pattern
	 */
	public boolean isValidPassword(String password, Pattern pattern) {
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	/**
	 * handle Error message
	 */
	private void editProfileErrorHandler(String errorMessage) {
		profileService.rollbackUserProfileData(getActivity());
		progressDialog(false);
		if (CommonUtils.hasErrorMessage(errorMessage)) {
			if (errorMessage == null || "".equalsIgnoreCase(errorMessage)) {
				errorMessage = getResources().getString(R.string.edit_profile_update_data_fail_msg);
			}
			showAlertDialog(errorMessage);
		} else {
			CommonUtils.showServiceOffDialog(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog's link opens the forgot-password screen, and its close button simply
		// dismisses it.
		case R.id.reauthenticate_dialog_link:
			reAuthenticateDialog.dismiss();
			progressDialog(false);
			sendNavigationData(FragmentNavigation.FORGOT_PASSWORD, null);
			break;
		case R.id.close_button:
			progressDialog(false);
			reAuthenticateDialog.dismiss();
			break;
		case R.id.reauthenticate_dialog_ok_button:
			reAuthenticationDialogOkButtonClicked();
			break;
		case R.id.cancel_address_button:
			// Cancel pops this fragment off the back stack immediately.
			getFragmentManager().popBackStackImmediate();
			break;
		case R.id.submit_address_button:
			validateAddress();
			break;
		default:
			break;
		}

	}

	/**
	 * Click listener of re-authenticate ok button
	 */
	private void reAuthenticationDialogOkButtonClicked() {
		// The password must be non-empty, match the strength pattern and equal the decrypted
		// stored EP value. Then an encrypted copy is saved under REAUTHENTICATE, the dialog closes
		// and the request is sent. Any failed check only outlines the field in red.
		String confirmPassword = reAuthenticateDialog.getConfirmPass();
		try {
			SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
			if (!CommonUtils.isEmptyTextOrNull(confirmPassword)) {
				if (isValidPassword(confirmPassword, mPasswordPattern)) {
					String strPost = simpleCrypto.decrypt(getActivity(),
							"ENCRYPTION_KEY_PLACEHOLDER",
							EP.getStringValue(getActivity()));
					if (confirmPassword.equals(strPost)) {
						REAUTHENTICATE.setStringValue(getActivity(),
								simpleCrypto.encrypt(getActivity(),
										"ENCRYPTION_KEY_PLACEHOLDER", confirmPassword));
						reAuthenticateDialog.dismiss();

						requestToAPIServer();
					} else {
						reAuthenticateDialog.setRedBorder();
					}
				} else {
					reAuthenticateDialog.setRedBorder();
				}
			} else {
				reAuthenticateDialog.setRedBorder();
			}
		} catch (NoSuchPaddingException exception) {
			Log.e(ERROR, "a no such padding exception was thrown", exception);
		} catch (NoSuchAlgorithmException exception) {
			Log.e(ERROR, "a no such algorithm exception was thrown", exception);
		} catch (InvalidKeyException exception) {
			Log.e(ERROR, "an invalid key exception was thrown", exception);
		} catch (BadPaddingException exception) {
			Log.e(ERROR, "a bad padding exception was thrown", exception);
		} catch (IllegalBlockSizeException exception) {
			Log.e(ERROR, "an illegal block size exception was thrown", exception);
		}
	}

	private void requestToAPIServer() {
		// ProfileService is fetched lazily because editProfileCallback and the error handler both
		// use this field.
		progressDialog(true);
		if (profileService == null) {
			profileService = ProfileService.getInstance();
		}
		try {
			// The action is ADD or UPDATE depending on isAddAddress, with the model built from the
			// form at this moment.
			if (isAddAddress) {
				profileService.updateAddress(getActivity(), getUserInfoAddress(), editProfileCallback,
						ProfileService.ActionType.ADD);
			} else {
				profileService.updateAddress(getActivity(), getUserInfoAddress(), editProfileCallback,
						ProfileService.ActionType.UPDATE);
			}
		} catch (BaseException exception) {
			// A BaseException thrown while starting the request is reported and passed to the
			// error handler with a null message.
			Log.e(ERROR, "a base exception was thrown", exception);
			CommonUtils.setAnalyticsForUsageError(ADDRESS, "API error", SERVER_ERROR);
			editProfileErrorHandler(null);
		}
	}

	/**
	 * Success and failure call back of edit profile API
	 */
	ServiceListener editProfileCallback = new ServiceListener() {

		@Override
		public void onSuccess(Object response) {
			try {
				// The response text is changed from "[[]]" to "[]" before it is committed.
				// commitUserProfileData returns null on success and an error message otherwise.
				String editResponse = response.toString().replace("[[]]", "[]");
				String errorMessage = profileService.commitUserProfileData(getActivity(),
						editResponse);
				if (errorMessage == null) {
					// The shipping modes sync the switch with the default id. The plain mode
					// records that re-authentication has happened, so the dialog is skipped next
					// time.
					if (isAddShippingAddressLoginUser || isAddShippingAddressNotLoginUser) {
						setAddressDefaultFlag();
					} else {
						SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), true);
					}
					UserProfileModel profileFetchData = CommonUtils.convertJsonToClass(USER_PROFILE
							.getStringValue(getActivity()), UserProfileModel.class);
					// The profile is re-read after the commit. When editing with the switch
					// checked and the stored default id still differs from this address, a DEFAULT
					// request is chained. Its response comes back here and ends the chain once the
					// ids match.
					if (!isAddAddress && isAddressDefaultFlag.isChecked()
							&& !(profileFetchData.getUserInfo().getDefaultAddressId() + "")
							.equalsIgnoreCase(userInfoAddress.getAddressId())) {
						profileService.updateAddress(getActivity(), getUserInfoAddress(),
								editProfileCallback, ProfileService.ActionType.DEFAULT);
					} else {
						progressDialog(false);
						setNavigationByShippingAddressStatus();
					}
				} else {
					CommonUtils.setAnalyticsForUsageError(ADDRESS, SERVICE_ERROR, SERVER_ERROR);
					editProfileErrorHandler(errorMessage);
				}
			} catch (Exception exception) {
				Log.e(ERROR, "an exception was thrown", exception);
				progressDialog(false);
				CommonUtils.setAnalyticsForUsageError(ADDRESS, SERVICE_ERROR, SERVER_ERROR);
				if (isAdded()) {
					showAlertDialog(getString(R.string.service_off_message));
				}
			}
		}

		// Checks the switch when this address's id equals the default id of userInfo, which was
		// read when the view was created.
		private void setAddressDefaultFlag() {
			isAddressDefaultFlag.setChecked(false);
			if (null != userInfo  && null !=  userInfoAddress.getAddressId()) {
				String defaultAddressId = userInfo.getDefaultAddressId() + "";
				if (defaultAddressId.equalsIgnoreCase(userInfoAddress.getAddressId())) {
					isAddressDefaultFlag.setChecked(true);
				}
			}
		}

		// A logged-in shipping user who did not come from express settings goes to the address
		// list. Everyone else returns to the previous screen.
		private void setNavigationByShippingAddressStatus() {
			if (isAddShippingAddressLoginUser && !isFromExpressSettings) {
				openAddressListScreen(false);
			} else {
				getFragmentManager().popBackStackImmediate();
			}
		}

		@Override
		public void onFailure(String errorMessage) {
			CommonUtils.setAnalyticsForUsageError(ADDRESS, SERVICE_ERROR, SERVER_ERROR);
			editProfileErrorHandler(null);
		}
	};

	/**
	 * Request code 0 is matched in onActivityResult to continue after a successful login.
	 */
	private void openLoginScreen() {
		CommonUtils.setAnalyticsForLoginFrom(ADDRESS);
		Bundle intentBundle = new Bundle();
		intentBundle.putBoolean("fromOptionMenu", true);
		Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
		intent.putExtra("intentFromOptionMenu", intentBundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * Saves the shipping address in the local cache and opens the address list
	 */
	private void updateShippingAddressGiftCardDetail() {
		// Adds or edits a shipping address only in the local cache, then opens the address list.
		// The cache id is "cacheId-" followed by the list size before insertion: with two cached
		// entries, the new id is "cacheId-2". The new address goes to the front, every other entry
		// loses its default flag, and the new one is the default only when the user is logged in.
		boolean isLoginUser = LOGIN.getBooleanValue(getActivity());
		List<AddressModel> addAddresses = null;
		AddressModel addUserInfoAddress = getUserInfoAddress();
		AddressList addAddressList = CacheUtils.getInstance().getShippingAddressCache(
				getActivity());
		if (null != addAddressList && null != addAddressList.getAddress()) {
			addAddresses = addAddressList.getAddress();
			if (isAddAddress) {
				String cacheId = String.format("cacheId-%d", addAddresses.size());
				addUserInfoAddress.setAddressId(cacheId);
				// getUserInfoAddress returns the same shared object, so the cache id set just
				// above is kept on setAddressModel.
				AddressModel setAddressModel = getUserInfoAddress();
				setAddressModel.setIsDefault(isLoginUser);
				for (int i = 0; i < addAddresses.size(); i++) {
					addAddresses.get(i).setIsDefault(false);
				}

				addAddresses.add(0, setAddressModel);
			} else {
				// When editing, the cached entry whose id matches ignoring case is replaced.
				addAddresses = getAddressModify(addAddresses, addUserInfoAddress);
			}
		} else {
			// With no cache yet, a new list is started whose single entry gets the id "cacheId-0".
			addAddresses = new ArrayList<AddressModel>();
			String cacheId = String.format("cacheId-%d", 0);
			addUserInfoAddress.setAddressId(cacheId);
			addAddresses.add(getUserInfoAddress());
		}
		CacheUtils.getInstance().setShippingAddressCache(getActivity(), addAddresses);
		openAddressListScreen(false);
	}

	/**
	 * Replaces only the first entry whose id matches ignoring case. With no match, the list comes
	 * back unchanged.
	 */
	private List<AddressModel> getAddressModify(List<AddressModel> addAddresses,
			AddressModel addUserInfoAddress) {
		for (int i = 0; i < addAddresses.size(); i++) {
			String addressId = addAddresses.get(i).getAddressId();
			if (addressId.equalsIgnoreCase(addUserInfoAddress.getAddressId())) {
				addAddresses.set(i, addUserInfoAddress);
				break;
			}
		}
		return addAddresses;
	}

	private void openAddressListScreen(boolean isFromLogin) {
		Bundle bundle = new Bundle();
		// "isFromLogin" tells the address list screen whether it was reached right after a login.
		// giftCardDetailPosition is passed back as it was received.
		bundle.putInt("extraGiftCardDetailPosition", giftCardDetailPosition);
		bundle.putBoolean("isOpenAddressList", false);
		bundle.putBoolean("isFromLogin", isFromLogin);

		sendNavigationData(FragmentNavigation.SELECT_SHIPPING_ADDRESS, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, the address list opens. If a card has not been acknowledged,
		// the "dialog shown" flag is reset so the payment settings dialog can appear.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			openAddressListScreen(true);
			if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
				IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
				CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
			}
		}
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}

	/**
	 * Get Pixel Value
	 * @param dp
	 */
	private int getPixel(int dp) {
		int pixel = dp;
		if (isAdded()) {
			float scale = getActivity().getResources().getDisplayMetrics().density;
			pixel = (int) ((dp * scale) + 0.5F);
		}
		return pixel;
	}
}
