/*
 * Builds one row per gift card inside a parent ViewGroup for a mailed gift card order, and keeps
 * the CardDetails list, the inflated rows and a shared Continue button in step. The host calls the
 * setters first (continue button, card amount, shipping methods, amount list, maximum total), then
 * appendData and createUI; createView inflates each row, fills it through setRowData and wires it
 * in actionViewListener. Edits to a row's message, shipping method or card amount are written back
 * into the same CardDetails objects and redrawn; shipping addresses are set from outside and
 * redrawn by notifySetDataChanged. Child i of the parent view must stay paired with list item i,
 * each child tagged with its ViewHolder, and every change ends by re-checking the Continue button.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SelectShippingAddressFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressList;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.CardDetails;
import com.dorvavio.droid.talrino.ui.model.CreateOrderModel;
import com.dorvavio.droid.talrino.ui.model.GiftCardDesign;
import com.dorvavio.droid.talrino.ui.model.MessageInfo;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.models.response.siteSettings.ShippingMethod;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Keeps per-screen state in instance fields that its listeners share: the copy-message switch, the
 * billing-shipping and hidden-standard-mail flags, the amount picked in edit mode, and which row's
 * message form is open.
 */
public class GiftCardOrderDetailUtils {

    /**
     * Zero is the "nothing chosen yet" value: tempAmount, order totals and card amounts are tested
     * against it with Float.floatToRawIntBits, which is 0 only for positive zero.
     */
    private static final float DEFAULT_AMOUNT = 0.0f;
    private static final int POSITION_0 = 0;
    /**
     * Index of the first row after the leading one, where the copy-message and billing-shipping
     * loops start.
     */
    private static final int POSITION = 1;
    /**
     * Labels shown in the shipping method picker, rebuilt by setShippingMethodPickerValue; with
     * standard mail hidden it holds one entry fewer than shippingMethods, so picker indexes and
     * list indexes can differ.
     */
    private String[] shippingMethodValue;
    private boolean isEditGCOrderDetails = false;
    /**
     * Whether the custom amount entry box should stay open when a row is redrawn in edit mode; set
     * by the amount picker.
     */
    private boolean isDisplayCustomAmount = false;
    private float giftCardAmount;
    /**
     * Amount picked in edit mode; while it is 0, displays and totals fall back to the card's own
     * amount or to giftCardAmount.
     */
    private float tempAmount = DEFAULT_AMOUNT;

    /**
     * Row whose message form is open, or -1 when none is; kept together with expandedPreviousView
     * so that only one form is open at a time.
     */
    private int expandedPosition = -1;
    private ViewHolder expandedPreviousView;

    /**
     * Picker labels for card amounts in ascending order; the last entry is always the custom
     * amount choice, and the amount picker detects it by index.
     */
    private String[] cardAmountValue;
    /**
     * When true all cards ship to the billing address: the address rows are hidden, only the first
     * row shows a shipping method, and one chosen method is applied to every card.
     */
    private boolean isBillingShipping = false;
    /**
     * State of the copy switch on the first row; while true, the first row's message is copied
     * into every later row.
     */
    private boolean isCopyRecipientMessage = false;
    private ArrayList<CardDetails> cardDetailList;

    private Context mContext;
    private ViewGroup mParentView;
    private OnSelectGiftCardRowListClicked onSelectGiftCardRowListClicked;
    private List<ShippingMethod> shippingMethods;
    private String customCardValueEditTextHint;

    /**
     * Defaults replaced by the design's limits in setGiftCardAmountList; validateCardAmount
     * rejects amounts outside this range.
     */
    private int minCustomAmount = 25;
    private int maxCustomAmount = 1000;
    /**
     * Stays 0 unless setMaximumGCOrderTotal is called; validateCardAmount checks it first, so with
     * 0 every amount above zero fails.
     */
    private int maximumGCOrderTotal = 0;
    /**
     * Total at or above which the SECONDDAY method is labelled as free shipping.
     */
    private int amountFreeShipping = 500;
    private int mPosition = 0;
    /**
     * A gift card amount at or above this hides the STANDARD method from the picker
     * (setShippingMethods), and an edited order total at or above it removes an already chosen
     * STANDARD method (changeShippingAmount).
     */
    private static final float GC_MAX_AMOUNT_NO_STANDARD_MAIL = 500f;
    private boolean hideStandardMail = false;
    /**
     * Must be set before createUI, because the last row's setup and every validity check use it
     * directly.
     */
    private Button continueButton;

    /**
     * The fragment must implement OnSelectGiftCardRowListClicked; otherwise the cast throws
     * ClassCastException here, before any row exists.
     */
    public GiftCardOrderDetailUtils(Context context, ViewGroup parentView, Fragment fragment, int position) {
        this.mContext = context;
        this.mParentView = parentView;
        this.onSelectGiftCardRowListClicked = ((OnSelectGiftCardRowListClicked) fragment);
        this.mPosition = position;
    }


    public void setContinueButton(Button continueButton) {
        this.continueButton = continueButton;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes here (methods, messages,
     * amounts) show up in the caller's objects and clear() empties the caller's list.
     */
    public void appendData(ArrayList<CardDetails> cardDetails) {
        cardDetailList = cardDetails;
    }


    /**
     * Call only after appendData and the setters: createView reads cardDetailList, the amount
     * labels, the shipping methods and the continue button.
     */
    public void createUI() {
        createView();
    }

    public void setIsEditCardDetail() {
        isEditGCOrderDetails = true;
    }

    public void setIsSentToBillingAddress(boolean isBillingAddress) {
        isBillingShipping = isBillingAddress;
    }

    /**
     * Must come before setShippingMethods, which reads this amount to decide whether the standard
     * method is hidden.
     */
    public void setGiftCardAmount(float amount) {
        giftCardAmount = amount;
    }

    /**
     * Sets hideStandardMail only upward; a later call with a smaller amount does not show the
     * standard method again. Example: an amount of 500 hides it, 499.99 leaves the previous state.
     * Then rebuilds the picker labels, so shippingMethods must be non-null.
     */
    public void setShippingMethods(List<ShippingMethod> shippingMethods) {
        this.shippingMethods = shippingMethods;
        if (giftCardAmount >= GC_MAX_AMOUNT_NO_STANDARD_MAIL) {
            hideStandardMail = true;
        }
        setShippingMethodPickerValue();
    }

    /**
     * Builds the amount picker from the design's values. Example: values 50, 25 and 100 are sorted
     * to 25, 50, 100 and become "$25.00", "$50.00", "$100.00" followed by "Custom Amount". The
     * design's minimum and maximum also fill the hint text format for the custom amount box.
     */
    public void setGiftCardAmountList(GiftCardDesign gcDesign) {
        ArrayList<Float> amountList = gcDesign.getGiftCardValues();
        // Sorts the design's own list in place, so the design object keeps the new order.
        Collections.sort(amountList);
        int size = amountList.size();
        cardAmountValue = new String[size + 1];
        for (int loopId = 0; loopId < size; loopId++) {
            cardAmountValue[loopId] = getDollarStringValue(amountList.get(loopId));
        }
        cardAmountValue[size] = "Custom Amount";

        this.minCustomAmount = gcDesign.getMinAmount();
        this.maxCustomAmount = gcDesign.getMaxAmount();
        customCardValueEditTextHint = String.format(getContext().getString(R.string.gc_custom_amount_text), this.minCustomAmount, this.maxCustomAmount);
    }

    public void setMaximumGCOrderTotal(int gcMaximumGCOrderTotal) {
        this.maximumGCOrderTotal = gcMaximumGCOrderTotal;
    }

    /**
     * Empties the shared list without touching the row views; notifySetDataChanged then sees a
     * count mismatch and rebuilds.
     */
    public void clear() {
        if (cardDetailList != null) {
            cardDetailList.clear();
        }
    }

    /**
     * Refreshes rows in place when the number of child views still equals the list size, otherwise
     * removes every row and inflates them again. The in-place path redraws only the shipping
     * address and shipping method; message and amount views are left as they are. cardDetailList
     * must be non-null.
     */
    public void notifySetDataChanged() {
        if (cardDetailList.size() == mParentView.getChildCount()) {
            for (int position = 0; position < cardDetailList.size(); position++) {
                CardDetails cardDetails = cardDetailList.get(position);
                View view = mParentView.getChildAt(position);
                // Each row's ViewHolder was stored as the view's tag by createView, so child
                // position and list position must still match.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (cardDetails.getShippingAddress() != null) {
                    setShippingAddress(holder.shippingAddressNameView ,holder.shippingAddressAddressView, cardDetails);
                } else {
                    setShippingAddressDefaultText(holder.shippingAddressNameView);
                    setDisplayHideView(holder.shippingAddressAddressView, View.GONE);
                    // A card with no address resets the address picker's remembered position to
                    // the first entry, through SelectShippingAddressFragment.
                    SelectShippingAddressFragment.setLatestAddressPosition(POSITION_0);
                }
                if (cardDetails.getShippingMethod() != null) {
                    setShippingMethodUI(holder.shippingMethodDetailView, cardDetails);
                }
            }
        } else {
            mParentView.removeAllViews();
            createView();
        }
        // Runs on both paths so the button reflects the refreshed address and method state.
        validateContinueButtonStyle();
    }

    private CardDetails getItem(int position) {
        return cardDetailList.get(position);
    }

    private int getCount() {
        return cardDetailList.size();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Inflates and adds one row per card, in list order, so that parent child i matches list item
     * i. Each row's address text is reset first, the amount controls are set for edit mode, data
     * and listeners are bound, and the holder is stored as the view tag for later lookups. An
     * empty list adds nothing.
     */
    private void createView() {
        if (!cardDetailList.isEmpty()) {
            for (int position = 0; position < cardDetailList.size(); position++) {
                final CardDetails cardDetails = getItem(position);
                // Inflated without attaching (false) so the row can be configured before addView
                // at the end of the loop.
                final View view = LayoutInflater.from(mContext).inflate(R.layout.gift_card_by_mail_adapter, mParentView, false);
                final ViewHolder holder = new ViewHolder();

                holder.cardDetailRow = view.findViewById(R.id.card_detail_row_layout);
                holder.cardDetailHeaderView = view.findViewById(R.id.card_detail_header);
                holder.messageInfoToView = view.findViewById(R.id.card_detail_message_info_to);
                holder.messageInfoFromView = view.findViewById(R.id.card_detail_message_info_from);
                holder.messageInfoMessageView = view.findViewById(R.id.card_detail_message_info_message);

                holder.shippingAddressNameView = view.findViewById(R.id.card_detail_shipping_address_name);
                holder.shippingAddressAddressView = view.findViewById(R.id.card_detail_shipping_address_address);
                holder.shippingMethodDetailView = view.findViewById(R.id.card_detail_shipping_method_detail);

                holder.optionTextView = view.findViewById(R.id.card_detail_option_txt);
                holder.cardAddRecipientMessageTxt = view.findViewById(R.id.card_add_recipient_message_txt);
                holder.messageInfoLayout = view.findViewById(R.id.card_detail_message_info_layout);
                holder.messageFormInfoLayout = view.findViewById(R.id.card_details_message_form);
                holder.shippingAddressLayout = view.findViewById(R.id.card_detail_shipping_address_layout);
                holder.shippingMethodLayout = view.findViewById(R.id.card_detail_shipping_method_layout);
                holder.gcToLayout = view.findViewById(R.id.gc_to_layout);
                holder.gcFromlayout = view.findViewById(R.id.gc_from_layout);
                holder.gcMessageLayout = view.findViewById(R.id.gc_message_layout);

                holder.clearToForm = view.findViewById(R.id.card_detail_form_to_x_btn);
                holder.clearFromForm = view.findViewById(R.id.card_detail_form_from_x_btn);
                holder.formToView = view.findViewById(R.id.card_detail_form_to);
                holder.formFromView = view.findViewById(R.id.card_detail_form_from);
                holder.formMessageView = view.findViewById(R.id.card_detail_form_message);
                holder.cardDetailSelectAmountView = view.findViewById(R.id.card_detail_amount_view);
                holder.selectCardValueLayoutButton = view.findViewById(R.id.select_card_value_layout_button);
                holder.customCardValueLayout = view.findViewById(R.id.custom_card_value_layout);
                holder.cardValueText = view.findViewById(R.id.card_value_text);
                holder.customAmountError = view.findViewById(R.id.empty_custom_amount_alert);
                holder.customCardValueEditText = view.findViewById(R.id.custom_amount_edit_text);
                holder.customAmountHint = view.findViewById(R.id.gc_custom_amount_hint);

                holder.switchCompactLayout = view.findViewById(R.id.switchCompactLayout);
                holder.isCopyRecipientMessage = view.findViewById(R.id.gc_copy_recipient_message);

                // The address detail line starts hidden; setShippingAddress makes it visible only
                // when the card has address fields to show.
                setDisplayHideView(holder.shippingAddressAddressView, View.GONE);
                setShippingAddressDefaultText(holder.shippingAddressNameView);
                setHideDisplayUpdateCardAmount(holder, cardDetails);

                setRowData(holder, cardDetails, position);
                actionViewListener(holder, position);

                // Only the last row wires the continue button, so in edit mode the click validates
                // the amount of the last card.
                if (position == cardDetailList.size() - 1) {
                    validateContinueBtn(holder, cardDetails);
                }
                // With billing shipping there is no per-card address, and only the first row keeps
                // a method selector once there is more than one card.
                if (isBillingShipping) {
                    holder.shippingAddressLayout.setVisibility(View.GONE);
                    if (getCount() > 1 && position != POSITION_0) {
                        holder.shippingMethodLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.shippingAddressLayout.setVisibility(View.VISIBLE);
                    holder.shippingMethodLayout.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
                mParentView.addView(view);
            }
        }
    }

    /**
     * Chooses between the "add" and "select" prompt for the address row. "Add" appears only when
     * no cached shipping addresses exist and the user is either logged out or has no profile
     * address with a first address line; every other case shows "select". Example: logged in with
     * a profile address shows "select" even if the cache is empty.
     */
    private void setShippingAddressDefaultText(TextView shippingAddressNameView) {
        boolean isLoggedIn = PreferenceManager.LOGIN.getBooleanValue(getContext());
        AddressList addressList = CacheUtils.getInstance().getShippingAddressCache(getContext());
        // Saved addresses count only when the cache returns a non-null, non-empty address list.
        boolean isSavedAddress = (addressList != null && addressList.getAddress() != null
                && !addressList.getAddress().isEmpty()) ? true : false;

        UserProfileModel profileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);
        boolean isProfileAddress = (profileModel != null && profileModel.getUserInfo() != null) ? true : false;
        boolean isAddress = false;
        if (isProfileAddress) {
            UserInfoModel userInfoModel = profileModel.getUserInfo();
            // Assumes getAddresses() returns a list; an address counts if either of its two
            // first-line fields has text.
            if (!userInfoModel.getAddresses().isEmpty()) {
                for (int position = 0; position < userInfoModel.getAddresses().size(); position++) {
                    AddressModel address = userInfoModel.getAddresses().get(position);
                    if (!CommonUtils.isEmptyTextOrNull(address.getAddressLine1()) ||
                            !CommonUtils.isEmptyTextOrNull(address.getAddress1())) {
                        isAddress = true;
                    }
                }
            }
        }
        // The prompt uses the light font, while a chosen address (setShippingAddress) switches the
        // same view to the regular font.
        shippingAddressNameView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.font_lato_light)));
        if (!isLoggedIn || !isAddress) {
            if (!isSavedAddress) {
                shippingAddressNameView.setText(getContext().getResources().getString(R.string.gc_add_shipping_address));
            } else {
                shippingAddressNameView.setText(getContext().getResources().getString(R.string.gc_select_shipping_address));
            }
        } else {
            shippingAddressNameView.setText(getContext().getResources().getString(R.string.gc_select_shipping_address));
        }
    }

    /**
     * Only in edit mode does a row show the amount selector; otherwise it is hidden. While
     * tempAmount is 0 the label shows the card's stored amount. Otherwise a non-empty custom box
     * receives the formatted tempAmount and stays open, and an empty one leaves the formatted
     * tempAmount on the label instead. Example: tempAmount 75 with an empty box makes the label
     * "$75.00".
     */
    private void setHideDisplayUpdateCardAmount(ViewHolder holder, CardDetails cardDetails) {
        if (isEditGCOrderDetails) {
            if (isDisplayCustomAmount) {
                holder.customCardValueLayout.setVisibility(View.VISIBLE);
            } else {
                holder.customCardValueLayout.setVisibility(View.GONE);
            }
            holder.cardDetailSelectAmountView.setVisibility(View.VISIBLE);
            holder.customAmountHint.setText(customCardValueEditTextHint);

            // Raw bits of 0 mean exactly positive zero, the "no amount picked yet" value.
            if (Float.floatToRawIntBits(tempAmount) == 0) {
                holder.cardValueText.setText(getDollarStringValue(cardDetails.getAmount()));
            } else if (!"".equalsIgnoreCase(holder.customCardValueEditText.getText().toString())) {
                holder.customCardValueEditText.setText(getDollarStringValue(tempAmount));
                holder.customCardValueLayout.setVisibility(View.VISIBLE);
            } else {
                holder.cardValueText.setText(getDollarStringValue(tempAmount));
            }

        } else {
            holder.cardDetailSelectAmountView.setVisibility(View.GONE);
        }

    }


    /**
     * Fills one row from its card: header, copy switch, message summary, address and shipping
     * method. With billing shipping it preselects the first picker label for every card, and with
     * standard mail hidden it clears every card's method so one must be picked again. Because
     * those two branches loop over all cards, they run once per row during createView.
     */
    private void setRowData(final ViewHolder holder, CardDetails cardDetails, int position) {
        holder.switchCompactLayout.setVisibility(View.GONE);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // A single card outside edit mode gets no numbered header; the header is shrunk to 20dp
        // instead. Example: at density 2.0 the height is (int)(40 + 0.5) = 40 px, the + 0.5
        // rounding to the nearest pixel.
        if (cardDetailList.size() <= 1 && !isEditGCOrderDetails) {
            ViewGroup.LayoutParams layoutParams = holder.cardDetailHeaderView.getLayoutParams();
            layoutParams.height = (int) (20 * scale + 0.5f);
            holder.cardDetailHeaderView.setLayoutParams(layoutParams);
        } else {
            // With several cards, or in edit mode, each header gets a resource label plus a
            // 1-based number, so row 0 reads as number 1.
            String headerText = getContext().getResources().getString(R.string.gc_gift_card_txt) + " " + (position + 1);
            holder.cardDetailHeaderView.setText(headerText);
            // The copy switch exists only on the first row and only when creating the order.
            if (position == 0 && !isEditGCOrderDetails) {
                holder.switchCompactLayout.setVisibility(View.VISIBLE);
                holder.isCopyRecipientMessage.setChecked(isCopyRecipientMessage);
                holder.isCopyRecipientMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        isCopyRecipientMessage = isChecked;
                        // Turning the switch off gives each later row a new empty MessageInfo, so
                        // those rows stop sharing the first row's message object and their
                        // summaries are cleared.
                        if (!isCopyRecipientMessage && getCount() > 1) {
                            for (int loopId = POSITION; loopId < getCount(); loopId++) {
                                View view = mParentView.getChildAt(loopId);
                                ViewHolder holder = (ViewHolder) view.getTag();
                                CardDetails cardDetails = getItem(loopId);
                                cardDetails.setMessageInfo(new MessageInfo());
                                setRecipientMessage(holder, cardDetails);
                                cardDetailList.set(loopId, cardDetails);
                            }
                        }
                    }
                });
            }
        }

        // Without a message the summary lines are hidden and the "add message" prompt is shown,
        // with the same 16dp top and 10dp end margins that setRecipientMessage uses for the empty
        // case.
        if (cardDetails.getMessageInfo() != null) {
            setRecipientMessage(holder, cardDetails);
        } else {
            setDisplayHideView(holder.gcToLayout, View.GONE);
            setDisplayHideView(holder.gcFromlayout, View.GONE);
            setDisplayHideView(holder.gcMessageLayout, View.GONE);
            holder.cardAddRecipientMessageTxt.setVisibility(View.VISIBLE);
            holder.messageInfoToView.setText("");
            holder.messageInfoFromView.setText("");
            holder.messageInfoMessageView.setText("");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.optionTextView.getLayoutParams();
            layoutParams.setMargins(0, (int) (16 * scale + 0.5f), (int) (10 * scale + 0.5f), 0);
            holder.optionTextView.setLayoutParams(layoutParams);
        }

        if (cardDetails.getShippingAddress() != null) {
            setShippingAddress(holder.shippingAddressNameView,holder.shippingAddressAddressView, cardDetails);
        } else {
            setShippingAddressDefaultText(holder.shippingAddressNameView);
            setDisplayHideView(holder.shippingAddressAddressView, View.GONE);
        }

        // Both the picker labels and the method list must be non-empty before the first label is
        // preselected.
        if (isBillingShipping) {
            boolean isShippingMethods =
                    shippingMethods != null && !shippingMethods.isEmpty() ? true : false;
            boolean isShipping = shippingMethodValue != null && shippingMethodValue.length > 0 ? true : false;

            if (isShippingMethods && isShipping) {
                holder.shippingMethodDetailView.setText(shippingMethodValue[POSITION_0]);
                for (int pos = 0; pos < getCount(); pos++) {
                    CardDetails details = getItem(pos);
                    // The label is resolved back to a ShippingMethod by name, and every card
                    // receives that same object.
                    ShippingMethod shippingMethod = getShippingMethod(shippingMethodValue[POSITION_0]);
                    if (shippingMethod != null) {
                        details.setShippingMethod(shippingMethod);
                        cardDetailList.set(pos, details);
                    }
                }
                validateContinueButtonStyle();
            }
        } else if (hideStandardMail) {
            holder.shippingMethodDetailView.setText(R.string.gc_select_shipping_method);
            for (int pos = 0; pos < getCount(); pos++) {
                CardDetails details = getItem(pos);
                details.setShippingMethod(null);
                cardDetailList.set(pos, details);
            }
            validateContinueButtonStyle();
        } else if (cardDetails.getShippingMethod() != null) {
            setShippingMethodUI(holder.shippingMethodDetailView, cardDetails);
        }

    }

    /**
     * Returns the first method whose name appears anywhere in the picker label, for example
     * "Overnight" inside "Overnight - $25.00"; list order decides when one name is contained in
     * another. Returns null when nothing matches, and shippingMethods must be non-null.
     */
    private ShippingMethod getShippingMethod(String shippingMethod) {
        for (int loop = 0; loop < shippingMethods.size(); loop++) {
            if (shippingMethod.contains(shippingMethods.get(loop).getName())) {
                return shippingMethods.get(loop);
            }
        }
        return null;
    }

    /**
     * Writes "name - price" for a card's chosen method. The name is taken from the cached site
     * configuration entry whose id (or name when the id is blank) matches the card's,
     * case-insensitively, else from the card's method. In edit mode with a picked amount it also
     * recomputes the order total and reports it to the fragment. The card must have a method, and
     * the site configuration cache must be present.
     */
    private void setShippingMethodUI(TextView shippingMethodView, CardDetails cardDetails) {
        CacheUtils cacheUtils = CacheUtils.getInstance();
        SiteConfigModel siteConfigModel = cacheUtils.getSiteConfigCache(getContext());
        ShippingMethod cardDetailsShippingMethod = cardDetails.getShippingMethod();
        // The id is preferred for matching and the name is the fallback, the same rule as for the
        // site entries below.
        String shippingMethod = !CommonUtils.isEmptyTextOrNull(cardDetailsShippingMethod.getShippingMethodId()) ? cardDetailsShippingMethod.getShippingMethodId() : cardDetailsShippingMethod.getName();
        String shippingMethodTxt = cardDetailsShippingMethod.getName().trim();
        boolean isMatch = false;
        // Stops at the first match so a later entry with the same id cannot replace the name.
        for (int loopId = 0; !isMatch && loopId < siteConfigModel.getShippingMethods().size(); loopId++) {
            ShippingMethod siteShippingMethod = siteConfigModel.getShippingMethods().get(loopId);
            String siteShippingMethodId = !CommonUtils.isEmptyTextOrNull(siteShippingMethod.getShippingMethodId()) ? siteShippingMethod.getShippingMethodId() : siteShippingMethod.getName();
            if (shippingMethod.equalsIgnoreCase(siteShippingMethodId.trim())) {
                shippingMethodTxt = siteShippingMethod.getName().trim();
                isMatch = true;
            }
        }
        float tempTotal = DEFAULT_AMOUNT;

        // The total is recomputed only in edit mode once a new amount was picked. Example: cached
        // order price 300, card amount 100, picked 250 gives 300 - 100 + 250 = 450.
        if (Float.floatToRawIntBits(tempAmount) != 0 && isEditGCOrderDetails && getCount() > 0) {
            float currentAmount = cardDetails.getAmount();
            OrdersModel ordersModel = CacheUtils.getInstance().getOrderDetailCache(getContext());
            if (ordersModel != null && ordersModel.getOrders() != null) {
                CreateOrderModel createOrderModel = ordersModel.getOrders();
                if (createOrderModel.getPricingSummary() != null) {
                    tempTotal = createOrderModel.getPricingSummary().getPrice() - currentAmount + tempAmount;
                    onSelectGiftCardRowListClicked.onValidateOrderTotal(tempTotal);
                }
            }
        }

        // Uses the recomputed total when there is one, else the stored gift card amount. Example:
        // total 450 against 500 is not free; with no recomputed total and giftCardAmount 600 it is
        // free.
        boolean isFreeShipping =
                Float.floatToRawIntBits(tempTotal) != 0 ? tempTotal >= amountFreeShipping ? true : false :
                        giftCardAmount >= amountFreeShipping ? true : false;

        // A zero shipping amount always reads as free; SECONDDAY is free only past the threshold;
        // otherwise the amount is shown with two decimals, for example " - $15.00".
        shippingMethodTxt = shippingMethodTxt +
                ((cardDetailsShippingMethod.getShippingMethod() != null &&
                        "SECONDDAY".equalsIgnoreCase(cardDetailsShippingMethod.getShippingMethod())
                        && isFreeShipping) ||
                        cardDetailsShippingMethod.getShippingAmount() == 0.000f ?
                        " - " + getContext().getString(R.string.gc_free_shipping_text) :
                        String.format(" - $%.2f", cardDetailsShippingMethod.getShippingAmount()));
        shippingMethodView.setText(shippingMethodTxt);

    }

    /**
     * Wires a row's tap, text and focus listeners. The message, address and method taps first
     * close any open message form, saving its contents, so typed text is stored before control
     * leaves the row. The amount picker is wired only in edit mode, and the message box gets the
     * line-limiting watcher and a keyboard-hiding Next action.
     */
    private void actionViewListener(final ViewHolder holder, final int position) {

        holder.messageInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFormMessage(holder, position);
            }
        });

        holder.shippingAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandedPreviousView != null) {
                    forceCollapseMessageInfo(expandedPreviousView.messageFormInfoLayout);
                }
                if (holder.messageFormInfoLayout.getVisibility() == View.VISIBLE) {
                    forceCollapseMessageInfo(holder.messageFormInfoLayout);
                    setMessageInfo(holder, position);
                }
                // The fragment handles choosing the address and later calls notifySetDataChanged
                // to show it.
                onSelectGiftCardRowListClicked.onSelectShippingAddress(position);
            }
        });

        holder.shippingMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandedPreviousView != null) {
                    forceCollapseMessageInfo(expandedPreviousView.messageFormInfoLayout);
                }
                if (holder.messageFormInfoLayout.getVisibility() == View.VISIBLE) {
                    forceCollapseMessageInfo(holder.messageFormInfoLayout);
                    setMessageInfo(holder, position);
                }
                // The picker uses shippingMethodValue, so setShippingMethods must have run before
                // this tap.
                openCardValueDialog(position, holder.shippingMethodDetailView);
            }
        });


        holder.clearToForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing hides the button first; clearing the text then fires the watcher below,
                // which keeps it hidden because the text is empty.
                setDisplayHideView(holder.clearToForm, View.GONE);
                holder.formToView.getText().clear();
            }
        });

        holder.clearFromForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDisplayHideView(holder.clearFromForm, View.GONE);
                holder.formFromView.getText().clear();
            }
        });

        holder.formToView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable Caption) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence Caption,
                                      int start, int before, int count) {
                // The clear button shows only while the trimmed text is non-empty, so a field of
                // spaces shows no button.
                if (charLongEnough()) {
                    setDisplayHideView(holder.clearToForm, View.VISIBLE);
                } else {
                    setDisplayHideView(holder.clearToForm, View.GONE);
                }
            }

            private boolean charLongEnough() {
                String location = holder.formToView.getText().toString().trim();
                return location.length() > 0;
            }

        });

        holder.formToView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                // On focus the untrimmed length is checked, so a field of spaces does show the
                // button until the next edit; losing focus always hides it.
                if (focus && holder.formToView.getText().toString().length() > 0) {
                    setDisplayHideView(holder.clearToForm, View.VISIBLE);
                } else {
                    setDisplayHideView(holder.clearToForm, View.GONE);
                }
            }
        });


        holder.formFromView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable Caption) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence Caption,
                                      int start, int before, int count) {
                if (charLongEnough()) {
                    setDisplayHideView(holder.clearFromForm, View.VISIBLE);
                } else {
                    setDisplayHideView(holder.clearFromForm, View.GONE);
                }
            }

            private boolean charLongEnough() {
                String location = holder.formFromView.getText().toString().trim();
                return location.length() > 0;
            }

        });

        holder.formFromView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focus) {
                if (focus && holder.formFromView.getText().toString().length() > 0) {
                    setDisplayHideView(holder.clearFromForm, View.VISIBLE);
                } else {
                    setDisplayHideView(holder.clearFromForm, View.GONE);
                }
            }
        });

        if (isEditGCOrderDetails) {
            holder.selectCardValueLayoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedPreviousView != null) {
                        forceCollapseMessageInfo(expandedPreviousView.messageFormInfoLayout);
                    }
                    openCardAmountValueDialog(holder, position);
                }
            });
        }

        // Limits the message to maxLine lines of maxCharInLine characters, wrapping full lines automatically
        holder.formMessageView.addTextChangedListener(new TextWatcher() {

            // Both limits apply to the raw text split on newlines; the snapshot and cursor taken
            // before each change are what gets restored when an edit goes over.
            private int maxLine = 3;
            private int maxCharInLine = 36;
            private String newLineChar = "\n";
            private String text = "";
            private int beforeCursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s.toString();
                beforeCursorPosition = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The listener is detached while it changes the text, because append and setText
                // would otherwise call it again from inside itself; it is attached again at the
                // end.
                holder.formMessageView.removeTextChangedListener(this);
                boolean isOutOfLine = false;
                // The -1 limit keeps trailing empty strings, so "abc\n" counts as two lines and
                // the empty second line is checked too.
                String lines[] = editable.toString().split(newLineChar, -1);

                String currentLine = editable.toString();

                if (lines.length <= maxLine) {
                    for (int loopLine = 0; loopLine < lines.length; loopLine++) {
                        String lineString = lines[loopLine];
                        // Deleting is detected by the text getting shorter than the snapshot, so
                        // wrapping never adds a newline while characters are being removed.
                        boolean isDeleting = text.length() > currentLine.length();
                        String newLineCharChecker = !currentLine.isEmpty() ?
                                currentLine.substring(currentLine.length() - 1, currentLine.length()) : "";
                        boolean isNewLineChar = !newLineCharChecker.isEmpty() &&
                                newLineCharChecker.equalsIgnoreCase(newLineChar);

                        if (lineString.length() == maxCharInLine && loopLine == lines.length-1
                                && lines.length < maxLine &&!isDeleting
                                && !isNewLineChar) {
                            editable.append(newLineChar);
                        } else if (lineString.length() > maxCharInLine) {
                            isOutOfLine = true;
                            break;
                        }
                    }
                    // A line over 36 characters, for example after a paste, restores the text and
                    // cursor from before the change.
                    if (isOutOfLine) {
                        holder.formMessageView.setText(text);
                        holder.formMessageView.setSelection(beforeCursorPosition);
                    }
                } else {
                    holder.formMessageView.setText(text);
                    holder.formMessageView.setSelection(beforeCursorPosition);
                    holder.formMessageView.clearFocus();
                }
                holder.formMessageView.addTextChangedListener(this);
            }
        });

        // Next on this box only hides the keyboard and consumes the action; focus does not move to
        // another field.
        holder.formMessageView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        holder.formMessageView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        holder.formMessageView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imeManager = (InputMethodManager) v.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Draws the message summary for one card. To and From lines are shown whenever any of the
     * three fields has text, showing an empty value when their own field is blank, and a message
     * forces all three lines visible. The "add message" prompt appears only when all three are
     * blank, and the option text's top margin becomes 16dp instead of 12dp. The card's MessageInfo
     * must be non-null.
     */
    private void setRecipientMessage(ViewHolder holder, CardDetails cardDetails) {

        MessageInfo messageInfo = cardDetails.getMessageInfo();
        boolean isMessageTo = false;
        boolean isMessage = false;

        if (isCharLongEnough(messageInfo.getTo())) {
            setDisplayHideView(holder.gcToLayout, View.VISIBLE);
            holder.messageInfoToView.setText(messageInfo.getTo());
            isMessageTo = true;
        } else if (isCharLongEnough(messageInfo.getFrom()) || isCharLongEnough(messageInfo.getMessage())) {
            setDisplayHideView(holder.gcToLayout, View.VISIBLE);
            holder.messageInfoToView.setText("");
        } else {
            setDisplayHideView(holder.gcToLayout, View.GONE);
        }

        if (isCharLongEnough(messageInfo.getFrom())) {
            setDisplayHideView(holder.gcFromlayout, View.VISIBLE);
            holder.messageInfoFromView.setText(messageInfo.getFrom());
            // Either a To or a From value counts here, so the prompt is hidden when only From is
            // filled.
            isMessageTo = true;
        } else if (isCharLongEnough(messageInfo.getTo()) || isCharLongEnough(messageInfo.getMessage())) {
            setDisplayHideView(holder.gcFromlayout, View.VISIBLE);
            holder.messageInfoFromView.setText("");
        } else {
            setDisplayHideView(holder.gcFromlayout, View.GONE);
        }

        if (isCharLongEnough(messageInfo.getMessage())) {
            holder.messageInfoMessageView.setText(messageInfo.getMessage());
            setDisplayHideView(holder.gcMessageLayout, View.VISIBLE);
            setDisplayHideView(holder.gcToLayout, View.VISIBLE);
            setDisplayHideView(holder.gcFromlayout, View.VISIBLE);
            isMessage = true;
        } else {
            setDisplayHideView(holder.gcMessageLayout, View.GONE);
        }

        // Margins are converted from dp to pixels with + 0.5 rounding. Example: 12dp at density
        // 3.0 becomes (int)(36.5) = 36 px.
        float scale = getContext().getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.optionTextView.getLayoutParams();
        if (!isMessageTo && !isMessage) {
            holder.cardAddRecipientMessageTxt.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, (int) (16 * scale + 0.5f), (int) (10 * scale + 0.5f), 0);
        } else {
            holder.cardAddRecipientMessageTxt.setVisibility(View.GONE);
            layoutParams.setMargins(0, (int) (12 * scale + 0.5f), (int) (10 * scale + 0.5f), 0);
        }

        holder.optionTextView.setLayoutParams(layoutParams);
    }


    private void setShippingAddress(TextView addressNameView, TextView addressAddressView, CardDetails cardDetails) {
        AddressModel addressModel = cardDetails.getShippingAddress();
        String firstName = "", lastName = "";
        if (addressModel.getName() != null) {
            NameModel name = addressModel.getName();
            if (name.getFirstname() != null) {
                firstName = name.getFirstname();
            }
            if (name.getLastname() != null) {
                lastName = name.getLastname();
            }
        }

        if ("".equalsIgnoreCase(firstName) && !TextUtils.isEmpty(addressModel.getFirstName())) {
            firstName = addressModel.getFirstName();
        }
        if ("".equalsIgnoreCase(lastName) && !TextUtils.isEmpty(addressModel.getLastName())) {
            lastName = addressModel.getLastName();
        }
        boolean isFullAddressDisplay = false;
        // addressLine1 is preferred and address1 is the fallback, the same pair used when checking
        // the profile addresses.
        String address1 = !TextUtils.isEmpty(addressModel.getAddressLine1()) ? addressModel.getAddressLine1() : addressModel.getAddress1();
        String address = TextUtils.isEmpty(address1) ? "" : address1;
        isFullAddressDisplay = !TextUtils.isEmpty(address1) ? true : isFullAddressDisplay;
        String city = "", state = "", zipcode = "";

        if (addressModel.getCity() != null) {
            city = addressModel.getCity();
            isFullAddressDisplay = true;
        }
        if (addressModel.getState() != null) {
            state = addressModel.getState();
            isFullAddressDisplay = true;
        }
        // zipcode wins over postalCode; either one, like city or state, makes the detail line
        // visible.
        if (addressModel.getZipcode() != null) {
            zipcode = addressModel.getZipcode();
            isFullAddressDisplay = true;
        } else if (addressModel.getPostalCode() != null) {
            zipcode = addressModel.getPostalCode();
            isFullAddressDisplay = true;
        }

        String name = firstName + " " + lastName;
        String displayAddress = !CommonUtils.isEmptyTextOrNull(address) ? address + ", " : "";
        String address2 = "";
        if (!CommonUtils.isEmptyTextOrNull(addressModel.getAddressLine2())) {
            address2 = addressModel.getAddressLine2();
        } else if (!CommonUtils.isEmptyTextOrNull(addressModel.getAddress2())) {
            address2 = addressModel.getAddress2();
        }
        displayAddress = !CommonUtils.isEmptyTextOrNull(address2) ? displayAddress + address2 + ", " : displayAddress;
        displayAddress = !CommonUtils.isEmptyTextOrNull(city) ? displayAddress + city + ", " : displayAddress;
        displayAddress = !CommonUtils.isEmptyTextOrNull(state) ? displayAddress + state + ", " : displayAddress;
        displayAddress = !CommonUtils.isEmptyTextOrNull(zipcode) ? displayAddress + zipcode : displayAddress;
        displayAddress = !CommonUtils.isEmptyTextOrNull(addressModel.getCompanyName()) ?
                addressModel.getCompanyName() + "\n" + displayAddress : displayAddress;

        addressNameView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                getContext().getString(R.string.font_lato_regular)));

        addressNameView.setText(name);
        addressAddressView.setText(displayAddress);
        // The detail line is only ever shown here, never hidden; callers hide it before drawing a
        // card that has no address fields.
        if (isFullAddressDisplay) {
            setDisplayHideView(addressAddressView, View.VISIBLE);
        }
    }


    /**
     * True only for text that is non-empty after trimming; null and blank strings return false.
     */
    private boolean isCharLongEnough(String string) {
        boolean isValid = false;
        if (!CommonUtils.isEmptyTextOrNull(string)) {
            isValid = string.trim().length() > 0 ? true : false;
        }
        return isValid;
    }

    /**
     * Closes a message form at once, without animation, hides the keyboard, saves the form of the
     * tracked open row into its card, and clears the tracking. The saved row is
     * expandedPreviousView, whichever view is passed, so callers pass that row's own form.
     */
    private void forceCollapseMessageInfo(View view) {
        CommonUtils.hideSoftKeyboard(getContext());
        view.setVisibility(View.GONE);
        if (expandedPosition != -1) {
            setMessageInfo(expandedPreviousView, expandedPosition);
        }
        expandedPosition = -1;
        expandedPreviousView = null;
    }


    /**
     * Copies the three form fields into the card's MessageInfo (created if missing), redraws the
     * summary, and, when the copy switch is on, gives every later row the same MessageInfo object.
     * Those rows then share one instance until the switch is turned off. The form fields are
     * emptied afterwards, which fires their watchers and hides the clear buttons.
     */
    private void setMessageInfo(ViewHolder holder, int position) {
        CardDetails cardDetails = getItem(position);
        if (cardDetails.getMessageInfo() == null) {
            cardDetails.setMessageInfo(new MessageInfo());
        }
        MessageInfo messageInfo = cardDetails.getMessageInfo();
        messageInfo.setTo(holder.formToView.getText().toString());
        messageInfo.setFrom(holder.formFromView.getText().toString());
        messageInfo.setMessage(holder.formMessageView.getText().toString());

        cardDetailList.set(position, cardDetails);
        setRecipientMessage(holder, cardDetails);
        if (getCount() > 1 && isCopyRecipientMessage) {
            for (int loopId = POSITION; loopId < getCount(); loopId++) {
                View view = mParentView.getChildAt(loopId);
                ViewHolder holderLoop = (ViewHolder) view.getTag();
                CardDetails cardDetailsLoop = getItem(loopId);
                cardDetailsLoop.setMessageInfo(messageInfo);
                setRecipientMessage(holderLoop, cardDetailsLoop);
                cardDetailList.set(loopId, cardDetailsLoop);
            }
        }
        holder.formToView.setText("");
        holder.formFromView.setText("");
        holder.formMessageView.setText("");
    }

    /**
     * True when any card has no shipping method, or has no address while not shipping to the
     * billing address. Stops at the first such card, and an empty list returns false, which
     * enables the button.
     */
    private boolean isEmptyShippingAddressMethod() {
        boolean isEmpty = false;
        for (int position = 0; !isEmpty && position < getCount(); position++) {
            CardDetails cardDetails = getItem(position);
            boolean isShippingAddress = !isBillingShipping && !(cardDetails.getShippingAddress() != null);
            if (isShippingAddress || cardDetails.getShippingMethod() == null) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }


    private void setDisplayHideView(View view, int isDisplay) {
        view.setVisibility(isDisplay);
    }

    /**
     * Opens the amount picker for a row in edit mode. Choosing the last entry opens the custom box
     * with a forced keyboard, and each keystroke there updates tempAmount and the shipping state.
     * Any other entry is parsed straight into tempAmount, for example "$50.00" to 50, and closes
     * the custom box. getContext() must be an Activity, because it is cast for the keyboard
     * service.
     */
    private void openCardAmountValueDialog(final ViewHolder holder, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Value").setItems(cardAmountValue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int value) {
                holder.cardValueText.setText(cardAmountValue[value]);
                if (value == (cardAmountValue.length - 1)) {
                    isDisplayCustomAmount = true;
                    holder.customCardValueEditText.setText("");
                    holder.customCardValueLayout.setVisibility(View.VISIBLE);
                    if (getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) ((Activity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(holder.customCardValueEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        holder.customCardValueEditText.requestFocus();
                    }

                    // A watcher is added on every custom choice; each keystroke re-parses the box,
                    // so a blank box makes tempAmount 0.
                    holder.customCardValueEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            tempAmount = getDollarValue(holder.customCardValueEditText.getText().toString().trim());
                            changeShippingAmount(position);

                            if (charSequence.length() > 0) {
                                holder.customAmountHint.setVisibility(View.GONE);
                            } else {
                                holder.customAmountHint.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                } else {
                    isDisplayCustomAmount = false;
                    tempAmount = getDollarValue(cardAmountValue[value]);
                    changeShippingAmount(position);
                    holder.customCardValueLayout.setVisibility(View.GONE);
                    holder.customAmountError.setVisibility(View.GONE);
                    holder.customAmountHint.setVisibility(View.VISIBLE);
                    CommonUtils.hideSoftKeyboard(getContext());
                }
            }
        });
        builder.show();
    }

    /**
     * Applies the picked shipping method label. The label's text before the first hyphen, trimmed,
     * is matched to a method name; the position derived from the picker index is used only when no
     * name matches. The picked ShippingMethod object from shippingMethods gets the label as its
     * detail and is then shared, by reference, by one card or, with billing shipping, by every
     * card and row.
     */
    private void openCardValueDialog(final int position, final TextView shippingMethodDetailView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.order_gift_card_select_value).setItems(shippingMethodValue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int value) {
                CardDetails cardDetails = getItem(position);

                if (cardDetails.getShippingMethod() == null) {
                    cardDetails.setShippingMethod(new ShippingMethod());
                }
                // The picker skips the standard method when it is hidden, so the index is shifted unless the name matches
                int selectedPosition = (isBillingShipping || hideStandardMail) ? (value + 1) : value;
                String text = shippingMethodValue[value];
                // Example: "Overnight - $25.00" splits into "Overnight " and " $25.00", and the
                // first part, trimmed, is compared case-insensitively with each method's name.
                String[] texts = text.split("-");
                if (texts.length > 0) {
                    String shippingMethod = texts[0];
                    boolean isSearching = true;
                    for (int loop = 0; loop < shippingMethods.size() && isSearching; loop++) {
                        ShippingMethod method = shippingMethods.get(loop);
                        if (method.getName().equalsIgnoreCase(shippingMethod.trim())) {
                            selectedPosition = loop;
                            isSearching = false;
                        }
                    }
                }

                ShippingMethod shippingMethod = shippingMethods.get(selectedPosition);
                // This changes the shared list entry itself, so the detail text stays on that
                // method for any card that holds it.
                shippingMethod.setDetail(shippingMethodValue[value]);
                if (isBillingShipping) {
                    for (int loop = 0; loop < getCount(); loop++) {
                        CardDetails loopDetails = getItem(loop);
                        loopDetails.setShippingMethod(shippingMethod);
                        cardDetailList.set(loop, loopDetails);
                        View view = mParentView.getChildAt(loop);
                        // The views are looked up by id in each child, so child i must still be
                        // list item i.
                        TextView textView = view.findViewById(R.id.card_detail_shipping_method_detail);
                        setShippingMethodUI(textView, loopDetails);
                    }
                } else {
                    cardDetails.setShippingMethod(shippingMethod);
                    cardDetailList.set(position, cardDetails);
                    setShippingMethodUI(shippingMethodDetailView, cardDetails);
                }
                validateContinueButtonStyle();
            }
        });
        builder.show();
    }

    /**
     * Toggles a row's message form. Opening first closes any other open form, saving it, records
     * this row as open, hides the message line of the summary, fills the form from the card and
     * animates it open. Closing saves the form into the card, animates it shut and hides the
     * keyboard.
     */
    private void openFormMessage(ViewHolder holder, int position) {
        if (holder.messageFormInfoLayout.getVisibility() == View.GONE) {
            if (expandedPreviousView != null) {
                forceCollapseMessageInfo(expandedPreviousView.messageFormInfoLayout);
            }
            expandedPosition = position;
            expandedPreviousView = holder;
            setDisplayHideView(holder.gcMessageLayout, View.GONE);
            setRecipientMessageData(holder, position);
            expand(holder.messageFormInfoLayout);
        } else {
            expandedPreviousView = null;
            expandedPosition = -1;
            setMessageInfo(holder, position);
            collapse(holder.messageFormInfoLayout);
            CommonUtils.hideSoftKeyboard(getContext());
        }

    }

    /**
     * Fills the form from the card's saved message and puts the cursor at the end of each filled
     * field. The clear buttons are hidden first and shown only for To and From values that are not
     * blank; blank saved values leave their fields untouched.
     */
    private void setRecipientMessageData(ViewHolder holder, int position) {
        CardDetails cardDetails = getItem(position);

        setDisplayHideView(holder.clearToForm, View.GONE);
        setDisplayHideView(holder.clearFromForm, View.GONE);

        if (cardDetails.getMessageInfo() != null) {
            MessageInfo messageInfo = cardDetails.getMessageInfo();
            if (messageInfo.getTo() != null && messageInfo.getTo().trim().length() > 0) {
                holder.formToView.setText(messageInfo.getTo());
                holder.formToView.setSelection(messageInfo.getTo().length());
                setDisplayHideView(holder.clearToForm, View.VISIBLE);
            }

            if (messageInfo.getFrom() != null && messageInfo.getFrom().trim().length() > 0) {
                holder.formFromView.setText(messageInfo.getFrom());
                holder.formFromView.setSelection(messageInfo.getFrom().length());
                setDisplayHideView(holder.clearFromForm, View.VISIBLE);
            }

            if (messageInfo.getMessage() != null && messageInfo.getMessage().trim().length() > 0) {
                holder.formMessageView.setText(messageInfo.getMessage());
                holder.formMessageView.setSelection(messageInfo.getMessage().length());
            }
        }
    }

    /**
     * Recomputes the order total after a new amount is picked and reports it to the fragment.
     * Example: cached price 300, card amount 100, picked 600 gives 800; at or above the stored
     * billing-address limit the rows switch to billing shipping and drop a STANDARD method; at or
     * above 500 only STANDARD is dropped; otherwise billing shipping is turned off. Without a
     * cached pricing summary the total stays 0.
     */
    private void changeShippingAmount(int position) {
        View view = mParentView.getChildAt(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        CardDetails cardDetails = getItem(position);
        float replaceAmount = DEFAULT_AMOUNT;
        // The card's current amount is subtracted only in edit mode, so outside it the picked
        // amount is added on top of the cached price.
        if (isEditGCOrderDetails && getCount() > 0) {
            replaceAmount = cardDetails.getAmount();
        }
        float orderAmount = DEFAULT_AMOUNT;
        OrdersModel ordersModel = CacheUtils.getInstance().getOrderDetailCache(getContext());
        if (ordersModel != null && ordersModel.getOrders() != null) {
            CreateOrderModel createOrderModel = ordersModel.getOrders();
            if (createOrderModel.getPricingSummary() != null) {
                orderAmount = createOrderModel.getPricingSummary().getPrice() - replaceAmount + tempAmount;
                onSelectGiftCardRowListClicked.onValidateOrderTotal(orderAmount);
            }
        }
        if (orderAmount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(getContext())) {
            isBillingShipping = true;
            holder.shippingAddressLayout.setVisibility(View.GONE);
            ShippingMethod shippingMethod = cardDetails.getShippingMethod();
            if (shippingMethod != null && "STANDARD".equalsIgnoreCase(shippingMethod.getShippingMethod())) {
                cardDetails.setShippingMethod(null);
                cardDetailList.set(position, cardDetails);
                holder.shippingMethodDetailView.setText(getContext().getString(R.string.gc_select_shipping_method));
            }
        } else if (orderAmount >= GC_MAX_AMOUNT_NO_STANDARD_MAIL) {
            ShippingMethod shippingMethod = cardDetails.getShippingMethod();
            if (shippingMethod != null && "STANDARD".equalsIgnoreCase(shippingMethod.getShippingMethod())) {
                cardDetails.setShippingMethod(null);
                cardDetailList.set(position, cardDetails);
                holder.shippingMethodDetailView.setText(getContext().getString(R.string.gc_select_shipping_method));
            }
        } else {
            isBillingShipping = false;
            holder.shippingAddressLayout.setVisibility(View.VISIBLE);
        }
        // Only the first row keeps its method selector while billing shipping is on; every other
        // row's selector is hidden or shown again to match the new state.
        for (int loop = 0; loop < mParentView.getChildCount(); loop++) {
            View parentView = mParentView.getChildAt(loop);
            LinearLayout linearLayout = parentView.findViewById(R.id.card_detail_shipping_method_layout);
            if (loop != 0 && isBillingShipping) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
        if (cardDetails.getShippingMethod() != null) {
            setShippingMethodUI(holder.shippingMethodDetailView, cardDetails);

        }
        // The picker is rebuilt last so its labels reflect the new billing flag and the new
        // tempAmount.
        setShippingMethodPickerValue();
        validateContinueButtonStyle();
    }

    /**
     * Rebuilds the picker labels from shippingMethods as "name - price". With billing shipping or
     * hidden standard mail, methods named STANDARD are skipped and the array is one shorter, which
     * fits a list holding exactly one STANDARD entry. A zero amount reads as free, and SECONDDAY
     * reads as free once the picked or stored amount reaches 500. Example: 15 becomes "$15.00".
     */
    private void setShippingMethodPickerValue() {
        shippingMethodValue = null;
        int shippingListSize =
                !isBillingShipping && !hideStandardMail ? shippingMethods.size() : shippingMethods.size() - 1;
        shippingMethodValue = new String[shippingListSize];
        int shippingValue = 0;
        for (int loopId = 0; loopId < shippingMethods.size(); loopId++) {
            ShippingMethod shippingMethod = shippingMethods.get(loopId);
            String shippingText = String.format("$%.2f", shippingMethod.getShippingAmount());
            if (!(isBillingShipping || hideStandardMail) || !"STANDARD".equalsIgnoreCase(shippingMethod.getShippingMethod())) {
                if (shippingMethod.getShippingAmount() == 0) {
                    shippingText = getContext().getString(R.string.gc_free_shipping_text);
                }
                // The picked amount takes priority; while it is 0 the stored gift card amount
                // decides the free SECONDDAY label.
                float total = Float.floatToRawIntBits(tempAmount) != 0 ? tempAmount : giftCardAmount;
                if ("SECONDDAY".equalsIgnoreCase(shippingMethod.getShippingMethod().toUpperCase()) && total >= amountFreeShipping) {
                    shippingText = getContext().getString(R.string.gc_free_shipping_text);
                }
                shippingMethodValue[shippingValue] = shippingMethod.getName() + " - " + shippingText;
                shippingValue++;
            }
        }
    }

    /**
     * Sets the continue button's click handler using the last row's holder and card. In edit mode
     * the click validates that card's amount first, then closes any open form so its text is
     * saved, tells the fragment whether to continue, and stores the card's address as the selected
     * shipping address only if none was stored yet.
     */
    private void validateContinueBtn(final ViewHolder holder, final CardDetails cardDetails) {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = isEditGCOrderDetails ? validateCardAmount(holder, cardDetails) : true;
                if (expandedPreviousView != null) {
                    forceCollapseMessageInfo(expandedPreviousView.messageFormInfoLayout);
                }
                onSelectGiftCardRowListClicked.onContinueGiftCardByMail(isValid);
                if (CommonUtils.isEmptyTextOrNull(PreferenceManager.SELECTED_SHIPPING_ADDRESS.getStringValue(getContext()))) {
                    PreferenceManager.SELECTED_SHIPPING_ADDRESS.setStringValue(getContext(), CommonUtils.convertClassToJson(cardDetails.getShippingAddress()));
                }
            }
        });
        // setOnClickListener makes a view clickable again, so the disabled state must be
        // re-applied afterwards.
        validateContinueButtonStyle();
    }

    /**
     * Disabled means half transparent and not clickable; the button becomes usable only when every
     * card has what isEmptyShippingAddressMethod requires.
     */
    private void validateContinueButtonStyle() {
        if (isEmptyShippingAddressMethod()) {
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);
        } else {
            continueButton.setAlpha(1f);
            continueButton.setClickable(true);
        }

    }

    /**
     * Checks the row's chosen amount against three rules in order: the maximum order total, the
     * design's minimum and maximum, and a multiple of 5. Only the first failing rule's message is
     * shown. The amount comes from the custom box while it is open, an empty box counting as 0,
     * else from the label. A valid amount is written into the card. Example: 37 gives 37 % 5 = 2
     * and fails; 40 passes.
     */
    private boolean validateCardAmount(ViewHolder holder, CardDetails cardDetails) {
        boolean isValid = true;
        holder.customAmountError.setVisibility(View.GONE);
        String amountValue = holder.cardValueText.getText().toString();
        if (holder.customCardValueLayout.getVisibility() == View.VISIBLE) {
            amountValue = "".equalsIgnoreCase(holder.customCardValueEditText.getText().toString()) ? "0" : holder.customCardValueEditText.getText().toString();
        }

        float amount = getDollarValue(amountValue);
        float incrementValue = amount % 5;

        if (amount > maximumGCOrderTotal) {
            String maxValue = String.valueOf(maximumGCOrderTotal);
            isValid = false;
            String errorText = String.format(getContext().getResources().getString(R.string.gc_custom_amount_max_amount_error), maxValue);
            holder.customAmountError.setText(errorText);
            holder.customAmountError.setVisibility(View.VISIBLE);
        } else if (amount < minCustomAmount || amount > maxCustomAmount) {
            isValid = false;
            // The bounds are formatted as currency with ".00" removed for the message, for example
            // 25 to "$25".
            String minValue = getDollarStringValue(minCustomAmount).replace(".00", "");
            String maxValue = getDollarStringValue(maxCustomAmount).replace(".00", "");
            String errorText = String.format(getContext().getResources().getString(R.string.gc_custom_amount_lower_bigger_error), minValue, maxValue);
            holder.customAmountError.setText(errorText);
            holder.customAmountError.setVisibility(View.VISIBLE);
        } else if (Float.floatToRawIntBits(incrementValue) != 0) {
            isValid = false;
            holder.customAmountError.setText(getContext().getResources().getString(R.string.gc_custom_amount_increment_error));
            holder.customAmountError.setVisibility(View.VISIBLE);
        }

        if (isValid) {
            cardDetails.setAmount(amount);
        }
        return isValid;
    }

    /**
     * Parses a currency label or plain number. With a "$", the text after the first "$" loses its
     * commas and is parsed, so "$1,250.00" yields "1250.00"; without one, commas are removed from
     * the whole string. An empty string or a lone "$" returns 0.
     */
    private float getDollarValue(String value) {
        float amount = DEFAULT_AMOUNT;
        if (value.contains("$")) {
            String amountValue[] = value.split("\\$");
            if (amountValue.length > 1) {
                amountValue[1] = amountValue[1].replaceAll(",", "");
                amount = CommonUtils.parseFloat(amountValue[POSITION]);
            }
        } else if (!"".equalsIgnoreCase(value)) {
            value = value.replaceAll(",", "");
            amount = CommonUtils.parseFloat(value);
        }
        return amount;
    }

    /**
     * Animates a view open from 1px to its measured height, then sets WRAP_CONTENT on the last
     * frame so the content can resize later. The view stays INVISIBLE until the last frame.
     * Duration is one millisecond per dp of height, for example 300 px at density 2.0 gives 150
     * ms.
     */
    private void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.INVISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = CommonUtils.getCompareFloatValue(interpolatedTime, 1) ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int) (height * interpolatedTime);
                view.requestLayout();

                if (CommonUtils.getCompareFloatValue(interpolatedTime, 1)) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * Shrinks the view linearly from its current measured height and sets it GONE on the last
     * frame; the duration uses the same one millisecond per dp rule as expand.
     */
    private void collapse(View view) {
        final int height = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (CommonUtils.getCompareFloatValue(interpolatedTime, 1)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * Formats with US currency rules, for example 25.0 to "$25.00" and 1250 to "$1,250.00"; both
     * Float and Integer values are passed in.
     */
    private String getDollarStringValue(Object amount) {
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(amount);
    }

    /**
     * Holds one row's views; createView stores it as the row's tag, and listeners,
     * notifySetDataChanged and changeShippingAmount read it back from the child view.
     */
    private class ViewHolder {
        LinearLayout cardDetailRow;
        TextView cardDetailHeaderView;
        TextView messageInfoToView;
        TextView messageInfoFromView;
        TextView messageInfoMessageView;

        TextView shippingAddressNameView;
        TextView shippingAddressAddressView;
        TextView shippingMethodDetailView;

        TextView optionTextView;
        TextView cardAddRecipientMessageTxt;
        LinearLayout messageInfoLayout;
        LinearLayout messageFormInfoLayout;
        LinearLayout shippingAddressLayout;
        LinearLayout shippingMethodLayout;
        LinearLayout gcToLayout;
        LinearLayout gcFromlayout;
        LinearLayout gcMessageLayout;

        ImageView clearToForm;
        ImageView clearFromForm;
        EditText formToView;
        EditText formFromView;
        EditText formMessageView;
        LinearLayout cardDetailSelectAmountView;
        LinearLayout selectCardValueLayoutButton;
        LinearLayout customCardValueLayout;
        TextView cardValueText;
        TextView customAmountError;
        EditText customCardValueEditText;
        TextView customAmountHint;
        RelativeLayout switchCompactLayout;
        SwitchCompat isCopyRecipientMessage;
    }

    /**
     * The fragment handles choosing an address for a row, receives the continue result (false when
     * the edited amount failed validation), and is given each recomputed order total.
     */
    public interface OnSelectGiftCardRowListClicked {
        void onSelectShippingAddress(int position);

        void onContinueGiftCardByMail(boolean isValid);

        void onValidateOrderTotal(float amount);
    }
}
