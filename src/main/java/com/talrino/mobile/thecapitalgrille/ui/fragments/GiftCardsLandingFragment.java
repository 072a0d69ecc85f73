/*
 * Shows the gift card landing screen: a list of options read from a string-array resource and
 * drawn into a LinearLayout by the adapter, above a header image whose URL comes from a service
 * call and is loaded with Picasso. The adapter reports taps to onItemClick by position. Check
 * balance, e-gift cards and mailed cards each need a network connection and show the offline
 * dialog without one. Order status opens its activity directly. The adapter is built once per
 * fragment instance and kept when the view is recreated, but it redraws its rows into each new
 * layout.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.GiftCardService;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardOrderStatusActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.GiftCardLandingAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.Content;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.squareup.picasso.Callback;

import java.util.Arrays;
import java.util.List;

public class GiftCardsLandingFragment extends CustomFragment implements GiftCardLandingAdapter.OnItemClickListener {

    /**
     * onItemClick compares the tapped position with these constants, so they must follow the order
     * of the entries in the gift_card_list array resource.
     */
    private static final int E_GIFT_CARD = 0;
    private static final int GIFT_CARD_BY_MAIL = 1;
    private static final int CHECK_BALANCE = 2;
    private static final int ORDER_STATUS = 3;
    private List<String> listGiftCard;
    private GiftCardLandingAdapter mGiftCardAdapter;
    private LinearLayout mListView;
    private ImageView mLandingImage;
    private ScrollView giftCardScrollView;

    public GiftCardsLandingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_card_landing, container, false);
        mListView = view.findViewById(R.id.list_gift_card);
        giftCardScrollView = view.findViewById(R.id.gift_card_scroll_view);
        mLandingImage = view.findViewById(R.id.gift_card_landing_image);
        // Being focusable with a content description lets accessibility services land on and
        // announce the header image.
        mLandingImage.setFocusable(true);
        mLandingImage.setContentDescription("Gift Card Image");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter outlives the view, so this null check stops appendData from adding the same
        // list a second time when the view is recreated.
        if (mGiftCardAdapter == null) {
            mGiftCardAdapter = new GiftCardLandingAdapter(getActivity());
            mGiftCardAdapter.appendData(getGiftCardList());
            mGiftCardAdapter.setOnItemClickListener(this);
            mGiftCardAdapter.setScrollView(giftCardScrollView);
        }

        // The image request starts again on every view creation, and the result is applied later
        // in the service callback.
        getLandingImage();
        // The rows are redrawn into the current layout's container, which is new each time the
        // view is recreated.
        mGiftCardAdapter.createView(mListView);

        TalrinoAnalyticUtils.setStateAnalytic("Gift Cards");
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.gift_card_header_title);
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_base, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    public List<String> getGiftCardList() {
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
        // throws UnsupportedOperationException.
        listGiftCard = Arrays.asList(getResources().getStringArray(R.array.gift_card_list));
        return listGiftCard;
    }

    @Override
    public void onItemClick(int position) {
        // A position outside 0 to 3 matches no case and does nothing.
        switch (position) {
            case E_GIFT_CARD:
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    sendNavigationData(FragmentNavigation.EGIFT_CARDS, null);
                } else {
                    showOfflineModeDialog();
                }
                break;

            case GIFT_CARD_BY_MAIL:
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.steakhouse.example/gift-cards"));
                    startActivity(browserIntent);
                } else {
                    showOfflineModeDialog();
                }
                break;

            case CHECK_BALANCE:
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    sendNavigationData(FragmentNavigation.CHECK_GIFT_CARDS, null);
                } else {
                    showOfflineModeDialog();
                }
                break;

            // Unlike the other three options, order status opens without checking the network.
            case ORDER_STATUS:
                startActivity(new Intent(getActivity(), GiftCardOrderStatusActivity.class));
                break;
        }
    }

    private void getLandingImage() {
        try {
            GiftCardService.getInstance().getGiftCardlandingImage(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {

                    // A null or empty response leaves the layout's default image in place. The
                    // response is handled through its toString form before being parsed as JSON.
                    if (response != null && !"".equalsIgnoreCase(response.toString())) {
                        Content mLandingImageConfig = CommonUtils.convertJsonToClass(response.toString(), Content.class);
                        // Only the first MainContent entry is read; an empty main content list
                        // is skipped.
                        if (null != mLandingImageConfig && mLandingImageConfig.getMainContent() != null &&
                                !mLandingImageConfig.getMainContent().isEmpty() &&
                                !TextUtils.isEmpty(mLandingImageConfig.getMainContent().get(0).getContent())) {
                            loadPicassoImage(mLandingImageConfig);
                        }
                    }
                }

                @Override
                public void onFailure(String exception) {
                }
            });
        } catch (BaseException e) {
            // A BaseException from starting the request is only logged, and the screen goes on
            // without a fetched image.
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    private void loadPicassoImage(Content mLandingImageConfig) {
        // This reads get(0), so it relies on the caller having already checked that the main
        // content list is non-null and non-empty. The content check here repeats the caller's.
        if (!TextUtils.isEmpty(mLandingImageConfig.getMainContent().get(0).getContent())) {
            PicassoUtil.getInstance().loadImage(getActivity(), mLandingImage, mLandingImageConfig.getMainContent().get(0).getContent(), new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }
}
