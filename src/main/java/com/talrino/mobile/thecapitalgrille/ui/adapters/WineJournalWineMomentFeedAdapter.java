/*
 * Binds wine moment posts into RecyclerView rows. Each row shows the poster's picture and name,
 * the date, the like count, the wine name, a note, an optional location, a super-user badge and a
 * horizontal image pager. Every bind rebuilds the row from the model and from the login flag and
 * stored profile JSON in preferences; those decide whether the like icon starts selected. Taps go
 * to separately registered listeners. Row clicks go through the holder, and like taps pass the
 * holder so the host can call setLikeStatus. Image taps pass the row position, and badge taps pass
 * no arguments.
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
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.List;

public class WineJournalWineMomentFeedAdapter
    extends RecyclerView.Adapter<WineJournalWineMomentFeedAdapter.WineMomentFeedHolder> {
  private List<WineMomentFeedsModel> momentsFeedData;
  private RecyclerViewListener.OnItemClickListener mListener;
  private OnClickLikeButtonListener onClickLikeButtonListener;
  private OnClickImageListListener onClickImageListListener;
  private OnClickEnthusiastListener onClickEnthusiastListener;
  private String userProfileString;
  private UserProfileModel userProfile;
  private boolean isLogin;
  private Activity activity;

  /**
   * The context is cast to Activity, so a non-Activity context throws ClassCastException here. The
   * list is kept by reference, so setItems and outside changes act on the same rows.
   */
  public WineJournalWineMomentFeedAdapter(Context activity, List<WineMomentFeedsModel> momentsFeedData) {
    this.activity = (Activity) activity;
    this.momentsFeedData = momentsFeedData;
  }

  /**
   * Appends to the shared list without notifying the RecyclerView, so the caller must call a
   * notify method for the new rows to appear.
   */
  public void setItems(List<WineMomentFeedsModel> wineMomentFeedsModel) {
    momentsFeedData.addAll(wineMomentFeedsModel);
  }

  @Override
  public WineMomentFeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_wine_journal_wine_moments_feed_list, parent, false);
    WineMomentFeedHolder holder = new WineMomentFeedHolder(view);
    // The item listener is handed over when the holder is created, so setOnItemClickListener must
    // be called before rows are created for those rows to report clicks.
    holder.setOnItemClickListener(mListener);
    return holder;
  }

  @Override
  public void onBindViewHolder(final WineMomentFeedHolder holder, final int position) {
    final WineMomentFeedsModel data = momentsFeedData.get(position);
    String momentId = data.getMomentId();
    // Preferences are read and the profile JSON is parsed on every bind, so the like icon follows
    // the latest stored profile. The isLogin, userProfileString and userProfile fields are
    // overwritten each time.
    isLogin = PreferenceManager.LOGIN.getBooleanValue(activity);
    if (isLogin) {
      userProfileString = PreferenceManager.USER_PROFILE.getStringValue(activity);
      userProfile = CommonUtils.convertJsonToClass(userProfileString, UserProfileModel.class);
      // When the profile or its user info is null, neither branch below sets the icon.
      if (userProfile != null && userProfile.getUserInfo() != null) {
        List<String> likedMomentIds = userProfile.getUserInfo().getLikedMomentId();
        if (likedMomentIds != null && likedMomentIds.contains(momentId)) {
          holder.wineFeedLikeButton.setImageResource(R.drawable.liked_selected);
          // The "liked" tag marks the icon as selected for code that reads the tag; setLikeStatus
          // sets the same tag.
          holder.wineFeedLikeButton.setTag("liked");
        } else {
          holder.wineFeedLikeButton.setImageResource(R.drawable.liked_unselected);
        }
      }
    } else {
      holder.wineFeedLikeButton.setImageResource(R.drawable.liked_unselected);
    }
    // Picasso shows the default profile drawable while the poster's picture loads.
    Picasso.with(activity).load(data.getUserInfo().getPicture()).placeholder(activity.getResources().getDrawable(
        R.drawable.ic_profile_default)).into(holder.wineFeedPhoto);
    holder.imageUrls = data.getImageUrls();
    // Despite the variable name, this is the poster's full name: first and last name joined by one
    // space.
    String wineName = data.getUserInfo().getName().getFirstname() + " " + data.getUserInfo().getName().getLastname();
    holder.wineFeedName.setText(wineName);
    holder.wineFeedDate.setText(CommonUtils.getDateFormatted(data.getDatePosted()));
    // The format string takes the count and a plural suffix. A count of 3 passes "3" and "s";
    // counts of 0 or 1 pass an empty suffix.
    if (data.getNumberOfLikes() > 1) {
      holder.wineFeedLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, String.valueOf(
          data.getNumberOfLikes()), "s"));
    } else {
      holder.wineFeedLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, String.valueOf(
          data.getNumberOfLikes()), ""));
    }
    holder.wineFeedWineName.setText(CommonUtils.decodeAndDeEscape(data.getWine().getName()));
    // A null note shows as empty text and is not passed to the decoder.
    String note = "";
    if (data.getNote() != null) {
      note = CommonUtils.decodeAndDeEscape(data.getNote());
    }
    holder.wineFeedMomentNotes.setText(note);
    // An empty or null location sets the location row to GONE, so it takes no space.
    if (!CommonUtils.isEmptyTextOrNull(data.getLocation())) {
      holder.wineFeedLocationLayout.setVisibility(View.VISIBLE);
      holder.wineFeedLocation.setText(data.getLocation());
    } else {
      holder.wineFeedLocationLayout.setVisibility(View.GONE);
    }
    if (data.getUserInfo().isSuperWineUser()) {
      holder.wineFeedSuperWineUser.setVisibility(View.VISIBLE);
    } else {
      holder.wineFeedSuperWineUser.setVisibility(View.GONE);
    }
    // Rebuilt on every bind because the holder's image list was just replaced above.
    setImageSlider(position, holder);
    // The like listener is called without a null check, so setOnClickLikeButtonListener must run
    // before any like tap. The position captured is the one from this bind.
    holder.likeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickLikeButtonListener.onClickLikeButton(position, holder);
      }
    });
    // Also called without a null check, so setOnClickEnthusiastListener must run before a badge
    // tap.
    holder.wineFeedSuperWineUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickEnthusiastListener.onClickEnthusiast();
      }
    });
  }

  public void setOnClickLikeButtonListener(OnClickLikeButtonListener onClickLikeButtonListener) {
    this.onClickLikeButtonListener = onClickLikeButtonListener;
  }

  public void setOnClickEnthusiastListener(OnClickEnthusiastListener listener) {
    this.onClickEnthusiastListener = listener;
  }

  @Override
  public int getItemCount() {
    // A null list reports zero rows.
    return momentsFeedData != null ? momentsFeedData.size() : 0;
  }

  public void setOnItemClickListener(RecyclerViewListener.OnItemClickListener listener) {
    this.mListener = listener;
  }

  public void setOnClickImageListListener(OnClickImageListListener onClickImageListListener) {
    this.onClickImageListListener = onClickImageListListener;
  }

  /**
   * Needs holder.imageUrls to be set by onBindViewHolder first, because its size is read at the
   * end.
   */
  private void setImageSlider(final int position, final WineMomentFeedHolder holder) {
    holder.ultraViewPager.setVisibility(View.VISIBLE);
    holder.ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
    // Detaches the previous image adapter before building one for this row's URLs, since holders
    // are reused across posts.
    holder.ultraViewPager.setAdapter(null);
    holder.mImageAdapter = new WineMomentImageAdapter(activity, holder.imageUrls, true);
    holder.mImageAdapter.setOnClickImageListener(new WineMomentImageAdapter.OnClickImageListener() {
      @Override
      public void onClickImage() {
        // Reports the row position from bind time; the image listener is not null-checked, so it
        // must be set before a tap.
        onClickImageListListener.onClickImageList(position);
      }
    });
    holder.ultraViewPager.setAdapter(holder.mImageAdapter);
    // A post with a single image gets no bullet indicator.
    if (holder.imageUrls.size() > 1) {
      setBulletIndicator(holder.ultraViewPager);
    }
  }

  /**
   * Builds the dot indicator with an orange dot for the current page and the dine-in colour for
   * the others. The radius is 4dp converted to pixels, the bottom margin is 15, and the dots sit
   * centered at the bottom.
   */
  private void setBulletIndicator(UltraViewPager ultraViewPager) {
    ultraViewPager.initIndicator();
    ultraViewPager.getIndicator()
        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
        .setFocusColor(activity.getResources().getColor(R.color.tcg_orange))
        .setNormalColor(activity.getResources().getColor(R.color.dine_in_color))
        .setMargin(0, 0, 0, 15)
        .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
            activity.getResources().getDisplayMetrics()));
    // The two gravity flags use separate bits, so adding them gives the same value as OR-ing them.
    ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
    ultraViewPager.getIndicator().build();
  }

  /**
   * Shows a post as liked right after a tap: the model's count plus one and the selected icon. The
   * model's count is not changed here, so the next bind shows whatever the model holds.
   */
  public void setLikeStatus(int position, final WineMomentFeedHolder holder) {
    WineMomentFeedsModel data = momentsFeedData.get(position);
    userProfileString = PreferenceManager.USER_PROFILE.getStringValue(activity);
    userProfile = CommonUtils.convertJsonToClass(userProfileString, UserProfileModel.class);
    // A post with 1 stored like shows "2" with suffix "s"; a post with 0 shows "1" with an empty
    // suffix.
    int numberOfLikes = data.getNumberOfLikes() + 1;
    if (numberOfLikes > 1) {
      holder.wineFeedLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, String.valueOf(
          numberOfLikes), "s"));
    } else {
      holder.wineFeedLikeInfo.setText(activity.getResources().getString(R.string.wine_moment_likes, String.valueOf(
          numberOfLikes), ""));
    }
    holder.wineFeedLikeButton.setImageResource(R.drawable.liked_selected);
    holder.wineFeedLikeButton.setTag("liked");
  }

  /**
   * Caches the row's views and forwards whole-row clicks to the item listener along with the
   * current adapter position.
   */
  public static class WineMomentFeedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView wineFeedPhoto;
    private TextView wineFeedName;
    private TextView wineFeedDate;
    private TextView wineFeedLikeInfo;
    private TextView wineFeedWineName;
    private TextView wineFeedMomentNotes;
    private TextView wineFeedLocation;
    private LinearLayout wineFeedLocationLayout;
    private UltraViewPager ultraViewPager;
    /**
     * Set in onBindViewHolder and read by setImageSlider for the pager adapter.
     */
    private List<String> imageUrls;
    private WineMomentImageAdapter mImageAdapter;
    private RecyclerViewListener.OnItemClickListener mListener;
    private ImageView wineFeedLikeButton;
    private LinearLayout likeLayout;
    private LinearLayout wineFeedSuperWineUser;

    WineMomentFeedHolder(View view) {
      super(view);
      ultraViewPager = view.findViewById(R.id.ultra_viewpager_wine_feed_list_layout);
      wineFeedPhoto = view.findViewById(R.id.wine_feed_photo);
      likeLayout = view.findViewById(R.id.moment_feed_like_layout);
      wineFeedLikeButton = view.findViewById(R.id.like_icon);
      wineFeedSuperWineUser = view.findViewById(R.id.super_wine_user_layout);
      wineFeedName = view.findViewById(R.id.wine_feed_name);
      wineFeedDate = view.findViewById(R.id.wine_feed_date);
      wineFeedLikeInfo = view.findViewById(R.id.wine_feed_likes);
      wineFeedWineName = view.findViewById(R.id.wine_feed_wine_name);
      wineFeedMomentNotes = view.findViewById(R.id.wine_feed_moment_notes);
      wineFeedLocationLayout = view.findViewById(R.id.wine_feed_location_layout);
      wineFeedLocation = view.findViewById(R.id.wine_feed_location);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Read at click time; it can be NO_POSITION (-1) while the row is being removed, and that
      // value is passed on as is.
      int position = getAdapterPosition();
      if (mListener != null) {
        mListener.onItemClickListener(v, position);
      }
    }

    public void setOnItemClickListener(RecyclerViewListener.OnItemClickListener listener) {
      this.mListener = listener;
    }
  }

  /**
   * Receives the holder so the implementer can pass it back to setLikeStatus.
   */
  public interface OnClickLikeButtonListener {
    void onClickLikeButton(int position, WineMomentFeedHolder holder);
  }

  public interface OnClickImageListListener {
    void onClickImageList(int position);
  }

  public interface OnClickEnthusiastListener {
    void onClickEnthusiast();
  }
}
