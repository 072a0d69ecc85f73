/*
 * Shows a restaurant's sample-menu documents as a list in the private-dining flow and routes each
 * row's buttons to one of three actions. onCreateView reads the restaurant from the fragment
 * arguments and gives its sample-menu documents to the adapter, which calls back into this
 * fragment for every button. A download click stores the row position and menu name, records an
 * analytics event and opens the document URL in a PDF viewer. A call click confirms through a
 * popup before dialing, and a request-form click opens the first form screen with the same
 * restaurant details.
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

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SampleMenusAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.dorvavio.droid.talrino.ui.model.FloorPlanDocModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An extension of {@link CustomFragment} responsible for the view of sample menu in private dining.
 */
public class SampleMenusFragment extends CustomFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        SampleMenusAdapter.OnClickDownloadMenuButtonListener, SampleMenusAdapter.OnClickCallButtonListener, SampleMenusAdapter.OnClickRequestFormButtonListener {
    private NestedListView mSampleMenusList;
    private SampleMenusAdapter mSampleMenusAdapter;
    private PrivateDiningActivity privateDiningActivity;
    private RestaurantDetail restaurantDetails;
    /**
     * Set only when arguments are present; a null menu list from the restaurant is replaced by an
     * empty list, so it is never null after that point.
     */
    private List<FloorPlanDocModel> sampleMenusList;
    /**
     * Row index and title from the last download click, kept so downloadMenuListFile and
     * onRequestPermissionsResult can act on them without parameters.
     */
    private int position;
    private String menuName;
    /**
     * Bundle key for the serialized RestaurantDetail; the same key is used when forwarding it to
     * the form screen.
     */
    public static final String EXTRA_RESTAURANT_DETAILS = "restaurantDetails";

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.sample_menus_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_sample_menus, container, false);
        mSampleMenusList = (NestedListView) rootView.findViewById(R.id.sampleMenusList);
        // The host must be a PrivateDiningActivity, or this cast throws ClassCastException; the
        // reference is used later for the call popup and for starting the call.
        privateDiningActivity = (PrivateDiningActivity) getActivity();
        // Must run after mSampleMenusList is found, because it attaches the adapter to that view.
        getArgumentDetails();
        return rootView;
    }

    /**
     * Saves the arguments of {@link SampleMenusFragment} in local scope.
     */
    private void getArgumentDetails() {
        Bundle arguments = getArguments();

        // With no arguments no adapter is attached and the list stays empty.
        if (arguments == null) {
            return;
        }

        restaurantDetails = (RestaurantDetail) arguments.getSerializable(EXTRA_RESTAURANT_DETAILS);
        // The adapter and sampleMenusList share one list object, so an adapter row position
        // indexes straight into sampleMenusList.
        sampleMenusList=restaurantDetails.getSampleMenuDocs()==null?new ArrayList<FloorPlanDocModel>():restaurantDetails.getSampleMenuDocs();
        mSampleMenusAdapter = new SampleMenusAdapter(getActivity(), sampleMenusList);
        // This fragment handles all three row buttons; without these calls the adapter has no one
        // to notify.
        mSampleMenusAdapter.setOnClickDownloadMenuButtonListener(this);
        mSampleMenusAdapter.setOnClickCallButtonListener(this);
        mSampleMenusAdapter.setOnClickRequestFormButtonListener(this);
        mSampleMenusList.setAdapter(mSampleMenusAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onClickDownloadMenuButton(int position, String menuName) {
        // Stored before the download starts, because downloadMenuListFile reads the fields rather
        // than taking arguments.
        this.position = position;
        this.menuName = menuName;
        checkPermissionBeforeDownload();
    }

    /**
     * Starts the menu download; no permission is requested here.
     */
    private void checkPermissionBeforeDownload() {
        downloadMenuListFile();

    }

    /**
     * Displays the menu file in a view of installed pdf reader.
     */
    private void downloadMenuListFile(){
        // A null or empty URL makes the click do nothing, and no analytics event is sent.
        String url =  sampleMenusList.get(position).getDocument().getUrl();
        if(!CommonUtils.isEmptyTextOrNull(url)) {
            setTalrinoAnalyticsForSampleMenus(menuName);
            CommonUtils.displaypdf(getActivity(), url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; on a grant the download reruns with the position and
        // name stored by the last click.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadMenuListFile();
        }
    }

    @Override
    public void onClickCallButton(int position) {
        // The row position is ignored; the call always goes to the restaurant's own number.
        showCallModal();
    }

    /**
     * Display the call dialog modal.
     */
    private void showCallModal() {

        // The prompt shows the restaurant name and the formatted phone number; the dialed URI uses
        // the raw number instead.
        String message = "Call The Capital Grille - " + restaurantDetails.getName() + "?\n\n" + CommonUtils.formatPhoneNumber(restaurantDetails.getPhoneNumber());
        String positiveText = getResources().getString(R.string.ok_button);
        String negativeText = getResources().getString(R.string.private_dining_phone_cancel);

        // Declared final so both button listeners can dismiss the same dialog.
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
                startCall();
                dialog.dismiss();
            }
        });
        // The dialog must be built before show() is called.
        dialog.createDialog(null, message, positiveText, negativeText, true);
        dialog.show();

    }

    /**
     * Calls the restaurant directly with {@link Intent#ACTION_CALL}, or shows the settings dialog
     * when the call permission has not been granted.
     */
    private void startCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The URI is a tel-style prefix from a string resource followed by the unformatted phone
        // number.
        callIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetails.getPhoneNumber()));
        // The permission is checked only when the call is placed. If it is missing, no request is
        // made and a settings dialog is shown instead.
        if (ActivityCompat.checkSelfPermission(privateDiningActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            privateDiningActivity.startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(privateDiningActivity, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onClickRequestFormButton(int position) {
        // The row position is ignored; the form always gets the whole restaurant.
        goToFormPartOneScreen();

    }

    /**
     * Passes the restaurant details to the first form screen and navigates to it.
     */
    private void goToFormPartOneScreen() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESTAURANT_DETAILS, restaurantDetails);
        sendNavigationData(FragmentNavigation.FORM_ONE, bundle);
    }


    /**
     * Sends a "Download Menu" action event with the location name, restaurant number and a menu
     * category taken from the title.
     */
    private void setTalrinoAnalyticsForSampleMenus(String menuName) {
        final HashMap<String, Object> eVar25 = new HashMap<>();
        eVar25.put("tcg.downloadMenu.LocationName", restaurantDetails.getName());
        eVar25.put("tcg.downloadMenu.LocationID",restaurantDetails.getRestaurantNumber());
        // The match is case-sensitive, and "LUNCH MENU" is tested first. "SPRING LUNCH MENU" gives
        // Lunch, "DINNER MENU" gives Dinner, and "Lunch Menu" or "LUNCH SPECIALS" give Other.
        eVar25.put("tcg.downloadMenu.Menu",menuName.contains("LUNCH MENU") ? "Lunch" : menuName.contains("DINNER") ? "Dinner" : "Other" );

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Download Menu", eVar25);
    }

}
