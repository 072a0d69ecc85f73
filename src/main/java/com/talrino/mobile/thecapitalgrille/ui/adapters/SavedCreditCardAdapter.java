package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CustomFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayPaymentFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.UpdateCard;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayPaymentFragmentHelper;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.SessionTokenModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one row per saved card. At most one row is treated as selected at a time, and that row's
 * holder, position and card are cached in fields so the listeners, popups and service callbacks
 * can reach them.
 */
public class SavedCreditCardAdapter extends RecyclerView.Adapter<SavedCreditCardAdapter.SavedCreditCardItemHolder> {
    private Context context;

    /**
     * Backing list shared with the caller. A successful card update replaces the entry at mPos in
     * place with the card reloaded from the profile.
     */
    private final List<CreditCardSubmitModel> savedCardList;
    private float paymentAmountDue;
    /**
     * The RecyclerView given to onCreateViewHolder. hideAllItemView walks its children to reset
     * every row's selection views.
     */
    private ViewGroup parentView;

    /**
     * When true, rows start with an invisible (space-keeping) check mark, and the row at
     * defaultCardPos may start selected.
     */
    private final boolean hasDefaultCard;
    private int defaultCardPos;
    private final CustomFragment fragment;

    private ListPopupWindow stateList, countryList;
    private ArrayAdapter<CharSequence> stateUsAdapter;
    private ArrayAdapter<CharSequence> stateCanadaAdapter;
    private ArrayAdapter<CharSequence> countryAdapter;
    /**
     * Holder, position and card of the currently selected row. They are written on initial
     * selection, on tap and on profile reload. mSavedCreditCard is nulled when the row is
     * unselected.
     */
    private SavedCreditCardItemHolder mHolder;
    private int mPos;
    private CreditCardSubmitModel mSavedCreditCard;
    /**
     * Last country and state picked or filled by the zip lookup. Pickers compare against them
     * case-insensitively to decide whether dependent fields must be cleared.
     */
    private String countryName = "";
    private String stateCode = "";
    private boolean isCheckedImageVisible = false;
    /**
     * Track whether a picker was last opened by a click, so the next click on the same field
     * toggles instead of reopening it.
     */
    private boolean isListStateOpen;
    private boolean isListCountryOpen;
    private SimpleTooltip.Builder cvvTooltipBuilder;
    SimpleTooltip cvvSimpleTooltip = null;
    private final MobilePayPaymentFragmentHelper helper;
    private boolean isFullAvs;

    /**
     * The fragment must be a MobilePayPaymentFragment, because it is cast to one here to fetch the
     * validation helper and again later for readiness and failure callbacks. Any other
     * CustomFragment throws ClassCastException at construction.
     */
    public SavedCreditCardAdapter(Context context, boolean hasDefaultCard, int defaultCardPos, List<CreditCardSubmitModel> savedCardList,
                                  CustomFragment fragment, boolean isFullAvs, float paymentAmountDue) {
        this.context = context;
        this.hasDefaultCard = hasDefaultCard;
        this.defaultCardPos = defaultCardPos;
        this.savedCardList = savedCardList;
        this.fragment = fragment;
        this.isFullAvs = isFullAvs;
        this.paymentAmountDue = paymentAmountDue;
        helper = ((MobilePayPaymentFragment)this.fragment).getHelper();
    }

    /**
     * An OnSavedCreditCardClickListener callback called when a credit card
     * list item is clicked.
     */
    private OnSavedCreditCardClickListener onSavedCreditCardClickListener;

    /**
     * An interface implemented by classes that show a list of saved
     * credit cards to be chosen.
     */
    public interface OnSavedCreditCardClickListener {
        /**
         * Callback called when a saved credit card list item is selected.
         *
         * @param creditCardPos position of credit card in displayed list
         */
        void onCreditCardItemSelected(int creditCardPos);
        /**
         * Callback called when a saved credit card list item is unselected.
         *
         * @param creditCardPos position of credit card in displayed list
         */
        void onCreditCardItemUnselected(int creditCardPos);
    }

    /**
     * One row per saved card. An empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return savedCardList.size();
    }

    /**
     * Remembers the parent so that hideAllItemView can later reach every attached row's views.
     */
    @Override
    public SavedCreditCardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parentView = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_credit_card_list, parent, false);
        return new SavedCreditCardItemHolder(view);
    }

    /**
     * Resets each bound row's display and selection, masks the CVV as password dots, then wires
     * watchers and click handlers to this row and position.
     */
    @Override
    public void onBindViewHolder(final SavedCreditCardItemHolder mHolder, final int position) {
        final CreditCardSubmitModel mSavedCreditCard = savedCardList.get(position);
        if (mHolder != null) {
            setDefaultVisibility(mHolder, mSavedCreditCard, position);
            mHolder.etCvvSavedCard.setTransformationMethod(new PasswordTransformationMethod());
            setTextWatchers(mHolder);
            setOnClickListener(mHolder, mSavedCreditCard, position);
        }
    }

    /**
     * Fills the static card info and decides whether this row starts selected. A selected row
     * becomes the cached selection, gets its CVV length limit and AVS form set up, and shows its
     * check mark and amount.
     */
    private void setDefaultVisibility(final SavedCreditCardItemHolder mHolder, final CreditCardSubmitModel mSavedCreditCard, int position) {
        mHolder.creditCardName.setText(mSavedCreditCard.getCardType());
        mHolder.amountCreditCard.setText(CommonUtils.formatCurrency(paymentAmountDue));
        CommonUtils.setImageCreditCard(mSavedCreditCard.getCardType(), mHolder.creditCardImage);
        mHolder.creditCardNumberAlias.setText("**** " + mSavedCreditCard.getCardAlias());

        // The mandate flag and stored mandate card alias decide the second selection path below.
        boolean isFromPaymentMandate = PreferenceManager.IS_FROM_PAYMENT_MANDATE.getBooleanValue(context);
        PreferenceManager.CARD_MANDATE_POSITION.getIntegerValue(context);
        String cardMandateNumber = PreferenceManager.CARD_MANDATE.getStringValue(context);

        if(hasDefaultCard){
            mHolder.checkedImage.setVisibility(View.INVISIBLE);
        }
        // The row starts selected in two cases: it is the default card and the screen was not
        // opened from a payment mandate, or it is the only card in the list. Only the first branch
        // tells the listener about the selection, and the fragment whether the card's billing
        // address is on file.
        if ((!isFromPaymentMandate && hasDefaultCard && defaultCardPos == position) || (savedCardList.size() == 1 && position == 0)) {
            this.mHolder = mHolder;
            this.mPos = position;
            this.mSavedCreditCard = mSavedCreditCard;
            setCvvTextFilter();
            mHolder.checkedImage.setVisibility(View.VISIBLE);
            mHolder.amountCreditCard.setVisibility(View.VISIBLE);
            mHolder.amountCreditCard.setText(CommonUtils.formatCurrency(paymentAmountDue));
            isCheckedImageVisible = true;

            showHideAvsLayout(mHolder, mSavedCreditCard);
            initAvsFunctionality(mHolder);
            if (onSavedCreditCardClickListener != null) {
                onSavedCreditCardClickListener.onCreditCardItemSelected(position);
            }
            isSavedCardReady();
        } else if(isFromPaymentMandate){
            // In mandate mode, the row whose alias equals the stored mandate alias, ignoring case,
            // is preselected. Unlike the first branch, it does not notify the listener or report
            // readiness to the fragment.
            if(cardMandateNumber.equalsIgnoreCase(mSavedCreditCard.getCardAlias())){
                this.mHolder = mHolder;
                this.mPos = position;
                this.mSavedCreditCard = mSavedCreditCard;
                setCvvTextFilter();
                mHolder.checkedImage.setVisibility(View.VISIBLE);
                mHolder.amountCreditCard.setVisibility(View.VISIBLE);
                isCheckedImageVisible = true;

                showHideAvsLayout(mHolder, mSavedCreditCard);
                initAvsFunctionality(mHolder);
            }
        }
        // These sit inside the AVS section, so they only appear when that section itself is
        // visible.
        mHolder.tvAvsInfo.setVisibility(View.VISIBLE);
        mHolder.cvvAndSaveButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the state/country popups for the given row. Adapters and popups come first because
     * the anchor and item-click setup that follow use them.
     */
    private void initAvsFunctionality(final SavedCreditCardItemHolder mHolder) {
        initAvsVariables();
        controlStateAndCountryAdapterView(mHolder);
        setOnClickItemListeners(mHolder);
        setOnClickStateCountryListener(mHolder);
    }

    /**
     * Creates fresh popups each time a row is selected, both 120dp tall. The state list starts
     * with the US states and switches to the Canadian list when Canada is chosen or looked up.
     */
    private void initAvsVariables() {
        stateList = new ListPopupWindow(context);
        countryList = new ListPopupWindow(context);
        stateList.setHeight(CommonUtils.convertDpToPixels(context, 120));
        countryList.setHeight(CommonUtils.convertDpToPixels(context, 120));
        stateUsAdapter = ArrayAdapter.createFromResource(context, R.array.state_list, R.layout.list_item);
        stateCanadaAdapter = ArrayAdapter.createFromResource(context, R.array.state_list_canada, R.layout.list_item);
        countryAdapter = ArrayAdapter.createFromResource(context, R.array.country_list, R.layout.list_item);
        stateUsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateCanadaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateList.setAdapter(stateUsAdapter);
        countryList.setAdapter(countryAdapter);
    }

    private void setTextWatchers(final SavedCreditCardItemHolder mHolder) {
        mHolder.etZipCodeSavedCard.addTextChangedListener(zipCodeTextWatcher);
        // Required AVS fields
        mHolder.etCvvSavedCard.addTextChangedListener(requiredAvsFieldsWatcher);
        mHolder.etAddress1SavedCard.addTextChangedListener(requiredAvsFieldsWatcher);
        mHolder.etCitySavedCard.addTextChangedListener(requiredAvsFieldsWatcher);
    }

    /**
     * A row tap first caches this row as mHolder/mPos, then toggles its selection. Save and the
     * CVV hint icon act on the cached selection, not on this row's parameters.
     */
    private void setOnClickListener(final SavedCreditCardItemHolder mHolder, final CreditCardSubmitModel mSavedCreditCard, final int position) {
        mHolder.savedCcItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavedCreditCardAdapter.this.mHolder = mHolder;
                SavedCreditCardAdapter.this.mPos = position;
                controlSavedCardItemListView(mHolder);
            }
        });

        mHolder.btnSaveBillingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCreditCardBillingData();
            }
        });

        mHolder.imgHintCvvSavedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCvvTooltip();
            }
        });
    }

    /**
     * Every check runs before the results are combined, so each invalid field shows its own alert
     * at once instead of stopping at the first failure. The update chain starts only when all five
     * pass and a card is selected.
     */
    private void saveCreditCardBillingData() {
        String cardType = mSavedCreditCard.getCardType();
        //Check zip code
        boolean isZipCodeValid = isValidZipCode(SavedCreditCardAdapter.this.isZipcodeValid);
        //Check cvv format.
        boolean isCvvFormatValid = helper.isValidCvvFormat(cardType, mHolder.etCvvSavedCard, mHolder.invalidCvv);
        //Check address 1
        boolean isAddress1Valid = helper.isValidAddress1(mHolder.etAddress1SavedCard, mHolder.invalidAddress1);
        //Check address 2
        boolean isAddress2Valid = helper.isValidAddress2(mHolder.etAddress2SavedCard, mHolder.invalidAddress2);
        // Check city
        boolean isCityValid = helper.isValidCity(mHolder.etCitySavedCard, mHolder.invalidCity);

        //Check all avs inputs
        boolean shouldUpdateCardAvs = isZipCodeValid && isCvvFormatValid && isAddress1Valid && isAddress2Valid && isCityValid;
        if (mSavedCreditCard != null && shouldUpdateCardAvs) {
            getSessionToken();
        }
    }

    /**
     * The zip flag comes from the watcher and lookup, not from re-reading the field. Its alert is
     * shown or hidden to match the flag, which is returned unchanged.
     */
    private boolean isValidZipCode(boolean isZipcodeValid) {
        CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
        return isZipcodeValid;
    }

    /**
     * Lets the owner close an open CVV tooltip. Nothing happens if none was ever built or it is
     * already gone.
     */
    public void hideCvvTooltip() {
        if (cvvSimpleTooltip != null && cvvSimpleTooltip.isShowing()) {
            cvvSimpleTooltip.dismiss();
        }
    }

    /**
     * Acts as a toggle: a visible tooltip is dismissed, otherwise a new one is built and shown.
     */
    private void showCvvTooltip() {
        if (cvvSimpleTooltip != null && cvvSimpleTooltip.isShowing()) {
            cvvSimpleTooltip.dismiss();
        } else {
            setCvvTooltip();
            cvvSimpleTooltip = cvvTooltipBuilder.build();
            cvvSimpleTooltip.show();
        }
    }

    /**
     * The builder is rebuilt each time so the tooltip anchors to the hint icon of the row that is
     * currently selected.
     */
    private void setCvvTooltip() {
        cvvTooltipBuilder = new SimpleTooltip.Builder(context);
        cvvTooltipBuilder.anchorView(mHolder.imgHintCvvSavedCard)
                .contentView(R.layout.tooltip_cvv_layout_top)
                .gravity(Gravity.TOP)
                .animated(false)
                .arrowColor(context.getResources().getColor(R.color.tcg_brown_soft))
                .transparentOverlay(true)
                .showArrow(false)
                .margin(R.dimen.margin_0dp);
    }

    /**
     * The whole field layout and its label both open the same picker, so a tap anywhere on the
     * field works.
     */
    private void setOnClickStateCountryListener(final SavedCreditCardItemHolder mHolder) {
        mHolder.stateLayout.setOnClickListener(stateClickListener);
        mHolder.tvStateSavedCard.setOnClickListener(stateClickListener);

        mHolder.countryLayout.setOnClickListener(countryClickListener);
        mHolder.tvCountrySavedCard.setOnClickListener(countryClickListener);
    }

    /**
     * Each picker's selection writes back into the given row and re-evaluates the Save button. A
     * changed country swaps the state list between Canada and the US and resets the zip, city and
     * state fields that depended on the old country.
     */
    private void setOnClickItemListeners(final SavedCreditCardItemHolder mHolder) {
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHolder.tvCountrySavedCard.setText(countryAdapter.getItem(position).toString());
                String countryTemp = countryAdapter.getItem(position).toString();
                // Checked before countryName is overwritten. Reselecting the same country, for
                // example United States again, keeps the zip, city and state already entered.
                boolean countryChanged = !countryName.equalsIgnoreCase(countryTemp);
                countryName = countryTemp;
                if(countryName != null) {
                    if("CANADA".equalsIgnoreCase(countryName)){
                        stateList.setAdapter(stateCanadaAdapter);
                    } else {
                        stateList.setAdapter(stateUsAdapter);
                    }
                }

                // Matches the zip keyboard to the newly picked country: a letter keyboard for
                // Canada, a phone keypad for others.
                setZipCodeKeyboardType(mHolder, countryTemp);

                countryList.dismiss();
                isListCountryOpen = false;
                if (countryChanged) {
                    mHolder.etZipCodeSavedCard.setText("");
                    mHolder.etCitySavedCard.setText("");
                    // The state label is reset to the hint text, not emptied, so the user sees the
                    // prompt again.
                    mHolder.tvStateSavedCard.setText(context.getResources().getString(R.string.state_dropdown_hint));
                }
                controlViewSaveButton(isRequiredFieldFilled());
            }
        });

        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter that matches the stored country, the same one
                // set on the popup when that country was chosen.
                String stateCodeTemp = "";
                if (countryName != null && "CANADA".equalsIgnoreCase(countryName)) {
                    stateCodeTemp = stateCanadaAdapter.getItem(position).toString();
                } else {
                    stateCodeTemp = stateUsAdapter.getItem(position).toString();
                }
                boolean stateChanged = !stateCode.equalsIgnoreCase(stateCodeTemp);
                stateCode = stateCodeTemp;
                mHolder.tvStateSavedCard.setText(stateCodeTemp);
                stateList.dismiss();
                isListStateOpen = false;
                // A different state invalidates the zip and city, so both are cleared. Clearing
                // the zip also resets the zip flag through its watcher.
                if (stateChanged) {
                    mHolder.etZipCodeSavedCard.setText("");
                    mHolder.etCitySavedCard.setText("");
                }
                controlViewSaveButton(isRequiredFieldFilled());
            }
        });
    }

    /**
     * Toggles selection of the row at mPos, using the visibility of its check mark as the current
     * state. Selecting resets every row to INVISIBLE, so their space is kept, and then opens this
     * one. Unselecting collapses every row with GONE and clears mSavedCreditCard.
     */
    private void controlSavedCardItemListView(final SavedCreditCardItemHolder mHolder) {
        final CreditCardSubmitModel mSavedCreditCard = savedCardList.get(mPos);

        if (mHolder.checkedImage.getVisibility() != View.VISIBLE) {
            hideAllItemView(View.INVISIBLE);
            mHolder.checkedImage.setVisibility(View.VISIBLE);
            initAvsFunctionality(mHolder);
            // Must be assigned before setCvvTextFilter and showHideAvsLayout, because both read
            // the selected card.
            this.mSavedCreditCard = mSavedCreditCard;
            setCvvTextFilter();
            mHolder.amountCreditCard.setVisibility(View.VISIBLE);
            mHolder.amountCreditCard.setText(CommonUtils.formatCurrency(paymentAmountDue));
            showHideAvsLayout(mHolder,mSavedCreditCard);
            if (onSavedCreditCardClickListener != null) {
                onSavedCreditCardClickListener.onCreditCardItemSelected(mPos);
            }
        } else {
            hideAllItemView(View.GONE);
            mHolder.checkedImage.setVisibility(View.GONE);
            mHolder.amountCreditCard.setVisibility(View.GONE);
            mHolder.avsSectionSavedCard.setVisibility(View.GONE);
            this.mSavedCreditCard = null;
            if (onSavedCreditCardClickListener != null) {
                onSavedCreditCardClickListener.onCreditCardItemUnselected(mPos);
            }
        }

        // Runs for both outcomes. After an unselect it reports a null card with no address.
        isSavedCardReady();
    }

    private void isSavedCardReady() {
        boolean isAddressAvailable = mSavedCreditCard != null && mSavedCreditCard.getBillingAddress().getAddress1() != null;
        ((MobilePayPaymentFragment)fragment).isSavedCardReady(mSavedCreditCard, isAddressAvailable);
    }

    /**
     * Copies the card's billing address into the form, using empty text for each null part. The
     * stored country code is shown as a name: "US" or empty becomes "United States", and any other
     * code becomes "Canada". For example, "CA" shows Canada with a letter keyboard for the zip.
     */
    private void prepopulateAvailableData(SavedCreditCardItemHolder mHolder, CreditCardSubmitModel mSavedCreditCard) {
        BillingAddress mBillingAddress = mSavedCreditCard.getBillingAddress();
        //Set default value to enintity
        String tempAddress1 = "";
        String tempAddress2 = "";
        String tempZipCode = "";
        String tempCity = "";
        String tempState = "";
        String tempCountry = "";
        String tempCountryName = "";

        //Get the available data
        tempAddress1 = mBillingAddress.getAddress1() != null ? mBillingAddress.getAddress1() : "";
        tempAddress2 = mBillingAddress.getAddress2() != null ? mBillingAddress.getAddress2() : "";
        tempZipCode = mBillingAddress.getZip() != null ? mBillingAddress.getZip() : "";
        tempCity = mBillingAddress.getCity() != null ? mBillingAddress.getCity() : "";
        tempState = mBillingAddress.getState() != null ? mBillingAddress.getState() : "";
        tempCountry = mBillingAddress.getCountry() != null ? mBillingAddress.getCountry() : "";

        if ("US".equalsIgnoreCase(tempCountry) || "".equalsIgnoreCase(tempCountry)) {
            tempCountryName = "United States";
        } else {
            tempCountryName = "Canada";
        }
        // Populate data to view
        mHolder.etAddress1SavedCard.setText(tempAddress1);
        mHolder.etAddress2SavedCard.setText(tempAddress2);
        mHolder.etZipCodeSavedCard.setText(tempZipCode);
        mHolder.etCitySavedCard.setText(tempCity);
        mHolder.tvStateSavedCard.setText(tempState);
        mHolder.tvCountrySavedCard.setText(tempCountryName);
        setZipCodeKeyboardType(mHolder, tempCountryName);
    }

    /**
     * Canadian postal codes mix letters and digits, so Canada gets a capitalising text keyboard.
     * Everything else gets the phone keypad for numeric zips.
     */
    private void setZipCodeKeyboardType(SavedCreditCardItemHolder mHolder, String tempCountryName) {
        if ("Canada".equalsIgnoreCase(tempCountryName)) {
            mHolder.etZipCodeSavedCard.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            mHolder.etZipCodeSavedCard.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Card types equal to the Amex string get a 4-character CVV limit, and other types get 3. For
     * example, a Visa CVV typed as "1234" stops at "123". A null or empty card type leaves the
     * existing filters unchanged.
     */
    private void setCvvTextFilter() {
        if (!CommonUtils.isEmptyTextOrNull(mSavedCreditCard.getCardType())) {
            if (mSavedCreditCard.getCardType().equals(context.getResources().getString(R.string.cap__amex))) {
                mHolder.etCvvSavedCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } else {
                mHolder.etCvvSavedCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        }
    }

    /**
     * Closes any picker left open by a previous selection and re-anchors both to the current row's
     * state and country fields.
     */
    private void controlStateAndCountryAdapterView(final SavedCreditCardItemHolder mHolder) {
        stateList.dismiss();
        countryList.dismiss();
        stateList.setAnchorView(mHolder.stateLayout);
        countryList.setAnchorView(mHolder.countryLayout);
    }


    /**
     * Resets the selection views of the first savedCardList.size() children of parentView. The
     * check mark and amount take the given visibility, while the AVS form and separators are
     * always hidden.
     */
    public void hideAllItemView(int visibily) {
        if (savedCardList != null){
            for (int i = 0; i < savedCardList.size(); i++) {
                View parent = parentView.getChildAt(i);
                ImageView checkedImage = (ImageView) parent.findViewById(R.id.saved_cheked_cc_image);
                TextView cc_amount = (TextView) parent.findViewById(R.id.sc_cc_amount);
                View avsSeparatorTop = parent.findViewById(R.id.avs_layout_separator_top);
                View avsSeparatorBottom = parent.findViewById(R.id.avs_layout_separator_bottom);
                View savedCcAvsLayout = parent.findViewById(R.id.saved_card_avs_layout);
                checkedImage.setVisibility(visibily);
                cc_amount.setVisibility(visibily);
                savedCcAvsLayout.setVisibility(View.GONE);
                avsSeparatorTop.setVisibility(View.GONE);
                avsSeparatorBottom.setVisibility(View.GONE);
            }
        }
    }

    private void showHideAvsLayout(SavedCreditCardItemHolder mHolder, CreditCardSubmitModel mSavedCreditCard) {
        boolean isAvsLayoutVisible = mSavedCreditCard.getBillingAddress().getAddress1() == null;
        if (isAvsLayoutVisible && isFullAvs) {
            mHolder.avsSectionSavedCard.setVisibility(View.VISIBLE);
            mHolder.separatorTop.setVisibility(View.VISIBLE);
            mHolder.separatorBottom.setVisibility(View.VISIBLE);
            prepopulateAvailableData(mHolder, mSavedCreditCard);
        } else {
            mHolder.avsSectionSavedCard.setVisibility(View.GONE);
            mHolder.separatorTop.setVisibility(View.GONE);
            mHolder.separatorBottom.setVisibility(View.GONE);
        }
    }

    private boolean isRequiredFieldFilled() {
        return !(
                mHolder.etCvvSavedCard.getText().toString().isEmpty() ||
                        mHolder.etAddress1SavedCard.getText().toString().isEmpty() ||
                        mHolder.etZipCodeSavedCard.getText().toString().isEmpty() ||
                        mHolder.etCitySavedCard.getText().toString().isEmpty() ||
                        mHolder.tvStateSavedCard.getText().toString().isEmpty() ||
                        mHolder.tvCountrySavedCard.getText().toString().isEmpty()
        );
    }

    /**
     * Enables Save when status is true, at full opacity. When status is false it disables Save and
     * dims it to half opacity as a visual cue.
     */
    private void controlViewSaveButton(boolean status) {
        float alpha = status ? 1.0f : 0.5f;
        mHolder.btnSaveBillingAddress.setAlpha(alpha);
        mHolder.btnSaveBillingAddress.setEnabled(status);
    }

    /**
     * Reads the zip at run time, 200 ms after the watcher fired, hides the keyboard and shows
     * progress until the lookup finishes.
     */
    private void prepopulateCityState() {
        CommonUtils.hideSoftKeyboard(context);
        String zipcode = mHolder.etZipCodeSavedCard.getText().toString();
        fragment.progressDialog(true);
        geoCoder(zipcode);
    }

    /**
     * An empty results array, malformed JSON or a service failure each close progress and refresh
     * the zip alert. A BaseException thrown while starting the request also shows the service-off
     * dialog.
     */
    private void geoCoder(String zipCode) {
        try {
            LocationService.getInstance().getLocationFromGoogle(context, zipCode, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        String[] converData = {o.toString()};
                        JSONObject jsonObject = new JSONObject(converData[0]);
                        JSONArray jsonArray = (JSONArray) jsonObject.get("results");
                        if (jsonArray.length() > 0) {
                            mappingGetLocationFromGoogleData(jsonObject);
                        } else {
                            fragment.progressDialog(false);
                            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
                        }
                    } catch (JSONException e) {
                        fragment.progressDialog(false);
                        CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
                    }
                }

                @Override
                public void onFailure(String s) {
                    fragment.progressDialog(false);
                    CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
                }
            });
        } catch (BaseException e) {
            fragment.progressDialog(false);
            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
            CommonUtils.showServiceOffDialog(context);
        }
    }


    /**
     * Uses only the first result. Each address component is matched by its types text: "locality"
     * gives the city long name, "administrative_area_level_1" gives the state short name, and
     * "country" gives both the country code and name. Later matching components overwrite earlier
     * ones. A component matches at most one branch, and the state check comes first.
     */
    private void mappingGetLocationFromGoogleData(JSONObject resultObj) {
        try {
            JSONArray jsonArray = (JSONArray) resultObj.get("results");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray jsonArrayAddressComponent = jsonObject.getJSONArray("address_components");

            String countryName = "";
            String cityName = "";
            String stateName = "";
            String countryCode = "";
            for (int i = 0; i < jsonArrayAddressComponent.length(); i++) {
                JSONArray jsonArrayTypes = jsonArrayAddressComponent.getJSONObject(i).getJSONArray("types");
                if (jsonArrayTypes.toString().contains("locality")) {
                    cityName = jsonArrayAddressComponent.getJSONObject(i).getString("long_name");
                } else if (jsonArrayTypes.toString().contains("administrative_area_level_1")) {
                    stateName = jsonArrayAddressComponent.getJSONObject(i).getString("short_name");
                } else if (jsonArrayTypes.toString().contains("country")) {
                    countryCode = jsonArrayAddressComponent.getJSONObject(i).getString("short_name");
                    countryName = jsonArrayAddressComponent.getJSONObject(i).getString("long_name");
                }
            }
            setVisibilityContentByAddressData(countryName, cityName, stateName, countryCode);
        } catch (JSONException e) {
            fragment.progressDialog(false);
            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
        }
    }

    /**
     * Only US and CA lookups fill the form. They set city, country and state, choose the matching
     * state list and zip keyboard, mark the zip valid and clear its alert. Any other country
     * leaves the fields untouched. Progress is closed either way.
     */
    private void setVisibilityContentByAddressData(String countryName, String cityName, String stateName, String countryCode) {
        if ("US".equalsIgnoreCase(countryCode) || "CA".equalsIgnoreCase(countryCode)) {
            mHolder.etCitySavedCard.setText(cityName);
            mHolder.tvCountrySavedCard.setText(countryName);
            this.countryName = countryName;
            this.stateCode = stateName;
            if("CA".equalsIgnoreCase(countryCode)){
                stateList.setAdapter(stateCanadaAdapter);
            }else {
                stateList.setAdapter(stateUsAdapter);
            }
            setZipCodeKeyboardType(mHolder, countryName);
            mHolder.tvStateSavedCard.setText(stateName);
            this.isZipcodeValid = true;
            CommonUtils.showHideInvalidInputAlert(true, mHolder.invalidZipCode);
            controlViewSaveButton(isRequiredFieldFilled());
        } else {
            CommonUtils.showHideInvalidInputAlert(isZipcodeValid, mHolder.invalidZipCode);
        }
        fragment.progressDialog(false);
    }

    /**
     * Holds one row's views. Nearly all form views are looked up inside the AVS section, so
     * collapsing that section hides them together.
     */
    class SavedCreditCardItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout savedCcItemLayout;
        ImageView checkedImage;
        ImageView creditCardImage;
        TextView creditCardName;
        TextView defaultCard;
        TextView creditCardNumberAlias;
        TextView amountCreditCard;
        View separatorTop;
        View separatorBottom;
        View avsSectionSavedCard;
        TextView tvAvsInfo;
        EditText etAddress1SavedCard, etAddress2SavedCard, etZipCodeSavedCard, etCitySavedCard;
        LinearLayout stateLayout, countryLayout;
        TextView tvStateSavedCard, tvCountrySavedCard;
        LinearLayout cvvAndSaveButtonLayout;
        EditText etCvvSavedCard;
        ImageView imgHintCvvSavedCard;
        Button btnSaveBillingAddress;
        TextView invalidZipCode, invalidCvv, invalidAddress1, invalidAddress2, invalidCity;

        public SavedCreditCardItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            savedCcItemLayout = (LinearLayout) rootView.findViewById(R.id.saved_cc_item_layout);
            checkedImage = (ImageView) rootView.findViewById(R.id.saved_cheked_cc_image);
            creditCardImage = (ImageView) rootView.findViewById(R.id.saved_cc_image);
            creditCardName = (TextView) rootView.findViewById(R.id.saved_cc_name_type);
            defaultCard = (TextView) rootView.findViewById(R.id.saved_cc_default);
            creditCardNumberAlias = (TextView) rootView.findViewById(R.id.saved_cc_number_alias);
            amountCreditCard = (TextView) rootView.findViewById(R.id.sc_cc_amount);
            separatorTop = rootView.findViewById(R.id.avs_layout_separator_top);
            separatorBottom = rootView.findViewById(R.id.avs_layout_separator_bottom);
            avsSectionSavedCard = rootView.findViewById(R.id.saved_card_avs_layout);
            tvAvsInfo = (TextView) avsSectionSavedCard.findViewById(R.id.avs_cc_section_info_text_view);
            etAddress1SavedCard = (EditText) avsSectionSavedCard.findViewById(R.id.avs_cc_address_1);
            etAddress2SavedCard = (EditText) avsSectionSavedCard.findViewById(R.id.avs_cc_address_2);
            etZipCodeSavedCard = (EditText) avsSectionSavedCard.findViewById(R.id.avs_zip_code_number_input);
            etCitySavedCard = (EditText) avsSectionSavedCard.findViewById(R.id.avs_city_input);
            stateLayout = (LinearLayout) avsSectionSavedCard.findViewById(R.id.avs_state_layout);
            countryLayout = (LinearLayout) avsSectionSavedCard.findViewById(R.id.avs_country_layout);
            tvStateSavedCard = (TextView) avsSectionSavedCard.findViewById(R.id.avs_state_input);
            tvCountrySavedCard = (TextView) avsSectionSavedCard.findViewById(R.id.avs_country_input);
            cvvAndSaveButtonLayout = (LinearLayout) avsSectionSavedCard.findViewById(R.id.avs_cc_update_layout);
            etCvvSavedCard = (EditText) avsSectionSavedCard.findViewById(R.id.avs_cvv_number_input);
            imgHintCvvSavedCard = (ImageView) avsSectionSavedCard.findViewById(R.id.avs_cvv_hint_icon);
            btnSaveBillingAddress = (Button) avsSectionSavedCard.findViewById(R.id.avs_save_update_saved_card);
            invalidZipCode = (TextView) avsSectionSavedCard.findViewById(R.id.invalid_credit_card_postal_code);
            invalidCvv = (TextView) avsSectionSavedCard.findViewById(R.id.invalid_credit_card_cvv_avs);
            invalidAddress1 = (TextView) avsSectionSavedCard.findViewById(R.id.invalid_credit_card_address1);
            invalidAddress2 = (TextView) avsSectionSavedCard.findViewById(R.id.invalid_credit_card_address2);
            invalidCity = (TextView) avsSectionSavedCard.findViewById(R.id.invalid_credit_card_city);
            // Zip input accepts only alphanumeric characters and at most 7 of them.
            etZipCodeSavedCard.setFilters(new InputFilter[]{MobilePayUtil.ONLY_ALPHA_NUMERIC, new InputFilter.LengthFilter(7)});
        }
    }

    /**
     * Cleared on every zip edit. Set true when the text passes the zip format check or the lookup
     * resolves to the US or Canada.
     */
    private boolean isZipcodeValid = false;
    private final TextWatcher requiredAvsFieldsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            controlViewSaveButton(isRequiredFieldFilled());
        }
    };

    private TextWatcher zipCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Every edit first marks the zip invalid. A well-formed zip is marked valid, and after 200
        // ms the city/state lookup runs for whatever the field then holds.
        @Override
        public void afterTextChanged(Editable s) {
            SavedCreditCardAdapter.this.isZipcodeValid = false;
            if (MobilePayUtil.isValidZipCode(s.toString())) {
                SavedCreditCardAdapter.this.isZipcodeValid = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        prepopulateCityState();
                    }
                }, 200);

            }
        }
    };

    /**
     * The first click shows the state list and closes the country list. A click while the flag is
     * set only clears the flag, so the click after that shows the list again.
     */
    private View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isListStateOpen) {
                isListStateOpen = true;
                isListCountryOpen = false;
                stateList.show();
                countryList.dismiss();
            } else {
                isListStateOpen = false;
            }
        }
    };

    /**
     * Mirrors the state listener: it shows the country list and closes the state list, or only
     * clears its flag on a repeat click.
     */
    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isListCountryOpen) {
                isListCountryOpen = true;
                isListStateOpen = false;
                countryList.show();
                stateList.dismiss();
            } else {
                isListCountryOpen = false;
            }
        }
    };

    /**
     * Starts the save chain: session token, card update, profile reload. Progress stays on until
     * the profile callback closes it. Failures are routed to the fragment's failure handler.
     */
    private void getSessionToken() {
        PaymentService paymentService = PaymentService.getInstance();
        final TransactionModel mTransactionModel = new TransactionModel();
        mTransactionModel.setAgentID("native");
        mTransactionModel.setCorrelationID("");

        try {
            fragment.progressDialog(true);
            paymentService.getPaymentSessionToken(context, mTransactionModel, callbackGetSessionTokenModel);
        } catch (Exception e) {
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
            LOG.e("MobilePayPaymentFragment", e.toString());
        }
    }

    /**
     * Success is recognised by the raw response text containing "SUCCESS". That text is parsed
     * into a SessionTokenModel whose token and customer ID authorise the update call.
     */
    ServiceCallBack.ServiceListener callbackGetSessionTokenModel = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object o) {
            if (o.toString().contains("SUCCESS")) {
                final SessionTokenModel debugModel = CommonUtils.convertJsonToClass(o.toString(), SessionTokenModel.class);
                callUpdateCardService(debugModel);
            } else {
                ((MobilePayPaymentFragment)fragment).failureServiceHandler();
            }
        }

        @Override
        public void onFailure(String e) {
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
        }
    };


    /**
     * Adds the session token and customer ID to the form data before sending the card update.
     */
    private void callUpdateCardService(SessionTokenModel sessionTokenModel) {
        UpdateCard mUpdateCard = getUpdateCardData();
        String sessionToken = sessionTokenModel.getSessionToken();
        String customerId = sessionTokenModel.getCustomerID();
        mUpdateCard.setSessionToken(sessionToken);
        mUpdateCard.setCustomerID(customerId);

        try {
            PaymentService.getInstance().updateCard(context, mUpdateCard, callbackUpdateCard);
        } catch (BaseException e) {
            e.printStackTrace();
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
        }

    }

    /**
     * Saved while building the update so the profile reload can find the updated card by this
     * payment token.
     */
    private String updatePaymentToken;

    /**
     * Combines the selected card's stored fields with the form's current text. Only "United
     * States", ignoring case, maps to "US", and every other country text maps to "CA". The card is
     * always saved to the profile, and its current default flag is sent as "true" or "false".
     */
    private UpdateCard getUpdateCardData() {
        String cardHolderName = mSavedCreditCard.getNameOnCard();
        String cardType = mSavedCreditCard.getCardType();
        String expirationMonth = mSavedCreditCard.getExpirationMonth();
        String expirationYear = mSavedCreditCard.getExpirationYear();
        this.updatePaymentToken = mSavedCreditCard.getPaymentCardToken();
        String cvv = mHolder.etCvvSavedCard.getText().toString();
        String address1 = mHolder.etAddress1SavedCard.getText().toString();
        String address2 = mHolder.etAddress2SavedCard.getText().toString();
        String zipCode = mHolder.etZipCodeSavedCard.getText().toString();
        String city = mHolder.etCitySavedCard.getText().toString();
        String state = mHolder.tvStateSavedCard.getText().toString();
        String country = mHolder.tvCountrySavedCard.getText().toString();
        // Convert the country name to its country code
        if ("United States".equalsIgnoreCase(country)) {
            country = "US";
        } else {
            country = "CA";
        }

        UpdateCard mUpdateCard = new UpdateCard();
        mUpdateCard.setAgentID("native");
        mUpdateCard.setNameOnCard(cardHolderName);
        mUpdateCard.setExpMonth(expirationMonth);
        mUpdateCard.setExpYear(expirationYear);
        mUpdateCard.setPaymentToken(updatePaymentToken);
        mUpdateCard.setSecurityCode(cvv);
        mUpdateCard.setAddressLine1(address1);
        mUpdateCard.setAddressLine2(address2);
        mUpdateCard.setCity(city);
        mUpdateCard.setCountry(country);
        mUpdateCard.setState(state);
        mUpdateCard.setZip(zipCode);
        mUpdateCard.setCreditCardType(cardType);
        mUpdateCard.setSaveToProfile("true");
        String isDefaultCard = mSavedCreditCard.isDefaultList() ? "true" : "false";
        mUpdateCard.setMakeDefault(isDefaultCard);
        return mUpdateCard;
    }

    /**
     * A response containing "SUCCESS" moves on to reloading the profile, so the card list reflects
     * the new billing address.
     */
    private ServiceCallBack.ServiceListener callbackUpdateCard = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object o) {
            if (o.toString().contains("SUCCESS")) {
                getUserProfile();
            } else {
                ((MobilePayPaymentFragment)fragment).failureServiceHandler();
            }
        }

        @Override
        public void onFailure(String s) {
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
        }
    };

    private void getUserProfile() {
        try {
            ProfileService.getInstance().getUserInfo(context, getProfileCallback);

        } catch (BaseException e) {
            e.printStackTrace();
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
        }
    }

    private ServiceCallBack.ServiceListener getProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object o) {

            if (!CommonUtils.isResponseError(o.toString())) {

                PreferenceManager.USER_PROFILE.setStringValue(context, o.toString());

                // GET saved cc from profile model
                UserProfileModel profileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
                List<CreditCardSubmitModel> savedCcList = CommonUtils.removeDuplicatedCard(profileModel.getUserInfo().getCardsList());
                // GET the specific payment token data.
                for (int i = 0; i < savedCcList.size(); i++) {
                    String currentPaymentToken = savedCcList.get(i).getPaymentCardToken();
                    if (updatePaymentToken.equalsIgnoreCase(currentPaymentToken)) {
                        mSavedCreditCard = savedCcList.get(i);
                        break;
                    }

                }
                // Refresh data and keep the selection card alive
                savedCardList.set(mPos, mSavedCreditCard);
                showHideAvsLayout(mHolder, mSavedCreditCard);
                isSavedCardReady();
                SavedCreditCardAdapter.this.fragment.progressDialog(false);

            } else {
                ((MobilePayPaymentFragment)fragment).failureServiceHandler();
            }
        }

        @Override
        public void onFailure(String s) {
            ((MobilePayPaymentFragment)fragment).failureServiceHandler();
        }
    };

    /**
     * The listener is only consulted when a selection changes, so cards selected before it is set
     * are not reported to it.
     */
    public void setOnSavedCreditCardClickListener(OnSavedCreditCardClickListener onSavedCreditCardClickListener) {
        this.onSavedCreditCardClickListener = onSavedCreditCardClickListener;
    }

    public float getPaymentAmountDue() {
        return paymentAmountDue;
    }

    /**
     * Only the amount stored here changes. Rows already bound show the old amount until they are
     * bound or selected again.
     */
    public void setPaymentAmountDue(float paymentAmountDue) {
        this.paymentAmountDue = paymentAmountDue;
    }
}
