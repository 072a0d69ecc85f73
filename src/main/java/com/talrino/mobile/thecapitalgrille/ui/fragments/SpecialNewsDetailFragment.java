/*
 * Shows one offer's details. onCreateView reads the offer id from the fragment arguments, shows a
 * progress dialog, asks SpecialNewsService for the detail, and then binds the title, subtitle,
 * description and preview image views. The service callback parses the response into
 * mSpecialNewsDetail and copies it into the views through mappingData, which does nothing while
 * the views are unbound. onStop drops the detail and every view reference, so a callback that
 * arrives later leaves the screen alone. The list view keeps its parent from intercepting its
 * touches, and a static helper sizes a list to the summed height of its rows.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.SpecialNewsService;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomImageViewLayout;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.ui.model.SpecialNewsDetail;

/**
 * Offer Details Screen
 * Intro: It contains Offer details.
 */
public class SpecialNewsDetailFragment extends CustomFragment
        implements View.OnTouchListener, View.OnClickListener {

    /**
     * Parsed offer detail. The callbacks, mappingData and getActivityTitle all read it; it is null
     * until a response is parsed and again after onStop.
     */
    private SpecialNewsDetail mSpecialNewsDetail;
    private String mOfferId;
    private CustomSelectableFontTextView mTitleView;
    private CustomSelectableFontTextView mSubTitleView;
    private CustomSelectableFontTextView mDescriptionView;

    private CustomButton mOptionalButton = null;
    private CustomListView mListView;
    private CustomImageViewLayout mPreviewView;

    /**
     * Argument key whose string value is taken as the offer id.
     */
    public static final String EXTRA_OFFER_DETAILS = "offer";
    public static final String EXTRA_OFFER_DETAILS_TITLE = "offerTitle";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_special_news_details, container,
                false);
        // Must run before getOfferId, because the id is read from the arguments.
        setArguments();
        // Every path below (success, failure or a thrown exception) hides this dialog again.
        progressDialog(true);
        try {
            SpecialNewsService.getInstance().getSpecialNewsDetail(getActivity(),
                    getOfferId(), new ServiceCallBack.ServiceListener() {

                @Override
                public void onSuccess(final Object result) {
                    // The result is parsed from its toString form, whatever object type the
                    // service passes.
                    parseSpecialNewsData(result.toString());
                    mappingData();
                    progressDialog(false);
                }

                @Override
                public void onFailure(final String result) {
                    // On failure the screen keeps its layout defaults.
                    if (mSpecialNewsDetail != null) mappingData();
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            // If issuing the request throws, the last parsed detail, if any, is repainted and the
            // dialog is closed.
            Log.e("ERROR", "an exception was thrown", e);
            if (mSpecialNewsDetail != null) {
                mappingData();
            }
            progressDialog(false);
        }
        // Views are looked up only after the request is issued. If a result arrives before these
        // lines run, mappingData returns early and the views keep their layout text.
        mTitleView = (CustomSelectableFontTextView) view.findViewById(R.id.text_title);
        mSubTitleView = (CustomSelectableFontTextView) view.findViewById(R.id.text_sub_title);
        mDescriptionView = (CustomSelectableFontTextView) view.findViewById(R.id.text_description);
        mPreviewView = (CustomImageViewLayout) view.findViewById(R.id.image_preview);
        mListView = (CustomListView) view.findViewById(R.id.list_special_news);
        mListView.setOnTouchListener(this);
        mOptionalButton = (CustomButton) view.findViewById(R.id.button_optional);
        mOptionalButton.setOnClickListener(this);
        return view;
    }

    /**
     * Get the offer id from the arguments.
     */
    private void setArguments() {
        Bundle bundle = getArguments();

        // An empty bundle leaves mOfferId unchanged, so getOfferId falls back to its fixed id.
        if (!bundle.isEmpty()) {
            mOfferId = bundle.getString(EXTRA_OFFER_DETAILS);
        }
    }

    /**
     * Returns the id of the offer passed in the arguments, or a fallback id if there is none.
     */
    private String getOfferId() {
        // When no offer was passed, the fixed fallback id is requested instead.
        return (mOfferId != null) ? mOfferId : "123";
    }

    /**
     * This Method is used to display all data into the page
     */
    private void mappingData() {
        // mTitleView is null before onCreateView binds the views and after onStop clears them.
        // Both methods set and clear all the views together, so checking one is enough.
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mSpecialNewsDetail.getTitle());
        mSubTitleView.setText(mSpecialNewsDetail.getSubTitle());
        mDescriptionView.setText(mSpecialNewsDetail.getDescription());
        mPreviewView.setImageUrl(mSpecialNewsDetail.getImageURL());
    }

    @Override
    protected String getActivityTitle() {
        // Returns null until a detail has been parsed.
        return null != mSpecialNewsDetail ? mSpecialNewsDetail.getTitle() : null ;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.specials_title;
    }

    /**
     * Set List view height for items
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The list's current width is used with UNSPECIFIED mode, so rows are measured with no
        // width or height limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view to measure every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Rows are summed, and one divider is added between each pair of rows. For example, rows
        // of 40, 50 and 60 px with a 2 px divider give 150 + 2 × 2 = 154 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the list still handle the event and scroll itself.
        return false;
    }

    /**
     * Parse Data from result
     *
     * @param result - the response in String format
     */
    private void parseSpecialNewsData(String result) {
        mSpecialNewsDetail = CommonUtils.convertResponseStringToJsonClass(
                getActivity(), result, SpecialNewsDetail.class);

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onStop() {
        // Clearing the references makes later callbacks hit the mTitleView guard in mappingData,
        // and stops this fragment from holding the views after it stops.
        mSpecialNewsDetail = null;
        mTitleView = null;
        mSubTitleView = null;
        mDescriptionView = null;
        mOptionalButton = null;
        mListView = null;
        mPreviewView = null;
        super.onStop();
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
