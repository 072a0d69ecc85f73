package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ExpressSettingsLandingAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This cass is to navigate the user to Express Payment Settings
 */

public class ExpressSettingsLandingFragment extends CustomFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onViewCreated; onActivityCreated sets its adapter, so that order must hold.
     */
    private CustomListView mExpressSettingsListView;
    private ExpressSettingsLandingAdapter mExpressAdapter;
    private List<String> listExpressSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_settings_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the header title wrap over more than one line.
        setSingleLine(false);
        mExpressSettingsListView = (CustomListView) view.findViewById(R.id.list_express_settings);
        // Announces the screen title for accessibility services when the view appears.
        CommonUtils.sendAccessibilityEvent(view, getString(R.string.express_settings_header_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the list view already exists here.
        setDataAdapter();
    }

    /**
     * This method is to set the Adapter to the express settings items.
     */
    private void setDataAdapter() {
        mExpressAdapter = new ExpressSettingsLandingAdapter(getActivity());
        // The true flag is passed through to the adapter along with the list items.
        mExpressAdapter.appendData(getListExpressSettings(), true);
        // Zero divider height means no separator is drawn between rows.
        mExpressSettingsListView.setDividerHeight(0);
        mExpressSettingsListView.setAdapter(mExpressAdapter);
        mExpressSettingsListView.setOnItemClickListener(this);
    }

    /**
     * @return title of the Fragment
     */
    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * Update this method accordingly if any change in array list
     *
     * @return list of express settings items
     */
    public List<String> getListExpressSettings() {
        // Entries come from a string resource in resource order; onItemClick maps positions 0 and
        // 1 to screens, so reordering the array changes where a tap leads.
        listExpressSettings = Arrays.asList(getResources().getStringArray(R.array.express_settings_list));
        return listExpressSettings;
    }

    /**
     * This method is to handle item click on list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty bundle is passed, since neither destination takes arguments from here.
        Bundle bundle = new Bundle();
        // Only the first two rows navigate; a tap on any later position does nothing.
        switch (position) {
            case 0:
                sendNavigationData(FragmentNavigation.EXPRESS_PAYMENTS_GIFT_CARD_ORDERS, bundle);
                break;
            case 1:
                sendNavigationData(FragmentNavigation.EXPRESS_SETTINGS_GIFT_CARD_ORDERS, bundle);
                break;
        }
    }

    /**
     * @return activity title resource id
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.express_settings_header_title;
    }

    /**
     * @return true if activity title should be centered below appbar
     */
    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * @return the icon for the menu item
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }
}
