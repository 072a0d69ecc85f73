/*
 * Shows private dining rooms in a RecyclerView, one item_room row per model in the list given to
 * the constructor. Binding sets the uppercased room name and renders the model's HTML content as
 * styled text. When the device is connected, it also loads the room image at a size derived from
 * the row's measured width. The call and request form icons report the bound position to listeners
 * that the owner sets through the two setters, and each listener must be set before its icon is
 * clicked.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.PrivateDiningRoomContentModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.util.List;

/** Rooms List Adapter
 *  Inflates layout to RecyclerView
 */
public class RoomsListAdapter extends RecyclerView.Adapter<RoomsListAdapter.RoomScreenItemHolder> {
    /**
     * Held by reference, as the constructor assigns it directly; the item count and bound rows
     * follow this list, so a caller that changes it must notify the adapter.
     */
    private List<PrivateDiningRoomContentModel> roomContentModelList;
    private Context mContext;
    /**
     * Null until the matching setter is called; the click handlers call these without a null
     * check.
     */
    private OnClickCallButtonListener onClickCallButtonListener;
    private OnClickRequestFormButtonListener onClickRequestFormButtonListener;


    public RoomsListAdapter(Context pContext, List<PrivateDiningRoomContentModel> pRoomContentModelList) {
        mContext = pContext;
        this.roomContentModelList = pRoomContentModelList;
    }

    @Override
    public RoomScreenItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.item_room, parent, false);
        return new RoomScreenItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final RoomScreenItemHolder holder, final int position) {
        // A null model still gets its tags and click listeners, but its text and image are left as
        // the recycled holder had them.
        final PrivateDiningRoomContentModel roomContentModel = roomContentModelList.get(position);
        // Each child view carries the row's holder as its tag, so code given only the view can get
        // back to the holder.
        holder.parentRoom.setTag(holder);
        holder.roomName.setTag(holder);
        holder.maxGuest.setTag(holder);
        holder.roomImageView.setTag(holder);
        holder.callButton.setTag(holder);
        holder.requestFormButton.setTag(holder);
        if(roomContentModel != null) {
            holder.roomName.setText(roomContentModel.getName().toUpperCase());
            // Newline and tab characters are stripped before Html.fromHtml turns the markup into
            // styled text for maxGuest.
            String richTextString = roomContentModel.getContent().replace("\n", "").replace("\t", "");
            holder.maxGuest.setText(Html.fromHtml(richTextString));
            // Measuring with UNSPECIFIED specs gives the row's unconstrained content width, which
            // sizes the image request below.
            holder.parentRoom.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The image width is computed once per holder and reused after recycling. It is the
            // measured width plus 55 percent, so a measured width of 400 gives 400 + 220 = 620.
            if(holder.widthImage ==0) {
                holder.width = holder.parentRoom.getMeasuredWidth();
                holder.widthImage = holder.width + ((holder.width * 55) /100);
            }
            if (CommonUtils.isConnected(mContext)) {
                // The requested height is 58 percent of the image width in integer arithmetic,
                // e.g. 620 * 58 / 100 = 359, and board_room is the placeholder drawable. Offline,
                // no load starts and the view keeps its current drawable.
                PicassoUtil.getInstance().loadImage(mContext, holder.roomImageView,
                        roomContentModel.getImagePath(), R.drawable.board_room,
                        holder.widthImage, (holder.widthImage * 58) /100);
                holder.roomImageView.setAdjustViewBounds(true);
            }
        }
        //update room call button
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so the listener receives the index
                // the row had when it was last bound.
                onClickCallButtonListener.onClickCallButton(position);
            }
        });

        //update room form button
        holder.requestFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRequestFormButtonListener.onClickRequestFormButton(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return roomContentModelList.size();
    }

    /**
     * Looks up the row's child views once per inflated row. width and widthImage start at 0, which
     * onBindViewHolder reads as not yet measured.
     */
    static class RoomScreenItemHolder extends RecyclerView.ViewHolder {
        LinearLayout parentRoom;
        TextView roomName;
        TextView maxGuest;
        ImageView roomImageView;
        ImageView callButton;
        ImageView requestFormButton;
        int width;
        int widthImage;
        RoomScreenItemHolder(View itemView) {
            super(itemView);
            parentRoom = (LinearLayout) itemView.findViewById(R.id.room_parent);
            roomName = (TextView) itemView.findViewById(R.id.roomName);
            maxGuest = (TextView) itemView.findViewById(R.id.maxGuest);
            roomImageView = (ImageView) itemView.findViewById(R.id.roomImage);
            callButton = (ImageView) itemView.findViewById(R.id.call_icon);
            requestFormButton = (ImageView) itemView.findViewById(R.id.reservation_form_icon);
        }
    }

    /** set on click call button listener**/
    public void setOnClickCallButtonListener(OnClickCallButtonListener onClickCallButtonListener) {
        this.onClickCallButtonListener = onClickCallButtonListener;
    }

    /** set on click request form button listener**/
    public void setOnClickRequestFormButtonListener(
            OnClickRequestFormButtonListener onClickRequestFormButtonListener) {
        this.onClickRequestFormButtonListener = onClickRequestFormButtonListener;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify a slot in the list rather than a particular room.
        return position;
    }

    /**
     * On click call button listener
     */
    public interface OnClickCallButtonListener {
        /**
         * On click call button
         *
         * @param position
         */
        void onClickCallButton(int position);
    }

    /**
     * On click request form button listener
     */
    public interface OnClickRequestFormButtonListener {
        /**
         * On click request form button
         *
         * @param position
         */
        void onClickRequestFormButton(int position);
    }
}
