/*
 * Holds a signed-in user's profile as a serializable object. It covers contact data, name, phones
 * and addresses, favorites, subscriptions, payment and gift-card lists, credentials and
 * sweepstakes enrollments. setDataFromSignin fills the core profile from a UserInfo and builds new
 * phone and address lists. The add, update and delete methods then edit those lists in place,
 * matching entries by id. getDefaultPhone and getDefaultAddress pick an entry from the same lists.
 * getSweepStakes picks from the sweepstakes list before falling back to the single sweepstakes
 * field, and clearNonMandatoryData nulls contact, security and credential fields while leaving the
 * rest.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoModel implements Serializable {

    private String email;

    private List<String> momentIds;

    private String newEmail;

    private String picture;

    private List<String> likedMomentId;

    private List<String> reportedMomentId;

    /**
     * The phones list and the addresses list are the ones the default lookups and the add, update
     * and delete methods work on; either may stay null until it is set or until the first add.
     */
    private List<PhoneModel> phones;

    private NameModel name;

    private Date birthDate;

    private String dateOfBirth;

    /**
     * The single address and phone fields are kept apart from the lists; nothing in this class
     * copies values between the single fields and the lists.
     */
    private AddressModel address;

    private PhoneModel phone;

    private List<AddressModel> addresses;

    private UserInfoFavoriteMenu favoriteMenu;

    private UserInfoFavoriteRestaurant favoriteRestaurant;

    private List<UserInfoFavoriteMenu> favoriteMenus;

    private List<UserInfoFavoriteRestaurant> favoriteRestaurants;

    private List<PreferredRestaurantModel> preferredRestaurant;

    private List<SubscriptionModel> subscriptions;

    private List<GuestDesignation> guestDesignations;

    private List<MyWineMomentModel> myWineMoments;
    private boolean superWineUser;
    private List<SweepStakesModel> sweepStakesList;

    public List<String> getMomentIds() {
        return this.momentIds;
    }

    public void setMomentIds(List<String> momentIds) {
        this.momentIds = momentIds;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<String> getLikedMomentId() {
        return likedMomentId;
    }

    public void setLikedMomentId(List<String> likedMomentId) {
        this.likedMomentId = likedMomentId;
    }

    public List<String> getReportedMomentId() {
        return reportedMomentId;
    }

    public void setReportedMomentId(List<String> reportedMomentId) {
        this.reportedMomentId = reportedMomentId;
    }

    public List<MyWineMomentModel> getMyWineMoments() {
        return myWineMoments;
    }

    public void setMyWineMoments(List<MyWineMomentModel> myWineMoments) {
        this.myWineMoments = myWineMoments;
    }

    public boolean isSuperWineUser() {
        return superWineUser;
    }

    public void setSuperWineUser(boolean superWineUser) {
        this.superWineUser = superWineUser;
    }

    /**
     * Returns the first list entry whose enrolled date, read as epoch milliseconds, falls in the
     * current calendar year. For example, with entries enrolled in two different years, only the
     * one matching the current year is returned, even if it comes second.
     */
    public SweepStakesModel getSweepStakes() {
        if(sweepStakesList != null) {
            if (!sweepStakesList.isEmpty()) {
                for (int index = 0; index < sweepStakesList.size(); index++) {
                    // Calendar.getInstance uses the default time zone and locale, so an enrollment
                    // near New Year can count toward either year depending on the device settings.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(sweepStakesList.get(index).getEnrolledDate());
                    if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                        return sweepStakesList.get(index);
                    }
                }
                // A non-empty list with no current-year entry gives null here; it does not fall
                // back to the sweepStakes field.
                return null;
            } else {
                // The separately set sweepStakes field is used only when the list is empty or
                // null.
                return sweepStakes;
            }
        } else {
            return sweepStakes;
        }
    }

    public void setSweepStakes(SweepStakesModel sweepStakes) {
        this.sweepStakes = sweepStakes;
    }

    /**
     * Fallback value for getSweepStakes. It is declared below the methods that use it, which Java
     * allows for fields.
     */
    private SweepStakesModel sweepStakes;

    private SubscriptionModel subscription;

    private PreferencesModel Preferences;

    private SecurityModel security;
    private String password;
    private String confirmPassword;
    /**
     * These ids are stored only; getDefaultAddress and getDefaultPhone choose by the isDefault
     * flag on list entries, not by these ids.
     */
    private long defaultAddressId;
    private long defaultPhoneId;
    private List<String> transArmTokens;
    private String userPswd;
    private String defaultCreditCardPaymentToken;
    private List<CreditCardSubmitModel> cardsList;

    private ExpressCheckoutSettings expressCheckoutSettings;
    private List<GiftCardModel> giftCards;
    private boolean isGCLimitExceeded;

    public PreferencesModel getPreferences() {
        return Preferences;
    }

    public void setPreferences(PreferencesModel preferences) {
        Preferences = preferences;
    }

    public List<GuestDesignation> getGuestDesignations() {
        return guestDesignations;
    }

    public void setGuestDesignations(List<GuestDesignation> guestDesignations) {
        this.guestDesignations = guestDesignations;
    }

    public long getDefaultAddressId() {
        return defaultAddressId;
    }

    public void setDefaultAddressId(long defaultAddressId) {
        this.defaultAddressId = defaultAddressId;
    }

    public long getDefaultPhoneId() {
        return defaultPhoneId;
    }

    public void setDefaultPhoneId(long defaultPhoneId) {
        this.defaultPhoneId = defaultPhoneId;
    }

    public List<PhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    public List<AddressModel> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressModel> addresses) {
        this.addresses = addresses;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public NameModel getName() {
        return name;
    }

    /**
     * A null argument is ignored and keeps the current name. Otherwise a blank salutation, suffix
     * or prefix on the incoming object is filled from the current name, or set to "" when there is
     * none. This mutates the passed-in NameModel before storing it.
     */
    public void setName(NameModel name) {
        if (name != null) {
            if (name.getSaluation() == null || "".equalsIgnoreCase(name.getSaluation())) {
                // Example: the current name has salutation "Dr" and the incoming name has none, so
                // the incoming name gets "Dr". With no current name, it gets "".
                name.setSaluation(this.name != null && this.name.getSaluation() != null ? this.name.getSaluation() : "");
            }

            if (name.getSuffix() == null || "".equalsIgnoreCase(name.getSuffix())) {
                name.setSuffix(this.name != null && this.name.getSuffix() != null ? this.name.getSuffix() : "");
            }

            if (name.getPrefix() == null || "".equalsIgnoreCase(name.getPrefix())) {
                name.setPrefix(this.name != null && this.name.getPrefix() != null ? this.name.getPrefix() : "");
            }

            this.name = name;
        }
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public SecurityModel getSecurity() {
        return security;
    }

    public void setSecurity(SecurityModel security) {
        this.security = security;
    }

    public String getUserPswd() {
        return userPswd;
    }

    public void setUserPswd(String userPswd) {
        this.userPswd = userPswd;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public List<String> getTransArmTokens() {
        return transArmTokens;
    }

    public void setTransArmTokens(List<String> transArmTokens) {
        this.transArmTokens = transArmTokens;
    }

    /**
     * Replaces email, birth date text, name, phones, addresses and security from sign-in data. A
     * null userInfo leaves everything unchanged.
     */
    public void setDataFromSignin(UserInfo userInfo) {
        if (userInfo != null) {
            setDateOfBirth(userInfo.getDateofbirth());
            setEmail(userInfo.getEmail());
            // The name is always non-null, so setName below replaces the stored name. It keeps the
            // prior salutation, suffix and prefix when the sign-in data leaves them blank.
            NameModel name = new NameModel();

            if (userInfo.getName() != null) {
                name.setDataFromSignin(userInfo.getName());
            }
            setName(name);

            List<PhoneModel> phones = new ArrayList<>();
            // A phone value that is itself a List is skipped, so phones ends up empty rather than
            // null in that case.
            if (userInfo.getPhone() != null && !(userInfo.getPhone() instanceof List)) {
                PhoneModel phone = new PhoneModel();
                phone.setDataFromSignin(userInfo.getPhone());
                phones.add(phone);
            }
            // This is a new list, so any phones added earlier through addPhone are discarded.
            setPhones(phones);

            List<AddressModel> address = new ArrayList<>();
            if (userInfo.getAddress() != null && !(userInfo.getAddress() instanceof List)) {
                // The address object from sign-in is stored as is, while the phone above is
                // converted into a new PhoneModel.
                address.add(userInfo.getAddress());
            }
            setAddresses(address);

            // Security is always a fresh object, so security data from before sign-in is replaced
            // even when the sign-in data has none.
            SecurityModel securityModel = new SecurityModel();
            if (userInfo.getSecurity() != null) {
                securityModel.setDataFromSignin(userInfo.getSecurity());
            }
            setSecurity(securityModel);
        }
    }

    /**
     * Returns the first phone flagged as default. A list with exactly one entry returns that entry
     * even when it is not flagged. For example, [A, B(default)] gives B, [A] gives A, and [A, B]
     * with no flag gives null.
     */
    public PhoneModel getDefaultPhone() {
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                boolean isDefault = phones.get(i) != null && phones.get(i).isDefault();
                // This applies only to the sole entry of a one-element list, which is returned
                // even if it is null.
                boolean isLastPhone = phones.size() == 1 && i == 0;

                if (isDefault || isLastPhone) {
                    return phones.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same rule as getDefaultPhone: the first entry flagged default wins, a sole entry is
     * returned unflagged, and otherwise the result is null.
     */
    public AddressModel getDefaultAddress() {
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                boolean isDefault = addresses.get(i) != null && addresses.get(i).isDefault();
                boolean isLastAddress = addresses.size() == 1 && i == 0;

                if (isDefault || isLastAddress) {
                    return addresses.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Creates the list on first use. There is no id check, so the same address can be added twice.
     */
    public void addAddress(AddressModel address) {
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        addresses.add(address);
    }

    /**
     * Replaces the first entry whose address id matches. Nothing happens when no entry matches,
     * when the list is null or when the argument has no id.
     */
    public void updateAddress(AddressModel address) {
        Integer position = getPositionAddresses(address);

        if (position != null) {
            addresses.set(position, address);
        }
    }

    public void deleteAddress(AddressModel address) {
        Integer position = getPositionAddresses(address);

        if (position != null) {
            // The cast selects List.remove(int index); passing the Integer would call
            // remove(Object) and look for an element equal to the number.
            addresses.remove((int) position);
        }
    }

    /**
     * Returns the index of the first address whose id matches the argument's id, ignoring case, or
     * null when there is none. An entry or argument with a null id never matches.
     */
    private Integer getPositionAddresses(AddressModel addressModel) {
        if (addresses != null) {
            for (int index = 0; index < addresses.size(); index++) {
                boolean isNetworkIdPresent = addresses.get(index) != null &&
                        addresses.get(index).getAddressId() != null &&
                        addressModel != null &&
                        addressModel.getAddressId() != null;

                if (isNetworkIdPresent && addresses.get(index).getAddressId().equalsIgnoreCase(addressModel.getAddressId())) {
                    return index;
                }
            }
        }
        return null;
    }

    /**
     * Creates the list on first use, and, like addAddress, adds without checking for a duplicate
     * id.
     */
    public void addPhone(PhoneModel phone) {
        if (phones == null) {
            phones = new ArrayList<>();
        }
        phones.add(phone);
    }

    /**
     * Replaces the first phone with a matching id; a missing match or a null id leaves the list
     * unchanged.
     */
    public void updatePhone(PhoneModel phone) {
        Integer position = getPositionPhones(phone);

        if (position != null) {
            phones.set(position, phone);
        }
    }

    public void deletePhone(PhoneModel phone) {
        Integer position = getPositionPhones(phone);

        if (position != null) {
            // The cast makes this an index removal rather than a search for an equal element.
            phones.remove((int) position);
        }
    }

    /**
     * Matches by phone id ignoring case, returning the first index or null. A null entry or a null
     * id on either side never matches.
     */
    private Integer getPositionPhones(PhoneModel phoneModel) {
        if (phones != null) {
            for (int index = 0; index < phones.size(); index++) {
                boolean isNetworkIdPresent = phones.get(index) != null &&
                        phones.get(index).getPhoneId() != null &&
                        phoneModel != null &&
                        phoneModel.getPhoneId() != null;

                if (isNetworkIdPresent && phones.get(index).getPhoneId().equalsIgnoreCase(phoneModel.getPhoneId())) {
                    return index;
                }
            }
        }
        return null;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public PhoneModel getPhone() {
        return phone;
    }

    public void setPhone(PhoneModel phone) {
        this.phone = phone;
    }

    public List<UserInfoFavoriteMenu> getFavoriteMenus() {
        return favoriteMenus;
    }

    public void setFavoriteMenus(List<UserInfoFavoriteMenu> favoriteMenus) {
        this.favoriteMenus = favoriteMenus;
    }

    public List<UserInfoFavoriteRestaurant> getFavoriteRestaurants() {
        return favoriteRestaurants;
    }

    public void setFavoriteRestaurants(List<UserInfoFavoriteRestaurant> favoriteRestaurants) {
        this.favoriteRestaurants = favoriteRestaurants;
    }

    public UserInfoFavoriteRestaurant getFavoriteRestaurant() {
        return favoriteRestaurant;
    }

    public void setFavoriteRestaurant(UserInfoFavoriteRestaurant favoriteRestaurant) {
        this.favoriteRestaurant = favoriteRestaurant;
    }

    public UserInfoFavoriteMenu getFavoriteMenu() {
        return favoriteMenu;
    }

    public void setFavoriteMenu(UserInfoFavoriteMenu favoriteMenu) {
        this.favoriteMenu = favoriteMenu;
    }

    public List<PreferredRestaurantModel> getPreferredRestaurant() {
        return preferredRestaurant;
    }

    public void setPreferredRestaurant(List<PreferredRestaurantModel> preferredRestaurant) {
        this.preferredRestaurant = preferredRestaurant;
    }

    public List<SubscriptionModel> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<SubscriptionModel> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public SubscriptionModel getSubscription() {
        return subscription;
    }

    public void setSubscription(SubscriptionModel subscription) {
        this.subscription = subscription;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDefaultCreditCardPaymentToken() {
        return defaultCreditCardPaymentToken;
    }

    public void setDefaultCreditCardPaymentToken(String defaultCreditCardPaymentToken) {
        this.defaultCreditCardPaymentToken = defaultCreditCardPaymentToken;
    }

    public List<CreditCardSubmitModel> getCardsList() {
        return cardsList;
    }

    public void setCardsList(List<CreditCardSubmitModel> cardsList) {
        this.cardsList = cardsList;
    }

    /**
     * Nulls phones, addresses, the single address and phone, birth date text, security, preferred
     * restaurants, subscriptions, tokens and all password fields. Email, name, birthDate,
     * favorites, cards and gift cards are kept.
     */
    public void clearNonMandatoryData() {
        setPhones(null);
        setAddresses(null);
        setPhones(null);
        setAddress(null);
        setPhone(null);
        setDateOfBirth(null);
        setSecurity(null);
        setPreferredRestaurant(null);
        setSubscriptions(null);
        setSubscription(null);
        setTransArmTokens(null);
        setUserPswd(null);
        setConfirmPassword(null);
        setPassword(null);
    }

    public ExpressCheckoutSettings getExpressCheckoutSettings() {
        return expressCheckoutSettings;
    }

    public void setExpressCheckoutSettings(ExpressCheckoutSettings expressCheckoutSettings) {
        this.expressCheckoutSettings = expressCheckoutSettings;
    }

    public List<SweepStakesModel> getSweepStakesList() {
        return sweepStakesList;
    }

    public void setSweepStakesList(List<SweepStakesModel> sweepStakesList) {
        this.sweepStakesList = sweepStakesList;
    }

    public List<GiftCardModel> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<GiftCardModel> giftCards) {
        this.giftCards = giftCards;
    }
    public boolean isGCLimitExceeded() {
        return isGCLimitExceeded;
    }

    public void setGCLimitExceeded(boolean GCLimitExceeded) {
        isGCLimitExceeded = GCLimitExceeded;
    }
}
