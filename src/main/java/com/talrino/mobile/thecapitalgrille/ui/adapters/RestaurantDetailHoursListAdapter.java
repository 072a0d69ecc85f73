package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.DateUtils;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The adapter for the work hours of a restaurant.
 * It assumes that the work hour objects in the list have been sorted with
 * today first.
 *
 * The title will only display "today" for the first row and the day names
 * for the remaining rows.
 */
public class RestaurantDetailHoursListAdapter extends BaseAdapter {
    private static final String THU_ID = "thu";
    private static final String FRI_ID = "fri";
    private static final String SAT_ID = "sat";
    private static final String SUNDAY = "Sunday";
    private static final String MONDAY = "Monday";
    private static final String MON_ID = "mon";
    private static final String TUESDAY = "Tuesday";
    private static final String TUE_ID = "tue";
    private static final String WED_ID = "wed";
    private List<WorkHour> workHours;
    private RestaurantDetail restaurantDetail; //used to wire up timezone.
    private int currentDay;
    private Context context;
    private static final String WEDNESDAY = "Wednesday";
    private static final String THURSDAY = "Thursday";
    private static final String FRIDAY = "Friday";
    private static final String SATURDAY = "Saturday";

    /**
     * The constructor for restaurant detail hours.
     *
     * @param context the context used to inflate the rows
     * @param workHours the work hours, today first
     * @param dayOfWeek the current Calendar day of the week
     * @param restaurantDetail the restaurant whose time zone is used
     */
    public RestaurantDetailHoursListAdapter(final Context context,
                                            final List<WorkHour> workHours,
                                            final int dayOfWeek,
                                            final RestaurantDetail restaurantDetail) {

        this.context = context;
        this.workHours = workHours;
        this.restaurantDetail = restaurantDetail;
        // This maps Calendar days so that Monday becomes 0 and Sunday becomes -1.
        currentDay = dayOfWeek - Calendar.MONDAY;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final RestaurantWorkHourHolder menuItem;
        LayoutInflater inflater = null;
        final WorkHour item = (WorkHour) getItem(position);
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.restaurant_work_hour_item, null);
            menuItem = new RestaurantWorkHourHolder();
            menuItem.dayNameTv = (TextView) convertView
                    .findViewById(R.id.week_dayname_text);
            menuItem.serviceTimeDailyTv = (TextView) convertView
                    .findViewById(R.id.week_daytime_text);
            convertView.setTag(menuItem);
        } else {
            menuItem = (RestaurantWorkHourHolder) convertView.getTag();
        }
        // The first row is labelled "today" because the list is ordered with today first.
        if(position == 0){
          menuItem.dayNameTv.setText(context.getResources().getString(R.string.work_hour_today_info));

        }else{
            menuItem.dayNameTv.setText(refactorWorkHourDayId(item.getDayId()));
        }

        // Open and close times arrive as "HH:mm:ss". For example, "17:00:00" shows as "5:00PM".
        final SimpleDateFormatterUS timeParser = new SimpleDateFormatterUS("HH:mm:ss");
        Date openHours = null;
        Date closeHours = null;
        // If the open time fails to parse, the close time is not tried, so both sides show blank
        // around the " - ".
        try {
            openHours = timeParser.parse(item.getOpen());
            closeHours = timeParser.parse(item.getClose());
        } catch (Exception ex) {
            Log.i(this.toString(), "ERROR : " + ex);
        }
        SimpleDateFormatterUS timeformat = new SimpleDateFormatterUS("h:mma");

        String openTime = "";
        String closeTime = "";
        if(openHours != null) {
            openTime = timeformat.format(openHours);
        }

        if(closeHours != null) {
            closeTime = timeformat.format(closeHours);
        }

        menuItem.serviceTimeDailyTv.setText(openTime + " - " + closeTime);

        // Bold is set only on the first row and never cleared. A recycled view that was row 0
        // stays bold in later positions.
        if(position == 0){
            menuItem.dayNameTv.setTypeface(null, Typeface.BOLD);
            menuItem.serviceTimeDailyTv.setTypeface(null, Typeface.BOLD);
        }
        // Holiday text replaces the hours. On the first row it uses the "closed today" wording.
        if(item.isHoliday()) {
            menuItem.serviceTimeDailyTv.setText(R.string.holiday_hours_closed);
            if(position == 0){
                menuItem.serviceTimeDailyTv.setText(R.string.holiday_hours_restaurant_closed_today);
            }
        }
        return convertView;
    }
    /**
     * Any id not matched above, including null, falls through to Sunday.
     */
    private String refactorWorkHourDayId(String dayId){
        if(MON_ID.equalsIgnoreCase(dayId)){
            return MONDAY;
        }else if(TUE_ID.equalsIgnoreCase(dayId)){
            return TUESDAY;
        }else if(WED_ID.equalsIgnoreCase(dayId)){
            return WEDNESDAY;
        }else if(THU_ID.equalsIgnoreCase(dayId)){
            return THURSDAY;
        }else if(FRI_ID.equalsIgnoreCase(dayId)){
            return FRIDAY;
        }else if(SAT_ID.equalsIgnoreCase(dayId)){
            return SATURDAY;
        }else{
            return  SUNDAY;
        }
    }

    class RestaurantWorkHourHolder {
        protected TextView dayNameTv;
        protected TextView holidayLabel;
        protected TextView serviceTimeDailyTv;
    }

    /**
     * Return the number associated with a day of the week
     * That can be used for a position in a list of days.
     *
     * @param dayName the short day name
     * @return the Calendar day of the week, or 0 if none matches
     */
    private int getDayIndex(final String dayName) {
        // The calendar uses the restaurant's time zone, and "EEE" uses the default locale's short
        // day names.
        final Calendar cal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        final SimpleDateFormat format = new SimpleDateFormat("EEE");
        int dayOfWeek = 0;
        // Calendar days run 1 to 7. When nothing matches, 0 is returned.
        for (int i = 1; i < 8; i++) {
            cal.set(Calendar.DAY_OF_WEEK, i);
            if (format.format(cal.getTime()).equalsIgnoreCase(dayName)) {
                dayOfWeek = i;
            }
        }
        return dayOfWeek;
    }

    @Override
    public int getCount() {
        return workHours.size();
    }

    @Override
    public Object getItem(final int position) {
        return workHours.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }
}
