/*
 * Loads FAQ entries from a text content service and shows them in an expandable list, one header
 * per entry with its content rendered in a web view beneath it. onCreateView finds the list and
 * starts the request. faqServiceListener parses the JSON reply and builds the adapter, or shows
 * the service-off alert. The fragment also listens to the adapter's web views: page start and
 * finish toggle the progress dialog and scroll back to the last expanded group. Tapped links
 * either open an external gift card page or go to a URL parser that is created on first use.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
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

public class FaqFragment extends CustomFragment implements CustomWebView.OnCustomWebView {

    ExpandableListView expListView;
    ExpandableListWebViewAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, String> listDataChild;
    /**
     * Last group the user expanded. onPageFinished scrolls to it once the answer's web content has
     * loaded, so the opened answer stays in view.
     */
    private int mCurrentGroupPosition;
    private TalrinoParserUrlWebView parserUrlWebView;
    /**
     * Both callbacks first close the progress dialog opened by prepareListData. Any exception
     * while parsing or building the list, such as a missing content list, ends in the same alert
     * as a service failure, plus a server error analytics event.
     */
    ServiceCallBack.ServiceListener faqServiceListener = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object model) {
            progressDialog(false);
            try {
                StaticTextBaseModel faqList = CommonUtils.convertJsonToClass(
                        model.toString(), StaticTextBaseModel.class);
                setExpListViewConfig(faqList);
            } catch (Exception e) {
                Log.e("ERROR","an exception was thrown",e);
                CommonUtils.setAnalyticsForUsageError("FAQ", "FAQ invalid response", "SERVER_ERROR");
                showAlertDialog(getResources().getString(R.string.service_off_message));
            }
        }

        @Override
        public void onFailure(String message) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("FAQ", "FAQ service error", "SERVER_ERROR");
            showAlertDialog(getString(R.string.service_off_message));
        }
    };

    /**
     * Inflates the FAQ layout and starts loading its content.
     *
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        expListView = view.findViewById(R.id.lvExp);
        prepareListData();
        return view;
    }

    /**
     * Call HTTP request for faq
     */
    private void prepareListData() {
        // Whichever faqServiceListener callback runs closes the dialog opened here.
        progressDialog(true);
        try {
            // If this throws, the error is logged, the progress dialog that was just started is
            // closed and the service message is shown.
            TextBaseService.getInstance().getFaqContent(getActivity(), faqServiceListener);
        } catch (BaseException e) {
            Log.e("ERROR","a base exception was thrown",e);
            progressDialog(false);
            showAlertDialog(getString(R.string.service_off_message));
        }
    }

    /**
     * FAQ data transition from json to the list.
     *
     * @param faqList StaticTextBaseModel instance
     */
    private void setExpListViewConfig(StaticTextBaseModel faqList) {
        // Both collections are rebuilt on every successful reply. Headers keep the service's
        // order, but children are keyed by name. If two entries share a name, both headers stay
        // and both show the content of the later entry.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        for (int i = 0; i < faqList.getStaticTextMainContent().size(); i++) {
            listDataHeader.add(faqList.getStaticTextMainContent().get(i).getName());
            listDataChild.put(faqList.getStaticTextMainContent().get(i).getName(),
                    faqList.getStaticTextMainContent().get(i).getContent());
        }

        // The fragment registers as the adapter's web view listener, so page and link events from
        // the expanded answers reach the callbacks below.
        listAdapter = new ExpandableListWebViewAdapter(getActivity(), listDataHeader, listDataChild, null, getActivity().getResources().getString(R.string.faq_title_text));
        listAdapter.setWebViewListener(this);
        expListView.setAdapter(listAdapter);


        // Keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Example: expanding group 2 and then group 5 collapses 2 and records 5 in both
            // fields. Expanding the recorded group again skips the collapse but still sends the
            // spoken "expanded" event.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    expListView.collapseGroup(previousItem);
                    previousItem = groupPosition;
                    mCurrentGroupPosition = groupPosition;
                }
                CommonUtils.sendAccessibilityEvent(expListView, getString(R.string.talk_faq_expanded));
            }
        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            // This previousItem stays -1, so every collapse of a real group position is announced.
            int previousItem = -1;

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupPosition != previousItem) {
                    CommonUtils.sendAccessibilityEvent(expListView, getString(R.string.talk_faq_collapsed));
                }
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
        // Each answer page load shows the progress dialog until onPageFinished closes it.
        progressDialog(true);
    }

    @Override
    public void onPageFinished(String url) {
        expListView.setSelection(mCurrentGroupPosition);
        progressDialog(false);
    }

    @Override
    public void OnError(int errorCode, String message) {

    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(final String url) {
        // Any URL containing "/giftCard" opens a fixed external page through ACTION_VIEW. All
        // other URLs, null included, go to the parser. The parser is built once with a fixed base
        // media address and then reused.
        if (url != null && url.contains("/giftCard")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.steakhouse.example/gift-cards"));
            startActivity(intent);
        } else {
            if (parserUrlWebView == null) {
                parserUrlWebView = new TalrinoParserUrlWebView(getActivity(),
                        "https://media.steakhouse.example");
            }
            parserUrlWebView.parseDataUrlString(url);
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.faq_title_text;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
