/*
 * Shows wine locker history rows, where each row is either a plain wine entry or a gift entry. The
 * type string given at construction decides how rows are read. "consumed" and "purchased" read
 * every item as WineHistoryItem, "gift" reads every item as WineGiftHistoryModel, and any other
 * value checks the class of each entry in allHistory. getView reuses a holder, applies the
 * edit-mode flag to the delete button, binds the data, then attaches click handlers. Delete and
 * count-badge taps are sent to the ItemClickedListener set through setItemClicked.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WineGiftHistoryModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineHistoryItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.util.ArrayList;

public class WineLockerHistoryListItemAdapter extends CustomListAdapter {
    private Context mContext;
    private String mLockerHistoryType;
    private ItemClickedListener itemClickedListener;
    private boolean isEditMode = false;
    /**
     * Read only in the mixed-type branch, where it is indexed by the row position. It therefore
     * needs an entry at every position the adapter shows, in the same order.
     */
    private ArrayList<Object> allHistory;

    /**
     * These type constants are compared ignoring case, both with the history type and with a
     * gift's own type.
     */
    private static final String PURCHASED = "purchased";
    private static final String CONSUMED = "consumed";
    private static final String GIFT = "gift";
    private static final String RECEIVED = "received";

    public WineLockerHistoryListItemAdapter(Context context, String type, ArrayList<Object> allHistory) {
        super(context);
        this.mContext = context;
        this.mLockerHistoryType = type;
        this.allHistory = allHistory;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WineLockerHistoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.wine_locker_history_list, parent, false);
            holder = new WineLockerHistoryHolder();
            holder.historyWineName = (TextView) convertView.findViewById(R.id.history_wine_name);
            holder.historyWineVarietal = (TextView) convertView.findViewById(R.id.history_wine_varietal);
            holder.dateHistory = (TextView) convertView.findViewById(R.id.date_history);
            holder.labelHistoryFromTo = (TextView) convertView.findViewById(R.id.label_history_from_to);
            holder.historyGiftBy = (TextView) convertView.findViewById(R.id.history_gift_by);
            holder.historyGiftEmail = (TextView) convertView.findViewById(R.id.history_gift_email);
            holder.historyFromTo = (TextView) convertView.findViewById(R.id.history_from_to);
            holder.historyGiftMessage = (TextView) convertView.findViewById(R.id.history_gift_message);
            holder.historyWineLogo = (ImageView) convertView.findViewById(R.id.history_wine_logo);
            holder.ribbonGift = (ImageView) convertView.findViewById(R.id.ribbon_gift);
            holder.deleteHistoryWine = (RelativeLayout) convertView.findViewById(R.id.delete_history_wine);
            holder.historyGiftContainer = (LinearLayout) convertView.findViewById(R.id.history_gift_container);
            holder.notificationCount = (TextView) convertView.findViewById(R.id.history_wine_notification_count);
            holder.notificationCountBackground = (FrameLayout) convertView.findViewById(R.id.history_wine_notification_background);
            holder.mDateOfHistory = (RelativeLayout) convertView.findViewById(R.id.date_of_history);
            convertView.setTag(holder);
        } else {
            holder = (WineLockerHistoryHolder) convertView.getTag();
        }
        // Applied on every bind so that a recycled row follows the current edit-mode flag rather
        // than the one it was last bound with.
        if (isEditMode) {
            holder.deleteHistoryWine.setVisibility(View.VISIBLE);
        } else {
            holder.deleteHistoryWine.setVisibility(View.GONE);
        }
        // Data is bound first and the click handlers second. Both receive the same position, so a
        // delete tap refers to the row being shown.
        setDataAdapter(holder, position);
        setEventClicked(holder, position);
        return convertView;
    }

    private void setDataAdapter(WineLockerHistoryHolder holderData, int position) {
        boolean isModelTypeHistory = false;
        boolean isModelTypeGift = false;
        WineHistoryItem wineLockerHistoryModel = null;
        WineGiftHistoryModel wineGiftHistoryModel = null;
        // For example, a type of "Purchased" matches PURCHASED ignoring case, so the item is cast
        // to WineHistoryItem.
        if (CONSUMED.equalsIgnoreCase(mLockerHistoryType) || PURCHASED.equalsIgnoreCase(mLockerHistoryType)) {
            isModelTypeHistory = true;
            wineLockerHistoryModel = (WineHistoryItem) getItem(position);
        } else if (GIFT.equalsIgnoreCase(mLockerHistoryType)) {
            isModelTypeGift = true;
            wineGiftHistoryModel = (WineGiftHistoryModel) getItem(position);
        } else {
            // Mixed history: the entry may be either a wine or a gift record
            if (allHistory.get(position) instanceof WineHistoryItem) {
                wineLockerHistoryModel = (WineHistoryItem) allHistory.get(position);
                isModelTypeHistory = true;
            }
            if (allHistory.get(position) instanceof WineGiftHistoryModel) {
                wineGiftHistoryModel = (WineGiftHistoryModel) allHistory.get(position);
                isModelTypeGift = true;
            }
        }

        // Only the binder for the kind that was detected runs.
        if (isModelTypeHistory) {
            setViewWineHistory(holderData, wineLockerHistoryModel);
        } else if (isModelTypeGift) {
            setViewGiftHistory(holderData, wineGiftHistoryModel);
        }
    }

    private void setViewGiftHistory(WineLockerHistoryHolder holderData, WineGiftHistoryModel wineGiftHistoryModel) {
        // The name and vintage fill the two arguments of the wlh_wine_name format string.
        holderData.historyWineName.setText(mContext.getResources().getString(R.string.wlh_wine_name, wineGiftHistoryModel.getWines().getName(), wineGiftHistoryModel.getWines().getVintage()));
        holderData.historyWineVarietal.setText(wineGiftHistoryModel.getWines().getVarietalName());

        // The date row is filled only for the purchased type. Any other type hides it.
        if (PURCHASED.equalsIgnoreCase(mLockerHistoryType)) {
            String giftHistoryCreateDate = wineGiftHistoryModel.getGiftHistory().getCreateDate();
            holderData.dateHistory.setText(setCreateDateHistory(giftHistoryCreateDate));
        } else {
            holderData.mDateOfHistory.setVisibility(View.GONE);
        }
        // Gift rows show the ribbon and the gift container. setViewWineHistory hides both again,
        // which matters because in mixed mode a row view can be reused for either kind.
        holderData.ribbonGift.setVisibility(View.VISIBLE);
        // An image is requested only when the wine has a non-empty URL.
        if (!CommonUtils.isEmptyTextOrNull(wineGiftHistoryModel.getWines().getImageUrl())) {
            PicassoUtil.getInstance().loadImage(mContext, holderData.historyWineLogo, wineGiftHistoryModel.getWines().getImageUrl(), 0, 100);
        }
        holderData.historyGiftContainer.setVisibility(View.VISIBLE);

        if (wineGiftHistoryModel.getGiftHistory() != null) {
            holderData.labelHistoryFromTo.setVisibility(View.VISIBLE);
            // Only a "received" gift that has a gifter first name shows From, given to you and the
            // gifter's name. Any other gift, including a received one with a null gifter name,
            // shows To, given by you and the recipient's name.
            if (RECEIVED.equalsIgnoreCase(wineGiftHistoryModel.getGiftHistory().getType()) && wineGiftHistoryModel.getGiftHistory().getGifterFirstName() != null) {
                holderData.labelHistoryFromTo.setText(mContext.getResources().getString(R.string.wlh_from));
                holderData.historyGiftBy.setText(mContext.getResources().getString(R.string.wlh_given_to_you));
                holderData.historyFromTo.setText(wineGiftHistoryModel.getGiftHistory().getGifterFirstName());
            } else {
                holderData.labelHistoryFromTo.setText(mContext.getResources().getString(R.string.wlh_to));
                holderData.historyGiftBy.setText(mContext.getResources().getString(R.string.wlh_given_by_you));
                holderData.historyFromTo.setText(wineGiftHistoryModel.getGiftHistory().getRecipientFirstName());
            }
        } else {
            holderData.labelHistoryFromTo.setVisibility(View.GONE);
        }

        // The count badge appears only for a non-zero count. For example, a count of 3 shows the
        // text "3".
        if (wineGiftHistoryModel.getMyWineCount() != 0) {
            holderData.notificationCountBackground.setVisibility(View.VISIBLE);
            holderData.notificationCount.setText(String.valueOf(wineGiftHistoryModel.getMyWineCount()));
        } else {
            holderData.notificationCountBackground.setVisibility(View.GONE);
        }
        // Email and message are set only when gift history exists.
        if (wineGiftHistoryModel.getGiftHistory() != null) {
            holderData.historyGiftEmail.setText(wineGiftHistoryModel.getGiftHistory().getGifteeEmail());
            holderData.historyGiftMessage.setText(wineGiftHistoryModel.getGiftHistory().getGiftMessage());
        }
    }

    /**
     * Binds a plain wine entry. It sets the name with vintage and the varietal, shows a date for
     * the purchased type only, loads the image when a URL exists, and shows the count badge when
     * the count is non-zero.
     */
    private void setViewWineHistory(WineLockerHistoryHolder holderData, WineHistoryItem item) {
        holderData.historyWineName.setText(mContext.getResources().getString(R.string.wlh_wine_name, item.getName(), item.getVintage()));
        holderData.historyWineVarietal.setText(item.getVarietalName());
        if (PURCHASED.equalsIgnoreCase(mLockerHistoryType)) {
            holderData.mDateOfHistory.setVisibility(View.VISIBLE);
            holderData.dateHistory.setText(setCreateDateHistory(item.getCreateDate()));
        } else {
            holderData.mDateOfHistory.setVisibility(View.GONE);
        }

        if (!CommonUtils.isEmptyTextOrNull(item.getImageUrl())) {
            PicassoUtil.getInstance().loadImage(mContext, holderData.historyWineLogo, item.getImageUrl(), 0, 100);
        }
        // Gift-only views are hidden because this row view may last have shown a gift entry.
        holderData.historyGiftContainer.setVisibility(View.GONE);
        holderData.ribbonGift.setVisibility(View.GONE);
        if (item.getMyWineCount() != 0) {
            holderData.notificationCountBackground.setVisibility(View.VISIBLE);
            holderData.notificationCount.setText(String.valueOf(item.getMyWineCount()));
        } else {
            holderData.notificationCountBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Handlers are reattached on each bind so that the captured position belongs to the current
     * row. Both handlers call the listener from setItemClicked.
     */
    private void setEventClicked(final WineLockerHistoryHolder holderData, final int position) {
        holderData.deleteHistoryWine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onDeleteClicked(position);
            }
        });

        holderData.notificationCountBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onFlagClicked();
            }
        });
    }

    /**
     * Returns an empty string for a null or empty date. Otherwise it returns the date converted by
     * CommonUtils.convertDateToLocalTime.
     */
    private String setCreateDateHistory(String type) {
        String nameTime = "";
        if (!CommonUtils.isEmptyTextOrNull(type)) {
            nameTime = CommonUtils.convertDateToLocalTime(type);
        }
        return nameTime;
    }

    public void setItemClicked(ItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    /**
     * The flag is read only in getView, so rows already on screen change only when they are bound
     * again.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * onDeleteClicked receives the row position. onFlagClicked fires from the count badge and
     * carries no data.
     */
    public interface ItemClickedListener {
        void onDeleteClicked(int position);

        void onFlagClicked();
    }


    /**
     * Holds every view of a history row, serving both wine and gift entries. It is stored in the
     * row's tag so recycled rows skip the lookups.
     */
    private class WineLockerHistoryHolder {
        private TextView historyWineName;
        private TextView dateHistory;
        private TextView historyWineVarietal;
        private TextView labelHistoryFromTo;
        private TextView historyFromTo;
        private TextView historyGiftBy;
        private TextView historyGiftEmail;
        private TextView historyGiftMessage;
        private ImageView historyWineLogo;
        private RelativeLayout deleteHistoryWine;
        private LinearLayout historyGiftContainer;
        private TextView notificationCount;
        private FrameLayout notificationCountBackground;
        private RelativeLayout mDateOfHistory;
        private ImageView ribbonGift;
    }
}
