/*
 * Builds the home screen's list of options for a RecyclerView. Which options appear, and in what
 * order, depends on the user's VIP or military status and on whether both the lunch and dine times
 * equal 3, which the adapter treats as closed. getItemCount and getItem share that order.
 * onBindViewHolder sends each row to one of three renderers: a split dine/lunch row, a split wine
 * locker/add wine row, or a single option row whose height shares what is left of
 * contentListHeight. Taps go to two listeners set from outside, and single-row and dine/lunch taps
 * pass through a shared one-second debounce. Set the mobile pay and order-to-go flags before
 * binding and the listeners before the first tap.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.HomeScreenItem;
import com.talrino.mobile.thecapitalgrille.util.PixelUtil;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.ItemHolder> {

    /**
     * Time of the last tap in SystemClock.elapsedRealtime milliseconds, whether or not it was
     * accepted; one value is shared by every row, so the debounce spans all options rather than
     * each one.
     */
    private long lastClickTime = 0;
    private boolean isMobilePayEnabled;
    private boolean isOrderTogoEnabled;
    private Context mContext;
    private int dineTime;
    private int lunchTime;
    /**
     * True when both lunch and dine times are 3; getItem and getItemCount then drop the dine/lunch
     * row.
     */
    private boolean isRestaurantClose = false;
    /**
     * Set once a DINE_AND_LUNCH row is bound and never cleared; the height of single rows depends
     * on it.
     */
    private boolean dineLunchStatus = false;
    private boolean isVipUser = false;
    /**
     * Copy of the military flag; it hides the add wine half of the wine locker row.
     */
    private boolean keyHolderStatus = false;
    private OnItemClickListener listener;
    private RestaurantDetail restaurantDetailData;
    private DineAndLunchListener dineAndLunchListener;
    /**
     * Total height in pixels given by the caller; single rows split what remains after the 45dp
     * split rows.
     */
    private int contentListHeight;

    /**
     * A military user is also treated as VIP, so either flag shows the wine locker row, but only
     * the military flag sets keyHolderStatus. Example: vipUser false and isMilitaryUser true give
     * isVipUser true and keyHolderStatus true.
     */
    public HomeScreenAdapter(Context context, boolean vipUser,
                             RestaurantDetail restaurantDetail,
                             int lunchTime, int dineTime, boolean isMilitaryUser, int height) {
        isVipUser = vipUser;
        if (isMilitaryUser) {
            isVipUser = isMilitaryUser;
        }
        isRestaurantClose = dineTime == 3 && lunchTime == 3;
        restaurantDetailData = restaurantDetail;
        this.lunchTime = lunchTime;
        this.dineTime = dineTime;
        keyHolderStatus = isMilitaryUser;
        mContext = context;
        contentListHeight = height;

    }

    public void setMobilePayEnabled(boolean mobilePayEnabled) {
        isMobilePayEnabled = mobilePayEnabled;
    }

    public void setOrderTogoEnabled(boolean isOrderTogoEnabled) {
        this.isOrderTogoEnabled = isOrderTogoEnabled;
    }

    /**
     * Maps a position to an option through fixed tables: the wine locker appears only for VIP
     * users, and dine/lunch only when open, where it always comes first. Example: open non-VIP
     * gives DINE_AND_LUNCH, RESERVATIONS, FOOD_AND_WINE_PAIRING, SETTLE_CHECK_OR_GC, WINE_VAULT;
     * closed VIP gives WINE_LOCKER followed by the last four of those. Any position past the table
     * yields null.
     */
    public Object getItem(int position) {
        HomeScreenItem typesList = null;
        if (isRestaurantClose && isVipUser) {
            if (position == 0) {
                typesList = HomeScreenItem.WINE_LOCKER;
            } else if (position == 1) {
                typesList = HomeScreenItem.RESERVATIONS;
            } else if (position == 2) {
                typesList = HomeScreenItem.FOOD_AND_WINE_PAIRING;
            } else if (position == 3) {
                typesList = HomeScreenItem.SETTLE_CHECK_OR_GC;
            } else if (position == 4) {
                typesList = HomeScreenItem.WINE_VAULT;
            }

        } else if (isRestaurantClose) {
            if (position == 0) {
                typesList = HomeScreenItem.RESERVATIONS;
            } else if (position == 1) {
                typesList = HomeScreenItem.FOOD_AND_WINE_PAIRING;
            } else if (position == 2) {
                typesList = HomeScreenItem.SETTLE_CHECK_OR_GC;
            } else if (position == 3) {
                typesList = HomeScreenItem.WINE_VAULT;
            }
        } else {
            if (isVipUser) {
                if (position == 0) {
                    typesList = HomeScreenItem.DINE_AND_LUNCH;
                } else if (position == 1) {
                    typesList = HomeScreenItem.WINE_LOCKER;
                } else if (position == 2) {
                    typesList = HomeScreenItem.RESERVATIONS;
                } else if (position == 3) {
                    typesList = HomeScreenItem.FOOD_AND_WINE_PAIRING;
                } else if (position == 4) {
                    typesList = HomeScreenItem.SETTLE_CHECK_OR_GC;
                } else if (position == 5) {
                    typesList = HomeScreenItem.WINE_VAULT;
                }
            } else {
                if (position == 0) {
                    typesList = HomeScreenItem.DINE_AND_LUNCH;
                } else if (position == 1) {
                    typesList = HomeScreenItem.RESERVATIONS;
                } else if (position == 2) {
                    typesList = HomeScreenItem.FOOD_AND_WINE_PAIRING;
                } else if (position == 3) {
                    typesList = HomeScreenItem.SETTLE_CHECK_OR_GC;
                } else if (position == 4) {
                    typesList = HomeScreenItem.WINE_VAULT;
                }
            }
        }
        return typesList;
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ItemHolder(layoutInflater.inflate(R.layout.home_row_view, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeScreenAdapter.ItemHolder holder, int position) {
        holder.homeListContent.setTag(holder);
        holder.doubleContent.setTag(holder);
        holder.singleContent.setTag(holder);
        holder.lunchContent.setTag(holder);
        holder.dineContent.setTag(holder);
        holder.itemTitle.setTag(holder);
        holder.dineBorder.setTag(holder);
        holder.itemTitleDine.setTag(holder);
        holder.itemTitleLunch.setTag(holder);
        holder.itemImageView.setTag(holder);
        holder.dineContent.setTag(holder);
        holder.itemImageViewLunch.setTag(holder);
        holder.itemImageViewDine.setTag(holder);
        // A null from getItem leaves the recycled row exactly as it was last drawn, because
        // setHomeScreenItem does nothing on null.
        HomeScreenItem item = (HomeScreenItem) getItem(position);
        setHomeScreenItem(item, holder);
    }

    private void setHomeScreenItem(HomeScreenItem item, ItemHolder holder) {
        if (item != null) {
            switch (item) {
                case DINE_AND_LUNCH:
                    // Recorded before layout so that single rows bound afterwards subtract this
                    // row's 45dp from the shared height.
                    dineLunchStatus = true;
                    setHomeScreenViewDineAndLunch(holder);
                    break;
                case WINE_LOCKER:
                    // Non-VIP users get no wine locker drawing here; getItem only returns this
                    // item for VIP users anyway.
                    if (isVipUser) {
                        setHomeScreenViewWineLocker(holder);
                    }
                    break;
                case WINE_VAULT:
                case RESERVATIONS:
                case FOOD_AND_WINE_PAIRING:
                case SETTLE_CHECK_OR_GC:
                default:
                    setHomeScreenItemView(holder, item);
                    break;
            }
        }
    }

    /**
     * Counts the 45dp split rows: one for dine/lunch once that row has been bound, and one for the
     * VIP wine locker. Example: an open VIP user gets 2 after dine/lunch binds, a closed VIP user
     * gets 1, and an open non-VIP user gets 0 until the dine/lunch row binds and 1 after.
     */
    private int getSpecialBoxSizeContent() {
        if (dineLunchStatus && isVipUser) {
            return 2;
        } else if (dineLunchStatus || isVipUser) {
            return 1;
        }
        return 0;
    }

    /**
     * Gets items count.
     *
     * @return the items count
     */
    @Override
    public int getItemCount() {
        // Counts are relative to the enum size and follow getItem's tables: VIP adds the wine
        // locker and closed removes dine/lunch, so closed non-VIP is two fewer than the enum's
        // constants.
        if (isVipUser) {
            return isRestaurantClose ? HomeScreenItem.values().length - 1 : HomeScreenItem.values().length;
        } else {
            return isRestaurantClose ? HomeScreenItem.values().length - 2 : HomeScreenItem.values().length - 1;
        }
    }

    /**
     * Return the position in the list
     *
     * @param i The requested item
     * @return The id of the item
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    private void setKeyHolderContent(ItemHolder holder) {
        holder.singleContent.setVisibility(View.VISIBLE);
        holder.doubleContent.setVisibility(View.GONE);
        holder.itemTitle.setText(R.string.home_view_locker);
        holder.itemImageView.setImageResource(R.drawable.locker_landing);
    }

    /**
     * Shows both halves of the split row and fixes its height at 45dp, which resets whatever a
     * recycled single row left behind.
     */
    private void setHomeScreenViewDineAndLunch(ItemHolder holder) {
        holder.singleContent.setVisibility(View.GONE);
        holder.lunchContent.setVisibility(View.VISIBLE);
        holder.dineContent.setVisibility(View.VISIBLE);
        holder.dineBorder.setVisibility(View.VISIBLE);
        holder.doubleContent.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = holder.homeListContent.getLayoutParams();
        params.height = PixelUtil.dpToPx(mContext, 45);
        holder.homeListContent.setLayoutParams(params);

        // Without restaurant detail, both halves first get debounced listeners; the time handlers
        // below may then keep, replace or clear them.
        if (null == restaurantDetailData) {
            setLunchEventClickListener(holder);
            setDineEventClickListener(holder);
        }
        // When the stored preference says internet time is unavailable, both halves are forced to
        // time 1, which shows them with no listener.
        boolean isInternetAvailable = PreferenceManager.INTERNET_TIME_AVAILABLE.getBooleanValue(mContext);
        setViewForLunchTime(isInternetAvailable ? lunchTime : 1, holder);
        setViewForDineTime(isInternetAvailable ? dineTime : 1, holder);

        // Both times being 3 already hid each half; this also hides their container so no empty
        // 45dp strip remains.
        if (dineTime == 3 && lunchTime == 3) {
            holder.doubleContent.setVisibility(View.GONE);
        }

        holder.itemTitleLunch.setText(mContext.getResources()
                .getString(R.string.dl_title_lunch_option));
        holder.itemImageViewLunch.setImageResource(R.drawable.lunch_icon);
        holder.itemTitleDine.setText(mContext.getResources()
                .getString(R.string.dl_title_dine_option));
        holder.itemImageViewDine.setImageResource(R.drawable.dine_icon);
    }


    /**
     * Reuses the lunch half for the locker and the dine half for add wine, at the same 45dp
     * height; taps on this row skip the debounce.
     */
    private void setHomeScreenViewWineLocker(ItemHolder holder) {
        holder.singleContent.setVisibility(View.GONE);
        holder.lunchContent.setVisibility(View.VISIBLE);
        holder.dineContent.setVisibility(View.VISIBLE);
        holder.dineBorder.setVisibility(View.VISIBLE);
        holder.doubleContent.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = holder.homeListContent.getLayoutParams();
        params.height = PixelUtil.dpToPx(mContext, 45);
        holder.homeListContent.setLayoutParams(params);

        holder.itemTitleLunch.setText(mContext.getResources()
                .getString(R.string.home_view_locker));
        holder.itemImageViewLunch.setImageResource(R.drawable.locker_landing);
        holder.itemTitleDine.setText(mContext.getResources()
                .getString(R.string.home_add_wine));
        holder.itemImageViewDine.setImageResource(R.drawable.wine);

        holder.lunchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dineAndLunchListener.onWineLockerClickListener();
            }
        });

        // Military users see only the locker half; the add wine half is GONE while the border is
        // INVISIBLE, so the border still takes up its space.
        if (keyHolderStatus) {
            holder.dineContent.setVisibility(View.GONE);
            holder.dineBorder.setVisibility(View.INVISIBLE);
        } else {
            holder.dineContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dineAndLunchListener.onAddWineClickListener();
                }
            });
        }
    }


    /**
     * Applies a time code to the dine half. Code 1 keeps it visible with a transparent background
     * and no listener, 2 attaches the debounced dine listener, and 3 hides the half and its
     * border. Any other value changes nothing, so state left from an earlier bind stays.
     */
    private void setViewForDineTime(int time, ItemHolder holder) {
        switch (time) {
            case 1:
                holder.dineContent.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.transparent));
                holder.dineContent.setOnClickListener(null);
                break;
            case 2:
                setDineEventClickListener(holder);
                break;
            case 3:
                holder.dineBorder.setVisibility(View.INVISIBLE);
                holder.dineContent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same codes as setViewForDineTime for the lunch half; code 3 here also hides the
     * shared border.
     */
    private void setViewForLunchTime(int time, ItemHolder holder) {
        switch (time) {
            case 1:
                holder.lunchContent.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.transparent));
                holder.lunchContent.setOnClickListener(null);
                break;
            case 2:
                setLunchEventClickListener(holder);
                break;
            case 3:
                holder.lunchContent.setVisibility(View.GONE);
                holder.dineBorder.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when at least 1000 ms have passed since the previous tap, and stamps the time
     * on every call, accepted or not. Example: taps at 5000, 5600 and 6400 ms give true, then
     * false (600 ms), then false (800 ms since 5600).
     */
    private boolean isItemNotClicked() {
        boolean bool = (SystemClock.elapsedRealtime() - lastClickTime) >= 1000L;
        lastClickTime = SystemClock.elapsedRealtime();
        return bool;
    }


    private void setLunchEventClickListener(ItemHolder safeHolder) {
        safeHolder.lunchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItemNotClicked()) {
                    dineAndLunchListener.onLunchClickListener();
                }
            }
        });
    }

    private void setDineEventClickListener(ItemHolder safeHolder) {
        safeHolder.dineContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItemNotClicked()) {
                    dineAndLunchListener.onDineClickListener();
                }
            }
        });
    }

    /**
     * Shows the single layout and sizes it to half the height left after the split rows. Example:
     * contentListHeight 1000 px, 45dp as 90 px and two split rows give (1000 - 180) / 2 = 410 px.
     */
    private void setHomeScreenItemView(ItemHolder safeHolder, HomeScreenItem homeScreenItem) {
        safeHolder.singleContent.setVisibility(View.VISIBLE);
        safeHolder.doubleContent.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = safeHolder.homeListContent.getLayoutParams();
        int size = getSpecialBoxSizeContent();
        int boxHeight = PixelUtil.dpToPx(mContext, 45) * size;
        params.height = (contentListHeight - boxHeight) / 2;
        safeHolder.homeListContent.setLayoutParams(params);

        // The listener captures the option bound now; a recycled row gets a new listener on its
        // next bind, so a tap reports the option currently shown.
        safeHolder.singleContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isItemNotClicked()) {
                    listener.onItemClickListener(homeScreenItem);
                }

            }
        });
        int title = 0;
        int icon = 0;
        switch (homeScreenItem) {
            case RESERVATIONS:
                title = R.string.home_reservations;
                icon = R.drawable.home_reservation;
                break;
            case FOOD_AND_WINE_PAIRING:
                title = R.string.home_food_and_wine_pairing;
                icon = R.drawable.home_wine_pair;
                break;
            case WINE_VAULT:
                // With order-to-go enabled, the wine vault slot shows the order label and icon
                // instead, but the listener still receives WINE_VAULT.
                if (isOrderTogoEnabled) {
                    title = R.string.order_to_go;
                    icon = R.drawable.ic_order_home;
                } else {
                    title = R.string.home_wine_vault;
                    icon = R.drawable.wine_journal_homescreen;
                }
                break;
            case WINE_LOCKER:
                title = R.string.home_view_locker;
                icon = R.drawable.locker_landing;
                break;
            case SETTLE_CHECK_OR_GC:
                // Mobile pay switches this slot between settle check and gift card; the listener
                // still receives SETTLE_CHECK_OR_GC.
                if (isMobilePayEnabled) {
                    title = R.string.home_settle_check;
                    icon = R.drawable.settle_check_homescreen;
                } else {
                    title = R.string.home_gift_card_cap;
                    icon = R.drawable.ic_gift_card_dark;
                }
                break;
            default:
                break;
        }
        if (!isVipUser && homeScreenItem == HomeScreenItem.WINE_LOCKER) {
            hideContentHomeOption(safeHolder);
        } else {
            setContentHomeOption(safeHolder, title, icon);
        }
    }


    private void hideContentHomeOption(ItemHolder safeHolder) {
        safeHolder.singleContent.setVisibility(View.GONE);
    }

    private void setContentHomeOption(ItemHolder safeHolder, int textId, int imageId) {
        safeHolder.itemTitle.setVisibility(View.VISIBLE);
        safeHolder.itemImageView.setVisibility(View.VISIBLE);
        safeHolder.itemTitle.setText(textId);
        safeHolder.itemImageView.setImageResource(imageId);
    }

    /**
     * Sets the listener for the dine, lunch and wine locker options
     *
     * @param listener The listener
     */
    public void setDineAndLunchListener(DineAndLunchListener listener) {
        this.dineAndLunchListener = listener;
    }

    /**
     * Sets the listener for item clicks
     *
     * @param listener The listener
     */
    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once, when the holder is created. The renderers then switch between
     * singleContent and the doubleContent pair, which holds lunchContent, dineContent and
     * dineBorder.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView itemTitle;
        LinearLayout homeListContent;
        ImageView itemImageView;
        LinearLayout singleContent;
        LinearLayout doubleContent;
        LinearLayout lunchContent;
        LinearLayout dineContent;
        View dineBorder;
        TextView itemTitleLunch;
        ImageView itemImageViewLunch;
        TextView itemTitleDine;
        ImageView itemImageViewDine;

        ItemHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.homeListViewText);
            homeListContent = (LinearLayout) itemView.findViewById(R.id.home_list_content);
            itemImageView = (ImageView) itemView.findViewById(R.id.homeListViewImage);
            singleContent = (LinearLayout) itemView.findViewById(R.id.single_content);
            doubleContent = (LinearLayout) itemView.findViewById(R.id.double_content);
            lunchContent = (LinearLayout) itemView.findViewById(R.id.lunch_content);
            dineContent = (LinearLayout) itemView.findViewById(R.id.dine_content);
            dineBorder = itemView.findViewById(R.id.dine_border);
            itemTitleLunch = (TextView) itemView.findViewById(R.id.homeListViewTextLunch);
            itemImageViewLunch = (ImageView) itemView.findViewById(R.id.homeListViewImageLunch);
            itemTitleDine = (TextView) itemView.findViewById(R.id.homeListViewTextDine);
            itemImageViewDine = (ImageView) itemView.findViewById(R.id.homeListViewImageDine);
        }
    }

    private static class HomeScreenItemHolder {
        TextView itemTitle;
        LinearLayout homeListContent;
        ImageView itemImageView;
        LinearLayout singleContent;
        LinearLayout doubleContent;
        LinearLayout lunchContent;
        LinearLayout dineContent;
        View dineBorder;
        TextView itemTitleLunch;
        ImageView itemImageViewLunch;
        TextView itemTitleDine;
        ImageView itemImageViewDine;
    }

    /**
     * Interface for handling item clicks.
     */
    public interface OnItemClickListener {
        /**
         * Handle the normal click event on items.
         *
         * @param option The option clicked
         */
        void onItemClickListener(HomeScreenItem option);
    }

    /*Listener for handling the dine, lunch, wine locker and add wine options*/
    public interface DineAndLunchListener {

        /**
         * This interface receive a click event from Lunch item
         */
        void onLunchClickListener();

        /**
         * This interface receive a click event from Dine item
         */
        void onDineClickListener();


        /**
         * This interface receive a click event from Wine Locker item
         */
        void onWineLockerClickListener();

        /**
         * This interface receive a click event from Add Wine
         */
        void onAddWineClickListener();
    }
}
