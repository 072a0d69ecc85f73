/*
 * Offers two ways to add a wine: browsing the list activity or entering details manually. Browsing
 * starts the list activity for a result. A returned non-empty "winesModel" string is passed to the
 * listener, and this screen is then popped. Manual entry forwards this fragment's own arguments to
 * the details screen.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

/**
 * Add wine fragment with two options: enter the wine details manually (details fragment) or
 * pick a wine from the wine list activity. The picked wine is passed back through the
 * listener.
 */
public class WineJournalAddWineFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognize the result from the list activity.
     */
    private static final int ADD_WINE_SOMELIER_LIST = 123;

    private TextView tvStartBrowsing, tvEnterDetails;
    private WineMomentsListener.OnBackToAddWineListener onBackToAddWineListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wine_add_wine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvStartBrowsing = (TextView) view.findViewById(R.id.add_wine_start_browsing);
        tvEnterDetails = (TextView) view.findViewById(R.id.add_wine_enter_details);

        setOnClickViewListener();
    }

    private void setOnClickViewListener() {
        tvStartBrowsing.setOnClickListener(this);
        tvEnterDetails.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_wine_start_browsing:
                openWineListActivity();
                break;

            case R.id.add_wine_enter_details:
                openWineManualFragment();
                break;
        }
    }

    private void openWineManualFragment() {
        // The same arguments bundle is forwarded, so the details screen reads its starting wine
        // model, screen name and image URL from what this screen received.
        Bundle bundle = getArguments();
        CommonUtils.setAnalyticsForWineJournal(getContext(),"Wine Vault - Add Manually", false);
        sendNavigationData(FragmentNavigation.WINE_JOURNAL_ADD_WINE_DETAILS, bundle);
    }

    private void openWineListActivity() {
        Intent intent = new Intent(getActivity(), WineListActivity.class);
        // Extra that marks the list activity as opened from this add-wine flow.
        intent.putExtra("fromWineMoment", true);
        CommonUtils.setAnalyticsForWineJournal(getContext(),"Wine Vault - Sommelier List", false);
        startActivityForResult(intent, ADD_WINE_SOMELIER_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored, leaving this screen in place.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_WINE_SOMELIER_LIST) {
            populateWineObject(data);
        }
    }

    private void populateWineObject(Intent data) {
        Bundle extras = data.getExtras();
        String winesModelString = extras.getString("winesModel");
        // The screen is popped only when a wine string came back and a listener is set. Otherwise
        // the user stays here and the selection is dropped.
        if (!CommonUtils.isEmptyTextOrNull(winesModelString)) {
            if (onBackToAddWineListener != null) {
                onBackToAddWineListener.onSelectWineFromList(winesModelString);
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return "ADD WINE";
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    public void setListenerAddWineFromList(WineMomentsListener.OnBackToAddWineListener listener) {
        onBackToAddWineListener = listener;
    }
}
