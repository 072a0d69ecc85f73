/*
 * Builds the rows of the navigation drawer list. getCount and getItem map list positions to
 * NavigationDrawerItem values in one of two fixed orders, and SETTLE_CHECK appears only when
 * mobile pay is enabled. getView inflates a row or reuses a recycled one, and caches its child
 * views in a holder kept in the row's tag. It then picks the title, icon and accessibility
 * description for the item at that position, and applies visibility and colours. The two flags are
 * set in the constructor. The order-to-go flag never changes positions; it only hides the content
 * of that row.
 */
package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.NavigationDrawerItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

/**
 * The row set depends on the two constructor flags, which no shown code reassigns, so the ordering
 * stays fixed for the adapter's lifetime.
 */
public class NavigationDrawerAdapter extends BaseAdapter {
    private boolean isMobilePayEnabled;
    private boolean isOrderToGoEnabled;

    public NavigationDrawerAdapter(boolean isMobilePayEnabled, boolean isOrderToGoEnabled) {
        this.isMobilePayEnabled = isMobilePayEnabled;
        this.isOrderToGoEnabled = isOrderToGoEnabled;
    }

    @Override
    public int getCount() {
        // One entry is dropped when mobile pay is off. The enabled table in getItem covers
        // positions 0 to 14 and the disabled table covers 0 to 13, so this count matches those
        // tables only while the enum has 15 constants.
        return isMobilePayEnabled ? NavigationDrawerItem.values().length : NavigationDrawerItem.values().length - 1;
    }

    @Override
    public Object getItem(int i) {
        // The disabled ordering is the enabled ordering with SETTLE_CHECK removed, so every entry
        // after RESERVATIONS shifts down by one. For example, position 4 is ORDER_TO_GO with
        // mobile pay and MENU_PAIRING without it.
        if (isMobilePayEnabled) {
            switch (i) {
                case 0:
                    return NavigationDrawerItem.RESERVATION_RESCUE;

                case 1:
                    return NavigationDrawerItem.HOME;

                case 2:
                    return NavigationDrawerItem.RESERVATIONS;

                case 3:
                    return NavigationDrawerItem.SETTLE_CHECK;

                case 4:
                    return NavigationDrawerItem.ORDER_TO_GO;

                case 5:
                    return NavigationDrawerItem.MENU_PAIRING;

                case 6:
                    return NavigationDrawerItem.WINE_VAULT;

                case 7:
                    return NavigationDrawerItem.WINE_LIST;

                case 8:
                    return NavigationDrawerItem.FIND_RESTAURANT;

                case 9:
                    return NavigationDrawerItem.BUY_A_GIFT;

                case 10:
                    return NavigationDrawerItem.PRIVATE_DINING;

                case 11:
                    return NavigationDrawerItem.EVENTS;

                case 12:
                    return NavigationDrawerItem.WINE_LOCKER;

                case 13:
                    return NavigationDrawerItem.INSIDER;

                case 14:
                    return NavigationDrawerItem.CONTACT_US;
            }
        } else {
            switch (i) {
                case 0:
                    return NavigationDrawerItem.RESERVATION_RESCUE;

                case 1:
                    return NavigationDrawerItem.HOME;

                case 2:
                    return NavigationDrawerItem.RESERVATIONS;

                case 3:
                    return NavigationDrawerItem.ORDER_TO_GO;

                case 4:
                    return NavigationDrawerItem.MENU_PAIRING;

                case 5:
                    return NavigationDrawerItem.WINE_VAULT;

                case 6:
                    return NavigationDrawerItem.WINE_LIST;

                case 7:
                    return NavigationDrawerItem.FIND_RESTAURANT;

                case 8:
                    return NavigationDrawerItem.BUY_A_GIFT;

                case 9:
                    return NavigationDrawerItem.PRIVATE_DINING;

                case 10:
                    return NavigationDrawerItem.EVENTS;

                case 11:
                    return NavigationDrawerItem.WINE_LOCKER;

                case 12:
                    return NavigationDrawerItem.INSIDER;

                case 13:
                    return NavigationDrawerItem.CONTACT_US;
            }
        }
        // Reached only for a position outside the active table.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so the same item gets a different id in each ordering. For
        // example, CONTACT_US is 14 with mobile pay and 13 without.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View retVal = view;
        NavigationItemHolder holder;
        // The layout is inflated and the child views looked up only for a new row. A recycled row
        // reuses the holder stored in its tag, which avoids repeating the findViewById calls on
        // every bind.
        if (view == null) {
            // Passing parent supplies the layout params, while false leaves attaching to the list
            // itself, because an AdapterView does not accept children added directly.
            retVal = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row_view,
                    parent, false);
            holder = new NavigationItemHolder();
            holder.itemTitle = retVal.findViewById(R.id.navDrawtitle);
            holder.contentItem = retVal.findViewById(R.id.content_hamburger);
            holder.itemSubtitle = retVal.findViewById(R.id.navDrawSubtitle);
            holder.itemIconImageview = retVal.findViewById(R.id.navDrawImage);
            holder.itemnewLabelImageview = retVal.findViewById(R.id.newLabel);
            holder.newCategoryImageview = retVal.findViewById(R.id.newCategory);
            retVal.setTag(holder);
        } else {
            holder = (NavigationItemHolder) retVal.getTag();
        }

        NavigationDrawerItem item = (NavigationDrawerItem) getItem(position);
        // The value -1 means nothing was chosen. Resource ids are never -1, so the checks below
        // skip setText and setImageResource when the switch matches no case.
        int iconId = -1;
        int titleId = -1;
        boolean isNew = false;
        // This is reset on every bind, so a recycled row always shows the same label drawable
        // whatever item it showed before.
        holder.itemnewLabelImageview.setImageResource(R.drawable.new_label);

        switch (item) {
            case HOME:
                titleId = R.string.nav_item_home;
                iconId = R.drawable.home;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_home));
                break;
            case RESERVATIONS:
                titleId = R.string.nav_item_reservations;
                iconId = R.drawable.ic_reservations_menu;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_reservation));
                break;
            case RESERVATION_RESCUE:
                titleId = R.string.nav_item_reservation_rescue;
                iconId = R.drawable.rr_hamburger_icon;
                break;
            case MENU_PAIRING:
                titleId = R.string.nav_item_food_and_wine_pairing;
                iconId = R.drawable.ic_menu_pairing;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_menu_paring));
                break;
            case WINE_VAULT:
                titleId = R.string.nav_item_wine_vault;
                iconId = R.drawable.wine_journal;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_wine_vault));
                break;
            case WINE_LIST:
                titleId = R.string.nav_item_wine_list;
                iconId = R.drawable.ic_wine_list_menu;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_wine_list));
                break;
            case BUY_A_GIFT:
                titleId = R.string.nav_item_buy_a_gift;
                iconId = R.drawable.ic_buy_a_gift;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_buy_gift));
                break;
            case FIND_RESTAURANT:
                titleId = R.string.nav_item_find_restaurant;
                iconId = R.drawable.ic_find_restaurant_light;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_find_restaurant));
                break;
            case WINE_LOCKER:
                titleId = R.string.nav_item_my_wine_locker;
                iconId = R.drawable.ic_wine_locker;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_wine_locker));
                break;
            case SETTLE_CHECK:
                if (!isMobilePayEnabled) {
                    retVal = null;
                }
                titleId = R.string.nav_item_settle_check;
                iconId = R.drawable.settle_check;
                break;
            case ORDER_TO_GO:
                titleId = R.string.nav_item_ordertogo;
                iconId = R.drawable.ic_order_notif;
                // Only this item marks itself new, which makes the newCategory badge visible
                // further down.
                isNew = true;
                break;
            case CONTACT_US:
                titleId = R.string.nav_item_contact_us;
                iconId = R.drawable.feedback;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription("Contact Us");
                break;
            case INSIDER:
                titleId = R.string.nav_item_insider;
                iconId = R.drawable.ic_insider_menu;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_insider));
                break;
            case PRIVATE_DINING:
                titleId = R.string.nav_item_private_dining;
                iconId = R.drawable.ic_private_dining;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_private_dining));
                break;
            case EVENTS:
                titleId = R.string.nav_item_events;
                iconId = R.drawable.ic_events_menu;
                // improve accessibility. set content descriptions and controls
                holder.contentItem.setContentDescription(parent.getContext().getResources()
                        .getString(R.string.talk_events));
                break;

        }

        if (titleId != -1) {

            holder.itemTitle.setText(titleId);
        }

        if (iconId != -1) {
            holder.itemIconImageview.setImageResource(iconId);
        }
        if (isNew)
            holder.newCategoryImageview.setVisibility(View.VISIBLE);

        // The subtitle is hidden on every row, whatever the item.
        holder.itemSubtitle.setVisibility(View.GONE);

        // Each branch below sets the visibility of the title and icon, so a recycled row does not
        // keep the previous item's visibility.
        if (item == NavigationDrawerItem.RESERVATION_RESCUE) {

            // When CommonUtils.isReservationRescueEvent returns true, the row keeps its position
            // but shows no title or icon.
            if (CommonUtils.isReservationRescueEvent(parent.getContext(), true)) {
                holder.itemTitle.setVisibility(View.GONE);
                holder.itemIconImageview.setVisibility(View.GONE);
            } else {

                holder.itemTitle.setVisibility(View.VISIBLE);
                holder.itemIconImageview.setVisibility(View.VISIBLE);
                // Otherwise the row shows black text on a soft brown background, the reverse of
                // the colour scheme used for ordinary rows.
                holder.itemTitle.setTextColor(parent.getContext().getResources().getColor(R.color.black));
                holder.contentItem.setBackground(parent.getContext().getResources().getDrawable(R.color.tcg_brown_soft));
            }
        } else if (item == NavigationDrawerItem.ORDER_TO_GO
                && !isOrderToGoEnabled) {
            // With order-to-go disabled, the row still takes up its position, since getCount does
            // not drop it, but its title, icon and new badge are hidden.
            holder.itemTitle.setVisibility(View.GONE);
            holder.itemIconImageview.setVisibility(View.GONE);
            holder.newCategoryImageview.setVisibility(View.GONE);
        } else {

            holder.itemTitle.setVisibility(View.VISIBLE);
            holder.itemIconImageview.setVisibility(View.VISIBLE);
            // Ordinary rows get soft brown text on a brown background.
            holder.itemTitle.setTextColor(parent.getContext().getResources().getColor(R.color.tcg_brown_soft));
            holder.contentItem.setBackground(parent.getContext().getResources().getDrawable(R.color.tcg_brown));
        }

        // This is either the freshly inflated row or the recycled one passed in.
        return retVal;
    }

    /**
     * Caches a row's child views. There is one instance per inflated row, stored in that row's tag
     * and fetched again when the row is recycled.
     */
    private static class NavigationItemHolder {
        protected TextView itemTitle;
        protected TextView itemSubtitle;
        protected ImageView itemIconImageview;
        protected ImageView itemnewLabelImageview;
        protected LinearLayout newCategoryImageview;
        protected LinearLayout contentItem;
    }
}
