/*
 * Collects a location name for a wine journal entry, either typed into a text field and confirmed
 * with the keyboard action, or chosen in LocationActivity and returned through its result. Both
 * routes end in setLocation. That method ignores empty or null names, hands any other name to the
 * listener given through setListenerAddLocation, and pops this fragment off the back stack. A
 * listener has to be set before either route completes, because setLocation calls it directly.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WineJournalAddLocationFragment extends CustomFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Request code that links startActivityForResult in openRestaurantFinderFragment to the check
     * in onActivityResult.
     */
    private final static int ADD_LOCATION = 12;

    private EditText etTypeInLocation;
    private LinearLayout stateListLayout;
    private LinearLayout selectLocationButton;
    private ArrayAdapter<String> locationListAdapter;
    private CustomListView stateListView;
    private WineMomentsListener.OnBackToAddLocation locationListener;
    private List<String> locationNameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationNameList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wine_add_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectLocationButton = (LinearLayout) view.findViewById(R.id.select_a_capital_grille_location);
        etTypeInLocation = (EditText) view.findViewById(R.id.add_location_type_in_input);
        stateListLayout = (LinearLayout) view.findViewById(R.id.wine_vault_state_list_layout);
        stateListView = (CustomListView) view.findViewById(R.id.wine_vault_state_list_listview);

        // This fragment handles the editor action itself, so any IME action on the field, not only
        // one action ID, submits the typed text.
        etTypeInLocation.setOnEditorActionListener(this);

        setOnClickListener();
        setSearchInputTextWatcher();
    }

    private void setOnClickListener() {
        selectLocationButton.setOnClickListener(this);
    }

    private void setSearchInputTextWatcher() {
        InputFilter[] filtersSearch = new InputFilter[1];
        filtersSearch[0] = new InputFilter.LengthFilter(500);
        InputFilter[] filtersZip = new InputFilter[1];
        filtersZip[0] = new InputFilter.LengthFilter(5);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, even one from another view that falls
        // through to return false.
        CommonUtils.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.add_location_type_in_input:
                setTypeInLocation();
                // Returning true marks the action as consumed, so the default IME handling does
                // not run.
                return true;
            default:
                break;
        }
        return false;
    }

    private void setTypeInLocation() {
        setLocation(etTypeInLocation.getText().toString());
    }

    private void setLocation(String locationName) {
        // A blank or null name leaves the fragment open and the listener uncalled, so the user can
        // try again.
        if (!CommonUtils.isEmptyTextOrNull(locationName)) {
            locationListener.onAddLocation(locationName);
            getFragmentManager().popBackStack();
        }
    }

    public void setListenerAddLocation(WineMomentsListener.OnBackToAddLocation locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_a_capital_grille_location:
                openRestaurantFinderFragment();
                break;
            default:
                break;
        }
    }

    private void openRestaurantFinderFragment() {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        // The "createVault" flag is set to true for LocationActivity to read.
        intent.putExtra("createVault", true);
        startActivityForResult(intent, ADD_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only an OK result for this request code is handled; a cancelled result or another
        // request code is ignored.
        if (resultCode == activity.RESULT_OK
                && requestCode == ADD_LOCATION) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The chosen name comes from the "location" extra and passes the same empty check
                // as typed text.
                setLocation(bundle.getString("location"));
            }
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        // The title is this fixed string rather than a resource, so getActivityTitleRes returns 0,
        // and shouldTitleCenter asks for it to be centred.
        return "ADD LOCATION";
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }
}
