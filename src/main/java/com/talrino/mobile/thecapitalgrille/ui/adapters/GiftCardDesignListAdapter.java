/*
 * Shows a list of gift card designs whose items are either GiftCardDesign or GreetingGiftCards
 * objects, each with a display name, an image and a selected flag. getView colors a row by its
 * flag and loads its image through PicassoUtil. When the image string is empty or null it falls
 * back to a default image resource. Tapping a row moves the selected flag from the previously
 * tapped item to the tapped one and tells the registered ItemClickedListener. It then redraws the
 * list so the colors follow.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.GiftCardDesign;
import com.dorvavio.droid.talrino.ui.model.GreetingGiftCards;
import com.dorvavio.droid.talrino.util.PicassoUtil;

public class GiftCardDesignListAdapter extends CustomListAdapter {

    private PicassoUtil picassoUtil;
    private ItemClickedListener itemClickedListener;
    /**
     * Position of the item whose flag was last set by a tap; it starts at 0, so the first tap
     * clears the flag of item 0.
     */
    private int selectedCard;
    /**
     * Drawable resource used when an item has no image; 0 until setDefaultImage is called.
     */
    private int defaultImage;

    public GiftCardDesignListAdapter(Context context) {
        super(context);
        picassoUtil = PicassoUtil.getInstance();
    }

    /**
     * Receives the position of each tapped row after the selection has moved.
     */
    public interface ItemClickedListener {
        void onEditItemClicked(int position);
    }


    private class GiftCardItemHolder {
        LinearLayout giftCardItemLayout;
        TextView giftCardNameText;
        ImageView giftCardDesignImage;
        LinearLayout layoutContainer;
        View separator;
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftCardItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.giftcard_design_list_item, null);
            holder = new GiftCardItemHolder();
            holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.gc_gift_card_container);
            holder.separator = convertView.findViewById(R.id.gc_separator);
            holder.giftCardItemLayout = (LinearLayout) convertView.findViewById(R.id.giftcard_item_layout);
            holder.giftCardNameText = (TextView) convertView.findViewById(R.id.card_design_name);
            holder.giftCardDesignImage = (ImageView) convertView.findViewById(R.id.card_design_image);
            holder.position = position;
            convertView.setTag(holder);

        } else {
            holder = (GiftCardItemHolder) convertView.getTag();
        }

        String image = "";
        boolean isSelected = false;
        String displayName = "";

        // Items of any other type leave the name and image empty and the row unselected.
        if (getItem(position) instanceof GiftCardDesign) {
            GiftCardDesign giftCardDesign = (GiftCardDesign) getItem(position);
            isSelected = giftCardDesign.isSelected();
            displayName = giftCardDesign.getDisplayName();
            image = giftCardDesign.getGiftCardImg();
        } else if (getItem(position) instanceof GreetingGiftCards) {
            GreetingGiftCards giftCardDesign = (GreetingGiftCards) getItem(position);
            isSelected = giftCardDesign.isSelected();
            displayName = giftCardDesign.getDisplayName();
            image = giftCardDesign.getImage();
        }

        holder.giftCardNameText.setText(displayName);
        // A selected row shows only the middle gray container, with its inner layout and separator
        // made transparent. An unselected row shows the brown inner layout with a dark gray
        // separator.
        if (isSelected){
            holder.layoutContainer.setBackgroundColor(getContext().getResources().getColor(R.color.middle_gray));
            holder.giftCardItemLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.separator.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.layoutContainer.setBackgroundColor(getContext().getResources().getColor(R.color.tcg_brown_soft));
            holder.giftCardItemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.tcg_brown_edit_text));
            holder.separator.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
        }

        if (!CommonUtils.isEmptyTextOrNull(image)) {
            picassoUtil.loadImage(getContext(), holder.giftCardDesignImage, image);
        } else {
            holder.giftCardDesignImage.setBackgroundResource(defaultImage);
        }

        // The click listener is set again on every call because a recycled row may now stand for a
        // different position.
        setSelectedCardListener(holder.giftCardItemLayout, position);
        return convertView;
    }

    private void setSelectedCardListener(LinearLayout itemLayout, final int position) {

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous selection is cast to the clicked item's type, so the list must hold
                // items of one type only.
                if (getItem(position) instanceof  GiftCardDesign){
                    GiftCardDesign giftCardDesign = (GiftCardDesign) getItem(selectedCard);
                    giftCardDesign.setSelected(false);

                    giftCardDesign = (GiftCardDesign) getItem(position);
                    giftCardDesign.setSelected(true);
                } else if (getItem(position) instanceof  GreetingGiftCards){
                    GreetingGiftCards giftCardDesign = (GreetingGiftCards) getItem(selectedCard);
                    giftCardDesign.setSelected(false);

                    giftCardDesign = (GreetingGiftCards) getItem(position);
                    giftCardDesign.setSelected(true);
                }

                // notifyDataSetChanged runs last so getView repaints both the old and the new
                // selection from their updated flags.
                selectedCard = position;
                itemClickedListener.onEditItemClicked(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Must be set before any row is tapped, since the click handler calls the listener directly.
     */
    public void setItemClickedListener(ItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }
}
