/*
 * Shows the wine gift notifications passed in through fragment arguments as a list sorted newest
 * first. Arguments are read in onCreateView before the layout is inflated, so the list, the
 * gift-status flag and the stored locker JSON are ready when onViewCreated builds the adapter. The
 * adapter reports taps back through the listener methods. Each tap sets a preference flag and
 * navigates with a bundle that carries the chosen notification. onAcceptedGiftNotification lets a
 * caller drop one row after a gift is accepted.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerGiftAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WineLockerGiftListFragment extends CustomFragment implements WineLockerGiftAdapter.WineGiftListener
{
    /**
     * Bundle key under which callers store the serializable notification list this fragment reads.
     */
    public static final String WINE_GIFT_LIST = "wineGiftList";

    private CustomListView mWineGiftListContainer;

    private WineLockerGiftAdapter wineLockerGiftAdapter;

    private List<ViewGiftNotification> mWineGiftList;

    private String wineGiftLocker;

    /**
     * Drives both the adapter mode and the title choice; it is set by checkGiftStatus only when
     * arguments exist.
     */
    private boolean isGiftStatusPage = false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState)
    {

        // This runs before onViewCreated because setViewDataToAdapter reads the fields it fills.
        getArgumentsData();
        return inflater.inflate(R.layout.fragment_wine_locker_gift_list,
                container, false);

    }

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState)
    {
        mWineGiftListContainer = (CustomListView) view.findViewById(R.id.wine_gift_list);
        setViewDataToAdapter();

    }

    private void setViewDataToAdapter()
    {

        // Stored locker JSON is parsed only when a value is present; otherwise the adapter is
        // built with null locker data.
        if(wineGiftLocker != null) {
            WineLockerListModels wineLockerListModel = CommonUtils.convertJsonToClass(wineGiftLocker, WineLockerListModels.class);
            wineLockerGiftAdapter= new WineLockerGiftAdapter(getActivity(),isGiftStatusPage, wineLockerListModel);

        }else {
            wineLockerGiftAdapter = new WineLockerGiftAdapter(getActivity(),isGiftStatusPage, null);

        }

        // The sort reorders the argument list in place, so mWineGiftList itself ends up newest
        // first as well.
        List<ViewGiftNotification> giftList =sortingCommentByDate(mWineGiftList);
        wineLockerGiftAdapter.appendData(giftList, true);
        wineLockerGiftAdapter.setOnItemClicked(this);
        mWineGiftListContainer.setAdapter(wineLockerGiftAdapter);
    }


    // Sorts newest first; unparseable dates compare as equal.
    private List<ViewGiftNotification> sortingCommentByDate(List<ViewGiftNotification> notifications)
    {

        Collections.sort(notifications, new Comparator<ViewGiftNotification>()
        {
            @Override
            public int compare(final ViewGiftNotification o1, final ViewGiftNotification o2)
            {
                // A new formatter is built on every comparison, and each create date must match
                // this pattern exactly for the parse to succeed.
                SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");

                try
                {
                    Date receivedDateAndTime = sdf.parse(o1.getCreateDate());
                    Date receivedDateAndTime2 = sdf.parse(o2.getCreateDate());

                    // A later timestamp returns -1 so that it sorts ahead of an earlier one.
                    if (receivedDateAndTime.getTime() > receivedDateAndTime2.getTime())
                    {
                        return -1;
                    }
                    else if (receivedDateAndTime.getTime() < receivedDateAndTime2.getTime())
                    {
                        return 1;
                    }
                } catch (ParseException e)
                {
                    Log.e("ERROR", "a parse exception was thrown", e);
                }
                return 0;
            }

        });

        return notifications;

    }


    @Override
    protected int getActivityTitleRes()
    {
        // The gift-status page shows the notification header; any other case shows the thank-you
        // header.
        if (isGiftStatusPage)
        {
            return R.string.wg_notification_header_title;
        } else
        {
            return R.string.wg_thank_you_header_title;
        }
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


    public void getArgumentsData()
    {

        final Bundle bundle = getArguments();
        // Without arguments every field keeps its default: a null list, a false flag and a null
        // locker string.
        if (bundle == null) return;

        mWineGiftList = (List<ViewGiftNotification>) bundle.getSerializable(WINE_GIFT_LIST);

        // This depends on mWineGiftList having just been read from the bundle.
        isGiftStatusPage = checkGiftStatus();
        wineGiftLocker = PreferenceManager.WINE_GIFT_LOCKER.getStringValue(getActivity());
    }


    // True if an "Originated" gift appears before any accepted or declined one.
    private boolean checkGiftStatus()
    {
        // The scan stops at the first status among the three it checks and skips all others. For
        // example, [Pending, Accepted, Originated] returns false because Accepted is reached
        // first.
        boolean isAcceptStatus = false;
        for (ViewGiftNotification viewGiftNotification : mWineGiftList)
        {
            if ("Originated".equalsIgnoreCase(viewGiftNotification.getStatus()))
            {
                isAcceptStatus = true;
                break;
            }
            else
            {
                if ("Accepted".equalsIgnoreCase(viewGiftNotification.getStatus()) ||
                        "Declined".equalsIgnoreCase(viewGiftNotification.getStatus()))
                {
                    break;
                }
            }
        }

        return isAcceptStatus;

    }

    @Override
    public void onItemNotificationClicked(int position, final ViewGiftNotification viewGiftNotification)
    {
        // Records that a notification was opened before navigating away.
        PreferenceManager.IS_GIFT_NOTIFICATION.setBooleanValue(getActivity(), true);
        Bundle args = new Bundle();
        args.putInt(WineGiftNotificationFragment.POSITION_OF_GIFT,position);
        // The notification goes under a literal key, while the position uses the target fragment's
        // constant.
        args.putSerializable("wineGiftNotification", viewGiftNotification);
        sendNavigationData(FragmentNavigation.WINE_GIFT_NOTIFICATION, args);
    }

    @Override
    public void onItemThankYouClicked(int position, ViewGiftNotification viewGiftNotification)
    {
        // Records that a thank-you entry was opened before navigating away.
        PreferenceManager.IS_GIFT_THANK_YOU.setBooleanValue(getActivity(), true);
        Bundle args = new Bundle();
        args.putSerializable(WineLockerGiftThankYouFragment.WINE_GIFT_THANK_YOU, viewGiftNotification);
        sendNavigationData(FragmentNavigation.WINE_LOCKER_GIFT_THANK_YOU, args);
    }

    public void onAcceptedGiftNotification(final int mPosition,final int mGiftID)
    {
        for (int i = 0; i < mWineGiftList.size(); i++)
        {
            // A row is removed only when the gift at the given position also carries the given ID.
            // If the position and the ID don't match the same entry, nothing is removed.
            if (mWineGiftList.get(i).getGiftID()==mGiftID && i == mPosition)
            {
                wineLockerGiftAdapter.removeItem(mPosition);
                wineLockerGiftAdapter.notifyDataSetChanged();

            }
        }
    }
}
