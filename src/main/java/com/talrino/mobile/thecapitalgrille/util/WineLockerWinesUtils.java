/*
 * Builds wine-locker rows and comment rows into a caller-supplied parent ViewGroup.
 * setWineListView splits wines by add status and moves confirmed bottles named by gift
 * reservations into a reserved list. It stores the lists in lockerWines and giftLockerWines and
 * renders both through createUIWinesPublic. Rendering groups bottles under composite string keys
 * in tempData and tempGiftData, records key order in keyList and keyGiftList, and inflates one row
 * per group. getWinesDataFilter reads the same tempData and keyList, so it reflects whatever the
 * last render grouped. Row and badge clicks go to the WineLockerPublicList listener supplied
 * through setListener.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.ui.model.Comments;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListFilteringModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListMappingModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WineLockerWinesUtils {

    private Context mContext;
    private ViewGroup mParentView;
    /**
     * Statuses are matched case-insensitively against getAddStatus. RESERVED is only used as a key
     * in the map that setWineListView returns.
     */
    public static final String CONFIRMED = "Confirmed";
    public static final String PENDING = "Pending";
    public static final String RESERVED = "Reserved";

    private Comments comments;
    private List<LockerWines> lockerWines;
    /**
     * Set by createUIWinesPublic before any row is built. When isFromPublic is true and
     * isMyLockerWine is false, the status label is hidden and the status is left out of the
     * grouping key.
     */
    private boolean isAvailableWineCount, isFromPublic, isMyLockerWine;
    /**
     * A HashMap has no iteration order, so these lists record group keys in first-seen order. Row
     * i is built from the group stored under key i.
     */
    private List<String> keyList, keyGiftList, keyGiftCountList;
    private WineLockerPublicList winesListener;
    /**
     * Maps a group key to its bottles. The maps are created once in the constructor and only added
     * to by the prepared methods, so groups persist in these fields between render calls.
     */
    private HashMap<String, List<LockerWines>> tempData, tempGiftData;
    private List<LockerWines> giftLockerWines;
    /**
     * Maps a key to a count text shown on public views when isAvailableWineCount is set. It is
     * matched case-insensitively against the row's group key.
     */
    private HashMap<String, String> quantityMyWineList;
    /**
     * Filled by preparedGiftTempData with counts of reserved bottles that share name, varietal and
     * vintage.
     */
    private HashMap<String, Integer> tempDataGiftCount;

    /**
     * The lists and maps start empty, so the render methods can run before any append call.
     * keyList and keyGiftList are created lazily instead.
     */
    public WineLockerWinesUtils(Context mContext, ViewGroup viewGroup) {
        this.mContext = mContext;
        this.mParentView = viewGroup;

        comments = new Comments();
        lockerWines = new ArrayList<>();
        tempData = new HashMap<>();
        tempGiftData = new HashMap<>();
        giftLockerWines = new ArrayList<>();
        tempDataGiftCount = new HashMap<>();
    }

    public void setmParentView(ViewGroup mParentView) {
        this.mParentView = mParentView;
    }

    public void appendDataComment(Comments comments) {
        this.comments = comments;
    }

    /**
     * Stores the caller's list reference. Later grouping reads it directly, so changes the caller
     * makes afterwards are seen.
     */
    public void appendDataWines(List<LockerWines> lockerWines) {
        this.lockerWines = lockerWines;
    }

    public void appendGiftWineList(List<LockerWines> followList) {
        this.giftLockerWines = followList;
    }

    /**
     * Renders every comment from the last appendDataComment call, appending rows in list order.
     */
    public void createUIComment() {
        createViewComment();
    }

    /**
     * Returns Pending, Confirmed and Reserved lists and also renders them as owner rows: not
     * public, no quantity map, own locker. Wines with any other status are dropped. Example:
     * confirmed bottles A and B share venue wine ID 7, C is pending, and one gift reservation
     * lists [7]. Then Confirmed holds one bottle, Reserved holds the other, and Pending holds C. A
     * null wines list yields three empty lists, and rendering then returns early.
     */
    public HashMap<String, List<LockerWines>> setWineListView(List<LockerWines> wines, WineLockerListModel wineLockerListModel, boolean isAvailableWineCount) {
        HashMap<String, List<LockerWines>> winesByStatus = new HashMap<>();
        List<LockerWines> pendingList = new ArrayList<>();
        List<LockerWines> confirmedList = new ArrayList<>();
        List<LockerWines> futureWineList = new ArrayList<>();

        if (wines != null) {

            for (LockerWines model : wines) {
                // Each wine needs a non-null add status, because the call is made on it directly.
                if (model.getAddStatus().equalsIgnoreCase(CONFIRMED)) {
                    confirmedList.add(model);
                } else if (model.getAddStatus().equalsIgnoreCase(PENDING)) {
                    pendingList.add(model);
                }
            }

            reducePurchasedWineWithReservedGift(wineLockerListModel, confirmedList, futureWineList);
        }

        // Sorts newest-first by comparing the create-date strings. This matches time order only
        // while every date has the same fixed-width timestamp layout.
        Collections.sort(pendingList, new CommentComparator());
        Collections.sort(confirmedList, new CommentComparator());
        Collections.sort(futureWineList, new CommentComparator());

        // Pending rows come before confirmed rows. Reserved bottles are kept out of this list and
        // are rendered afterwards as the gift list.
        List<LockerWines> filterWines = new ArrayList<>();
        filterWines.addAll(pendingList);
        filterWines.addAll(confirmedList);

        winesByStatus.put(PENDING, pendingList);
        winesByStatus.put(CONFIRMED, confirmedList);
        winesByStatus.put(RESERVED, futureWineList);
        // Both fields must be set before createUIWinesPublic, which reads them rather than taking
        // parameters.
        appendDataWines(filterWines);
        appendGiftWineList(futureWineList);
        createUIWinesPublic(false, isAvailableWineCount, null, true);
        return winesByStatus;
    }

    /**
     * For every venue wine ID in every gift reservation, moves one matching confirmed bottle into
     * futureWineList and flags it reserved. If an ID appears twice, two bottles move. If no bottle
     * matches an ID, nothing happens for it. Both lists are changed in place.
     */
    private void reducePurchasedWineWithReservedGift(WineLockerListModel wineLockerListModel,
                                                   List<LockerWines> confirmedList,
                                                   List<LockerWines> futureWineList) {
        if(wineLockerListModel == null ||
                wineLockerListModel.getGiftReserved() == null ||
                wineLockerListModel.getGiftReserved().isEmpty()
                ) {
            return;
        }
        for (int i = 0; i < wineLockerListModel.getGiftReserved().size(); i++) {

            // Every gift-reserved entry must be a ViewGiftNotification, or reading it here fails.
            List<Integer> venueWineIDs =  wineLockerListModel.getGiftReserved().get(i).getVenueWineIDs();

            if(venueWineIDs == null ||
                    venueWineIDs.isEmpty()
                    ) {
                continue;
            }

            for(int venueWineID : venueWineIDs) {
                if(confirmedList == null || confirmedList.isEmpty()) {
                    continue;
                }

                // Sorting newest-first and then reversing gives oldest-first order, so the
                // earliest-purchased matching bottle is the one reserved. setWineListView sorts
                // again afterwards, so the reversed order does not reach the UI.
                Collections.sort(confirmedList, new CommentComparator());
                Collections.reverse(confirmedList);
                Iterator<LockerWines> iterator = confirmedList.iterator();
                while (iterator.hasNext()) {
                    LockerWines wine = iterator.next();
                    if (wine.getVenueWineID() == venueWineID) {
                        wine.setIsReserved(true);
                        futureWineList.add(wine);
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // The break limits each ID to a single bottle.
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The flags must be stored first because preparedTempData and row building read them. Gift
     * rows are appended to the same parent after the regular rows, and are skipped when the gift
     * list is null or empty.
     */
    public void createUIWinesPublic(boolean isFromPublic, boolean isAvailableWineCount, HashMap<String, String> quantityMyWineList, boolean isMyLockerWine) {
        this.isFromPublic = isFromPublic;
        this.isAvailableWineCount = isAvailableWineCount;
        this.quantityMyWineList = quantityMyWineList;
        this.isMyLockerWine = isMyLockerWine;
        createViewWinesPublic(lockerWines, false);

        //GIFT WINE LIST
        if (giftLockerWines == null || giftLockerWines.isEmpty()) {
            return;
        }
        createViewWinesPublic(giftLockerWines, true);
    }

    /**
     * Inflates one row per group key and adds it to the parent. The last bottle in a group
     * supplies the name, vintage, varietal, date, status and image shown. The group size feeds the
     * count badge and the click callback.
     */
    private void createViewWinesPublic(List<LockerWines> wineList, boolean isGift) {
        List<String> tempkeyList;
        HashMap<String, List<LockerWines>> tempAddedList;

        if (wineList == null || wineList.isEmpty()) {
            return;
        }

        if (isGift) {
            preparedGiftTempData();
            tempAddedList = tempGiftData;
            tempkeyList = keyGiftList;
        } else {
            preparedTempData();
            tempAddedList = tempData;
            tempkeyList = keyList;
        }

        for (int i = 0; i < tempAddedList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.wine_list_owner_item, mParentView, false);

            final ViewWineHolder holder = new ViewWineHolder();
            holder.wineListLayout = (LinearLayout) view.findViewById(R.id.wine_list_container);
            holder.wineListLastGivenLayout = (LinearLayout) view.findViewById(R.id.wine_last_given_container);
            holder.wineLogo = (ImageView) view.findViewById(R.id.wine_logo);
            holder.wineStatus = (TextView) view.findViewById(R.id.wine_status);
            holder.wineName = (TextView) view.findViewById(R.id.owner_wine_name);
            holder.varietal = (TextView) view.findViewById(R.id.wine_varietal);
            holder.winePurchasedDate = (TextView) view.findViewById(R.id.wine_purchased_date);
            holder.tagNumber = (TextView) view.findViewById(R.id.wine_tag_number);
            holder.personGiftName = (TextView) view.findViewById(R.id.person_gift_name);
            holder.giftLayout = (LinearLayout) view.findViewById(R.id.gift_layout);
            holder.wineCount = (TextView) view.findViewById(R.id.wine_notification_count);
            holder.wineListBackground = (RelativeLayout) view.findViewById(R.id.wine_list_background);
            holder.wineListGiftDivider = view.findViewById(R.id.reserved_gift_container);
            holder.wineCountFrame = (FrameLayout)view.findViewById(R.id.wine_count_layout);

            // Reserved gift rows are dimmed to 40% opacity and show the gift layout and divider.
            // Regular rows reset these so a recycled layout state cannot leak through.
            if (isGift) {
                holder.giftLayout.setVisibility(View.VISIBLE);
                holder.wineListBackground.setAlpha(0.4f);
                holder.wineListGiftDivider.setVisibility(View.VISIBLE);

            } else {
                holder.giftLayout.setVisibility(View.GONE);
                holder.wineListBackground.setAlpha(1f);
                holder.wineListGiftDivider.setVisibility(View.GONE);
            }

            final List<LockerWines> dataFilter = tempAddedList.get(tempkeyList.get(i));
            // An empty group still adds its row, but with none of the fields filled or listeners
            // set.
            if (dataFilter.isEmpty()) {
                mParentView.addView(view);
                continue;
            }

            if (dataFilter.get(dataFilter.size() - 1) != null) {
                if (!CommonUtils.isEmptyTextOrNull(dataFilter.get(dataFilter.size() - 1).getCreateDate())) {
                    String purchasedDate = dataFilter.get(dataFilter.size() - 1).getCreateDate();

                    // The create date is read as a UTC timestamp with a literal Z and shown as
                    // MM/dd/yyyy in the device's zone. For example, a timestamp late in the UTC
                    // evening shows as the next day in a zone ahead of UTC.
                    SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    SimpleDateFormatterUS sdf2 = new SimpleDateFormatterUS("MM/dd/yyyy");
                    sdf2.setTimeZone(TimeZone.getDefault());
                    Date date = null;

                    try {
                        date = sdf.parse(purchasedDate);
                    } catch (ParseException e) {
                        Log.e("ERROR", "a parse exception was thrown", e);
                    }

                    holder.winePurchasedDate.setText(String.format("Purchased: %s",
                            sdf2.format(date)));
                }
            }

            if (!CommonUtils.isEmptyTextOrNull(dataFilter.get(dataFilter.size() - 1).getName())) {
                String title = dataFilter.get(dataFilter.size() - 1).getName() + " " + dataFilter.get(dataFilter.size() - 1).getVintage();
                holder.wineName.setText(title);
            }

            if (!CommonUtils.isEmptyTextOrNull(dataFilter.get(dataFilter.size() - 1).getVarietalName())) {
                holder.varietal.setText(dataFilter.get(dataFilter.size() - 1).getVarietalName());
            }

            // Visitors to another user's public locker never see the status. Otherwise the label
            // shows only for Pending groups.
            if (isFromPublic && !isMyLockerWine) {
                holder.wineStatus.setVisibility(View.GONE);
            } else {
                if (PENDING.equalsIgnoreCase(dataFilter.get(dataFilter.size() - 1).getAddStatus())) {
                    holder.wineStatus.setVisibility(View.VISIBLE);
                    holder.wineStatus.setText(dataFilter.get(dataFilter.size() - 1).getAddStatus());
                } else {
                    holder.wineStatus.setVisibility(View.GONE);
                }
            }

            if(!CommonUtils.isEmptyTextOrNull(dataFilter.get(dataFilter.size() - 1).getImageUrl())) {
                PicassoUtil.getInstance().loadImage(mContext, holder.wineLogo, dataFilter.get(dataFilter.size() - 1).getImageUrl(), 0, 100);
            }

            final String key = tempkeyList.get(i);
            String totalMyWine = null;

            // The group key is compared case-insensitively with each quantity key. If several keys
            // match, the last one iterated wins.
            if (quantityMyWineList != null) {
                for (Map.Entry<String, String> quantityWine : quantityMyWineList.entrySet()) {
                   if (key.equalsIgnoreCase(quantityWine.getKey())) {
                       totalMyWine = quantityWine.getValue();
                   }
                }
            }

            // For the owner's view, the badge shows the group size when the group has a confirmed,
            // unreserved bottle, and it is always shown on gift rows. For example, a group of
            // three pending bottles hides the badge, while a group of two confirmed bottles shows
            // "2". Public views show the supplied quantity text only when counts are enabled and a
            // key matched.
            if (!isFromPublic || isMyLockerWine) {
                //Wine Count
                if (!dataFilter.isEmpty()) {
                    boolean hasConfirmedWine = false;
                    for(LockerWines wine : dataFilter) {
                        if(CONFIRMED.equalsIgnoreCase(wine.getAddStatus()) && !wine.isReserved()) {
                            hasConfirmedWine = true;
                            break;
                        }
                    }

                    if(!hasConfirmedWine && !isGift) {
                        holder.wineCountFrame.setVisibility(View.GONE);
                    } else {
                        holder.wineCountFrame.setVisibility(View.VISIBLE);
                        holder.wineCount.setText(String.valueOf(dataFilter.size()));
                    }


                } else {
                    holder.wineCountFrame.setVisibility(View.GONE);
                }
            } else {
                if (isAvailableWineCount && totalMyWine != null) {
                    holder.wineCountFrame.setVisibility(View.VISIBLE);
                    holder.wineCount.setText(totalMyWine);
                } else {
                    holder.wineCountFrame.setVisibility(View.GONE);
                }
            }

            // The group and its size are captured for the click callback. Both are fixed when the
            // row is built.
            final int finalTotalWine = dataFilter.size();
            holder.wineListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int wineCount = finalTotalWine > 0 ? finalTotalWine : 0;

                    for(LockerWines wine : dataFilter) {
                        if(CONFIRMED.equalsIgnoreCase(wine.getAddStatus()) && !wine.isReserved()) {
                            break;
                        }
                    }

                    // setListener must have been called before any row is clicked, since the
                    // listener is used without a check.
                    winesListener.onWinePublicItemClick(dataFilter,wineCount);
                }
            });

            holder.wineCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    winesListener.onWineFlagClick();
                }
            });

            mParentView.addView(view);
        }
    }

    /**
     * Groups lockerWines under name_varietal_vintage_localPurchaseDate, with _status appended
     * unless this is another user's public view. For example, two confirmed bottles with equal
     * name, varietal, vintage and purchase day become one row with count 2. A pending copy gets
     * its own row on the owner's view but joins that row on the public view. A null name or
     * vintage becomes the text "null", and a null varietal becomes "".
     */
    public void preparedTempData() {
        if (keyList == null) {
            keyList = new ArrayList<>();
        }

        for (int i = 0; i < lockerWines.size(); i++) {
            if (tempData != null) {

                String key;
                String wineName = String.valueOf(lockerWines.get(i).getName());
                String varietalName = lockerWines.get(i).getVarietalName() != null ? lockerWines.get(i).getVarietalName() : "";
                String wineYear = lockerWines.get(i).getVintage();
                String purchasedDate = CommonUtils.convertDateToLocalTime(lockerWines.get(i).getCreateDate());
                String statusTitle = lockerWines.get(i).getAddStatus();

                if(isFromPublic && !isMyLockerWine) {
                    key = wineName + "_" + varietalName + "_" + wineYear + "_" + purchasedDate;

                } else {
                    key = wineName + "_" + varietalName + "_" + wineYear + "_" + purchasedDate + "_" + statusTitle;
                }

                if (tempData.containsKey(key)) {
                    tempData.get(key).add(lockerWines.get(i));

                } else {
                    List<LockerWines> addWines = new ArrayList<>();
                    addWines.add(lockerWines.get(i));
                    tempData.put(key, addWines);
                    // A key is added to keyList only on first sight, keeping keyList and tempData
                    // the same size and in insertion order.
                    keyList.add(key);
                }
            }
        }
    }

    /**
     * Groups reserved bottles under name_varietal_vintage_localPurchaseDate with no status. A
     * second grouping without the date counts bottles per wine. keyGiftCountList is recreated on
     * each call, while keyGiftList keeps accumulating. The count for the i-th undated key is then
     * stored under the i-th entry of keyGiftList.
     */
    public void preparedGiftTempData() {
        HashMap<String, List<LockerWines>> tempCountGift = new HashMap<>();
        keyGiftCountList = new ArrayList<>();

        if (keyGiftList == null) {
            keyGiftList = new ArrayList<>();
        }

        String keyCount = null;

        for (int i = 0; i < giftLockerWines.size(); i++) {
            if (tempGiftData != null) {
                String key;
                // Here a null name or varietal becomes "null" through concatenation, unlike the ""
                // that preparedTempData substitutes for a missing varietal.
                String wineName = giftLockerWines.get(i).getName();
                String varietalName = giftLockerWines.get(i).getVarietalName();
                String wineYear = giftLockerWines.get(i).getVintage();
                String purchasedDate = CommonUtils.convertDateToLocalTime(giftLockerWines.get(i).getCreateDate());

                key = wineName + "_" + varietalName + "_" + wineYear + "_" + purchasedDate;
                keyCount = wineName + "_" + varietalName + "_" + wineYear;


                if (tempGiftData.containsKey(key)) {
                    tempGiftData.get(key).add(giftLockerWines.get(i));

                } else {
                    List<LockerWines> addWines = new ArrayList<>();
                    addWines.add(giftLockerWines.get(i));
                    tempGiftData.put(key, addWines);
                    keyGiftList.add(key);
                }

                if (tempCountGift.containsKey(keyCount)) {
                    tempCountGift.get(keyCount).add(giftLockerWines.get(i));
                } else {
                    List<LockerWines> addWines = new ArrayList<>();
                    addWines.add(giftLockerWines.get(i));
                    tempCountGift.put(keyCount, addWines);
                    keyGiftCountList.add(keyCount);
                }
            }
        }

        // keyCount stays null only when there are no gift bottles, so the count step is skipped
        // for an empty list.
        if (keyCount != null) {
            for (int i = 0; i < tempCountGift.size(); i++) {
                int totalGift = tempCountGift.get(keyGiftCountList.get(i)).size();
                tempDataGiftCount.put(keyGiftList.get(i), totalGift);
            }
        }
    }

    /**
     * Gathers every non-pending bottle from tempData in keyList order. It regroups them by
     * venueWineID_varietal_vintage_localPurchaseDate and wraps each group in a
     * WineListMappingModel. If no such bottle exists, setList is never called, and the model keeps
     * the list it was constructed with.
     */
    public WineListFilteringModel getWinesDataFilter() {
        WineListFilteringModel filteringModel = new WineListFilteringModel();
        List<WineListMappingModel> list = new ArrayList<>();
        List<LockerWines> temp = new ArrayList<>();
        HashMap<String, List<LockerWines>> tempKey = new HashMap<>();
        List<String> keyWines = new ArrayList<>();

        if (tempData != null) {
            for (int i = 0; i < tempData.size(); i++) {
                List<LockerWines> wines = tempData.get(keyList.get(i));
                for (int j = 0; j < wines.size(); j++) {
                    if(!PENDING.equalsIgnoreCase(wines.get(j).getAddStatus())) {
                        temp.add(wines.get(j));
                    }
                }
            }

            if (!temp.isEmpty()) {
                for (int i = 0; i < temp.size(); i++) {
                    // Keying by venue wine ID instead of name means bottles with equal names but
                    // different IDs land in separate groups.
                    String key = temp.get(i).getVenueWineID() + "_" + temp.get(i).getVarietalName() + "_" + temp.get(i).getVintage() + "_" + CommonUtils.convertDateToLocalTime(temp.get(i).getCreateDate());

                    if (tempKey.containsKey(key)) {
                        tempKey.get(key).add(temp.get(i));
                    } else {
                        List<LockerWines> addWines = new ArrayList<>();
                        addWines.add(temp.get(i));
                        tempKey.put(key, addWines);
                        keyWines.add(key);
                    }
                }

                for (int k = 0; k < tempKey.size(); k++) {
                    List<LockerWines> addWines = tempKey.get(keyWines.get(k));
                    WineListMappingModel wineListMappingModel = new WineListMappingModel();
                    wineListMappingModel.setLockerWines(addWines);
                    list.add(wineListMappingModel);
                    // The same list object is passed on every iteration, so the model ends up
                    // holding all groups in first-seen order.
                    filteringModel.setList(list);
                }
            }
        }

        return filteringModel;
    }

    /**
     * Does nothing when there is no comment set or its list is null. A create date equal to the
     * empty string leaves the date view as inflated.
     */
    private void createViewComment() {
        if (comments == null || comments.getComments() == null) {
            return;
        }

        for (int i = 0; i < comments.getComments().size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.wine_comment_list_item, mParentView, false);

            ViewCommentsHolder holder = new ViewCommentsHolder();
            holder.mWineDetails = (TextView) view.findViewById(R.id.comment_wine_value);
            holder.mWineDate = (TextView) view.findViewById(R.id.date_add_comment);

            String date;
            if (!"".equalsIgnoreCase(comments.getComments().get(i).getCreateDate())) {
                date = comments.getComments().get(i).getCreateDate();
                holder.mWineDate.setText(CommonUtils.convertDateToLocalTime(date));
            }

            String firstName = comments.getComments().get(i).getFirstName();
            String comment = comments.getComments().get(i).getComment();

            SpannableStringBuilder sb = new SpannableStringBuilder();

            // String.valueOf turns a null first name into "null". The name is drawn in black,
            // followed by ": " and then the comment text in the tcg_brown color.
            SpannableString boldSpannable = new SpannableString(String.valueOf(firstName));
            boldSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, boldSpannable.length(), 0);
            sb.append(boldSpannable);

            sb.append(": ");

            SpannableString colorSpannable = new SpannableString(comment);
            colorSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tcg_brown)),
                    0, colorSpannable.length(), 0);
            sb.append(colorSpannable);

            holder.mWineDetails.setText(sb, TextView.BufferType.SPANNABLE);

            mParentView.addView(view);
        }
    }

    /**
     * Inserts at index 0, so a newly posted comment appears above the existing rows. Unlike
     * createViewComment, it skips a null date as well as an empty one.
     */
    public void addNewComment(Comment comment) {
        if (comment == null) {
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.wine_comment_list_item, mParentView, false);
        ViewCommentsHolder holder = new ViewCommentsHolder();
        holder.mWineDetails = (TextView) view.findViewById(R.id.comment_wine_value);
        holder.mWineDate = (TextView) view.findViewById(R.id.date_add_comment);

        String date;
        if (!CommonUtils.isEmptyTextOrNull(comment.getCreateDate()) ) {
            date = comment.getCreateDate();
            holder.mWineDate.setText(CommonUtils.convertDateToLocalTime(date));
        }

        String firstName = comment.getFirstName();
        String commentStr = comment.getComment();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString boldSpannable = new SpannableString(String.valueOf(firstName));
        boldSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, boldSpannable.length(), 0);
        sb.append(boldSpannable);
        sb.append(": ");

        SpannableString colorSpannable = new SpannableString(commentStr);
        colorSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tcg_brown)),
                0, colorSpannable.length(), 0);
        sb.append(colorSpannable);

        holder.mWineDetails.setText(sb, TextView.BufferType.SPANNABLE);
        mParentView.addView(view,0);
    }

    public void setListener(WineLockerPublicList winesListener) {
        this.winesListener = winesListener;
    }

    /**
     * onWinePublicItemClick receives a row's bottle group and that group's size. onWineFlagClick
     * fires when the count badge is tapped.
     */
    public interface WineLockerPublicList {
        void onWineFlagClick();
        void onWinePublicItemClick(List<LockerWines> listWines, int total);
    }

    /**
     * Orders by create-date strings in descending order. Both dates must be non-null, because
     * compareTo is called on them directly.
     */
    private class CommentComparator implements Comparator<LockerWines> {
        public int compare(LockerWines left, LockerWines right) {
            return right.getCreateDate().compareTo(left.getCreateDate());
        }
    }

    private class ViewWineHolder {
        ImageView wineLogo;
        TextView wineStatus;
        TextView wineName;
        TextView varietal;
        TextView winePurchasedDate;
        TextView tagNumber;
        TextView wineCount;
        TextView personGiftName;
        LinearLayout giftLayout;
        LinearLayout wineListLayout;
        LinearLayout wineListLastGivenLayout;
        RelativeLayout wineListBackground;
        View wineListGiftDivider;
        FrameLayout wineCountFrame;
    }


    private class ViewCommentsHolder {
        TextView mWineDetails;
        TextView mWineDate;
    }
}
