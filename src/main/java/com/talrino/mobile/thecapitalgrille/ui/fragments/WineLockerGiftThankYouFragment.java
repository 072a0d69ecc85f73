/*
 * Shows one gifted wine notification: the sender name, a bottle count and a list of the gift's
 * wines. onViewCreated binds the views first. onActivityCreated then loads the preferred
 * restaurant from stored JSON, reads the notification from the arguments and fills the list and
 * texts, so it relies on the views already being bound. Both fill steps do nothing when no
 * notification was passed.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineGiftNotificationAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

public class WineLockerGiftThankYouFragment extends CustomFragment
{

    /**
     * Bundle key for the serializable notification; WineLockerGiftListFragment uses it when
     * navigating here.
     */
    public static final String WINE_GIFT_THANK_YOU = "wineGiftThankYou";

    private TextView numberBottle;

    private TextView mSendName;

    private NestedListView wineGiftThankYouList;

    private ViewGiftNotification itemWineGift;

    /**
     * Parsed from the preferred-restaurant preference; its restaurant number is passed to the list
     * adapter.
     */
    private RestaurantDetail currentLocationData;


    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_wine_gift_thank_you,
                container, false);

    }

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        numberBottle = (TextView) view.findViewById(R.id.gift_thank_you_number_of_bottle);
        mSendName = (TextView) view.findViewById(R.id.gift_thank_you_send_name);
        wineGiftThankYouList = (NestedListView) view.findViewById(R.id.gift_thank_you_list);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This is loaded before the adapter is built because setDataGiftListToAdapter reads it.
        currentLocationData = CommonUtils
                .convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()),
                        RestaurantDetail.class);
        getArgumentsData();
        setDataGiftListToAdapter();
        setWineListView();
    }


    private void setDataGiftListToAdapter()
    {
        if (this.itemWineGift != null)
        {
           // The adapter is set only when the gift has venue wine IDs; with none, the list gets no
           // adapter.
           if(!this.itemWineGift.getVenueWineIDs().isEmpty()){
               WineGiftNotificationAdapter wineGiftNotificationAdapter =  new WineGiftNotificationAdapter(getActivity(),
                       currentLocationData.getRestaurantNumber(),
                       this.itemWineGift,"wineGiftThankYou");
               // The rows come from the gift wines, even though the emptiness check above uses the
               // venue wine IDs.
               wineGiftNotificationAdapter.appendData(itemWineGift.getGiftWines(), true);
               wineGiftThankYouList.setAdapter(wineGiftNotificationAdapter);
           }

        }
    }

    private void setWineListView()
    {

        if (this.itemWineGift != null)
        {
            // The bottle count is the number of venue wine IDs; for example, three IDs give a
            // count of 3 and the plural string.
            int mNumberOfBottle = this.itemWineGift.getVenueWineIDs().size();

            String giftLocker =PreferenceManager.WINE_GIFT_LOCKER.getStringValue(getActivity());

            // This fallback is shown only when no locker JSON is stored; otherwise the name comes
            // from a lookup by the recipient locker ID.
            String senderName = "Wine Locker";
            if(!giftLocker.isEmpty()){
                WineLockerListModels wineLockerListModels = CommonUtils.convertJsonToClass(giftLocker,
                        WineLockerListModels.class);
                senderName = CommonUtils.getWineLockerNameByLockerId(wineLockerListModels,itemWineGift.getRecipientLockerID());

            }

            mSendName.setText(senderName.toUpperCase());

            // Counts above one use the plural string, and one or zero use the singular string;
            // both are formatted with the count.
            if (mNumberOfBottle > 1)
            {
                numberBottle.setText(getResources().getString(R.string.wine_available, mNumberOfBottle));
            } else
            {
                numberBottle.setText(getResources().getString(R.string.wine_available_one, mNumberOfBottle));
            }
        }

    }


    private void getArgumentsData()
    {

        final Bundle bundle = getArguments();
        if (bundle == null) return;

        // This stays null if the key is absent, which turns both fill steps into no-ops.
        this.itemWineGift = (ViewGiftNotification) bundle.getSerializable(WINE_GIFT_THANK_YOU);
    }


    @Override
    protected int getActivityTitleRes()
    {

        // Unlike the list fragment, this screen always uses the thank-you header.
        return R.string.wg_thank_you_header_title;

    }


    @Override
    protected int getActivityIconRes()
    {
        return 0;
    }

    @Override
    protected String getActivityTitle()
    {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter()
    {
        return false;
    }
}
