/*
 * Lets the user set a shipping address and shipping method for each physical gift card in a mail
 * order. It works either on a new batch of cards described by the fragment arguments, or on one
 * card being edited from the shopping bag. In new mode, setGiftCardData builds the cards and
 * prefills them from the express checkout settings that validateExpressSetting resolves. In edit
 * mode the gift card design list is fetched first, and setEditCardDetailData feeds the edited card
 * into the same setup. cardDetailList is shared with GiftCardOrderDetailUtils, which gets the row
 * container, the list and this fragment as its listener. On continue, the cards are merged into
 * the cached gift card order and sent as a create-order request. On success the caches are written
 * and the cart opens, and on return onResume trims the local list against the cached order.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.GiftCardService;
import com.talrino.mobile.thecapitalgrille.network.service.OrderService;
import com.talrino.mobile.thecapitalgrille.ui.activity.CartActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardsActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateOrders;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.GiftCardOrderDetailUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.SpannableTextUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressList;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.CreateOrders;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.ExpressCheckoutSettings;
import com.dorvavio.droid.talrino.ui.model.GiftCardDesign;
import com.dorvavio.droid.talrino.ui.model.MenuItemModel;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen of OGC by mail, input order details.
 *
 */
public class OGCByMailInputOrderDetailFragment extends CustomFragment implements
	GiftCardOrderDetailUtils.OnSelectGiftCardRowListClicked, View.OnClickListener {

	/**
	 * Argument keys read by this fragment. Type, quantity, greeting card, amount and design
	 * describe a new batch. The mere presence of EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG switches the
	 * screen into edit mode, and its value is the CardDetails to edit.
	 */
	public static final String EXTRA_GIFT_CARD_TYPE = "giftCardType";
	public static final String EXTRA_GIFT_CARD_QUANTITY = "giftCardQuantity";
	public static final String EXTRA_GIFT_CARD_GREETING_CARD = "giftCardGreetingCardId";
	public static final String EXTRA_GIFT_CARD_AMOUNT = "giftCardAmount";
	public static final String EXTRA_GIFT_CARD_DESIGN = "giftCardDesignObj";
	public static final String EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG = "editGiftCardInBag";
	/**
	 * Index of the edited card within the cached gift card list, also handed to the row helper as
	 * the item position.
	 */
	public static final String EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG_POSITION = "editGiftCardInBagPosition";
	/**
	 * Key under which the card position travels to the address screens, so the chosen address can
	 * come back to updateSelectedShippingAddress for that card.
	 */
	public static final String EXTRA_GIFT_CARD_DETAIL_POSITION = "extraGiftCardDetailPosition";
	
	/**
	 * Position value that makes updateSelectedShippingAddress only apply express settings; callers
	 * pass it in place of a card position.
	 */
	public static final int VALIDATE_EXPRESS_SETTINGS = 999;

	
	/**
	 * Gift card order being built for submission: taken from the cache or made fresh in
	 * onContinueGiftCardByMail, and written back to the cache only after the order request
	 * succeeds.
	 */
	private GiftCardByMailModel tempGiftCardOrders;
	/**
	 * Cards shown on this screen, passed to the row helper through appendData. In edit mode it
	 * holds just the edited card at index 0.
	 */
	private ArrayList<CardDetails> cardDetailList;
	private GiftCardOrderDetailUtils giftCardOrderDetailUtils;
	private ScrollView orderDetailsPage;
	private Button continueBtn; 
	private LinearLayout shippingAmountInformationTxt;
	private TextView emptyShippingAddressMethod, orderTotalMaximumExceed;
	
	private String giftCardType;
	/**
	 * editCardDetailPosition is set only in edit mode. maximumGCOrderTotal stays 0 unless the site
	 * config is cached when setGiftCardData runs.
	 */
	private int editCardDetailPosition, maximumGCOrderTotal;
	
	/**
	 * isAddNewCardDetails marks that this screen's cards were already appended to the cached
	 * order, so a later continue replaces them instead of adding them again.
	 * isSelectShippingAddress stops the onResume cache merge while an address screen is in use.
	 * isBillingShipping means the total reached the billing-address amount. isContinueShopping
	 * asks onResume to resynchronize after the cart returns.
	 */
	private boolean isEditCardDetail = false, isAddNewCardDetails=false, isSelectShippingAddress=false, isBillingShipping=false, isContinueShopping=false;
	
	private static final String TAG = OGCByMailInputOrderDetailFragment.class.getSimpleName();

	/**
	 * Kept across view re-creation, so coming back from the back stack returns the same view with
	 * its rows and state instead of rebuilding them.
	 */
	private View mRootView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so the list outlives the view and keeps the user's
		// choices while address screens are shown.
		cardDetailList = new ArrayList<CardDetails>();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		int giftCardItemPosition = 0;
		// Edit mode is decided on each call from the arguments, before the cached-view check.
		if (bundle != null ) {
			if(bundle.containsKey(EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG)) {
				isEditCardDetail = true;
			}
		}
		// Setup runs only the first time; later calls return the cached view untouched.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_ogc_by_mail_input_details, container, false);
			orderDetailsPage = (ScrollView) mRootView.findViewById(R.id.card_order_detail_parent);
			shippingAmountInformationTxt = (LinearLayout) mRootView.findViewById(R.id.shipping_amount_information_txt);
			continueBtn = (Button) mRootView.findViewById(R.id.card_detail_continue_button);
			Button cancelButton = (Button) mRootView
					.findViewById(R.id.card_detail_cancel_button);
			emptyShippingAddressMethod = (TextView) mRootView.findViewById(R.id.card_detail_empty_shipping);
			orderTotalMaximumExceed =  (TextView) mRootView.findViewById(R.id.gc_maximum_exceed);
			TextView phoneNumberTextButton = (TextView) mRootView.findViewById(R.id.phone_number_text_button);
			cancelButton.setOnClickListener(this);
			phoneNumberTextButton.setOnClickListener(this);
			
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_lato_std));

			// Turns part of the exceed message into a clickable span. Tapping it marks the call as
			// coming from that message, so the confirmed call is logged in makePhoneCall.
			orderTotalMaximumExceed.setText(SpannableTextUtils.addClickablePart(getActivity(), orderTotalMaximumExceed.getText().toString(), new SpannableTextUtils.OnSpannableTextClickListener() {

				@Override
				public void OnSpannableTextClick(String clickableText) {
					isExceedAmount = true;
					makePhoneCall(clickableText);
				}
			}, R.color.tcg_brown, false, font, false, false));
			// The highlight color is set only while attached, since getResources needs an attached
			// fragment.
			if (isAdded()) {
				orderTotalMaximumExceed.setHighlightColor((getResources().getColor(R.color.highlight_color_transparent)));
			}


			// Hidden until data is ready. setGiftCardData shows it, which in edit mode happens
			// only after the gift card list arrives.
			orderDetailsPage.setVisibility(View.GONE);

			// A missing bundle or key leaves the position at 0.
			if(bundle!=null)
				giftCardItemPosition = bundle.getInt(EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG_POSITION);
			
			LinearLayout giftCardOrderDetail = (LinearLayout) mRootView.findViewById(R.id.gc_order_detail_list);
			giftCardOrderDetailUtils = new GiftCardOrderDetailUtils(getActivity(), giftCardOrderDetail, this, giftCardItemPosition);
			// Edit mode needs the design list to find the edited card's amounts, so it loads
			// asynchronously and continues in giftCardServiceCallBack. New mode builds the rows
			// straight from the arguments.
			if (isEditCardDetail) {
				GiftCardService giftCardService = GiftCardService.getInstance();
				try {
					progressDialog(true);
					giftCardService.getGiftCardList(getActivity(), giftCardServiceCallBack);
				} catch (BaseException e) {
					// A synchronous failure takes the same path as a failed callback: progress
					// closed and a dialog that leaves the screen.
					handleServiceFailed();
					LOG.e(TAG, e);
				}
			}
			else{
				setGiftCardData();
			}
		}
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isAdded()) {
			// Announces the screen title for accessibility, only while the fragment is attached.
			CommonUtils.sendAccessibilityEvent(getView(), getResources().getString(R.string.talk_gift_card_tittle));
		}
	}

	/**
	 * Gets the gift card list from the service and hands it to the edit screen
	 * setup, which looks up the design of the card being edited.
	 */
	private ServiceCallBack.ServiceListener giftCardServiceCallBack = new ServiceCallBack.ServiceListener() {

		@Override
		public void onSuccess(Object result) {
			progressDialog(false);
			GiftCardByMailModel getGiftCardsResponse = CommonUtils
					.convertJsonToClass(result.toString(),
							GiftCardByMailModel.class);
			// A null or empty list closes progress but leaves the page hidden, with no dialog
			// shown.
			if (getGiftCardsResponse != null && getGiftCardsResponse.getGiftCards() != null) {
				List<GiftCardDesign> giftList = getGiftCardsResponse.getGiftCards();
				if(!giftList.isEmpty()){
					setEditCardDetailData(giftList);
				}
			}
		}

		@Override
		public void onFailure(String result) {
			// Passing true makes the logged failure cause read as the code followed by the reason.
			setTalrinoAnalyticsForError(true, null, "Service/Connection Error", "SERVER_ERROR");
			handleServiceFailed();
		}
	};

	/**
	 * Shows the service-off dialog only while attached. Its OK button finishes the activity in
	 * edit mode and pops this fragment off the back stack otherwise.
	 */
	private void handleServiceFailed() {
		progressDialog(false);
		if (isAdded()) {
			final CommonPopupDialog serviceOffDialog = new CommonPopupDialog(getActivity());
			serviceOffDialog.createDialog(
					null,
					getString(R.string.service_off_message),
					getActivity().getResources().getString(R.string.button_text_ok),
					null,
					true);
			serviceOffDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceOffDialog.dismiss();
					if (isEditCardDetail) {
						getActivity().finish();
					}
					else{
						getFragmentManager().popBackStackImmediate();
					}
				}
			});
			if (!serviceOffDialog.isShowing()) {
				serviceOffDialog.show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After a batch was appended to the cache, and unless the user is returning from an
		// address screen, the last N cached cards are copied into the local list, where N is its
		// current size. For example, with 5 cached and 2 local cards the start index is 3, so
		// entries 3 and 4 are appended. A negative start skips both the copy and the helper clear.
		if (isAddNewCardDetails && !isSelectShippingAddress) {
			GiftCardByMailModel cacheOrder = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());
			List<CardDetails> giftCardList = cacheOrder.getGiftCardList();
			int startTempIndex = giftCardList.size() - cardDetailList.size();
			int endTempIndex = giftCardList.size();
			if (startTempIndex >= 0) {
				giftCardOrderDetailUtils.clear();

				for (int index = startTempIndex; index < endTempIndex; index++) {
					cardDetailList.add(giftCardList.get(index));
				}
			}
		}
		
		// Set by continueShopping and cleared here, so the trim runs once per return from the
		// cart. onActivityResult clears the flag first when the cart reports a cancel, since
		// Android delivers onActivityResult before onResume.
		if (isContinueShopping) {
			synchronizeItem();
			isContinueShopping = false;
		}
	}
	
	/**
	 * Trims the local list to the number of priced items in the cached order, then refreshes the
	 * rows. Removal starts at index 0: with 3 local cards and 1 priced item, the first 2 cards go
	 * and the last stays. Fewer local cards than items changes nothing, and without cached order
	 * items nothing happens.
	 */
	public void synchronizeItem() {
		 OrdersModel ordersResponse = CacheUtils.getInstance().getOrderDetailCache(getActivity());
		 int giftCardQuantity = 0;
		 
		 if (ordersResponse != null && ordersResponse.getOrders() != null && ordersResponse.getOrders().getItems() != null) {
			 
			 for (int index = 0; index < ordersResponse.getOrders().getItems().size(); index++) {
				MenuItemModel menuItem = ordersResponse.getOrders().getItems().get(index);
				 // Each price must be a whole-number string, because Integer.parseInt throws
				 // NumberFormatException on text such as "25.00".
				 if (Integer.parseInt(menuItem.getPrice()) > 0) {
					 giftCardQuantity++;
				}
			}
			 
			 if (giftCardQuantity != cardDetailList.size()) {
				 int updateIndex = cardDetailList.size() - giftCardQuantity;
				 
				 if (updateIndex > 0) {
					 for (int index = 0; index < updateIndex; index++) {
						 cardDetailList.remove(0);
					}
				 }
			}
			 
			 giftCardOrderDetailUtils.notifySetDataChanged();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_base, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Builds or refreshes the rows. It reads the arguments, the cached site config and the cached
	 * order, then hands the row helper the total, billing flag, shipping methods and order
	 * maximum. In new mode the arguments bundle must be present, as its getters are called without
	 * a null check.
	 */
	private void setGiftCardData() {
		orderDetailsPage.setVisibility(View.VISIBLE);
		orderTotalMaximumExceed.setVisibility(View.GONE);

		Bundle bundle = getArguments();
		float giftCardAmount=0.00f;
		// Reset first so that only the current total decides whether cards ship to the billing
		// address.
		isBillingShipping = false;
		
		SiteConfigModel siteConfigData = CacheUtils.getInstance().getSiteConfigCache(getActivity());
		if (bundle!=null && bundle.containsKey(EXTRA_GIFT_CARD_TYPE)) {
			giftCardType=bundle.getString(EXTRA_GIFT_CARD_TYPE);
		}
		
		// Express settings are resolved before the cards are created, so each new card starts with
		// the default address and method.
		if (!isEditCardDetail) {
			int giftCardQuantity = bundle.getInt(EXTRA_GIFT_CARD_QUANTITY);
			String giftCardGreetingCardId = bundle.getString(EXTRA_GIFT_CARD_GREETING_CARD);
			giftCardAmount = getDollarValue(bundle.getString(EXTRA_GIFT_CARD_AMOUNT));
			GiftCardDesign giftCardData = (GiftCardDesign) bundle.getSerializable(EXTRA_GIFT_CARD_DESIGN);
			
			validateExpressSetting();
			// The list is filled only once; on a later pass the existing cards and the user's
			// choices stay.
			if (cardDetailList.isEmpty()) {
				for (int index = 0; index < giftCardQuantity; index++) {
					CardDetails cardDetail = new CardDetails();
					if (giftCardData != null) {
						cardDetail.setType(giftCardData.getType());
						cardDetail.setCardName(giftCardData.getDisplayName());
						cardDetail.setCategoryId(giftCardData.getCategoryId());
						cardDetail.setCatalogRefId(giftCardData.getCatalogRefId());
						cardDetail.setCardImageURL(giftCardData.getGiftCardImg());
						cardDetail.setGiftCardId(giftCardData.getGiftCardId());
					}
					cardDetail.setGreetingCardId(giftCardGreetingCardId);
					cardDetail.setAmount(giftCardAmount);
					
					if (expressSettingShippingAddress != null) {
						cardDetail.setShippingAddress(expressSettingShippingAddress);
					}
					if (expressSettingShippingMethod != null) {
						cardDetail.setShippingMethod(expressSettingShippingMethod);
					}
					cardDetailList.add(cardDetail);
				}
			}
			shippingAmountInformationTxt.setVisibility(View.GONE);
			// From here giftCardAmount is the batch total, so 3 cards of 50 give 150. In edit mode
			// it stays the edited card's own amount.
			giftCardAmount = (giftCardQuantity * giftCardAmount) ;
		}
		else{
			if (!cardDetailList.isEmpty()) {
				giftCardAmount = cardDetailList.get(0).getAmount();
			}
		}

		// Price already in the cached order; stays 0 when nothing is cached or there is no pricing
		// summary.
		float menuItemsTotal = 0f;
		OrdersModel orderDetailsResponse = CacheUtils.getInstance().getOrderDetailCache(getActivity());
		if (orderDetailsResponse != null && orderDetailsResponse.getOrders() != null) {
			CreateOrderModel orders = orderDetailsResponse.getOrders();
			if (orders.getPricingSummary() != null) {
				menuItemsTotal = orders.getPricingSummary().getPrice();
			}
		}

		// Example: a cached order priced 80 plus a 150 batch gives 230. That sum is compared with
		// the billing-address amount from the preferences, and reaching or passing it turns on
		// billing shipping and shows the exceed message.
		float totalOrderAmount = (menuItemsTotal + giftCardAmount) ;
		
		if (totalOrderAmount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
			isBillingShipping = true;
			orderTotalMaximumExceed.setVisibility(View.VISIBLE);
		}
		
		// When shipping to the billing address, cards carrying the STANDARD method lose it, so
		// continue fails until another method is chosen. This runs only when an express-setting
		// method was found.
		if (isBillingShipping) {
			if (expressSettingShippingMethod != null) {
				for(int index=0;index<cardDetailList.size();index++) {
					CardDetails carDetail =  cardDetailList.get(index);
					if (carDetail.getShippingMethod() != null && "STANDARD".equalsIgnoreCase(carDetail.getShippingMethod().getShippingMethod())) {
						carDetail.setShippingMethod(null);
						cardDetailList.set(index, carDetail);
					}
				}
			}
		}

		// The helper receives its data and settings before createUI draws the rows.
		giftCardOrderDetailUtils.appendData(cardDetailList);
		giftCardOrderDetailUtils.setContinueButton(continueBtn);
		giftCardOrderDetailUtils.setGiftCardAmount(totalOrderAmount);
		giftCardOrderDetailUtils.setIsSentToBillingAddress(isBillingShipping);
		
		if (siteConfigData != null) {
			if (siteConfigData.getShippingMethods() != null) {
				giftCardOrderDetailUtils.setShippingMethods(siteConfigData.getShippingMethods());
			}
			
			// Read only when the site config is cached; otherwise the field's earlier value, 0 at
			// first, is passed on.
			maximumGCOrderTotal = siteConfigData.getMaximumGCOrderTotal();
			giftCardOrderDetailUtils.setMaximumGCOrderTotal(maximumGCOrderTotal);
		}
		giftCardOrderDetailUtils.createUI();
	}
	
	/**
	 * Shipping address and method taken from the user's express checkout settings.
	 */
	private AddressModel expressSettingShippingAddress = null;
	private ShippingMethod expressSettingShippingMethod = null;
	
	/**
	 * Resolves the express checkout shipping method and address from the stored user profile and
	 * the cached site config into the two fields above. Neither field is reset here, so a value
	 * found by an earlier call stays when nothing matches now. Nothing changes when the profile
	 * string is empty or lacks user info or settings.
	 */
	private void validateExpressSetting() {
		SiteConfigModel siteConfigData = CacheUtils.getInstance().getSiteConfigCache(getActivity());
		String jsonResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		Bundle bundle = getArguments();
		// This is the per-card amount from the arguments, not the batch total; it is 0 when the
		// amount is absent or unparsable.
		float giftCardAmount=0.00f;
		
		if(bundle!=null && bundle.containsKey(EXTRA_GIFT_CARD_AMOUNT))
			giftCardAmount = getDollarValue(bundle.getString(EXTRA_GIFT_CARD_AMOUNT));
		
		if (!CommonUtils.isEmptyTextOrNull(jsonResponse)) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(jsonResponse, UserProfileModel.class);
			
			if(userProfileModel!=null && userProfileModel.getUserInfo()!=null) {
				UserInfoModel itemInfo = userProfileModel.getUserInfo();
				
				if (itemInfo.getExpressCheckoutSettings() != null) {
					ExpressCheckoutSettings settings = itemInfo.getExpressCheckoutSettings();
					String defaultShippingAddressId = settings
							.getDefaultShippingAddress();
					String shippingMethodId = settings.getShippingMethod();
					boolean tempStatus = false;

					if (siteConfigData != null) {
						if (siteConfigData.getShippingMethods() != null) {
							if (!CommonUtils.isEmptyTextOrNull(shippingMethodId)) {
								// Stops at the first method whose id matches after trimming,
								// ignoring case.
								for (int index = 0; !tempStatus
										&& index < siteConfigData
												.getShippingMethods().size(); index++) {
									if (siteConfigData.getShippingMethods().get(index)
											.getShippingMethodId().trim()
											.equalsIgnoreCase(shippingMethodId.trim())) {
										expressSettingShippingMethod = siteConfigData
												.getShippingMethods().get(index);
										// Example: a shipping amount of 7.5 becomes "$7.50". A
										// SECONDDAY method with a per-card amount of 250 or more
										// shows FREE instead, so the detail reads the name, a dash
										// and FREE.
										String shippingAmount = String
												.format("$%.2f", expressSettingShippingMethod
														.getShippingAmount());
										
										if ("SECONDDAY".equalsIgnoreCase(expressSettingShippingMethod.getShippingMethod().toUpperCase()) && giftCardAmount>=250) {
											shippingAmount = "FREE";
										}
										
										expressSettingShippingMethod.setDetail(expressSettingShippingMethod.getName() + " - " + shippingAmount);
										tempStatus = true;
									}
								}
							}
						}
					}
					// Reset so the address searches below can reuse the same stop flag.
					tempStatus = false;
					if (itemInfo.getAddresses() != null) {
						if (!itemInfo.getAddresses().isEmpty()) {
							if (!CommonUtils.isEmptyTextOrNull(defaultShippingAddressId)) {
								// First choice: the address whose nickname equals the express
								// setting's default shipping address value, trimmed and ignoring
								// case.
								for (int index = 0; !tempStatus
										&& index < itemInfo.getAddresses().size(); index++) {
									if (itemInfo.getAddresses().get(index)
											.getNickname().trim()
											.equalsIgnoreCase(defaultShippingAddressId.trim())) {
										expressSettingShippingAddress = itemInfo
												.getAddresses().get(index);
										tempStatus = true;
									}
								}
							}

							// Fallback when no nickname matched: the address whose addressId text
							// equals the profile's numeric default id, so id 42 matches "42" but
							// not "042".
							if (!tempStatus) {
								long addressId = itemInfo.getDefaultAddressId();
								for (int index = 0; !tempStatus
										&& index < itemInfo.getAddresses().size(); index++) {
									if (itemInfo.getAddresses().get(index)
											.getAddressId().trim()
											.equalsIgnoreCase(String.valueOf(addressId))) {
										expressSettingShippingAddress = itemInfo
												.getAddresses().get(index);
										tempStatus = true;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Edit-mode setup, reached from giftCardServiceCallBack with a non-empty design list. It
	 * relabels the button, puts the edited card into the list and passes the design with the same
	 * gift card id to the row helper. It then falls through to setGiftCardData.
	 */
	private void setEditCardDetailData(List<GiftCardDesign> giftList) {
		Bundle bundle = getArguments();
		
		continueBtn.setText(R.string.update_text);
		shippingAmountInformationTxt.setVisibility(View.GONE);

		CardDetails cardDetail = (CardDetails) bundle.getSerializable(EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG);
		// The list is empty before this, so the edited card sits at index 0, where
		// onContinueGiftCardByMail reads it.
		cardDetailList.add(cardDetail);
		editCardDetailPosition = bundle.getInt(EXTRA_EDIT_GIFT_CARD_SHOPPING_BAG_POSITION);

		boolean status = false;
		int index = 0;
		// The design list is scanned until a gift card id matches the edited card. The loop ends
		// on a match or at the end of the list.
		while (!status && index < giftList.size()) {
			GiftCardDesign giftCardDesign = giftList.get(index);

			if (cardDetail != null) {
				if (giftCardDesign.getGiftCardId().equalsIgnoreCase(cardDetail.getGiftCardId())) {
					giftCardOrderDetailUtils.setGiftCardAmountList(giftCardDesign);
					status = true;
				}
			}
			index++;
		}
		giftCardOrderDetailUtils.setIsEditCardDetail();
		setGiftCardData();
	}

	/**
	 * Edit mode closes the whole activity; new mode asks the host to cancel the gift card order
	 * flow.
	 */
	private void cancelGiftCardByMail() {
		if (isEditCardDetail) {
			getActivity().finish();
		} else {
			sendNavigationData(FragmentNavigation.OGC_CANCEL_ORDER_GIFT_CARD, null);
		}
	}
	
	/**
	 * Opens the shipping address selection, or the add/edit address screen
	 * when no address is available, for the card at the given position.
	 */
	@Override
	public void onSelectShippingAddress(int position) {
		// Marks that an address screen is open, so the onResume cache merge is skipped when the
		// user comes back.
		isSelectShippingAddress = true;
		
		Bundle b = new Bundle();
		boolean isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
		AddressList cacheResponse = CacheUtils.getInstance().getShippingAddressCache(getActivity());
		boolean isAddressAvailable = false;
		boolean isGuestUserAddress = false;

		if (cacheResponse != null && cacheResponse.getAddress() != null) {
			if (!cacheResponse.getAddress().isEmpty()) {
				isAddressAvailable = true;
			}
		}

		String jsonResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		UserProfileModel userProfileModel = CommonUtils
				.convertJsonToClass(jsonResponse, UserProfileModel.class);

		if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
			UserInfoModel itemInfo = userProfileModel.getUserInfo();
			// isGuestUserAddress ends true if any profile address has a first address line in
			// either of its two fields.
			if (!itemInfo.getAddresses().isEmpty()) {
				for (int index = 0; index < itemInfo.getAddresses().size(); index++) {
					AddressModel address = itemInfo.getAddresses().get(index);

					if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine1())
							|| !CommonUtils.isEmptyTextOrNull(address.getAddress1())) {
						isGuestUserAddress = true;
					}
				}
			}
		}
		
		if (giftCardType!=null) {
			b.putString(EXTRA_GIFT_CARD_TYPE, giftCardType);
		}
		
		// A cached non-empty address list, or a logged-in user with a filled profile address,
		// leads to the selection list. Otherwise the add/edit form opens, in add mode when the
		// card has no address and with the current address when it has one. The card position goes
		// along in both cases.
		if ((isLogin && isGuestUserAddress) || isAddressAvailable) {
			b.putInt(EXTRA_GIFT_CARD_DETAIL_POSITION, position);
			b.putSerializable("userInfoAddressDataKey",cardDetailList.get(position).getShippingAddress());
			sendNavigationData(FragmentNavigation.SELECT_SHIPPING_ADDRESS, b);
		} else {
			if (isLogin) {
				b.putBoolean("addShippingAddressLoginUser", true);
			} else {
				b.putBoolean("addShippingAddressNotLoginUser", true);
			}
			
			b.putInt(EXTRA_GIFT_CARD_DETAIL_POSITION, position);
			if (cardDetailList.get(position).getShippingAddress() != null) {
				b.putBoolean("isAddAddress", false);
				b.putSerializable("userInfoAddressDataKey", cardDetailList.get(position).getShippingAddress());
			} else {
				b.putBoolean("isAddAddress", true);
			}
			sendNavigationData(FragmentNavigation.ADD_EDIT_SHIPPING_ADDRESS, b);
		}
	}
	/**
	 * Set when the call starts from the exceed-message link, so only those confirmed calls are
	 * logged; cleared when the call dialog is cancelled.
	 */
	boolean isExceedAmount = false;
	
	/**
	 * Checks that every card has a shipping method and, unless sent to the
	 * billing address, a shipping address, then creates the order.
	 */
	@Override
	public void onContinueGiftCardByMail(boolean doUserConfirm) {
		// Any earlier error text is hidden before checking again.
		emptyShippingAddressMethod.setVisibility(View.GONE);
		boolean creditCardValid = true, shippingAddressStatus = true;

		// creditCardValid turns false when any card lacks a shipping method. shippingAddressStatus
		// turns false when any card lacks an address, which is checked only when not shipping to
		// the billing address.
		for (int index=0; index < cardDetailList.size(); index++) {
			CardDetails giftCardOrders =  cardDetailList.get(index);

			if (!(isBillingShipping)) {
				if (giftCardOrders.getShippingAddress() == null) {
					shippingAddressStatus = false;
				}
			}
			if (giftCardOrders.getShippingMethod() == null) {
				creditCardValid = false;
			}
		}

		if (creditCardValid && shippingAddressStatus) {
			// Without a network connection nothing is merged or sent, and the offline dialog is
			// shown.
			if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
				tempGiftCardOrders = CacheUtils.getInstance().getGiftCardOrderCache(getActivity());

				// No cached order yet: the local list becomes the order's list, and the flag
				// records that this screen's cards are in it.
				if (tempGiftCardOrders == null) {
					tempGiftCardOrders = new GiftCardByMailModel();
					tempGiftCardOrders.setGiftCardList(cardDetailList);

					isAddNewCardDetails = true;
				}
				else{
					List<CardDetails> cardsList = tempGiftCardOrders.getGiftCardList();

					// Edit mode replaces the card at its bag position with the edited card from
					// index 0.
					if (isEditCardDetail) {
						cardsList.set(editCardDetailPosition, cardDetailList.get(0));
					}
					else{
						// A repeat continue after an earlier append drops the last N cached cards,
						// N being the local count, then appends the current ones. For example, 5
						// cached and 2 local cards end as the first 3 plus the 2 current.
						// Otherwise the cards are simply appended and the flag is set.
						if (isAddNewCardDetails && (cardsList.size() >= cardDetailList.size())) {
							for (int index = 0; index < cardDetailList.size(); index++) {
								cardsList.remove(cardsList.size() - 1);
							}
							cardsList.addAll(cardDetailList);
						}
						else{
							isAddNewCardDetails = true;
							cardsList.addAll(cardDetailList);
						}
					}
				}
				
				// The order maximum from the site config is stored with the order before it is
				// cached.
				tempGiftCardOrders.setMaximumGCOrderTotal(maximumGCOrderTotal);
				OrderService orderService = OrderService.getInstance();
				// The request is built from the whole merged list, so every card in the order is
				// sent, not only this screen's.
				CreateOrders giftCardOrders = new GiftCardCreateOrders(getActivity(), tempGiftCardOrders.getGiftCardList()).getGiftCardOrders();
				giftCardOrders.setIgnoreAddressValidation(false);
				checkCreditCardDetailForRequest(doUserConfirm, orderService, giftCardOrders);
			}
			else{
				showOfflineModeDialog();
			}
		}
		else {
			// With both checks failing, the message is the method text, a blank line, then the
			// address text. With one failing, it is just that one text.
			String errorMessageDisplay = "";

			if (!creditCardValid) {
				errorMessageDisplay = getString(R.string.gc_empty_shipping_method);
			}

			if (!creditCardValid && !shippingAddressStatus) {
				errorMessageDisplay = errorMessageDisplay + "\n\n" + getString(R.string.gc_empty_shipping_address);
			} else if (!shippingAddressStatus) {
				errorMessageDisplay = getString(R.string.gc_empty_shipping_address);
			}
			
			emptyShippingAddressMethod.setText(errorMessageDisplay);
			emptyShippingAddressMethod.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends the create-order request. In edit mode it is sent only when status, the caller's
	 * confirmation flag, is true; new mode always sends. A BaseException closes progress, logs the
	 * failure and shows the service-off alert.
	 */
	private void checkCreditCardDetailForRequest(boolean status, OrderService orderService, CreateOrders giftCardOrders) {
			try {
				if (isEditCardDetail) {
					if (status) {
						progressDialog(true);
						orderService.createOrders(getActivity(), giftCardOrders, orderListener);
					}
				} else {
					progressDialog(true);
					orderService.createOrders(getActivity(), giftCardOrders, orderListener);
				}
			} catch (BaseException e) {
				Log.e("ERROR", "a base exception was thrown", e);
				progressDialog(false);
				setTalrinoAnalyticsForError(false, null, "Service/Connection Error", "SERVER_ERROR");
				showAlertDialog(getResources().getString(R.string.service_off_message));
			}
	}

	ServiceCallBack.ServiceListener orderListener = new ServiceCallBack.ServiceListener() {

		@Override
		public void onSuccess(Object result) {
			progressDialog(false);

			try {
				String errorMessage = "";
				JSONObject jsonObject = new JSONObject(result.toString());

				// A top-level error key marks a failed order even though the call itself
				// succeeded. A readable message is logged and shown; any other error body gets the
				// generic service-off dialog.
				if (jsonObject.has("error")) {
					ErrorModel errModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);

					if (errModel != null && errModel.getError()!=null && CommonUtils.hasErrorMessage(result.toString())) {
						// Clearing the flag sends the next continue into the append branch rather
						// than the replace-last branch.
						isAddNewCardDetails = false;
						errorMessage = errModel.getError().getMessage();
						setTalrinoAnalyticsForError(true, null, errorMessage, errModel.getError().getCode());
						CommonUtils.setAnalyticsForUsageError("Gift Card By Mail", errorMessage, errModel.getError().getCode());
						showAlertDialog(errorMessage);
					} 
					else {
						CommonUtils.showServiceOffDialog(getActivity());
					}

				} 
				else {
					OrdersModel orderResponse = CommonUtils.convertJsonToClass(result.toString(), OrdersModel.class);
					if (orderResponse != null) {
						setTalrinoAnalytics();
						// Both caches are written only after the order is accepted, so the cached
						// gift card list matches what was sent.
						CacheUtils.getInstance().setOrderDetailCache(getActivity(), orderResponse);
						CacheUtils.getInstance().setGiftCardOrderCache(getActivity(), tempGiftCardOrders);
						if (isEditCardDetail) {
							getActivity().finish();
						} 
						else {
							// New mode opens the cart; edit mode just finishes the activity.
							continueShopping();
						}
					} else {
						isAddNewCardDetails = false;
						setTalrinoAnalyticsForError(true, null, "Service/Connection Error", "SERVER_ERROR");
						CommonUtils.setAnalyticsForUsageError("Gift Card By Mail", "Service error", "SERVER_ERROR");
						if (isAdded()) {
							showAlertDialog(getResources().getString(R.string.service_off_message));
						}
					}
				}

			} catch (JSONException e) {
				// Response text that is not valid JSON is handled like a service failure.
				Log.e("ERROR", "a json exception was thrown", e);
				isAddNewCardDetails = false;
				if (isAdded()) {
					showAlertDialog(getResources().getString(R.string.service_off_message));
				}
			}
		}

		/**
		 * Call back method : When the order is success set the talrinoAnalytics
		 */
		private void setTalrinoAnalytics() {
			// Per card, the message value is No when message info is missing or its from, message
			// and to are all empty strings, and Yes otherwise.
			String[] ogcShipMethodValue = null;
			String shippingMethodResult = "";
			String[] ogcToFromMessageValue = null;
			String toFromMessageResult = "";
	
			HashMap<String, Object> generalResponseParams = new HashMap<String, Object>();
			generalResponseParams.put("tcg.pgcDetails.Country",
					"USA");
			generalResponseParams.put("tcg.pgcDetails.Result", "Success");
	
			if (cardDetailList != null) {
				generalResponseParams.put("tcg.pgcDetails.Quantity",
						cardDetailList.size());
	
				ogcToFromMessageValue = new String[cardDetailList.size()];
				ogcShipMethodValue = new String[cardDetailList.size()];
	
				for (int i = 0; i < cardDetailList.size(); i++) {
					if (cardDetailList.get(i).getMessageInfo() != null) {
						if ("".equalsIgnoreCase(cardDetailList.get(i)
								.getMessageInfo().getFrom())
								&& "".equalsIgnoreCase(cardDetailList.get(i)
										.getMessageInfo().getMessage())
								&& "".equalsIgnoreCase(cardDetailList.get(i)
										.getMessageInfo().getTo())) {
							ogcToFromMessageValue[i] = "No";
						} 
						else {
							ogcToFromMessageValue[i] = "Yes";
						}
					} 
					else {
						ogcToFromMessageValue[i] = "No";
					}
	
					// STANDARD maps to US Mail and SECONDDAY to UPS Second Day. Any other method
					// maps to UPS Overnight, and a card with no method leaves its slot unset.
					if (cardDetailList.get(i).getShippingMethod() != null) {
						if ("STANDARD"
								.equalsIgnoreCase(cardDetailList.get(i)
										.getShippingMethod()
										.getShippingMethod())) {
							ogcShipMethodValue[i] = "US Mail";
						} 
						else if ("SECONDDAY".equalsIgnoreCase(cardDetailList
								.get(i).getShippingMethod().getShippingMethod())) {
							ogcShipMethodValue[i] = "UPS Second Day";
						} 
						else {
							ogcShipMethodValue[i] = "UPS Overnight";
						}
					}
				}
	
				// One card gives its plain value. Several cards give indexed pairs, so three cards
				// produce for example "0:Yes,1:No,2:No".
				if (ogcToFromMessageValue.length == 1) {
					toFromMessageResult = ogcToFromMessageValue[0];
				} 
				else {
					for (int counter = 0; counter < ogcToFromMessageValue.length; counter++) {
						toFromMessageResult = toFromMessageResult
								+ String.valueOf(counter) 
								+ ":"
								+ ogcToFromMessageValue[counter];
						if (counter != (ogcToFromMessageValue.length -1)) {
							toFromMessageResult = toFromMessageResult + ",";
						}
					}
				}
	
				if (ogcShipMethodValue.length == 1) {
					shippingMethodResult = ogcShipMethodValue[0];
				} 
				else {
					for (int i = 0; i < ogcShipMethodValue.length; i++) {
						shippingMethodResult = shippingMethodResult
								+ String.valueOf(i) 
								+ ":"
								+ ogcShipMethodValue[i];
						if (i != (ogcShipMethodValue.length -1)) {
							shippingMethodResult = shippingMethodResult + ",";
						}
					}
				}
	
				generalResponseParams.put(
						"tcg.pgcDetails.ToFromMessage",
						toFromMessageResult);
				generalResponseParams.put(
						"tcg.pgcDetails.ShippingMethod",
						shippingMethodResult);
			}
			
			// The same event name and parameters go to both the app analytics and AppsFlyer.
			TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order \u2013 Order Details",
					generalResponseParams);

			AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Order Details", generalResponseParams);
		}

		@Override
		public void onFailure(String result) {
			// Resets the append flag like the error cases above, logs the failure and shows the
			// service-off alert.
			progressDialog(false);
			isAddNewCardDetails = false;
			CommonUtils.setAnalyticsForUsageError("Gift Card By Mail", "Service error", "SERVER_ERROR");
			setTalrinoAnalyticsForError(true, null, "Service/Connection Error", "SERVER_ERROR");
			showAlertDialog(getResources().getString(R.string.service_off_message));
		}
	};

	/**
	 * Opens the cart with request code 91, reordering an existing cart activity to the front
	 * instead of stacking a new one. isContinueShopping makes onResume trim the list on return.
	 */
	private void continueShopping() {
		// Cleared so the next onResume may merge cache entries again.
		isSelectShippingAddress = false;
		Bundle bundle = new Bundle();
		Intent intent = null;

		bundle.putBoolean("landingFromGCOrder", true);
		intent = new Intent(getActivity(), CartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtras(bundle);
		isContinueShopping = true;
		startActivityForResult(intent, 91);
	}
	

	@Override
	public void onValidateOrderTotal(float orderTotal) {
		if (orderTotal >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getActivity())) {
			isBillingShipping = true;
			orderTotalMaximumExceed.setVisibility(View.VISIBLE);
		}
		else{
			isBillingShipping = false;
			orderTotalMaximumExceed.setVisibility(View.GONE);
		}
		giftCardOrderDetailUtils.setIsSentToBillingAddress(isBillingShipping);
	}

	/**
	 * Fills missing shipping addresses and methods from the express checkout
	 * settings, then sets the given address on the card at the given position
	 * (falling back to the express setting address) and refreshes the list.
	 * 
	 * @param position card position, or VALIDATE_EXPRESS_SETTINGS to only apply express settings
	 * @param addressModel the selected shipping address
	 */
	public void updateSelectedShippingAddress(int position, AddressModel addressModel) {
		
	    // The express-setting fields are refreshed first, so current profile data fills the gaps.
	    validateExpressSetting();
	    
		boolean isShippingAddress = false;
		boolean isShippingMethod = false;
		
		// Only missing values are filled; a card's own address or method is not overwritten here.
		if (expressSettingShippingAddress != null || expressSettingShippingMethod != null) {
			for(int index=0;index<cardDetailList.size();index++) {
				CardDetails carDetail =  cardDetailList.get(index);
				isShippingAddress =false;
				isShippingMethod = false;
				
				
				if (carDetail.getShippingAddress() == null) {
					if (expressSettingShippingAddress != null) {
						carDetail.setShippingAddress(expressSettingShippingAddress);
						isShippingAddress = true;
					}
				}
				
				if (carDetail.getShippingMethod() == null) {
					if (expressSettingShippingMethod != null) {
						carDetail.setShippingMethod(expressSettingShippingMethod);
						isShippingMethod = true;
					}
				}
				
				if (isShippingAddress || isShippingMethod) {
					cardDetailList.set(index, carDetail);
				}
			}
		}
		
	    // For a real position, the passed address comes first, then the express-setting address.
	    // With neither, the card's address becomes null.
	    if (position != VALIDATE_EXPRESS_SETTINGS) {
			CardDetails carDetail =  cardDetailList.get(position);

			if (addressModel != null) {
				carDetail.setShippingAddress(addressModel);
			} else if (expressSettingShippingAddress != null) {
				carDetail.setShippingAddress(expressSettingShippingAddress);
			} else {
				carDetail.setShippingAddress(addressModel);
			}
			
			cardDetailList.set(position, carDetail);
		}
		// Rows refresh in both cases, including the express-settings-only call.
		giftCardOrderDetailUtils.notifySetDataChanged();
	}

	/**
	 * Pass the amount from the response array, must extract the dollar sign,
	 * convert from string to float.
	 * 
	 * @param amount
	 *            amount sent from the response to be evaluated for value
	 * @return float amount
	 */
	private float getDollarValue(String amount) {
		// Examples: "$25.00" splits into an empty part and "25.00", giving 25.0, and "25" is
		// parsed directly. A lone "$" splits into no parts and gives 0, as do null and empty text.
		// Only the part right after the first dollar sign is parsed.
		float temp = 0f;
		if (!CommonUtils.isEmptyTextOrNull(amount)) {
			if (amount.contains("$")) {
				String[] splitAmount = amount.split("\\$");
				if ((splitAmount.length > 1)) {
					temp = CommonUtils.parseFloat(splitAmount[1]);
				}
			} else {
				temp = CommonUtils.parseFloat(amount);
			}
		}
		return temp;
	}
	
	@Override
	public void onClick(View view) {

		// Only the cancel button and the phone link are registered here; any other id is ignored.
		switch (view.getId()) {
		case R.id.card_detail_cancel_button:
			cardDetailCancelButtonClicked();
			break;
		case R.id.phone_number_text_button:
			makePhoneCall(getString(R.string.phone_number_gift_card_order));
			break;
		}
	}
	
	/**
	 * Logs the cancel under the same event name used for success and failure results, then leaves
	 * the flow.
	 */
	private void cardDetailCancelButtonClicked() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tcg.pgcDetails.Result", "Cancel");
		TalrinoAnalyticUtils.setActionAnalyticWithParam("Physical Gift Card Order \u2013 Order Details",
				params);

		AppsFlyerLib.getInstance().trackEvent(getActivity(), "Physical Gift Card Order \u2013 Order Details", params);

		cancelGiftCardByMail();
	}
	/**
	 * Asks for confirmation and then calls the given number.
	 * 
	 * @param number the phone number to call
	 */
	private void makePhoneCall(final String number) {
		String call = getString(R.string.call);
		String cancel = getString(R.string.cancel_text);

		// The number itself is the dialog message. Cancel only dismisses, while confirm logs when
		// started from the exceed message and then places the call.
		final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
		dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				isExceedAmount = false;
			}
		});
		dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExceedAmount) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("tcg.gcServiceCall.From", "Mail Gift Card");
					params.put("tcg.gcServiceCall.Number", number);
					TalrinoAnalyticUtils.setActionAnalyticWithParam("Gift Card Call Customer Service",params);

					// AppsFlyer analytics.
					AppsFlyerLib.getInstance().trackEvent(getActivity(), "Gift Card Call Customer Service", params);
				}
				
				
				startCall(number);
				dialogs.dismiss();
			}
		});

		dialogs.createDialog(null, number, call, cancel, true);
		dialogs.show();
	}

	/**
	 * ACTION_CALL dials without showing the dialer, which is why the CALL_PHONE runtime permission
	 * is checked before starting it.
	 */
	private void startCall(String number) {
		// Calls only when the CALL_PHONE permission is granted, otherwise points to settings
		Intent intent = new Intent(Intent.ACTION_CALL);
		// The call URI is the number appended to a prefix read from string resources.
		intent.setData(Uri.parse(getString(R.string.rest_find_tel_numb) + number));
		int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CALL_PHONE);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		} else {
			PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 92 from the cart cancels the gift card flow and clears isContinueShopping before
		// onResume, so no trim follows. Result 93 opens the gift cards activity. Any other result
		// leaves the flag for onResume.
		if (requestCode == 91) {
			if (resultCode == 92) {
				sendNavigationData(FragmentNavigation.OGC_CANCEL_ORDER_GIFT_CARD, null);
				isContinueShopping = false;
			}
			else if (resultCode == 93) {
				startActivity(new Intent(getActivity(), GiftCardsActivity.class));
			}
		}
	}

	@Override
	protected int getActivityTitleRes() {
		return 0;
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.gift_card_by_mail_header_txt).toUpperCase();
	}
	
	@Override
	protected int getActivityIconRes() {
		return 0;
	}
	
	@Override
	protected String getActivitySubtitle() {
		// The subtitle follows the mode chosen from the arguments in onCreateView.
		if (isEditCardDetail) {
			return getString(R.string.gc_edit_order_detail_title);
		} else {
			return getString(R.string.gc_input_order_detail_title);
		}
	}
	
	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}
	
	/**
	 * Sets the talrino analytics for error fail case.
	 * 
	 * @param isServiceFail true if service failed; false for other cases.
	 * @param params the input and output parameters.
	 * @param fail the fail reason.
	 * @param cause the error code, prefixed to the reason when the service failed.
	 */
	private void setTalrinoAnalyticsForError(boolean isServiceFail,
			HashMap<String, Object> params, String fail, String cause) {
		// A null map is replaced, so callers can pass null, as each call in this class does.
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		params.put("tcg.pgcDetails.Result", "Fail");
		// Example: a service failure with cause SERVER_ERROR and reason Service/Connection Error
		// logs "SERVER_ERROR Service/Connection Error". Other failures log the reason after the
		// appValidation prefix.
		params.put("tcg.pgcDetails.FailCause", isServiceFail ? cause + " "
				+ fail : "appValidation " + fail);
		TalrinoAnalyticUtils.setActionAnalyticWithParam(
				"Physical Gift Card Order \u2013 Order Details",
				params);

		AppsFlyerLib.getInstance().trackEvent(getActivity(), 
				"Physical Gift Card Order \u2013 Order Details", 
				params);
	}
	
	

}
