/*
 * Shows the privacy policy as an expandable list whose group bodies are rendered in web views.
 * onCreateView calls prepareListData, which either reattaches an adapter built earlier or asks
 * TextBaseService for the content. The service listener parses the JSON and hands it to
 * setExpListViewConfig, which builds the adapter and the list listeners. The header list, child
 * map and adapter live on the fragment instance, so a recreated view reuses them without a new
 * request. The group listeners keep mCurrentGroupPosition current, and the web view callbacks use
 * it to scroll the list while showing and hiding the progress dialog around each page load.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.TextBaseService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ExpandableListWebViewAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.TalrinoParserUrlWebView;
import com.talrino.mobile.thecapitalgrille.ui.model.StaticTextBaseModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment represents the feature Privacy Policy terms and conditions
 */
public class PrivacyPolicyFragment extends CustomFragment implements
        CustomWebView.OnCustomWebView {
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private ExpandableListWebViewAdapter listAdapter;
    /**
     * Maps each group name to its HTML body. It is filled together with listDataHeader, and both
     * must be non-empty for prepareListData to skip the request.
     */
    private HashMap<String, String> dataChild;
    private TalrinoParserUrlWebView parserUrlWebView;
    /**
     * Group whose content is open or loading, or -1 after a collapse; onPageFinished scrolls the
     * list to it.
     */
    private int mCurrentGroupPosition;

    /**
     * {@inheritDoc}
     * @param inflater {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     * @return {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        expListView = (ExpandableListView) rootView.findViewById(R.id.privacyPolicyContent);
        prepareListData();
        return rootView;
    }

    private void prepareListData() {
        // The dialog opened here is closed by the service listener, or here when
        // getPrivacyPolicyContent throws or no request is made.
        progressDialog(true);
        // The cached content is reused only when both collections hold data. After a failed or
        // empty load they stay null or empty, so the next view creation fetches again.
        boolean isCollectionNotNull = listDataHeader != null && !listDataHeader.isEmpty();
        boolean isDataNotNull = dataChild != null && !dataChild.isEmpty();
        if (!(isCollectionNotNull && isDataNotNull)) {
            try {
                TextBaseService.getInstance().getPrivacyPolicyContent(getActivity(), privacyPolicyServiceListener);
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                // A thrown service error goes through the same listener path as a reported
                // failure, so the dialog is closed and the alert is shown.
                privacyPolicyServiceListener.onFailure(e.getMessage());
            }
        } else {
            progressDialog(false);
            if (listAdapter != null) {
                expListView.setAdapter(listAdapter);
            }
        }
    }


    ServiceCallBack.ServiceListener privacyPolicyServiceListener = new ServiceCallBack
            .ServiceListener() {
        @Override
        public void onSuccess(Object response) {
            progressDialog(false);
            try {
                // Any parse failure lands in the catch below, including a null response, whose
                // toString call throws.
                StaticTextBaseModel privacyPolicyResponse = CommonUtils.convertJsonToClass(response.toString(), StaticTextBaseModel.class);
                setExpListViewConfig(privacyPolicyResponse);
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError("Privacy Policy", "Service error", "SERVER_ERROR");
                showAlertDialog(getString(R.string.service_off_message));
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Privacy Policy", "Service error", "SERVER_ERROR");
            showAlertDialog(getString(R.string.service_off_message));
        }
    };

    private void setExpListViewConfig(StaticTextBaseModel privacyPolicyResponse) {
        listDataHeader = new ArrayList<>();
        dataChild = new HashMap<>();
        // Stays null when the response has no entries.
        String introText = null;
        StaticTextBaseModel privacyPolicyModel = privacyPolicyResponse;
        // Entry 0 becomes the introduction and each later entry becomes a group. For four entries,
        // the first gives introText and the other three give three headers. A repeated name adds a
        // second header, but the map keeps only the last body for that name.
        for (int i = 0; i < privacyPolicyModel.getStaticTextMainContent().size(); i++) {
            if (i == 0) {
                introText = privacyPolicyModel.getStaticTextMainContent().get(i).getContent();
            } else {
                listDataHeader.add(privacyPolicyModel.getStaticTextMainContent().get(i).getName());
                dataChild.put(privacyPolicyModel.getStaticTextMainContent().get(i).getName(),
                        privacyPolicyModel.getStaticTextMainContent().get(i).getContent());
            }
        }
        listAdapter = new ExpandableListWebViewAdapter(getActivity(), listDataHeader,
                dataChild, introText, getResources().getString(R.string.privacy_policy_title_text));
        listAdapter.setWebViewListener(this);
        expListView.setAdapter(listAdapter);
        // Returning false lets the list perform its default expand or collapse after the position
        // is recorded.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                mCurrentGroupPosition = groupPosition;
                return false;
            }
        });
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Keeps at most one group open: expanding a different group collapses the one tracked
            // here, which is -1 before the first expansion.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    expListView.collapseGroup(previousItem);
                    previousItem = groupPosition;
                    // Assigned after collapseGroup because that call fires the collapse listener,
                    // which resets the position to -1.
                    mCurrentGroupPosition = groupPosition;
                }
            }
        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                mCurrentGroupPosition = -1;
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        // Brings the expanded group back into view once its web content has finished loading.
        expListView.setSelection(mCurrentGroupPosition);
        progressDialog(false);
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // The parser is created on the first intercepted URL and reused for every later one.
        if (parserUrlWebView == null) {
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(), "https://media.dining.example");
        }
        parserUrlWebView.parseDataUrlString(url);
    }

    @Override
    public void OnError(int errorCode, String description) {

    }

    /**
     * {@inheritDoc}
     * @return int
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.privacy_policy_title_text;
    }

    /**
     * {@inheritDoc}
     * @return boolean
     */
    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

}
