/*
 * Lists the private dining rooms of one restaurant and offers a call, a request form and a floor
 * plan PDF. In onCreateView, the restaurant detail and private dining model are read from the
 * arguments, the restaurant name is shown, and every "Rooms" section's content is gathered into a
 * RecyclerView adapter; the list is hidden when no rooms are found. The call button on a room
 * opens a confirmation dialog that dials the restaurant only when CALL_PHONE is granted. The form
 * button navigates to FORM_ONE, and the floor plan button logs analytics and opens the document
 * URL.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.RoomsListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningMainContentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningModel;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningRoomContentModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewRoomsFragment extends CustomFragment implements AdapterView.OnItemClickListener,
																View.OnClickListener,
																RoomsListAdapter.OnClickCallButtonListener,
																RoomsListAdapter.OnClickRequestFormButtonListener {

	public static final String EXTRA_RESTAURANT_DETAILS = "restaurantDetails";
	/**
	 * Argument key for the serialized PrivateDiningModel that holds the room sections.
	 */
	public static final String AMENITIES_DETAIL = "privateDiningResponse";

	private RecyclerView mRoomList;
	private TextView mRestaurantName = null;
	private RestaurantDetail restaurantDetails;
	private PrivateDiningActivity privateDiningActivity;

	public ViewRoomsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		View rootView = inflater.inflate(R.layout.fragment_view_rooms, container, false);

		mRoomList = (RecyclerView)  rootView.findViewById(R.id.roomList);
		mRestaurantName = (TextView) rootView.findViewById(R.id.restaurant_name);
		final LinearLayout mDownloadPdfButton = (LinearLayout) rootView.findViewById(R.id.download_floor_plans_button);
		mDownloadPdfButton.setOnClickListener(this);
		// The host must be a PrivateDiningActivity; any other host throws ClassCastException here.
		privateDiningActivity = (PrivateDiningActivity) getActivity();
		// Runs after the views are found because it writes the name and sets the list adapter.
		getArgumentDetails();

		return rootView;
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.download_floor_plans_button:
				checkPermissionBeforeDownload();
				break;

			default:
				break;
		}
	}

	private void checkPermissionBeforeDownload() {
			// Opens the floor plan directly; the permission result handler below reaches the same
			// path.
			downloadButtonClicked();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked, and the request code is ignored, so any granted first
		// permission starts the download.
		if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
			downloadButtonClicked();
		}
	}

	private void downloadButtonClicked() {
		// Every link in the chain must be non-null; otherwise the tap does nothing and logs no
		// analytics.
		if (null !=restaurantDetails && null !=restaurantDetails.getFloorPlanDoc() && null !=restaurantDetails.getFloorPlanDoc().getDocument() && null !=restaurantDetails.getFloorPlanDoc().getDocument().getUrl()) {
			String floorPlansDoc = restaurantDetails.getFloorPlanDoc().getDocument().getUrl();
 			// Analytics is recorded only for a non-empty URL, just before the PDF is shown.
 			if (!CommonUtils.isEmptyTextOrNull(floorPlansDoc)) {
				setTalrinoAnalyticsForFloorPlan();
				CommonUtils.displaypdf(getActivity(), floorPlansDoc);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected int getActivityTitleRes() {
		return R.string.view_rooms_title;
	}

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}


	private void getArgumentDetails(){
		Bundle args = getArguments();
		// Without arguments, restaurantDetails stays null and the list gets no adapter.
		if(args == null)
			return;
		restaurantDetails = (RestaurantDetail)args.getSerializable(EXTRA_RESTAURANT_DETAILS);
		PrivateDiningModel privateDiningModel = (PrivateDiningModel) args.getSerializable(AMENITIES_DETAIL);
		final String restaurantName = restaurantDetails.getName();
		// A null or empty name leaves the layout's own text in place.
		if(null !=restaurantName && !restaurantName.isEmpty()){
			mRestaurantName.setText(restaurantName);
		}	
		
		 if (privateDiningModel!= null) {
			 List<PrivateDiningMainContentModel> contentModel=privateDiningModel.getMainContent();
			 List<PrivateDiningRoomContentModel> amenites=new ArrayList<PrivateDiningRoomContentModel>();
			 // Sections match "Rooms" ignoring case, so "ROOMS" counts and "Overview" does not.
			 // Matching sections are appended in order, and media content is used when present,
			 // ahead of the other content list.
			 for (int i = 0; i < contentModel.size(); i++) {
				 if("Rooms".equalsIgnoreCase(contentModel.get(i).getName()) && contentModel.get(i).getMediaContent()!=null){
					 amenites.addAll(contentModel.get(i).getMediaContent());
				 }
				 else if("Rooms".equalsIgnoreCase(contentModel.get(i).getName()) && contentModel.get(i).getContent()!=null){
					 amenites.addAll(contentModel.get(i).getContents());
				 } 
			}
			 // With no rooms found, the list is removed from the layout instead of showing empty.
			 if(!amenites.isEmpty()){
					RoomsListAdapter roomsListAdapter = new RoomsListAdapter(getActivity(),
							                                                 amenites);
					roomsListAdapter.setOnClickCallButtonListener(this);
					roomsListAdapter.setOnClickRequestFormButtonListener(this);
					mRoomList.setLayoutManager(new LinearLayoutManager(getActivity()));
					mRoomList.setAdapter(roomsListAdapter);
			 }else{
			     mRoomList.setVisibility(View.GONE);
			 }
			}

		}
	
	@Override
	public void onClickCallButton(int position) {
		// The position is unused, so every room calls the same restaurant number.
		showCallModal();
	}

	@Override
	public void onClickRequestFormButton(int position) {
		goToFormPartOneScreen();

	}

	/**
	 * Only the restaurant details are passed to the first form screen.
	 */
	private void goToFormPartOneScreen(){
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_RESTAURANT_DETAILS, restaurantDetails);
		sendNavigationData(FragmentNavigation.FORM_ONE, args);

	}

	private void showCallModal() {
		// The prompt places the formatted phone number two lines below the restaurant name.
		String callModalMsg = "Call The Capital Grille - " + restaurantDetails.getName() + "?" + "\n\n" + com.talrino.mobile.thecapitalgrille.util.CommonUtils.formatPhoneNumber(restaurantDetails.getPhoneNumber());
		String okButton = getResources().getString(R.string.ok_button);
		String cancelButton = getResources().getString(R.string.private_dining_phone_cancel);

		final CommonPopupDialog dialog = new CommonPopupDialog(privateDiningActivity);
		dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call is started before the dialog closes, while the fragment is still
				// attached.
				startCall();
				dialog.dismiss();
			}
		});

		dialog.createDialog(null, callModalMsg, okButton, cancelButton, true);
		dialog.show();
	}

	private void startCall(){
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The URI is the tel prefix string resource followed by the raw, unformatted phone
			// number.
			callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetails.getPhoneNumber()));

		// ACTION_CALL needs CALL_PHONE. Without it, no runtime request is made; a settings dialog
		// is shown instead.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			// Permission has already been granted
			privateDiningActivity.startActivity(callIntent);
		}else{

				PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
			}
		}

	private void setTalrinoAnalyticsForFloorPlan() {
		final HashMap<String, Object> contextData = new HashMap<>();
		// The event carries the location name and restaurant number and is skipped when no details
		// are loaded.
		if (restaurantDetails!=null) {
			contextData.put("tcg.downloadFloor.LocationName", restaurantDetails.getName());
			contextData.put("tcg.downloadFloor.LocationID",restaurantDetails.getRestaurantNumber());
			TalrinoAnalyticUtils.setActionAnalyticWithParam("Download Floor Plan", contextData);
		}
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}

}
