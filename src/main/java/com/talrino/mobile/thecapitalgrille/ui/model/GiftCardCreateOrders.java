/*
 * Builds the request body for ordering gift cards from a list of card details. The constructor
 * takes the cards, the signed-in user's stored profile and any cached coupon. Callers may then
 * adjust the coupon, the removed position, the billing address, the send-to-billing flag and a
 * phone number before calling getGiftCardOrders. That method fills in user info, with fixed guest
 * values when no profile is held, and turns each kept card into a GiftCard through
 * getGiftCardList, which may borrow the billing address via getBillingShipping. getGiftCardToOrder
 * then regroups the cards' items when CommonUtils reports a shorter filtered list.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.AddressUserRegister;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CreateOrders;
import com.dorvavio.droid.talrino.ui.model.GiftCard;
import com.dorvavio.droid.talrino.ui.model.Item;
import com.dorvavio.droid.talrino.ui.model.MessageInfo;
import com.dorvavio.droid.talrino.ui.model.NameUserModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.PhoneNumberModel;
import com.dorvavio.droid.talrino.ui.model.UserInfo;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftCardCreateOrders implements Serializable {
    /**
     * Cards to order, indexed the same way as itemPosition, and read once per getGiftCardOrders
     * call.
     */
    private List<CardDetails> giftCardData;
    private UserProfileModel userInformation;
    /**
     * When true, the card at itemPosition is left out of the built order; when false, itemPosition
     * is ignored.
     */
    private boolean isRemoveItem;
    private int itemPosition;
    private String coupon;
    private BillingAddress billingAddress;
    /**
     * When true and a billing address with a first line is set, every card ships to the billing
     * address even if it has its own shipping address.
     */
    private boolean isBillingShipping;
    /**
     * Read only when a profile is held whose phone list is null or empty, and only if that
     * profile's single phone has no number.
     */
    private String phoneNumber;

    /**
     * Constructor for GiftCardCreateOrders
     *
     * @param context    context
     * @param walletData gift card data
     */
    public GiftCardCreateOrders(Context context, List<CardDetails> walletData) {
        // Keeps the caller's list itself, so later changes to that list show up in the next built
        // order.
        giftCardData = walletData;
        coupon = "";
        isBillingShipping = false;
        // Without the login flag, userInformation stays null until updateUserInformation is
        // called, and getGiftCardOrders falls back to its guest name, phone and email.
        if (PreferenceManager.LOGIN.getBooleanValue(context)) {
            userInformation = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        }

        // A non-empty coupon from the cached mail order replaces the empty default; setCouponCode
        // can still override it afterwards.
        final GiftCardByMailModel giftCardOrder = CacheUtils.getInstance().getGiftCardOrderCache(context);
        if (giftCardOrder != null && !CommonUtils.isEmptyTextOrNull(giftCardOrder.getCoupon())) {
            coupon = giftCardOrder.getCoupon();
        }
    }

    /**
     * Sets Order Type
     *
     * @param removeItem isRemoveItem
     * @param position   itemPosition
     */
    public void setOrderType(boolean removeItem, int position) {
        // Example: setOrderType(true, 1) with three cards builds gift cards only for indices 0 and
        // 2.
        isRemoveItem = removeItem;
        itemPosition = position;
    }

    /**
     * Setter for UserProfileModel
     *
     * @param userProfileModel userInformation
     */
    public void updateUserInformation(UserProfileModel userProfileModel) {
        userInformation = userProfileModel;
    }

    /**
     * CouponCode Setter
     *
     * @param code coupon
     */
    public void setCouponCode(String code) {
        coupon = code;
    }

    /**
     * isSentToBillingAddress Setter
     *
     * @param isBilling isBillingShipping
     */
    public void setIsSentToBillingAddress(boolean isBilling) {
        isBillingShipping = isBilling;
    }

    /**
     * Setter for BillingAddress
     *
     * @param address billingAddress
     */
    public void setBillingAddress(BillingAddress address) {
        billingAddress = address;
    }

    /**
     * Setter for phone number
     *
     * @param phone phoneNumber
     */
    public void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    /**
     * Prepares the gift card orders
     *
     * @return CreateOrders
     */
    public CreateOrders getGiftCardOrders() {
        final CreateOrders orders = new CreateOrders();
        final UserInfo userInfo = new UserInfo();
        final NameUserModel name = new NameUserModel();
        final PhoneNumberModel userPhone = new PhoneNumberModel();
        // A held profile without user info takes the same guest branch as no profile at all.
        if (userInformation != null && userInformation.getUserInfo() != null) {
            final UserInfoModel userInfoModel = userInformation.getUserInfo();

            // A missing or empty first or last name leaves that name field unset, and the same
            // object is later used as the name on billing-shipped addresses.
            if (userInfoModel.getName() != null) {
                if (!CommonUtils.isEmptyTextOrNull(userInfoModel.getName().getFirstname())) {
                    name.setFirstName(userInfoModel.getName().getFirstname());
                }
                if (!CommonUtils.isEmptyTextOrNull(userInfoModel.getName().getLastname())) {
                    name.setLastName(userInfoModel.getName().getLastname());
                }
            }
            userInfo.setEmail(userInfoModel.getEmail());

            if (userInfoModel.getPhones() != null && !userInfoModel.getPhones().isEmpty()) {
                // The default phone id is turned into text and compared case-insensitively with
                // each phone's id; the loop does not stop at a match, so the last matching phone
                // wins.
                final long defaultPhId = userInfoModel.getDefaultPhoneId();
                boolean isFound = false;
                for (int j = 0; j < userInfoModel.getPhones().size(); j++) {
                    final PhoneModel userInfPhNumber = userInfoModel.getPhones().get(j);
                    final String phoneIdStr = String.valueOf(defaultPhId);
                    if (userInfPhNumber.getPhoneId().equalsIgnoreCase(phoneIdStr)) {
                        // Only the matched default phone is passed through
                        // CommonUtils.formatPhoneNumber and marked as default; a missing type
                        // becomes "Primary".
                        userPhone.setPhoneNumber(CommonUtils.formatPhoneNumber(userInfPhNumber.getPhonenumber()));
                        if (!CommonUtils.isEmptyTextOrNull(userInfPhNumber.getType())) {
                            userPhone.setType(userInfPhNumber.getType());
                        } else {
                            userPhone.setType("Primary");
                        }
                        userPhone.setIsDefault(true);
                        isFound = true;
                    }
                }

                // With no id match, the profile's single phone is used unformatted, or the fixed
                // default number if it is absent or empty, and isDefault is not set.
                if (!isFound) {
                    final PhoneModel userInfPhNumber = userInfoModel.getPhone();
                    if (userInfPhNumber == null || TextUtils.isEmpty(userInfPhNumber.getPhonenumber())) {
                        userPhone.setPhoneNumber("(555) 555-5555");
                    } else {
                        userPhone.setPhoneNumber(userInfPhNumber.getPhonenumber());
                    }
                    userPhone.setType("Primary");
                }
            } else {
                // With no phone list, the order is the profile's single phone, then the number
                // from setPhoneNumber, then the fixed default number.
                final PhoneModel userInfPhNumber = userInfoModel.getPhone();
                final String guestPhone = !TextUtils.isEmpty(phoneNumber) ? phoneNumber : "(555) 555-5555";
                userPhone.setPhoneNumber(userInfPhNumber == null || TextUtils.isEmpty(userInfPhNumber.getPhonenumber()) ? guestPhone : userInfPhNumber.getPhonenumber());
                userPhone.setType("Primary");
            }
        } else {
            // Guest branch: fixed first name, last name, phone and email are written, ignoring any
            // number given through setPhoneNumber.
            name.setFirstName("Guest");
            name.setLastName("User");
            userPhone.setPhoneNumber("(555) 555-5555");
            userPhone.setType("Primary");
            userInfo.setEmail("guest@user.com");
        }
        userInfo.setName(name);
        userInfo.setPhone(userPhone);
        orders.setUserInfo(userInfo);

        orders.setOrderType("giftCardType");
        orders.setCouponCode(coupon);
        // The name is passed in so billing-shipped cards carry the order's user name; the filtered
        // list is used only to regroup items.
        final ArrayList<GiftCard> giftCardsList = getGiftCardList(name);
        final ArrayList<GiftCard> giftCards = CommonUtils.filterEqualObjectInList(giftCardsList);
        final ArrayList<GiftCard> giftCardList = getGiftCardToOrder(giftCardsList, giftCards);
        orders.setGiftCards(giftCardList);
        return orders;
    }

    /**
     * Turns each kept card into a GiftCard with exactly one item, choosing its address in this
     * order: billing when the send-to-billing flag is set, then the card's own shipping address,
     * then billing, then fixed default values.
     */
    private ArrayList<GiftCard> getGiftCardList(NameUserModel userName) {
        final ArrayList<GiftCard> giftCardsList = new ArrayList<>();
        for (int i = 0; i < giftCardData.size(); i++) {
            // Example: isRemoveItem false keeps every index; isRemoveItem true with itemPosition 5
            // on a three-card list also keeps every index.
            if (!isRemoveItem || itemPosition != i) {
                final GiftCard giftCard = new GiftCard();
                final CardDetails cardData = giftCardData.get(i);
                final ShippingMethod shipMethod = cardData.getShippingMethod();
                AddressUserRegister address = new AddressUserRegister();
                // Billing counts as usable only when its first address line is non-null; an empty
                // string still passes this check.
                if (isBillingShipping && billingAddress != null && billingAddress.getAddress1() != null) {
                    address = getBillingShipping(userName);
                } else if (cardData.getShippingAddress() != null) {
                    final AddressModel shippingAddressModel = cardData.getShippingAddress();

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getFirstName())) {
                        address.setFirstName(shippingAddressModel.getFirstName().trim());
                    }

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getLastName())) {
                        address.setLastName(shippingAddressModel.getLastName().trim());
                    }
                    // Each text field is trimmed, and empty or missing fields stay unset on the
                    // new address.
                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getAddress1())) {
                        address.setAddress1(shippingAddressModel.getAddress1().trim());
                    } else if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getAddressLine1())) {
                        address.setAddress1(shippingAddressModel.getAddressLine1().trim());
                    }

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getAddress2())) {
                        address.setAddress2(shippingAddressModel.getAddress2().trim());
                    } else if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getAddressLine2())) {
                        address.setAddress2(shippingAddressModel.getAddressLine2().trim());
                    }

                    // Postal code prefers getPostalCode, otherwise takes the zip code trimmed,
                    // with no emptiness check on that fallback.
                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getPostalCode())) {
                        address.setPostalCode(shippingAddressModel.getPostalCode().trim());
                    } else {
                        address.setPostalCode(shippingAddressModel.getZipcode().trim());
                    }

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getCompanyName())) {
                        address.setCompanyName(shippingAddressModel.getCompanyName().trim());
                    }

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getState())) {
                        address.setState(shippingAddressModel.getState().trim());
                    }

                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getCity())) {
                        address.setCity(shippingAddressModel.getCity().trim());
                    }
                    if (!CommonUtils.isEmptyTextOrNull(shippingAddressModel.getCountryCode())) {
                        address.setCountry(shippingAddressModel.getCountryCode().trim());
                    }
                } else if (billingAddress != null && billingAddress.getAddress1() != null) {
                    address = getBillingShipping(userName);
                } else {
                    // Placeholder address when neither shipping nor billing address is available
                    address.setFirstName("test");
                    address.setLastName("data");
                    address.setAddress1("123 Sample Street");
                    address.setPostalCode("32837");
                    address.setState("FL");
                    address.setCity("Orlando");
                    address.setCountry("US");
                }
                giftCard.setAddress(address);

                // The shipping method id is preferred as the shipping method name; the method's
                // display name is used only when the id is empty or missing.
                if (!CommonUtils.isEmptyTextOrNull(shipMethod.getShippingMethodId())) {
                    giftCard.setShippingMethodName(shipMethod.getShippingMethodId().trim());
                } else {
                    giftCard.setShippingMethodName(shipMethod.getName().trim());
                }
                final ArrayList<Item> itemList = new ArrayList<>();
                final Item item = new Item();
                // Each card becomes one item with quantity "1", and its product id and catalog
                // reference come from the card details.
                item.setQuantity("1");
                item.setSelectedIds(" ");
                item.setProductId(cardData.getGiftCardId());
                item.setCatalogRefId(cardData.getCatalogRefId());
                if (!CommonUtils.isEmptyTextOrNull(cardData.getGreetingCardId())) {
                    item.setSubCategoryRefId(cardData.getGreetingCardId());
                }
                // From, to and message are trimmed when present and set to empty strings
                // otherwise, so these three item fields are never left null.
                if (cardData.getMessageInfo() != null) {
                    final MessageInfo messageInfo = cardData.getMessageInfo();
                    if (!CommonUtils.isEmptyTextOrNull(messageInfo.getFrom())) {
                        item.setGiftFromNames(messageInfo.getFrom().trim());
                    } else {
                        item.setGiftFromNames("");
                    }

                    if (!CommonUtils.isEmptyTextOrNull(messageInfo.getTo())) {
                        item.setGiftToNames(messageInfo.getTo().trim());
                    } else {
                        item.setGiftToNames("");
                    }

                    if (!CommonUtils.isEmptyTextOrNull(messageInfo.getMessage())) {
                        item.setGiftMessages(messageInfo.getMessage().trim());
                    } else {
                        item.setGiftMessages("");
                    }
                } else {
                    item.setGiftFromNames("");
                    item.setGiftToNames("");
                    item.setGiftMessages("");
                }
                // The float amount is sent as text, e.g. 25f becomes "25.0".
                item.setGiftAmount(Float.toString(cardData.getAmount()));
                itemList.add(item);
                giftCard.setItems(itemList);
                giftCardsList.add(giftCard);
            }
        }
        return giftCardsList;
    }

    private AddressUserRegister getBillingShipping(NameUserModel userName) {
        final AddressUserRegister address = new AddressUserRegister();
        address.setFirstName(userName.getFirstName().trim());
        address.setLastName(userName.getLastName().trim());
        address.setAddress1(billingAddress.getAddress1().trim());
        if (!CommonUtils.isEmptyTextOrNull(billingAddress.getAddress2())) {
            address.setAddress2(billingAddress.getAddress2().trim());
        }
        // Postal code prefers getPostalCode and then getZip; if both are empty it stays unset.
        if (!CommonUtils.isEmptyTextOrNull(billingAddress.getPostalCode())) {
            address.setPostalCode(billingAddress.getPostalCode().trim());
        } else if (!CommonUtils.isEmptyTextOrNull(billingAddress.getZip())) {
            address.setPostalCode(billingAddress.getZip().trim());
        }
        if (!CommonUtils.isEmptyTextOrNull(billingAddress.getState())) {
            address.setState(billingAddress.getState().trim());
        }
        if (!CommonUtils.isEmptyTextOrNull(billingAddress.getCity())) {
            address.setCity(billingAddress.getCity().trim());
        }
        if (!CommonUtils.isEmptyTextOrNull(billingAddress.getCountry())) {
            address.setCountry(billingAddress.getCountry().trim());
        }
        return address;
    }

    /**
     * Returns the full list unchanged when both lists are the same size; otherwise it returns the
     * filtered cards, each given the first item of every full-list card that
     * CommonUtils.isSameCostShipping pairs with it.
     */
    private ArrayList<GiftCard> getGiftCardToOrder(ArrayList<GiftCard> giftCardsList, ArrayList<GiftCard> filterEqual) {
        if (giftCardsList.size() != filterEqual.size()) {
            final ArrayList<GiftCard> orderCards = new ArrayList<>();
            // Example: three full-list cards against two filtered cards, where filtered card 1
            // matches full cards 1 and 3 and filtered card 2 matches card 2, yields two cards
            // holding two items and one item.
            for (int i = 0; i < filterEqual.size(); i++) {
                final GiftCard card = filterEqual.get(i);
                final List<Item> items = new ArrayList<>();
                for (int j = 0; j < giftCardsList.size(); j++) {
                    final GiftCard giftCard = giftCardsList.get(j);
                    if (CommonUtils.isSameCostShipping(giftCard, card)) {
                        // Each card built by getGiftCardList holds exactly one item, so index 0 is
                        // its whole item list.
                        final Item item = giftCard.getItems().get(0);
                        items.add(item);
                    }
                }
                // Replaces the filtered card's own item list, so the objects in filterEqual are
                // changed in place.
                card.setItems(items);
                orderCards.add(card);
            }
            return orderCards;
        }
        return giftCardsList;
    }
}
