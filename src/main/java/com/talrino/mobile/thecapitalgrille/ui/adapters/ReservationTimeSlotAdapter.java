/*
 * Lays out reservation time slots itself instead of acting as an Android list adapter: createView
 * inflates one timeslot_reservation_item per string and adds it straight into the given parent
 * ViewGroup. Slot widths come from the device screen width, divided by three. The slot equal to
 * selectedTimeSlot is highlighted and kept for getSelectedSlotTextView. Callers set data with
 * appendData and a listener with setTimeSlotClickedListener, then call notifyDataSetChanged, which
 * empties the parent and rebuilds every row. Taps report the slot text and its index to the
 * listener.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationTimeSlotAdapter {

    public static final int DP_15 = 15;
    public static final int DP_20 = 20;

    private static final int ADD_INDEX_DEFAULT = 1;
    private List<String> timeSlots = new ArrayList<>();
    private Context mContext;
    private String selectedTimeSlot;
    private TimeSlotClickedListener timeSlotClickedListener;
    private ViewGroup parentView;
    private TextView selectedSlotTextView;
    private boolean isFromMakeReservationScreen;

    private int reservationTimeSlotContainerWidth;

    /**
     * Minimum width in pixels used by getTimeSlotWidth.
     */
    private static final int MIN_CONTAINER_WIDTH = 900;

    public static final int HEIGHT_OF_TIME_SLOT_VIEW = 37;
    /**
     * Display density, read on the first dp conversion and cached for later ones.
     */
    private Float density;

    /**
     * context must be an Activity, because getDeviceScreenSize casts it to read the display size.
     */
    public ReservationTimeSlotAdapter(Context context, ViewGroup parentView, String selectedTimeSlot, boolean isFromMakeReservationScreen ) {
        mContext = context;
        this.parentView = parentView;
        this.selectedTimeSlot = selectedTimeSlot;
        this.isFromMakeReservationScreen = isFromMakeReservationScreen;
    }

    public void setTimeSlotClickedListener(TimeSlotClickedListener timeSlotClickedListener){
        this.timeSlotClickedListener = timeSlotClickedListener;
    }
    public void setSelectedTimeSlot(String selectedTimeSlot){
        this.selectedTimeSlot = selectedTimeSlot;
    }
    public void appendData(List<String> timeSlots) {
        // Replaces the current list rather than appending to it, and keeps the caller's list by
        // reference. No views change until notifyDataSetChanged or createView runs.
        this.timeSlots = timeSlots;
    }

    private String getItem(int position) {
        return timeSlots.get(position);
    }

    /**
     * Empties the list object last given to appendData, which is the caller's own list, and
     * removes all slot views. Nothing happens when the list is null.
     */
    public void clear() {
        if(null != timeSlots) {
            timeSlots.clear();
            parentView.removeAllViews();
        }
    }

    public void notifyDataSetChanged(){
        parentView.removeAllViews();
        createView();
    }

    /**
     * Rows are added after whatever the parent already holds, so calling this without removing
     * views first repeats the slots. notifyDataSetChanged clears the parent before calling it.
     */
    public void createView() {
        getDeviceScreenSize();
        for (int i = 0 ; i<timeSlots.size(); i++) {
            String item = getItem(i);
            View rowView = null;
            rowView = LayoutInflater.from(mContext).inflate(
                    R.layout.timeslot_reservation_item, parentView, false);
            TimeSlotItemHolder holder = new TimeSlotItemHolder();
            holder.timeSlotTextView = (TextView) rowView
                    .findViewById(R.id.timeslot_item);
            LinearLayout.LayoutParams params = getLayoutParamForHolder(getDeviceScreenSize(), i);
            holder.timeSlotTextView.setLayoutParams(params);

            if(null != item){
                holder.timeSlotTextView.setText(item);
            }
            // The selection is matched ignoring case. If several slots match, the last one becomes
            // selectedSlotTextView.
            if(selectedTimeSlot != null && selectedTimeSlot.equalsIgnoreCase(item)) {
                holder.timeSlotTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tcg_brown));
                holder.timeSlotTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                selectedSlotTextView = holder.timeSlotTextView;
            }

            final int finalPosition = i;
            holder.timeSlotTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finalPosition is captured per row. The listener is read with no null check,
                    // so it must be set before any slot is tapped.
                    timeSlotClickedListener.onTimeSlotItemClick(getItem(finalPosition),finalPosition );
                }
            });
            parentView.addView(rowView);
        }
    }

    private class TimeSlotItemHolder {
        protected TextView timeSlotTextView;
    }

    public interface TimeSlotClickedListener{
        void onTimeSlotItemClick(String selectedTimeSlotItem, int position);
    }

    @NonNull
    private LinearLayout.LayoutParams getLayoutParamForHolder(int size, int position) {
        //Set margin for row
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every slot gets a 15dp left margin, and only the last slot also gets a 15dp right
        // margin.
        if( position == timeSlots.size() - 1 ) {
            params.setMargins(getDpToPixel(DP_15), 0, getDpToPixel(DP_15), 0);
        } else {
            params.setMargins(getDpToPixel(DP_15), 0, 0, 0);
        }

        // Four margins are shared among three slots, so each slot gives up 4/3 of one margin. At
        // density 3 on a 1080px screen outside the make-reservation screen: margin 45px,
        // widthOfMargin 60, width 360 - 60 = 300. On the make-reservation screen the margin is
        // 20dp, so 80 and 280.
        int widthOfMargin =  4 * (getDpToPixel(isFromMakeReservationScreen ? DP_20 : DP_15)) / 3;
        int widthOfTimeSlot =  (size / 3) - widthOfMargin;
        int heightOfTimeSlot = getDpToPixel(HEIGHT_OF_TIME_SLOT_VIEW);

        params.height = heightOfTimeSlot;
        params.width = widthOfTimeSlot;
        return params;
    }

    // Stores the width of the time slot container
    public void setReservationTimeSlotContainerWidth(int reservationTimeSlotContainerWidth){
        this.reservationTimeSlotContainerWidth = reservationTimeSlotContainerWidth;
    }

    private int getDpToPixel(int dp){
        if(density == null) {
            density = mContext.getResources().getDisplayMetrics().density;
        }
        // Rounds to the nearest pixel: 15dp at density 2.625 gives 39.375 + 0.5 = 39.875, cast to
        // 39.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Subtracts 60dp from parentWidth, raises the result to at least 900 pixels, then divides it
     * evenly. For example, 1080px at density 3 gives 1080 - 180 = 900, and 900 / 3 = 300.
     */
    private int getTimeSlotWidth(int parentWidth, int divisor){
        int actualWidth = parentWidth - getDpToPixel(20 * 3);
        if(actualWidth < MIN_CONTAINER_WIDTH){
            actualWidth = MIN_CONTAINER_WIDTH;
        }
        return (actualWidth / divisor);
    }

    public int getDeviceScreenSize(){
        // Returns the default display width in pixels. The cast throws ClassCastException if the
        // context is not an Activity.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Null until a createView run finds a slot matching selectedTimeSlot.
     */
    public TextView getSelectedSlotTextView(){
        return selectedSlotTextView;
    }
}
