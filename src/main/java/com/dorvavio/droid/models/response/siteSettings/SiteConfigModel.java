/*
 * Holds site-wide settings as plain fields that are filled through setters and read back through
 * getters. The fields cover lead times, thresholds, default times, tip rules, sweepstakes
 * timestamps, payment flags and lists of related models. No setter checks or converts its input.
 * Two getters do more than return a field: getCateringOccasionOptions builds a String array from
 * deliveryOccasionInfo, and getComingSoonStartDate returns a fallback when the stored value is 0.
 * Every field depends only on its own setter, so calls can be made in any order.
 */
package com.dorvavio.droid.models.response.siteSettings;

import com.dorvavio.droid.talrino.ui.model.CommonTypeModel;
import com.dorvavio.droid.talrino.ui.model.KeysModel;
import com.dorvavio.droid.talrino.ui.model.QuestionInfoModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantHourInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so any type added as a field must itself be
 * serializable or writing the object throws NotSerializableException.
 */
public class SiteConfigModel implements Serializable {

	/**
	 * Held as a reference: getKeys returns the same object that was passed to setKeys.
	 */
	private KeysModel keys;
	/**
	 * Like the other int and long fields with no initializer, this reads 0 until its setter is
	 * called, and negative values are stored unchanged.
	 */
	private int uploadRetryAttempt;
	/**
	 * Frequency to run wineDB invalidate.
	 */
	private int invalidateWineDBFrequency;
	private int myWineMomentOffset;
	private int wineMomentFeedsOffset;
	private int trendingWineOffset;
	/**
	 * base lead time
	 */
	private int baseLeadTime;

	private int cateringBaseLeadTime;

	/**
	 * The getter returns the stored list itself, so a caller that edits it changes this object's
	 * state; it stays null until set.
	 */
	private List<String> profanityWords;

	/**
	 * Each entry is a SiteMetaInfoModel that pairs a restaurant group with its restaurant ids and
	 * metrics.
	 */
	private List<SiteMetaInfoModel> siteMetaInfo;

	/**
	 * Order threshold amount.
	 */
	private int orderThresholdAmt;

	private List<CommonTypeModel> phoneTypes;

	private List<CommonTypeModel> addressTypes;

	private List<ShippingMethod> shippingMethods;

	private List<PurposeModel> purpose;

	private int maximumGCOrderTotal;

	//Reservation
	private String reservationIndicator;

	/**
	 * Kept separate from reservationIndicator, so setting one never updates the other.
	 */
	private List<String> reservationIndicatorList;

	private int maximumGCTotalForBillTo;

	//Special hours
	private List<RestaurantHourInfo> specialHourInfo;

	private List<String> closedDays;

	/**
	 * A single RestaurantHourInfo, while specialHourInfo holds a list of the same type.
	 */
	private RestaurantHourInfo messagesInfo;

	private int numItemsCart;

	/**
	 * The two catering bounds are float, while the other amounts here are int; nothing in this
	 * class checks that min is at most max.
	 */
	private float minCateringThresholdAmt;
	private float maxCateringThresholdAmt;

	//Dine Time
	private String dineDefaultTime;
	/**
	 * These default times are kept as raw strings and are not parsed or checked for format here.
	 */
	private String dineDefaultTime2;
	private String dineDefaultTime3;
	private String dineDefaultTime4;
	private String dineDefaultTime5;
	private String lunchUnavailableDefaultTime;

	//Reservation Time
	private String reservationDefaultTime;

	// Sweepstakes
	private List<QuestionInfoModel> questionInfo;
	/**
	 * Kept as raw long values, returned exactly as set; unlike comingSoonStartDate, these have no
	 * fallback for 0.
	 */
	private long sweepStakeStartDate;
	private long sweepStakeExpirationDate;
	private long announcementDate;
	private long closedEntryDate;

	/**
	 * Source of the labels built by getCateringOccasionOptions.
	 */
	private List<DeliveryOccasion> deliveryOccasionInfo;
	private int catDeliveryHoursInterval;
	private int catDeliveryLeadTime;
	private AppUpdate appUpdate;

	private boolean includeTaxForTip;
	private boolean includeDeliveryFeeForTip;
	private int numGiftCardsInProfile;

	private long comingSoonStartDate;

	/**
	 * Boxed Integers, so an element can be null, and unboxing a null element to int throws
	 * NullPointerException.
	 */
	private List<Integer> togoTipPercentages;
	private String kalturaCategoryId;
	private String kalturaScr;
	private String kalturaPID;
	private String lunchDefaultTime;
	private String wineMomentDefaultImage;
	private MobilePaySettings mobilePay;
	private int mPayMaxThreshold;
	private List<String> wineVaultDefaultImages;
	private int mPayAttemptsThreshold;
	private String dineLunchInterval;
	private boolean enableSavedCardMandate;
	private String ccpaDoNotSellUrl;
	private boolean enableCCPAForApps;
	private boolean enableCVVAuthentication;
	private List<String> settleCheckProfileRoles;
	private List<String> vipReservationsProfileRoles;

	/**
	 * The field names keep the "is" prefix, but the setters drop it
	 * (setFraudProtectMpayAppEnabled), so the setter names differ from the field names.
	 */
	private boolean isFraudProtectMpayAppEnabled;
	private boolean isFraudProtectEnforceMpayAppEnabled;
	/**
	 * This is the only field given an initializer, so a newly constructed instance reports true
	 * here until setAppRsaEnabled(false) is called.
	 */
	private boolean appRsaEnabled = true;
	//AVS merchantId
	private String fullAVSmerchantID;
	private String partialAVSmerchantID;


	public int getNumGiftCardsInProfile() {
		return numGiftCardsInProfile;
	}

	public void setNumGiftCardsInProfile(int numGiftCardsInProfile) {
		this.numGiftCardsInProfile = numGiftCardsInProfile;
	}

	public String getKalturaCategoryId() {
		return kalturaCategoryId;
	}

	public void setKalturaCategoryId(String kalturaCategoryId) {
		this.kalturaCategoryId = kalturaCategoryId;
	}

	public String getKalturaScr() {
		return kalturaScr;
	}

	public void setKalturaScr(String kalturaScr) {
		this.kalturaScr = kalturaScr;
	}

	public String getKalturaPID() {
		return kalturaPID;
	}

	public void setKalturaPID(String kalturaPID) {
		this.kalturaPID = kalturaPID;
	}

	public int getUploadRetryAttempt() {
		return uploadRetryAttempt;
	}

	public void setUploadRetryAttempt(int uploadRetryAttempt) {
		this.uploadRetryAttempt = uploadRetryAttempt;
	}

	public int getInvalidateWineDBFrequency() {
		return invalidateWineDBFrequency;
	}

	public void setInvalidateWineDBFrequency(int invalidateWineDBFrequency) {
		this.invalidateWineDBFrequency = invalidateWineDBFrequency;
	}

	public int getMyWineMomentOffset() {
		return myWineMomentOffset;
	}

	public void setMyWineMomentOffset(int myWineMomentOffset) {
		this.myWineMomentOffset = myWineMomentOffset;
	}

	public int getWineMomentFeedsOffset() {
		return wineMomentFeedsOffset;
	}

	public void setWineMomentFeedsOffset(int wineMomentFeedsOffset) {
		this.wineMomentFeedsOffset = wineMomentFeedsOffset;
	}

	public int getTrendingWineOffset() {
		return trendingWineOffset;
	}

	public void setTrendingWineOffset(int trendingWineOffset) {
		this.trendingWineOffset = trendingWineOffset;
	}

	/**
	 * Returns the stored reference with no copy and no null check.
	 */
	public List<String> getProfanityWords() {
		return profanityWords;
	}

	public void setProfanityWords(List<String> profanityWords) {
		this.profanityWords = profanityWords;
	}

	public String getReservationIndicator() {
		return reservationIndicator;
	}

	public List<String> getReservationIndicatorList() {
		return reservationIndicatorList;
	}

	public void setReservationIndicator(String reservationIndicator) {
		this.reservationIndicator = reservationIndicator;
	}

	public void setReservationIndicatorList(List<String> reservationIndicatorList) {
		this.reservationIndicatorList = reservationIndicatorList;
	}

	public String getDineDefaultTime2() {
		return dineDefaultTime2;
	}

	public void setDineDefaultTime2(String dineDefaultTime2) {
		this.dineDefaultTime2 = dineDefaultTime2;
	}

	public String getDineDefaultTime3() {
		return dineDefaultTime3;
	}

	public void setDineDefaultTime3(String dineDefaultTime3) {
		this.dineDefaultTime3 = dineDefaultTime3;
	}

	public String getDineDefaultTime4() {
		return dineDefaultTime4;
	}

	public void setDineDefaultTime4(String dineDefaultTime4) {
		this.dineDefaultTime4 = dineDefaultTime4;
	}

	public String getDineDefaultTime5() {
		return dineDefaultTime5;
	}

	public void setDineDefaultTime5(String dineDefaultTime5) {
		this.dineDefaultTime5 = dineDefaultTime5;
	}

	public String getLunchUnavailableDefaultTime() {
		return lunchUnavailableDefaultTime;
	}

	public void setLunchUnavailableDefaultTime(String lunchUnavailableDefaultTime) {
		this.lunchUnavailableDefaultTime = lunchUnavailableDefaultTime;
	}

	public List<RestaurantHourInfo> getSpecialHourInfo() {
		return specialHourInfo;
	}

	public void setSpecialHourInfo(List<RestaurantHourInfo> specialHourInfo) {
		this.specialHourInfo = specialHourInfo;
	}

	public List<String> getClosedDays() {
		return closedDays;
	}

	public void setClosedDays(List<String> closedDays) {
		this.closedDays = closedDays;
	}

	public RestaurantHourInfo getMessagesInfo() {
		return messagesInfo;
	}

	public void setMessagesInfo(RestaurantHourInfo messagesInfo) {
		this.messagesInfo = messagesInfo;
	}

	public int getNumItemsCart() {
		return numItemsCart;
	}

	public void setNumItemsCart(int numItemsCart) {
		this.numItemsCart = numItemsCart;
	}

	public int getCatDeliveryHoursInterval() {
		return catDeliveryHoursInterval;
	}

	public void setCatDeliveryHoursInterval(int catDeliveryHoursInterval) {
		this.catDeliveryHoursInterval = catDeliveryHoursInterval;
	}

	public int getCatDeliveryLeadTime() {
		return catDeliveryLeadTime;
	}

	public void setCatDeliveryLeadTime(int catDeliveryLeadTime) {
		this.catDeliveryLeadTime = catDeliveryLeadTime;
	}

	public int getCateringBaseLeadTime() {
		return cateringBaseLeadTime;
	}

	public void setCateringBaseLeadTime(int cateringBaseLeadTime) {
		this.cateringBaseLeadTime = cateringBaseLeadTime;
	}

	public List<SiteMetaInfoModel> getSiteMetaInfo() {
		return siteMetaInfo;
	}

	public void setSiteMetaInfo(List<SiteMetaInfoModel> siteMetaInfo) {
		this.siteMetaInfo = siteMetaInfo;
	}

	public List<ShippingMethod> getShippingMethods() {
		return shippingMethods;
	}

	public void setShippingMethods(List<ShippingMethod> shippingMethods) {
		this.shippingMethods = shippingMethods;
	}

	public List<PurposeModel> getPurpose() {
		return purpose;
	}

	public void setPurpose(List<PurposeModel> purpose) {
		this.purpose = purpose;
	}

	public int getMaximumGCOrderTotal() {
		return maximumGCOrderTotal;
	}

	public void setMaximumGCOrderTotal(int maximumGCOrderTotal) {
		this.maximumGCOrderTotal = maximumGCOrderTotal;
	}

	public int getMaximumGCTotalForBillTo() {
		return maximumGCTotalForBillTo;
	}

	public void setMaximumGCTotalForBillTo(int maximumGCTotalForBillTo) {
		this.maximumGCTotalForBillTo = maximumGCTotalForBillTo;
	}

	public int getOrderThresholdAmt() {
		return orderThresholdAmt;
	}

	public void setOrderThresholdAmt(int orderThresholdAmt) {
		this.orderThresholdAmt = orderThresholdAmt;
	}

	public List<CommonTypeModel> getPhoneTypes() {
		return phoneTypes;
	}

	public void setPhoneTypes(List<CommonTypeModel> phoneTypes) {
		this.phoneTypes = phoneTypes;
	}

	public List<CommonTypeModel> getAddressTypes() {
		return addressTypes;
	}

	public void setAddressTypes(List<CommonTypeModel> addressTypes) {
		this.addressTypes = addressTypes;
	}

	public int getBaseLeadTime() {
		return baseLeadTime;
	}

	public void setBaseLeadTime(int baseLeadTime) {
		this.baseLeadTime = baseLeadTime;
	}

	public KeysModel getKeys() {
		return keys;
	}

	public void setKeys(KeysModel keys) {
		this.keys = keys;
	}

	public float getMinCateringThresholdAmt() {
		return minCateringThresholdAmt;
	}

	public void setMinCateringThresholdAmt(float minCateringThresholdAmt) {
		this.minCateringThresholdAmt = minCateringThresholdAmt;
	}

	public float getMaxCateringThresholdAmt() {
		return maxCateringThresholdAmt;
	}

	public void setMaxCateringThresholdAmt(float maxCateringThresholdAmt) {
		this.maxCateringThresholdAmt = maxCateringThresholdAmt;
	}

	public List<QuestionInfoModel> getQuestionInfo() {
		return questionInfo;
	}

	public void setQuestionInfo(List<QuestionInfoModel> questionInfo) {
		this.questionInfo = questionInfo;
	}

	public long getSweepStakeStartDate() {
		return sweepStakeStartDate;
	}

	public void setSweepStakeStartDate(long sweepStakeStartDate) {
		this.sweepStakeStartDate = sweepStakeStartDate;
	}

	public long getSweepStakeExpirationDate() {
		return sweepStakeExpirationDate;
	}

	public void setSweepStakeExpirationDate(long sweepStakeExpirationDate) {
		this.sweepStakeExpirationDate = sweepStakeExpirationDate;
	}

	public long getAnnouncementDate() {
		return announcementDate;
	}

	public void setAnnouncementDate(long announcementDate) {
		this.announcementDate = announcementDate;
	}

	public long getClosedEntryDate() {
		return closedEntryDate;
	}

	public void setClosedEntryDate(long closedEntryDate) {
		this.closedEntryDate = closedEntryDate;
	}

	public List<DeliveryOccasion> getDeliveryOccasionInfo() {
		return deliveryOccasionInfo;
	}

	public void setDeliveryOccasionInfo(List<DeliveryOccasion> deliveryOccasionInfo) {
		this.deliveryOccasionInfo = deliveryOccasionInfo;
	}

	/**
	 * Maps each delivery occasion to its type string, keeping the list order. For example,
	 * occasions whose types are "A", "B" and "C" give ["A", "B", "C"]. A null or empty list gives
	 * null rather than an empty array, so callers must check for null before reading the length.
	 */
	public String[] getCateringOccasionOptions() {
		String[] options = null;
		// The null check has to come first, because the && stops isEmpty() from being called on a
		// null list.
		if (deliveryOccasionInfo != null && !deliveryOccasionInfo.isEmpty()) {
			// The array is sized from the list, so there is one slot per occasion.
			options = new String[deliveryOccasionInfo.size()];
			for (int i = 0; i < deliveryOccasionInfo.size(); i++) {
				// A null element in the list makes get(i).getDeliveryOccasionType() throw
				// NullPointerException, which stops the whole conversion.
				options[i] = deliveryOccasionInfo.get(i).getDeliveryOccasionType();
			}
		}
		return options;
	}

	public String getReservationDefaultTime() {
		return reservationDefaultTime;
	}

	public void setReservationDefaultTime(String reservationDefaultTime) {
		this.reservationDefaultTime = reservationDefaultTime;
	}

	public String getDineDefaultTime() {
		return dineDefaultTime;
	}

	public void setDineDefaultTime(String dineDefaultTime) {
		this.dineDefaultTime = dineDefaultTime;
	}

	public String getLunchDefaultTime() {
		return lunchDefaultTime;
	}

	public void setLunchDefaultTime(String lunchDefaultTime) {
		this.lunchDefaultTime = lunchDefaultTime;
	}

	public AppUpdate getAppUpdate() {
		return appUpdate;
	}

	public void setAppUpdate(AppUpdate appUpdate) {
		this.appUpdate = appUpdate;
	}

	public boolean isIncludeTaxForTip() {
		return includeTaxForTip;
	}

	public void setIncludeTaxForTip(boolean includeTaxForTip) {
		this.includeTaxForTip = includeTaxForTip;
	}

	public boolean isIncludeDeliveryFeeForTip() {
		return includeDeliveryFeeForTip;
	}

	public void setIncludeDeliveryFeeForTip(boolean includeDeliveryFeeForTip) {
		this.includeDeliveryFeeForTip = includeDeliveryFeeForTip;
	}

	/**
	 * Any nonzero value is returned as stored, including negative ones. Only 0 is replaced, so
	 * setting 0 on purpose gives the same result as never setting it.
	 */
	public long getComingSoonStartDate() {
		//an unset value (0) falls back to the default 1517461200
		return comingSoonStartDate == 0 ? 1517461200 : comingSoonStartDate;
	}

	/**
	 * Stores the value as given; the 0 check happens only when the value is read.
	 */
	public void setComingSoonStartDate(long comingSoonStartDate) {
		this.comingSoonStartDate = comingSoonStartDate;
	}

	public List<Integer> getTogoTipPercentages() {
		return togoTipPercentages;
	}

	public void setTogoTipPercentages(List<Integer> togoTipPercentages) {
		this.togoTipPercentages = togoTipPercentages;
	}

	public String getWineMomentDefaultImage() {
		return wineMomentDefaultImage;
	}

	public void setWineMomentDefaultImage(String wineMomentDefaultImage) {
		this.wineMomentDefaultImage = wineMomentDefaultImage;
	}

	public MobilePaySettings getMobilePay() {
		return mobilePay;
	}

	public void setMobilePay(MobilePaySettings mobilePay) {
		this.mobilePay = mobilePay;
	}

	/**
	 * Plain getter and setter pair for the field; the odd capital letter follows the field name
	 * mPayMaxThreshold as it stands.
	 */
	public int getmPayMaxThreshold() {
		return mPayMaxThreshold;
	}

	public void setmPayMaxThreshold(int mPayMaxThreshold) {
		this.mPayMaxThreshold = mPayMaxThreshold;
	}

	public List<String> getWineVaultDefaultImages() {
		return wineVaultDefaultImages;
	}

	public void setWineVaultDefaultImages(List<String> wineVaultDefaultImages) {
		this.wineVaultDefaultImages = wineVaultDefaultImages;
	}

	public int getmPayAttemptsThreshold() {
		return mPayAttemptsThreshold;
	}

	public void setmPayAttemptsThreshold(int mPayAttemptsThreshold) {
		this.mPayAttemptsThreshold = mPayAttemptsThreshold;
	}

	public String getDineLunchInterval() {
		return dineLunchInterval;
	}

	public void setDineLunchInterval(String dineLunchInterval) {
		this.dineLunchInterval = dineLunchInterval;
	}

	public boolean isEnableSavedCardMandate() {
		return enableSavedCardMandate;
	}

	public void setEnableSavedCardMandate(boolean enableSavedCardMandate) {
		this.enableSavedCardMandate = enableSavedCardMandate;
	}

	public String getCcpaDoNotSellUrl() {
		return ccpaDoNotSellUrl;
	}

	public void setCcpaDoNotSellUrl(String ccpaDoNotSellUrl) {
		this.ccpaDoNotSellUrl = ccpaDoNotSellUrl;
	}

	public boolean isEnableCCPAForApps() {
		return enableCCPAForApps;
	}

	public void setEnableCCPAForApps(boolean enableCCPAForApps) {
		this.enableCCPAForApps = enableCCPAForApps;
	}

	public boolean isEnableCVVAuthentication() {
		return enableCVVAuthentication;
	}

	/**
	 * The role lists are returned as stored references and are null until set.
	 */
	public List<String> getSettleCheckProfileRoles() {
		return settleCheckProfileRoles;
	}

	public void setSettleCheckProfileRoles(List<String> settleCheckProfileRoles) {
		this.settleCheckProfileRoles = settleCheckProfileRoles;
	}

	public List<String> getVipReservationsProfileRoles() {
		return vipReservationsProfileRoles;
	}

	public void setVipReservationsProfileRoles(List<String> vipReservationsProfileRoles) {
		this.vipReservationsProfileRoles = vipReservationsProfileRoles;
	}


	public boolean isFraudProtectMpayAppEnabled() {
		return isFraudProtectMpayAppEnabled;
	}

	/**
	 * The field is written without "this." because the parameter name differs from the field name.
	 */
	public void setFraudProtectMpayAppEnabled(boolean fraudProtectMpayAppEnabled) {
		isFraudProtectMpayAppEnabled = fraudProtectMpayAppEnabled;
	}

	public boolean isFraudProtectEnforceMpayAppEnabled() {
		return isFraudProtectEnforceMpayAppEnabled;
	}

	public void setFraudProtectEnforceMpayAppEnabled(boolean fraudProtectEnforceMpayAppEnabled) {
		isFraudProtectEnforceMpayAppEnabled = fraudProtectEnforceMpayAppEnabled;
	}

	/**
	 * Returns true by default because of the field initializer, unlike every other boolean here.
	 */
	public boolean isAppRsaEnabled() {
		return appRsaEnabled;
	}

	public void setAppRsaEnabled(boolean appRsaEnabled) {
		this.appRsaEnabled = appRsaEnabled;
	}

	public String getFullAVSmerchantID() {
		return fullAVSmerchantID;
	}

	public void setFullAVSmerchantID(String fullAVSmerchantID) {
		this.fullAVSmerchantID = fullAVSmerchantID;
	}

	public String getPartialAVSmerchantID() {
		return partialAVSmerchantID;
	}

	public void setPartialAVSmerchantID(String partialAVSmerchantID) {
		this.partialAVSmerchantID = partialAVSmerchantID;
	}
}
