/*
 * Feeds a RecyclerView of wine moment cards, each with its posting date, like count, wine name,
 * optional note and location, and a horizontal image pager. The list and the two flags
 * isLovedLabel and isSearchResult come from the constructor or setItems. Every callback sends the
 * row position back to the host together with those flags. The host registers separate listeners
 * for card taps, share taps, long presses on the card, and taps or long presses on images. The
 * card tap listener is handed to each holder only when that holder is created, so it has to be set
 * before holders are made.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.RecyclerViewListener;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.Date;
import java.util.List;

public class WineJournalMyWineMomentAdapter extends RecyclerView.Adapter<WineJournalMyWineMomentAdapter.MyWineMomentHolder> {

    /**
     * Month/day/four-digit-year pattern applied to each moment's posting time.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * The constructor's context cast to Activity, used for resources and for building image
     * adapters; a context that is not an Activity makes the constructor throw ClassCastException.
     */
    private Activity activity;
    private List<MyWineMomentModel> myMoments;
    private RecyclerViewListener.OnMyWineItemClickListener onItemClickListener;
    private OnClickShareButtonListener onClickShareButtonListener;
    private OnClickImageListListener onClickImageListListener;
    private OnLongClickImageListListener onLongClickImageListListener;
    private OnLongClickLayoutListener onLongClickLayoutListener;
    /**
     * These flags are stored with the list and passed unchanged in every listener callback.
     */
    private boolean isLovedLabel;
    private boolean isSearchResult;

    public interface OnClickShareButtonListener {
        void onClickShareButton(int position, boolean isLovedLabel, boolean isSearchResult);
    }

    public interface OnLongClickLayoutListener {
        void onLongClickLayoutButton(int position, boolean isLovedLabel, boolean isSearchResult);
    }

    public interface OnClickImageListListener {
        void onClickImageList(int position, boolean isLovedLabel, boolean isSearchResult);
    }

    public interface OnLongClickImageListListener {
        void onLongClickImageList(int position, boolean isLovedLabel, boolean isSearchResult);
    }

    public WineJournalMyWineMomentAdapter(final Context context, final List<MyWineMomentModel> myMoments,
                                          final boolean isLovedLabel, final boolean isSearchResult) {
        activity = (Activity) context;
        this.myMoments = myMoments;
        this.isLovedLabel = isLovedLabel;
        this.isSearchResult = isSearchResult;
    }

    /**
     * Replaces the list and the flags without calling any notify method, so the caller must
     * refresh the RecyclerView itself for the change to show.
     */
    public void setItems(List<MyWineMomentModel> wineMomentModels,
                         boolean isLovedLabel, boolean isSearchResult) {
        this.myMoments = wineMomentModels;
        this.isLovedLabel = isLovedLabel;
        this.isSearchResult = isSearchResult;
    }

    /**
     * Inflates one card and gives it the card tap listener set at this moment; a listener set
     * later reaches only holders created after that.
     */
    @Override
    public MyWineMomentHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_wine_journal_my_wine_moments_list, parent, false);
        MyWineMomentHolder wineHolder = new MyWineMomentHolder(view);
        wineHolder.setOnWineItemClickListener(onItemClickListener);
        return wineHolder;
    }

    @Override
    public void onBindViewHolder(final MyWineMomentHolder holder,
                                 final int position) {
        final MyWineMomentModel item = myMoments.get(position);

        // getDatePosted must be a decimal string of milliseconds since the epoch, which becomes a
        // Date and is formatted; any other text makes Long.parseLong throw NumberFormatException.
        final Long itemDate = Long.parseLong(item.getDatePosted());
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMAT);
        Date resultDate = new Date(itemDate);
        holder.wineListDate.setText(sdf.format(resultDate));
        // The URL list is stored on the holder before setImageSlider runs below, because the image
        // adapter is built from it.
        holder.imageUrls = item.getImageUrls();
        // The likes string gets "s" as its second format argument for plurals: a null or empty
        // count shows "0" with no suffix, "3" adds "s", and "1" adds nothing. A count that is not
        // a number makes Integer.parseInt throw.
        if (CommonUtils.isEmptyTextOrNull(item.getNumberOfLikes())) {
            holder.wineListLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, "0", ""));
        } else if (Integer.parseInt(item.getNumberOfLikes()) > 1) {
            holder.wineListLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, item.getNumberOfLikes(), "s"));
        } else {
            holder.wineListLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, item.getNumberOfLikes(), ""));
        }
        // Name and note are decoded and de-escaped through CommonUtils, and null becomes an empty
        // string; an empty note hides its view below.
        String wineName = ((item.getWine().getName() != null) ?
                CommonUtils.decodeAndDeEscape(item.getWine().getName()) : "");
        String note = ((item.getNote() != null) ?
                CommonUtils.decodeAndDeEscape(item.getNote()) : "");
        holder.wineListName.setText(wineName);

        if (!CommonUtils.isEmptyTextOrNull(note)) {
            holder.wineListMomentNotes.setVisibility(View.VISIBLE);
            holder.wineListMomentNotes.setText(note);
        } else {
            holder.wineListMomentNotes.setVisibility(View.GONE);
        }

        // The location views use INVISIBLE rather than GONE, so they keep their space in the card
        // when no location is set.
        if (!CommonUtils.isEmptyTextOrNull(item.getLocation())) {
            holder.wineListLocationImage.setVisibility(View.VISIBLE);
            holder.wineListLocation.setVisibility(View.VISIBLE);
            holder.wineListLocation.setText(item.getLocation());
        } else {
            holder.wineListLocationImage.setVisibility(View.INVISIBLE);
            holder.wineListLocation.setVisibility(View.INVISIBLE);
        }
        setImageSlider(position, holder);

        // Listeners are created again on every bind so that they capture this bind's position. The
        // share and card long-press listeners are called directly, so both must be registered
        // before the user can touch the card.
        holder.wineListShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShareButtonListener.onClickShareButton(position, isLovedLabel, isSearchResult);
            }
        });

        holder.myWineListRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickLayoutListener.onLongClickLayoutButton(position, isLovedLabel, isSearchResult);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (myMoments != null ? myMoments.size() : 0);
    }

    public void setOnWineItemClickListener(RecyclerViewListener.OnMyWineItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnClickShareButtonListener(OnClickShareButtonListener listener) {
        onClickShareButtonListener = listener;
    }

    public void setOnLongClickLayoutListener(OnLongClickLayoutListener listener) {
        onLongClickLayoutListener = listener;
    }

    public void setOnClickImageListListener(OnClickImageListListener listener) {
        onClickImageListListener = listener;
    }

    public void setOnLongClickImageListListener(OnLongClickImageListListener listener) {
        onLongClickImageListListener = listener;
    }

    /**
     * Holds a card's views, its current image adapter and its URL list; the whole card is the tap
     * target.
     */
    public class MyWineMomentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout wineListShareButton;
        private RecyclerViewListener.OnMyWineItemClickListener onItemClickListener;
        private TextView wineListDate, wineListName, wineListMomentNotes,
                wineListLocation, wineListLikeInfo;
        private ImageView wineListLocationImage;
        private LinearLayout myWineListRootLayout;
        private UltraViewPager ultraViewPager;
        private WineMomentImageAdapter mImageAdapter;
        private List<String> imageUrls;

        MyWineMomentHolder(View itemView) {
            super(itemView);
            ultraViewPager = itemView.findViewById(R.id.ultra_viewpager_my_wine_list_layout);
            myWineListRootLayout = itemView.findViewById(R.id.my_wine_list_root_layout);
            wineListName = itemView.findViewById(R.id.wine_list_name);
            wineListShareButton = itemView.findViewById(R.id.wine_share_button);
            wineListMomentNotes = itemView.findViewById(R.id.wine_list_moment_notes);
            wineListLocationImage = itemView.findViewById(R.id.my_moment_location_image);
            wineListLocation = itemView.findViewById(R.id.wine_list_location);
            wineListDate = itemView.findViewById(R.id.wine_list_date);
            wineListLikeInfo = itemView.findViewById(R.id.wine_likes);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition gives the position at tap time, which can differ from the one
            // bound; it is RecyclerView.NO_POSITION while the item is being removed.
            int position = getAdapterPosition();
            if (onItemClickListener != null) {
                onItemClickListener.OnMyWineItemClickListener(v, position, isLovedLabel, isSearchResult);
            }
        }

        public void setOnWineItemClickListener(RecyclerViewListener.OnMyWineItemClickListener listener) {
            onItemClickListener = listener;
        }
    }

    /**
     * Rebuilds the card's image pager on every bind, with image tap and long-press callbacks that
     * report the bound position and flags; those two listeners must be registered before the user
     * touches an image.
     */
    private void setImageSlider(final int position, final MyWineMomentHolder holder) {
        holder.ultraViewPager.setVisibility(View.VISIBLE);
        holder.ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // Detaching the old adapter first drops the previous row's pages before the new adapter is
        // attached.
        holder.ultraViewPager.setAdapter(null);
        holder.mImageAdapter = new WineMomentImageAdapter(activity, holder.imageUrls, true);
        holder.mImageAdapter.setOnClickImageListener(new WineMomentImageAdapter.OnClickImageListener() {
            @Override
            public void onClickImage() {
                onClickImageListListener.onClickImageList(position, isLovedLabel, isSearchResult);
            }
        });
        holder.mImageAdapter.setOnLongClickImageListener(new WineMomentImageAdapter.OnLongClickImageListener() {
            @Override
            public void onLongClickImage() {
                onLongClickImageListListener.onLongClickImageList(position, isLovedLabel, isSearchResult);
            }
        });
        holder.ultraViewPager.setAdapter(holder.mImageAdapter);
        // The bullet indicator is set up only for two or more images; a single image gets none.
        if (holder.imageUrls.size() > 1) {
            setBulletIndicator(holder.ultraViewPager);
        }
    }

    /**
     * Sets up a horizontal bullet row centred at the bottom, using tcg_orange for the current page
     * and dine_in_color for the others, with a bottom margin of 15. The radius of 4dp is converted
     * to pixels for the screen, e.g. 8 pixels at density 2.0.
     */
    private void setBulletIndicator(UltraViewPager ultraViewPager) {
        ultraViewPager.initIndicator();
        ultraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(activity.getResources().getColor(R.color.tcg_orange))
                .setNormalColor(activity.getResources().getColor(R.color.dine_in_color))
                .setMargin(0, 0, 0, 15)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        4, activity.getResources().getDisplayMetrics()));
        ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // build applies the settings made above, so it must come after every setter.
        ultraViewPager.getIndicator().build();
    }
}
