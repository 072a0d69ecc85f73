/*
 * Fetches legal notice content from TextBaseService and shows each section as a group in an
 * expandable list with web-view children. The service listener converts the JSON response into
 * StaticTextBaseModel, and setExpListViewConfig builds the header list and the name-to-content map
 * for the adapter. A group-expand listener keeps one group open and records its position;
 * onPageFinished scrolls there once the page loads, and tapped links go to
 * TalrinoParserUrlWebView.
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

public class LegalNoticesFragment extends CustomFragment implements CustomWebView.OnCustomWebView {

    /**
     * Headers keep the service's order; dataChild is keyed by name, so two sections with the same
     * name both appear as headers but share the content of the later one.
     */
    List<String> listDataHeader;
    HashMap<String, String> dataChild;
    ExpandableListView expListView;
    ExpandableListWebViewAdapter listAdapter;
    private TalrinoParserUrlWebView parserUrlWebView;
    private int mCurrentGroupPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal_notices, container, false);
        expListView = (ExpandableListView) view.findViewById(R.id.legalNoticesContent);
        // The request starts during view creation, after expListView is assigned, because the
        // callback sets the adapter on it.
        prepareListData();

        return view;
    }

    private void prepareListData() {
        progressDialog(true);
        final TextBaseService textBaseService = TextBaseService.getInstance();
        try {
            textBaseService.getLegalNoticeContent(getActivity(), legalNoticeServiceListener);
        } catch (BaseException exception) {
            Log.e("ERROR", "a base exception was thrown", exception);
            progressDialog(false);
            showAlertDialog(getString(R.string.service_off_message));
        }
    }

    /**
     * The progress dialog is hidden before the isAdded check, so it is dismissed even when the
     * fragment has been detached; a failure to parse or build the list shows the service-off
     * alert.
     */
    ServiceCallBack.ServiceListener legalNoticeServiceListener = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object staticModel) {
            progressDialog(false);
            if (!isAdded()) {
                return;
            }
            try {
                StaticTextBaseModel textbase = CommonUtils.convertJsonToClass(
                        staticModel.toString(), StaticTextBaseModel.class);
                setExpListViewConfig(textbase);
            } catch (Exception exp) {
                Log.e("ERROR", "an exception was thrown", exp);
                CommonUtils.setAnalyticsForUsageError("Legal Notice", "Invalid response", "SERVER_ERROR");
                showAlertDialog(getResources().getString(R.string.service_off_message));
            }
        }

        @Override
        public void onFailure(String message) {
            progressDialog(false);
            if (isAdded()) {
                CommonUtils.setAnalyticsForUsageError("Legal Notice", "Legal Notice service error", "SERVER_ERROR");
                showAlertDialog(getString(R.string.service_off_message));
            }
        }
    };

    private void setExpListViewConfig(StaticTextBaseModel textBaseModel) {
        listDataHeader = new ArrayList<>();
        dataChild = new HashMap<>();
        for (int i = 0; i < textBaseModel.getStaticTextMainContent().size(); i++) {
            listDataHeader.add(textBaseModel.getStaticTextMainContent().get(i).getName());
            dataChild.put(textBaseModel.getStaticTextMainContent().get(i).getName(),
                    textBaseModel.getStaticTextMainContent().get(i).getContent());
        }

        listAdapter = new ExpandableListWebViewAdapter(getActivity(), listDataHeader, dataChild, null, getActivity().getResources().getString(R.string.legal_notices_title_text));
        listAdapter.setWebViewListener(this);
        expListView.setAdapter(listAdapter);

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no group has been expanded yet; collapsing the previous group on each new
            // expand keeps at most one group open.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    expListView.collapseGroup(previousItem);
                    previousItem = groupPosition;
                    mCurrentGroupPosition = groupPosition;

                }
            }
        });
    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onPageStarted(String URL) {
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String URL) {
        // Scrolls back to the expanded group after its web content loads, since loading changes
        // the row heights.
        expListView.setSelection(mCurrentGroupPosition);
        progressDialog(false);
    }

    @Override
    public void onShouldOverrideUrl(String url) {
        // The parser is created on the first link tap and reused for later ones.
        if (parserUrlWebView == null) {
            parserUrlWebView = new TalrinoParserUrlWebView(getActivity(),
                    "https://media.restaurant.example");
        }
        parserUrlWebView.parseDataUrlString(url);
    }

    @Override
    public void OnError(int errorCode, String description) {

    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.legal_notices_title_text;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

}
