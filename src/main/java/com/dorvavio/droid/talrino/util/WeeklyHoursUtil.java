/*
 * Turns per-day hours records into seven WorkHour entries, one per weekday, each holding the main
 * open and close times plus a list of other service hours. Records use Calendar day numbers, where
 * 1 is Sunday and 7 is Saturday. Times arrive as "h:mm a" text and are rewritten as "HH:mm:ss".
 * Each public getter stores its list in mWeeklyHoursList, which getAvailableRestaurantHour reads,
 * so that helper depends on the caller storing the list first.
 */
package com.dorvavio.droid.talrino.util;

import android.util.Log;

import com.dorvavio.droid.talrino.ui.model.RestaurantWorkHourDetail;
import com.dorvavio.droid.talrino.ui.model.WeeklyHours;
import com.dorvavio.droid.talrino.ui.model.WorkHour;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeeklyHoursUtil {
	private static WeeklyHoursUtil mWeeklyHoursUtil = null;

	public static final String HOLIDAY_MESSAGE_RESTAURANT_LEVEL = "Holiday Message Restaurant Level";

	private List<WeeklyHours> mWeeklyHoursList;
	/**
	 * Day names are repeated so that an index from 0 to 12 covers a week starting on any day
	 * without wrapping; getWeeklyHour reads indices week-1 through week+5.
	 */
	private final static String foo[] = {"sun", "mon", "tue", "wed", "thu", "fri", "sat", "sun", "mon", "tue", "wed", "thu", "fri"};
	private static final String WEB_AHEAD_SERVICE_NAME = "WEBAHEAD";

	/**
	 * All callers share this one instance, and therefore share mWeeklyHoursList.
	 */
	public static WeeklyHoursUtil getInstance() {
		if (mWeeklyHoursUtil == null) {
			mWeeklyHoursUtil = new WeeklyHoursUtil();
		}
		return mWeeklyHoursUtil;
	}

	public List<WorkHour> getWeeklyHours(List<WeeklyHours> mWeeklyHoursList) {
		return getWeeklyHour(mWeeklyHoursList, "OP", null);
	}

	/**
	 * startDay is a day number from 1 to 7 where the seven entries begin; for example, 2 gives mon
	 * through sun.
	 */
	public List<WorkHour> getWeeklyHours(List<WeeklyHours> mWeeklyHoursList, int startDay) {
		return getWeeklyHour(mWeeklyHoursList, "OP", startDay);
	}

	public List<WorkHour> getWeeklyHours(List<WeeklyHours> weeklyHoursList, String openHoursCode, String timeZoneId) {
		this.mWeeklyHoursList = weeklyHoursList;
		// Today's day is taken in timeZoneId when given, otherwise in the device zone; an ID that
		// TimeZone does not recognise yields GMT.
		Calendar calendar = Calendar.getInstance();
		if (timeZoneId != null) {
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
			calendar.setTimeZone(timeZone);
		}

		List<WorkHour> workHourList = new ArrayList<WorkHour>();
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

		// Today through Saturday come first, then the loop wraps from Sunday. For Wednesday (4),
		// this gives days 4 to 7, then a limit of 8-4=4, so days 1 to 3, for seven entries.
		for (int i = currentDay; i < 8; i++) {
			workHourList.add(getAvailableRestaurantHour(i, openHoursCode));
		}
		int remainingLimit = 8 - workHourList.size();
		for (int i = 1; i < remainingLimit; i++) {
			workHourList.add(getAvailableRestaurantHour(i, openHoursCode));
		}
		return workHourList;
	}

	/**
	 * Builds one entry for Calendar day i, labelled with the sentence-cased US short weekday name
	 * such as "Mon". Unlike getWeeklyHour, its detail rows also carry displayOrder.
	 */
	private WorkHour getAvailableRestaurantHour(int i, String openHoursCode) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.US);
		List<RestaurantWorkHourDetail> restaurantWorkHourDetailList = new ArrayList<RestaurantWorkHourDetail>();
		SimpleDateFormat displayWebFormat = new SimpleDateFormatterUS("h:mm a");
		SimpleDateFormat serverWebFormat = new SimpleDateFormatterUS("HH:mm:ss");
		WorkHour workHour = new WorkHour();
		calendar.set(Calendar.DAY_OF_WEEK, i);
		workHour.setDayId(sentenceCaseText(simpleDateFormat.format(calendar.getTime())));
		if (mWeeklyHoursList != null) {
			for (WeeklyHours workHours : mWeeklyHoursList) {
				// Every record for the day is visited. A record whose code matches openHoursCode,
				// ignoring case, sets the main times, and a later match overwrites an earlier one;
				// other records become detail rows unless their service name is WEBAHEAD. The
				// holiday flag comes from the last record seen.
				if (workHours.getDayOfWeek() == i) {
					workHour.setHoliday(workHours.isHolidayToday());
					try {
						// For example, "9:30 PM" is rewritten below as 21:30:00. A record that
						// fails to parse is logged and skipped, but it keeps the holiday flag it
						// already set.
						Date startTime = displayWebFormat.parse(workHours.getStartTime());
						Date endTime = displayWebFormat.parse(workHours.getEndTime());
						if (workHours.getHourCode() != null && workHours.getHourCode().equalsIgnoreCase(openHoursCode)) {
							workHour.setOpen(serverWebFormat.format(startTime));
							workHour.setClose(serverWebFormat.format(endTime));
						} else {
							RestaurantWorkHourDetail restaurantWorkHourDetail = new RestaurantWorkHourDetail();
							restaurantWorkHourDetail.setHourCode(workHours.getHourCode());
							restaurantWorkHourDetail.setServiceName(workHours.getHourTypeDesc());
							restaurantWorkHourDetail.setOpen(serverWebFormat.format(startTime));
							restaurantWorkHourDetail.setClose(serverWebFormat.format(endTime));
							restaurantWorkHourDetail.setDisplayOrder(workHours.getDisplayOrder());
							if (!restaurantWorkHourDetail.getServiceName().equalsIgnoreCase(WEB_AHEAD_SERVICE_NAME)) {
								restaurantWorkHourDetailList.add(restaurantWorkHourDetail);
							}
						}

					} catch (ParseException e) {
						Log.e("ERROR", "a parse exception was thrown", e);
					}
				}
			}
			// When no main-code record is usable, the day shows 00:00:00 for both times and is
			// forced to holiday; with a null list this step is skipped.
			if (workHour.getOpen() == null || workHour.getClose() == null) {
				workHour.setOpen("00:00:00");
				workHour.setClose("00:00:00");
				workHour.setHoliday(true);
			}
		}
		workHour.setDetails(restaurantWorkHourDetailList);
		return workHour;
	}

	/**
	 * Lower-cases the text, splits it on ". " and capitalises each piece, so "OPEN. NOW" gives
	 * "Open. Now". Every piece must be non-empty, because charAt(0) is read.
	 */
	public static String sentenceCaseText(String inputstr) {
		String[] strArray = inputstr.toLowerCase().split("\\. ");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < strArray.length; i++) {
			String s = strArray[i];
			builder.append(String.valueOf(s.charAt(0)).toUpperCase());
			builder.append(s.substring(1, s.length()));
			if (i < strArray.length - 1) {
				builder.append(". ");
			}
		}
		return builder.toString();
	}

	/**
	 * Returns seven entries; with week null the names start at "sun" (foo[0]) with data days 1..7,
	 * otherwise names start at foo[week - 1].
	 */
	public List<WorkHour> getWeeklyHour(List<WeeklyHours> weeklyHoursList, String openHoursCode, Integer week) {
		this.mWeeklyHoursList = weeklyHoursList;
		List<WorkHour> workHourList = new ArrayList<WorkHour>();
		SimpleDateFormat displayWebFormat = new SimpleDateFormatterUS("h:mm a");
		SimpleDateFormat serverWebFormat = new SimpleDateFormatterUS("HH:mm:ss");
		for (int i = 1; i < 8; i++) {
			WorkHour workHour = new WorkHour();
			int dayOfWeek = i;
			if (week == null) {
				workHour.setDayId(foo[i - 1]);
			} else {
				// With week set, dayOfWeek first holds the foo index week-2+i and then becomes the
				// day number one higher. For week 5 and i 4, this gives index 7 ("sun") and day 8.
				// week must lie between 1 and 7 to keep the index inside foo.
				dayOfWeek = week - 2 + i;
				workHour.setDayId(foo[dayOfWeek]);
				dayOfWeek = dayOfWeek + 1;
			}

			List<RestaurantWorkHourDetail> restaurantWorkHourDetailList = new ArrayList<RestaurantWorkHourDetail>();
			// A single subtraction is enough, because the largest value is 13 (week 7, i 7,
			// "fri"), which maps to day 6.
			if (dayOfWeek > 7) {
				dayOfWeek = dayOfWeek - 7;
			}
			if (mWeeklyHoursList != null) {
				for (WeeklyHours workHours : mWeeklyHoursList) {
					if (workHours.getDayOfWeek() == dayOfWeek) {
						workHour.setHoliday(workHours.isHolidayToday());
						try {
							Date startTime = displayWebFormat.parse(workHours.getStartTime());
							Date endTime = displayWebFormat.parse(workHours.getEndTime());
							if (workHours.getHourCode() != null && workHours.getHourCode().equalsIgnoreCase(openHoursCode)) {
								workHour.setOpen(serverWebFormat.format(startTime));
								workHour.setClose(serverWebFormat.format(endTime));
							} else {
								RestaurantWorkHourDetail restaurantWorkHourDetail = new RestaurantWorkHourDetail();
								restaurantWorkHourDetail.setHourCode(workHours.getHourCode());
								restaurantWorkHourDetail.setServiceName(workHours.getHourTypeDesc());
								restaurantWorkHourDetail.setOpen(serverWebFormat.format(startTime));
								restaurantWorkHourDetail.setClose(serverWebFormat.format(endTime));
								if (!restaurantWorkHourDetail.getServiceName().equalsIgnoreCase(WEB_AHEAD_SERVICE_NAME)) {
									restaurantWorkHourDetailList.add(restaurantWorkHourDetail);
								}
							}
						} catch (ParseException e) {
							Log.e("ERROR", "a parse exception was thrown", e);
						}
					}
				}
				if (workHour.getOpen() == null || workHour.getClose() == null) {
					workHour.setOpen("00:00:00");
					workHour.setClose("00:00:00");
					workHour.setHoliday(true);
				}
			}
			workHour.setDetails(restaurantWorkHourDetailList);
			workHourList.add(workHour);
		}
		return workHourList;
	}

}
