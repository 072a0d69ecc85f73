/*
 * Lets the user choose who receives a wine gift, either by typing an email address or by finding
 * another public wine locker by name, then opens the gift-choosing screen with a bundle that
 * describes the choice. When the activity is created it reads the sender's locker, restaurant,
 * wine list and public flag from the arguments. It then loads the locker directory from a JSON
 * preference, keeps only public lockers other than the sender's own, and shows them sorted by name
 * through WineLockerSendGiftUtils. Typing in the locker field filters that list again by
 * case-insensitive substring. Tapping an entry, or pressing Go while exactly one locker is shown,
 * sends the gift; the isSelectList and lockerIDGiftee fields carry a tapped choice into
 * sendGiftByLockerName.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerSendGiftAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListFilteringModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineLockerSendGiftUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WineLockerSendGiftFragment extends CustomFragment implements View.OnClickListener,
		WineLockerSendGiftUtils.ViewSendGiftHolder {
	public static final String WINE_LOCKER_LIST = "wineLockerList";
	public static final String LOCATION_LOCKER = "locationLocker";
	public static final String LOCATION_ID = "locationID";
	public static final String WINE_LIST = "wineList";
	public static final String IS_FROM_PUBLIC = "isFromPublic";
	/**
	 * Stored under the "flag" key so the next screen can tell which path chose the recipient; the
	 * locker path uses LOCKER_NAME_FLAG.
	 */
	private static final String EMAIL_FLAG = "byEmail";
	private static final String LOCKER_NAME_FLAG = "byLocker";
	private WineLockerSendGiftUtils wineLockerPublicUtils;

	private EditText mEmailSearch, mLockerNameSearch;
	private CustomSelectableFontTextView mGoEmailSearch, mGoLockerNameSearch,
			mInfoGiftAbove, mInfoGiftBelow;
	private LinearLayout mLockerNameList;
	private GetWineLockerDetailModel lockerDetails;
	/**
	 * Full list of public lockers, without the sender's own; requestLockers creates it lazily, and
	 * every filter starts again from this list.
	 */
	private List<WineLockerListModel> wineLockerBrowse;
	/**
	 * True only after a list tap; goButtonLockerClicked sets it back to false so the typed name is
	 * matched instead of the stored id.
	 */
	private boolean isSelectList=false;
	private String lockerIDGiftee;
	private TextView mErrorEmailField;
	private WineLockerSendGiftAdapter mAdapter;
	private RestaurantDetail locationAddress;
	private WineListFilteringModel wineListData;
	private boolean isFromPublic=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wine_locker_send_gift, container, false);
	}

	@Override
	protected int getActivityTitleRes() {
		return R.string.header_title_send_a_gift;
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
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmailSearch = (EditText) view.findViewById(R.id.search_recipient_by_mail);
		mLockerNameSearch = (EditText) view.findViewById(R.id.search_recipient_by_locker);
		mGoEmailSearch = (CustomSelectableFontTextView) view.findViewById(R.id.go_button_email);
		mGoLockerNameSearch = (CustomSelectableFontTextView) view.findViewById(R.id.go_button_locker);
		mInfoGiftAbove = (CustomSelectableFontTextView) view.findViewById(R.id.info_gift_by_mail);
		mInfoGiftBelow=(CustomSelectableFontTextView)view.findViewById(R.id.info_gift_by_locker);
		mLockerNameList = (LinearLayout) view.findViewById(R.id.list_searching);
		mErrorEmailField = (TextView) view.findViewById(R.id.error_field_email);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGoEmailSearch.setOnClickListener(this);
		mGoLockerNameSearch.setOnClickListener(this);
		handleArgument();
		// handleArgument must run before these two lines, because they read locationAddress, which
		// it sets from the arguments.
		mInfoGiftAbove.setText(getResources().getString(R.string.info_gift_above,locationAddress.getName()));
		mInfoGiftBelow.setText(getResources().getString(R.string.info_gift_below,locationAddress.getName()));
	}

	private void handleArgument() {
		Bundle bundle = getArguments();
		if (bundle == null){
			return;
		}
		lockerDetails = (GetWineLockerDetailModel)bundle.getSerializable(WINE_LOCKER_LIST);
		locationAddress = (RestaurantDetail)bundle.getSerializable(LOCATION_LOCKER);
		wineListData=(WineListFilteringModel)bundle.getSerializable(WINE_LIST);
		isFromPublic=bundle.getBoolean(IS_FROM_PUBLIC);
		// When the field already holds lockers on this instance, the list views are only rebuilt
		// and no new lockers are loaded.
		if (wineLockerBrowse == null || wineLockerBrowse.isEmpty()) {
			requestLockers();
		} else {
			setListView();
		}
	}


	private void setListView() {
		// With no lockers, nothing is rendered and no text watcher is attached, so typing in the
		// locker field has no effect.
		if (!wineLockerBrowse.isEmpty()) {
			List<WineLockerListModel> data = new ArrayList<WineLockerListModel>();
			// Text already in the search field limits the adapter to matching lockers from the
			// start.
			if (mLockerNameSearch.getText().length() > 0) {
				data = getFilteredLocker(mLockerNameSearch.getText().toString()
						.toLowerCase());
			} else {

				data.addAll(wineLockerBrowse);
			}
			Collections.sort(data, new Comparator<WineLockerListModel>() {

				@Override
				public int compare(WineLockerListModel home,
								   WineLockerListModel work) {
					return sortByNameAsc(home, work);
				}

			});
			// The first call builds the adapter; later calls hand the sorted data to addNewData.
			if (mAdapter == null) {
				mAdapter = new WineLockerSendGiftAdapter(getActivity(),
						data);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.addNewData(data);
			}
			// The utils get the full unfiltered list, and the listener is what routes taps to
			// onItemWineSendGiftClick.
			wineLockerPublicUtils = new WineLockerSendGiftUtils(
					getActivity(), mLockerNameList, wineLockerBrowse);
			wineLockerPublicUtils.createViewSendGift();
			wineLockerPublicUtils
					.setListener(this);
			mLockerNameSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Lowercased with the default locale, the same way getFilteredLocker
					// lowercases each name, so the comparison ignores case on both sides.
					String searchString = mLockerNameSearch.getText()
							.toString().toLowerCase(Locale.getDefault());
					List<WineLockerListModel> data = getFilteredLocker(searchString);
					Collections.sort(data,
							new Comparator<WineLockerListModel>() {

								@Override
								public int compare(WineLockerListModel home,
										WineLockerListModel work) {
									return sortByNameAsc(home, work);
								}

							});
					wineLockerPublicUtils.setDataListWineLockers(data);
				}
			});
		}
	}

	/**
	 * Case-insensitive substring match over the full list; an empty search string returns every
	 * locker, because every name contains "". For example, "oak" keeps both "Oakley" and "Red
	 * Oak".
	 */
	private List<WineLockerListModel> getFilteredLocker(
			String searchString) {
		List<WineLockerListModel> data = new ArrayList<WineLockerListModel>();
		for (WineLockerListModel item : wineLockerBrowse) {
			if (item.getName().toLowerCase(Locale.getDefault())
					.contains(searchString)) {
				data.add(item);
			}
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_button_email:
			// The email is checked and possibly sent before the keyboard is hidden.
			validateEmail();
			onKeyBoardHide();
			break;
		case R.id.go_button_locker:
			goButtonLockerClicked();
			break;
		}
		
	}

	private void goButtonLockerClicked() {
		// A gift is sent only when exactly one locker is currently shown; with none or several,
		// the keyboard is just hidden.
		if(wineLockerPublicUtils!=null&&wineLockerPublicUtils.getWineLockerListModel().size()==1){
			isSelectList=false;
			sendGiftByLockerName();
		}
		onKeyBoardHide();
		
	}

	private void validateEmail() {
		String emailAddress = mEmailSearch.getText().toString();
		// Blank or whitespace-only input is ignored without showing the error. The pattern is
		// matched against the untrimmed text, so "ann@" or an address with surrounding spaces
		// shows the error.
		if (!TextUtils.isEmpty(emailAddress.trim())) {
			if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
				mErrorEmailField.setVisibility(View.GONE);
				sendGiftByMail();
			}else{
			    mErrorEmailField.setVisibility(View.VISIBLE);
			}
		}
	}

	private void requestLockers() {
		if (wineLockerBrowse == null) {
			wineLockerBrowse = new ArrayList<WineLockerListModel>();
		}
		// The locker directory comes from a cached JSON string; a null parse result or a null
		// browse list leaves data empty.
		String mDetails = PreferenceManager.WINE_GIFT_LOCKER
		.getStringValue(getActivity());
		WineLockerListModels wineLockerListModels = CommonUtils
				.convertJsonToClass(mDetails, WineLockerListModels.class);
		List<WineLockerListModel> data=new ArrayList<>();
		if(wineLockerListModels!=null&&wineLockerListModels.getWineLockerBrowse()!=null) {
			for (int i = 0; i < wineLockerListModels.getWineLockerBrowse().size(); i++) {
				// Keeps only lockers whose visibility is "Public", in any case, and drops the one
				// whose id equals the sender's locker id.
				if ("Public".equalsIgnoreCase(wineLockerListModels.getWineLockerBrowse().get(i).getVisibility())) {
					if(wineLockerListModels.getWineLockerBrowse().get(i).getLockerID() != lockerDetails.getLockerID()) {
						data.add(wineLockerListModels.getWineLockerBrowse().get(i));
					}
				}
			}
		}
		// The lockers are appended rather than replacing the list, then rendered at once.
		wineLockerBrowse.addAll(data);
		setListView();
	}

	/**
	 * Ascending, case-insensitive order by name; when either name is null the pair compares as
	 * equal.
	 */
	private int sortByNameAsc(WineLockerListModel first,
			WineLockerListModel second) {
		String firstValue = first.getName();
		String secondValue = second.getName();
		if (firstValue == null || secondValue == null)
			return 0;
		return firstValue.compareToIgnoreCase(secondValue);
	}
	
	/**
	 * The email goes under "gifteeId". The remaining keys match those in sendGiftByLockerName,
	 * except that this path sends no "gifteeName".
	 */
	private void sendGiftByMail(){
		String emailAddress=mEmailSearch.getText().toString();
		if(CommonUtils.isEmptyTextOrNull(emailAddress)){
			return;
		}
		Bundle bundle=new Bundle();
		bundle.putString("flag", EMAIL_FLAG);
		bundle.putString("gifteeId", emailAddress);
		bundle.putSerializable("sendAGift", lockerDetails);
		bundle.putSerializable("restaurantDetails", locationAddress);
		bundle.putSerializable(WINE_LIST, wineListData);
		bundle.putBoolean(IS_FROM_PUBLIC,isFromPublic);
		sendNavigationData(FragmentNavigation.WINE_LOCKER_CHOOSE_GIFT, bundle);
	}
	
	private void sendGiftByLockerName(){
		// Holds either the text the user typed or the full name written into the field by a tap.
		String lockerName=mLockerNameSearch.getText().toString();
		Bundle bundle=new Bundle();
		// On the tap path, the name comes from the field and the id from lockerIDGiftee, both set
		// in onItemWineSendGiftClick.
		if(isSelectList) {
			bundle.putString("gifteeName", lockerName);
			bundle.putString("lockerIdGiftee", lockerIDGiftee);
		}else{
			// The lockers that the utils are currently showing, which after typing is the filtered
			// list.
			List<WineLockerListModel> data=wineLockerPublicUtils.getWineLockerListModel();
			for(int i=0;i<data.size();i++) {
				// Substring match, the same as the filter: the typed text may appear anywhere in
				// each name. When several names match, the last one wins because each match
				// overwrites the bundle keys.
				if(data.get(i).getName().toLowerCase(Locale.getDefault()).contains(lockerName.toLowerCase(Locale.getDefault()))) {
					String lockerId = String.valueOf(data.get(i).getLockerID());
					bundle.putString("gifteeName", data.get(i).getName());
					bundle.putString("lockerIdGiftee", lockerId);
				}
			}
		}
		// These keys are set on both locker paths; the "gifteeName" and "lockerIdGiftee" keys stay
		// absent if nothing matched.
		bundle.putString("flag", LOCKER_NAME_FLAG);
		bundle.putSerializable("restaurantDetails", locationAddress);
		bundle.putSerializable("sendAGift", lockerDetails);
		bundle.putSerializable(WINE_LIST, wineListData);
		bundle.putBoolean(IS_FROM_PUBLIC,isFromPublic);
		sendNavigationData(FragmentNavigation.WINE_LOCKER_CHOOSE_GIFT, bundle);
	}
	
	protected void onKeyBoardHide() {
		// Returns early when the fragment has no activity, since the input method service is
		// reached through it.
		if (getActivity() == null)
			return;
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both fields are cleared of the keyboard, because either one may hold focus.
		inputManager.hideSoftInputFromWindow(mEmailSearch.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(
				mLockerNameSearch.getWindowToken(), 0);
	}

	@Override
	public void onItemWineSendGiftClick(WineLockerListModel data) {
		// The id and flag are stored before setText. setText fires the text watcher, which filters
		// again by the full name, and sendGiftByLockerName then reads the name back from the
		// field.
		lockerIDGiftee= String.valueOf(data.getLockerID());
		isSelectList=true;
		String itemName=data.getName();
		mLockerNameSearch.setText(itemName);
		sendGiftByLockerName();
		// Runs after navigation has been requested and passes the tapped locker to the utils.
		wineLockerPublicUtils.setDataListWineLocker(data);
	}

}
