/*
 * Binds a list of menu items to an expandable list, showing each item as a group row and up to
 * three wine pairings as its child rows. Group rows show the name, a decoded HTML description, a
 * price or market-price flag, red and white wine icons, and an expand arrow. The first row also
 * carries the hero image and heading, and the last row carries the disclaimer. Pairings are looked
 * up in the option map by the group item's id, so every item needs an entry there. Expanding a
 * group sends an analytics event once, guarded by a flag that is shared across groups and reset on
 * collapse.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.talrino.ui.model.MenuItem;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.squareup.picasso.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class SubcategoryMenuAdapter extends BaseExpandableListAdapter {
    public static final String CLICKED = "clicked";
    public static final String TRIGGER = "Trigger";
    /**
     * Background colour applied to every group row, whether it is expanded, collapsed or has no
     * pairings.
     */
    private static final String F2_E9_D0 = "#F2E9D0";
    private Context context;
    private List<MenuItem> mMenuItems;
    /**
     * Wine pairings keyed by the id of the menu item that owns them.
     */
    private HashMap<String, List<WinesModel>> mOptionItems;
    /**
     * Told whenever the hero image cannot be shown: offline, no URL, or a failed load.
     */
    private CategoryMenuAdapter.OnHeroImageErrorListener mHeroErrorListener;
    /**
     * Height given to the image holder on every group row; it stays 0 until setImageHolderHeight
     * is called.
     */
    private int mImageHolderHeight;
    private String mDisclaimer;
    private String mImageurl;
    /**
     * Name of the group whose child row was bound most recently.
     */
    private String menuName = "";
    /**
     * While true, further expansions send no analytics event.
     */
    private boolean isListExpanded = false;
    /**
     * When true, the price view is made INVISIBLE, so it keeps its space in the row.
     */
    private boolean hidePrice = false;
    /**
     * Heading text shown only on the first group row.
     */
    private String mLongDescriptionHeading;

    /**
     * Stores the references as given; a null menu list gives zero groups.
     */
    public SubcategoryMenuAdapter(Context context, List<MenuItem> menuItems, HashMap<String, List<WinesModel>> options, String disclaimer, String imageUrl, boolean hidePrice, String longDescription) {
        this.context = context;
        this.mMenuItems = menuItems;
        this.mOptionItems = options;
        this.mDisclaimer = disclaimer;
        this.hidePrice = hidePrice;
        this.mImageurl = imageUrl;
        this.mLongDescriptionHeading = longDescription;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The wine options are keyed by the id of the group item
        String idItem = mMenuItems.get(groupPosition).getId();

        // getChildrenCount caps each group at three, so the list view only asks for positions 0 to
        // 2 here.
        return this.mOptionItems.get(idItem).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group and are not stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SubCategoryHolder subCategoryHolder;
        // Records this group's name so getMenuName reports the group whose child was last bound.
        setMenuName(((MenuItem) getGroup(groupPosition)).getName());
        WinesModel winesModel = (WinesModel) getChild(groupPosition, childPosition);

        // Rows are inflated and their views looked up only when new; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_subcategory_menulist, parent, false);
            subCategoryHolder = new SubCategoryHolder();
            subCategoryHolder.whiteWineRecomended = (ImageView) convertView.findViewById(R.id.white_wine_image_recomended);
            subCategoryHolder.redWineRecomended = (ImageView) convertView.findViewById(R.id.red_wine_image_recomended);
            subCategoryHolder.wineSizeTotal = (TextView) convertView.findViewById(R.id.wine_size_price);
            subCategoryHolder.sizeWineMl = (TextView) convertView.findViewById(R.id.size_wine_ml);
            subCategoryHolder.subCategoryMenuAccordion = (TextView) convertView.findViewById(R.id.sub_category_menu_accordion);
            subCategoryHolder.regionState = (TextView) convertView.findViewById(R.id.state_region);
            subCategoryHolder.borderMenuList = convertView.findViewById(R.id.border_menu_list);
            convertView.setTag(subCategoryHolder);
        } else {
            subCategoryHolder = (SubCategoryHolder) convertView.getTag();
        }

        // The divider sits between children and is hidden under the last one, so with three
        // children only positions 0 and 1 draw it.
        if (!isLastChild) {
            subCategoryHolder.borderMenuList.setVisibility(View.VISIBLE);
        } else {
            subCategoryHolder.borderMenuList.setVisibility(View.GONE);
        }

        String wineDisplayName = winesModel.getName() + " " + winesModel.getVintage();
        subCategoryHolder.subCategoryMenuAccordion.setText(wineDisplayName);
        subCategoryHolder.sizeWineMl.setText(String.format(context.getResources().
                        getString(R.string.wine_pairing_bottle_size), String.valueOf(winesModel.getBottleSize()))
        );

        // '#.#' keeps at most one decimal and drops a trailing zero: 85.0 shows '85', while 12.5
        // shows '12.5'.
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        subCategoryHolder.wineSizeTotal.setText(String.valueOf(decimalFormat.format(winesModel.getBottlePrice())));
        subCategoryHolder.regionState.setText(
                String.format(context.getResources().getString(R.string.wine_pairing_region_state),
                        winesModel.getRegionName(), winesModel.getCountryName())
        );

        // Shows the red or the white icon for this single wine.
        setViewWineChild(subCategoryHolder, winesModel);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String idItem = mMenuItems.get(groupPosition).getId();
        // Caps the visible pairings at three: five options give 3 children, while two give 2.
        if (this.mOptionItems.get(idItem).size() > 3) {
            return 3;
        } else {
            return this.mOptionItems.get(idItem).size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mMenuItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null menu list counts as zero groups.
        if (this.mMenuItems != null) {
            return this.mMenuItems.size();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpandedView, View convertView, ViewGroup parent) {
        MenuItem mMenuItem = (MenuItem) getGroup(groupPosition);
        final SubCategoryHolder subCategoryHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.fragment_subcategory_menu, parent, false);
            subCategoryHolder = new SubCategoryHolder();
            subCategoryHolder.whiteWine = (ImageView) convertView.findViewById(R.id.white_wine_image);
            subCategoryHolder.redWine = (ImageView) convertView.findViewById(R.id.red_wine_image);
            subCategoryHolder.arrowDropdownSubcategory = (ImageView) convertView.findViewById(R.id.arrow_dropdown_subcategory);
            subCategoryHolder.menuSubCategoryItem = (LinearLayout) convertView.findViewById(R.id.container_subcategory);
            subCategoryHolder.subCategoryMenu = (TextView) convertView.findViewById(R.id.sub_category_menu);
            subCategoryHolder.subCategoryPrice = (TextView) convertView.findViewById(R.id.sub_category_price);
            subCategoryHolder.subCategoryDescription = (TextView) convertView.findViewById(R.id.sub_category_menu_description);
            subCategoryHolder.disclaimerContainer = (LinearLayout) convertView.findViewById(R.id.sodium_indicate);
            subCategoryHolder.menuImage = (ImageView) convertView.findViewById(R.id.menu_image_preview_subcategory);
            subCategoryHolder.imageSeparator = convertView.findViewById(R.id.menu_separator);
            subCategoryHolder.menuRightImage = (LinearLayout) convertView.findViewById(R.id.menu_right_image);
            subCategoryHolder.menuImageHolder = convertView.findViewById(R.id.subcategory_holder_list_image);
            subCategoryHolder.longDescription = (TextView) convertView.findViewById(R.id.sub_long_description);
            subCategoryHolder.subCategoryItem = (LinearLayout) convertView.findViewById(R.id.menu_sub_category_item);

            convertView.setTag(subCategoryHolder);
        } else {
            subCategoryHolder = (SubCategoryHolder) convertView.getTag();
        }

        // Name, description and price must be set before isExpanded runs, because it reads their
        // text for the accessibility description.
        subCategoryHolder.subCategoryMenu.setText(mMenuItem.getName());
        //set current height for menu image holder
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subCategoryHolder.menuImageHolder.getLayoutParams();
        layoutParams.height = mImageHolderHeight;
        subCategoryHolder.menuImageHolder.setLayoutParams(layoutParams);
        // Reapplies the height on recycled rows too, since a row may have been laid out for
        // another item.
        subCategoryHolder.menuImageHolder.requestLayout();

        subCategoryHolder.menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the hero image only write a log line.
                Log.i(TRIGGER, CLICKED);
            }
        });

        if (!CommonUtils.isEmptyTextOrNull(mMenuItem.getLongDescription())) {
            String longDescription = "";

            try {
                // The stored text is URL-encoded: '+' becomes a space and %XX sequences are read
                // as UTF-8. If decoding fails, the raw text is used.
                longDescription = URLDecoder.
                        decode(mMenuItem.getLongDescription(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("ERROR", "an unsupported encoding exception was thrown", e);
                longDescription = mMenuItem.getLongDescription();
            }

            // Centred blocks are flattened before Html.fromHtml: empty non-breaking-space
            // paragraphs and opening div tags are removed, and each closing div becomes a line
            // break.
            if (longDescription.contains("<div align=\"center\">")) {
                longDescription = longDescription
                        .replace("<p>&#160;</p>", "")
                        .replace("<div align=\"center\">", "")
                        .replace("</div>", "<br/>");
            }
            subCategoryHolder.subCategoryDescription.setText(Html.fromHtml(longDescription));

            // Centred alignment is set only when a <center> tag is present; otherwise the gravity
            // is left as it was.
            if (longDescription.contains("<center>")) {
                subCategoryHolder.subCategoryDescription.setGravity(Gravity.CENTER);
            }
        } else {
            // Clearing the text stops a recycled row from showing another item's description.
            subCategoryHolder.subCategoryDescription.setText("");
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (!hidePrice) {
            if (mMenuItem.isDisplayMarketPrice()) {
                subCategoryHolder.subCategoryPrice.setVisibility(View.VISIBLE);
                subCategoryHolder.subCategoryPrice.setText(R.string.sub_category_market_price_flag);
            } else {
                // Only the first price is shown, and a price that formats to '0' hides the view.
                // For example, 0.04 formats as '0' and is hidden, while 0.5 shows '0.5'.
                if ("0".equals(decimalFormat.format(mMenuItem.getPrice().get(0)))) {
                    subCategoryHolder.subCategoryPrice.setVisibility(View.GONE);
                    subCategoryHolder.subCategoryPrice.setText("");
                } else {
                    subCategoryHolder.subCategoryPrice.setVisibility(View.VISIBLE);
                    subCategoryHolder.subCategoryPrice
                            .setText(decimalFormat.format(mMenuItem.getPrice().get(0)));
                }
            }
        } else {
            subCategoryHolder.subCategoryPrice.setVisibility(View.INVISIBLE);
        }
        // Icons must be set before isExpanded, and isExpanded must run before the right-side check
        // at the end, which reads the arrow's visibility.
        setWine(subCategoryHolder, groupPosition);
        isExpanded(isExpandedView, subCategoryHolder, groupPosition);
        TextView disclaimerText = (TextView) subCategoryHolder.disclaimerContainer.findViewById(R.id.raw_disclaimer);

        // The disclaimer is decoded the same way as the description and is shown only under the
        // last group.
        if (!CommonUtils.isEmptyTextOrNull(mDisclaimer) && groupPosition == getGroupCount() - 1) {
            subCategoryHolder.disclaimerContainer.setVisibility(View.VISIBLE);

            try {
                disclaimerText.setText(URLDecoder.decode(mDisclaimer, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("ERROR", "an unsupported encoding exception was thrown", e);
                disclaimerText.setText(mDisclaimer);
            }

            disclaimerText.setVisibility(View.VISIBLE);
        } else {
            subCategoryHolder.disclaimerContainer.setVisibility(View.GONE);
        }

        //Load Hero Image for the first item of the Menu List
        if (groupPosition == 0) {
            // Offline, or with no URL, the listener is told and the whole image area is hidden,
            // but the heading still appears when it is non-empty.
            if (CommonUtils.isConnected(context)) {
                subCategoryHolder.longDescription.setVisibility(CommonUtils.isEmptyTextOrNull(mLongDescriptionHeading) ? View.GONE : View.VISIBLE);
                subCategoryHolder.longDescription.setText(mLongDescriptionHeading);
                if (!CommonUtils.isEmptyTextOrNull(mImageurl)) {
                    // Spaces are escaped as %20 before the URL is loaded.
                    setHeroImage(subCategoryHolder, mImageurl.replaceAll(" ", "%20"));
                } else {
                    if (mHeroErrorListener != null) {
                        mHeroErrorListener.onHeroImageError();
                    }

                    subCategoryHolder.menuImage.setVisibility(View.GONE);
                    subCategoryHolder.imageSeparator.setVisibility(View.GONE);
                    subCategoryHolder.menuImageHolder.setVisibility(View.GONE);
                }
            } else {
                subCategoryHolder.longDescription.setVisibility(CommonUtils.isEmptyTextOrNull(mLongDescriptionHeading) ? View.GONE : View.VISIBLE);
                subCategoryHolder.longDescription.setText(mLongDescriptionHeading);

                if (mHeroErrorListener != null) {
                    mHeroErrorListener.onHeroImageError();
                }

                subCategoryHolder.menuImage.setVisibility(View.GONE);
                subCategoryHolder.imageSeparator.setVisibility(View.GONE);
                subCategoryHolder.menuImageHolder.setVisibility(View.GONE);
            }
        } else {
            // Rows after the first hide the heading and image area, so a recycled first-row view
            // does not carry them over.
            subCategoryHolder.longDescription.setVisibility(View.GONE);
            subCategoryHolder.menuImage.setVisibility(View.GONE);
            subCategoryHolder.imageSeparator.setVisibility(View.GONE);
            subCategoryHolder.menuImageHolder.setVisibility(View.GONE);
        }

        // The right-side container follows the arrow set by isExpanded: it is hidden exactly when
        // the group has no pairings.
        if (subCategoryHolder.arrowDropdownSubcategory.getVisibility() == View.GONE) {
            subCategoryHolder.menuRightImage.setVisibility(View.GONE);
        } else {
            subCategoryHolder.menuRightImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void setHeroImage(final SubCategoryHolder holder, String heroUrl) {
        final String imageUrl = heroUrl;
        holder.menuImageHolder.setVisibility(View.VISIBLE);
        PicassoUtil.getInstance().loadImage(context, holder.menuImage, imageUrl.replace("http://", "https://"), new Callback() {
            @Override
            public void onSuccess() {
                holder.menuImage.setVisibility(View.VISIBLE);
                holder.imageSeparator.setVisibility(View.VISIBLE);
                // The heading's visibility is set again after the load, following whether the
                // heading is empty.
                holder.longDescription.setVisibility(CommonUtils.isEmptyTextOrNull(mLongDescriptionHeading) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError() {
                if (mHeroErrorListener != null) {
                    mHeroErrorListener.onHeroImageError();
                }

                holder.menuImage.setVisibility(View.GONE);
                holder.imageSeparator.setVisibility(View.GONE);
                holder.menuImageHolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A group with no pairings hides both icons; otherwise the icons follow the wines found among
     * its visible pairings.
     */
    private void setWine(SubCategoryHolder subCategoryHolder, int groupPosition) {
        if (getChildrenCount(groupPosition) != 0) {
            checkIsRedWine(groupPosition, subCategoryHolder);
        } else {
            subCategoryHolder.whiteWine.setVisibility(View.GONE);
            subCategoryHolder.redWine.setVisibility(View.GONE);
        }
    }

    /**
     * Scans only the visible pairings, at most three. A flavour name containing 'Red'
     * (case-sensitive) counts as red, and anything else counts as white.
     */
    private void checkIsRedWine(int groupPosition, SubCategoryHolder subCategoryHolder) {
        long idGroup = getGroupId(groupPosition);
        boolean hasRedWine = false;
        boolean hasWhiteWine = false;
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            WinesModel winesModel = (WinesModel) getChild(groupPosition, i);
            if (idGroup == groupPosition) {
                if (winesModel.getFlavorName().contains("Red")) {
                    hasRedWine = true;
                } else {
                    hasWhiteWine = true;
                }
            }
        }
        setViewWineParent(subCategoryHolder, hasRedWine, hasWhiteWine);
    }

    /**
     * Sets the arrow, background, accessibility text and analytics for a group row. For example,
     * name 'Ribeye', description 'Aged' and price '52' give 'Ribeye, Aged, 52', which is passed
     * into the collapse string when expanded and the expand string when collapsed.
     */
    private void isExpanded(boolean isExpanded, SubCategoryHolder subCategoryHolder, int groupPosition) {

        String contentDescription = subCategoryHolder.subCategoryMenu.getText() + ", "
                + subCategoryHolder.subCategoryDescription.getText() + ", "
                + subCategoryHolder.subCategoryPrice.getText();

        if (getChildrenCount(groupPosition) != 0) {
            subCategoryHolder.arrowDropdownSubcategory.setVisibility(View.VISIBLE);
            if (isExpanded) {
                subCategoryHolder.arrowDropdownSubcategory.setImageResource(R.drawable.arrow_up);
                subCategoryHolder.menuSubCategoryItem.setBackgroundColor(Color.parseColor(F2_E9_D0));
                // The event uses the category and subcategory of the first menu item for every
                // group.
                setTalrinoAnalytics(subCategoryHolder.subCategoryMenu.getText().toString(),
                        mMenuItems.get(0).getCategory(), mMenuItems.get(0).getSubCategory());

                // Set only after the analytics call, because setTalrinoAnalytics fires only while
                // this flag is false.
                isListExpanded = true;

                final String pairingFormat = context.getResources().getString(R.string.talk_wine_pairings_collapse);

                subCategoryHolder.subCategoryItem.setContentDescription(String.format(pairingFormat, contentDescription));
            } else {
                // Collapsing any group re-arms the analytics, so the next expansion is reported.
                isListExpanded = false;

                subCategoryHolder.arrowDropdownSubcategory.setImageResource(R.drawable.arrow_down);

                final String pairingFormat = context.getResources().getString(R.string.talk_wine_pairings_expand);

                subCategoryHolder.subCategoryItem.setContentDescription(String.format(pairingFormat, contentDescription));

                subCategoryHolder.menuSubCategoryItem.setBackgroundColor(Color.parseColor(F2_E9_D0));
            }
        } else {
            // A group without pairings has no arrow and nothing to expand.
            subCategoryHolder.arrowDropdownSubcategory.setVisibility(View.GONE);
            subCategoryHolder.menuSubCategoryItem.setBackgroundColor(Color.parseColor(F2_E9_D0));
        }
    }

    private void setViewWineChild(SubCategoryHolder subCategoryHolder, WinesModel winesModel) {
        if (winesModel.getFlavorName().contains("Red")) {
            subCategoryHolder.whiteWineRecomended.setVisibility(View.GONE);
            subCategoryHolder.redWineRecomended.setVisibility(View.VISIBLE);
        } else {
            subCategoryHolder.redWineRecomended.setVisibility(View.GONE);
            subCategoryHolder.whiteWineRecomended.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the four red/white combinations to icon visibility; with neither, both icons are
     * hidden.
     */
    private void setViewWineParent(SubCategoryHolder subCategoryHolder, boolean hasRedWine, boolean hasWhiteWine) {
        if (hasWhiteWine && hasRedWine) {
            subCategoryHolder.whiteWine.setVisibility(View.VISIBLE);
            subCategoryHolder.redWine.setVisibility(View.VISIBLE);
        } else if (hasRedWine) {
            subCategoryHolder.whiteWine.setVisibility(View.GONE);
            subCategoryHolder.redWine.setVisibility(View.VISIBLE);
        } else if (hasWhiteWine) {
            subCategoryHolder.whiteWine.setVisibility(View.VISIBLE);
            subCategoryHolder.redWine.setVisibility(View.GONE);
        } else {
            subCategoryHolder.whiteWine.setVisibility(View.GONE);
            subCategoryHolder.redWine.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before rows are bound; rows already on screen keep their old height until
     * they are rebound.
     */
    public void setImageHolderHeight(int mImageHolderHeight) {
        this.mImageHolderHeight = mImageHolderHeight;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable only when the group has pairings.
        return getChildrenCount(groupPosition) != 0;
    }

    /**
     * The listener type is shared with CategoryMenuAdapter; passing null turns callbacks off,
     * since every call checks for it.
     */
    public void setOnHeroImageErrorListener(final CategoryMenuAdapter.OnHeroImageErrorListener listener) {
        this.mHeroErrorListener = listener;
    }

    /**
     * The first argument is the item name, which is sent unchanged. Category and subcategory are
     * lowercased and then given a capital first letter, so 'STEAKS' becomes 'Steaks'. The event
     * goes to both the analytics helper and AppsFlyer only while the flag is false and the name is
     * non-empty, and the flag is then set so repeats are suppressed.
     */
    private void setTalrinoAnalytics(String subCategory, String category, String subCatMenu) {
        HashMap<String, Object> params = new HashMap<>();

        //Forcing the first letter to be uppercase.
        if (category != null) {
            category = category.toLowerCase();
            category = category.substring(0, 1).toUpperCase() + category.substring(1);
            params.put("tcg.menuPairings.ItemCategory", category);
        }

        if (subCatMenu != null) {
            subCatMenu = subCatMenu.toLowerCase();
            subCatMenu = subCatMenu.substring(0, 1).toUpperCase() + subCatMenu.substring(1);
            params.put("tcg.menuPairings.ItemSubCategory", subCatMenu);
        }

        params.put("tcg.menuPairings.Item", subCategory);

        if (!isListExpanded && !"".equalsIgnoreCase(subCategory)) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("View Menu Pairing Item Details", params);
            //AppsFlyer Analytics
            AppsFlyerLib.getInstance().trackEvent(context, "View Menu Pairing Wine Details", params);
            isListExpanded = true;
        }
    }

    public String getMenuName() {
        return menuName;
    }

    private void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * One holder type serves both layouts. Each row fills only the fields its own layout has, so
     * group fields stay null in child holders and child fields stay null in group holders.
     */
    private class SubCategoryHolder {
        private ImageView whiteWine;
        private ImageView redWine;
        private ImageView whiteWineRecomended;
        private ImageView redWineRecomended;
        private ImageView arrowDropdownSubcategory;
        private ImageView menuImage;
        private LinearLayout menuSubCategoryItem;
        private LinearLayout subCategoryItem;
        private TextView subCategoryMenu;
        private TextView subCategoryPrice;
        private TextView longDescription;
        private TextView subCategoryDescription;
        private TextView subCategoryMenuAccordion;
        private TextView wineSizeTotal;
        private TextView sizeWineMl;
        private TextView regionState;
        private LinearLayout disclaimerContainer;
        private LinearLayout menuRightImage;
        private View menuImageHolder;
        private View imageSeparator;
        private View borderMenuList;
    }
}
