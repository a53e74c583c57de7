/*
 * Static helpers convert between day-month-year text forms and between 12-hour and 24-hour time
 * strings, and measure gaps between two dates or between now and a given date-time. The public
 * static fields are shared mutable state defining an inclusive daily window, 07:00 to 22:00 by
 * default, that checkIsTimeValid tests. postTimes is that window as display text and is not
 * derived from the hour fields, so the two have to change together. The difference methods parse
 * in the default time zone and return 0 if parsing fails.
 */
package com.jalsaro.validation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TimeValidation {
	public static int startHour   = 7, endHour  = 22;
	public static int startMinute = 0, endMinute = 0;
	public static String postTimes = "07:00 AM to 10:00 PM";
	public static long   maxDays   = 29;

	/* Convert date format to yyyy mm dd */

	public static String convertDateStrType1(String dateStr) {

		HashMap<String, String> monthHashMap = new HashMap<>();
		monthHashMap.put("Jan", "01");
		monthHashMap.put("Feb", "02");
		monthHashMap.put("Mar", "03");
		monthHashMap.put("Apr", "04");
		monthHashMap.put("May", "05");
		monthHashMap.put("Jun", "06");
		monthHashMap.put("Jul", "07");
		monthHashMap.put("Aug", "08");
		monthHashMap.put("Sep", "09");
		monthHashMap.put("Oct", "10");
		monthHashMap.put("Nov", "11");
		monthHashMap.put("Dec", "12");
		// Expects day, month abbreviation and year separated by spaces, so "05 Mar yyyy" becomes
		// "yyyy-03-05"; an unknown month appears as the text "null", and fewer than three parts
		// throw ArrayIndexOutOfBoundsException.
		return dateStr.split(" ")[2] + "-" + monthHashMap.get(dateStr.split(" ")[1]) + "-" + dateStr.split(" ")[0];
	}

	public static int convertMonthToInteger(String monthStr) {
		HashMap<String, String> monthHashMap = new HashMap<>();

		monthHashMap.put("Jan", "01");
		monthHashMap.put("Feb", "02");
		monthHashMap.put("Mar", "03");
		monthHashMap.put("Apr", "04");
		monthHashMap.put("May", "05");
		monthHashMap.put("Jun", "06");
		monthHashMap.put("Jul", "07");
		monthHashMap.put("Aug", "08");
		monthHashMap.put("Sep", "09");
		monthHashMap.put("Oct", "10");
		monthHashMap.put("Nov", "11");
		monthHashMap.put("Dec", "12");

		// "Mar" returns 3; an unknown abbreviation maps to null, which makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(monthHashMap.get(monthStr));
	}

	public static String convertDateStrType2(String dateStr) {

		HashMap<String, String> monthHashMap = new HashMap<>();
		monthHashMap.put("01", "Jan");
		monthHashMap.put("02", "Feb");
		monthHashMap.put("03", "Mar");
		monthHashMap.put("04", "Apr");
		monthHashMap.put("05", "May");
		monthHashMap.put("06", "Jun");
		monthHashMap.put("07", "Jul");
		monthHashMap.put("08", "Aug");
		monthHashMap.put("09", "Sep");
		monthHashMap.put("1", "Jan");
		monthHashMap.put("2", "Feb");
		monthHashMap.put("3", "Mar");
		monthHashMap.put("4", "Apr");
		monthHashMap.put("5", "May");
		monthHashMap.put("6", "Jun");
		monthHashMap.put("7", "Jul");
		monthHashMap.put("8", "Aug");
		monthHashMap.put("9", "Sep");
		monthHashMap.put("10", "Oct");
		monthHashMap.put("11", "Nov");
		monthHashMap.put("12", "Dec");
		// The middle dash-separated part is the month, with or without a leading zero, so
		// "05-3-yyyy" and "05-03-yyyy" both give "05 Mar yyyy"; the outer parts are copied as they
		// are.
		return dateStr.split("-")[0] + " " + monthHashMap.get(dateStr.split("-")[1]) + " " + dateStr.split("-")[2];
	}

	/*
	 * converts 12 hour format time to 24 hour format time format
	 */

	public static String convertTimeStrType1(String timeStr) {
		String result = "";

		if (timeStr.split(" ")[1].equalsIgnoreCase("AM")) {
			// AM keeps the hour text except 12, which becomes 00: "12:30 AM" gives "00:30:00" and
			// "09:15 AM" gives "09:15:00".
			result = (timeStr.split(" ")[0].startsWith("12:") ? "00" + timeStr.split(" ")[0].substring(2) : timeStr.split(" ")[0]) + ":00";
		} else {
			// PM adds 12 to hours 1 to 11, so "02:45 PM" gives "14:45:00", while "12:10 PM" stays
			// "12:10:00".
			int hour = Integer.parseInt(timeStr.split(" ")[0].split(":")[0]);
			// 12 PM is already noon in 24 hour format
			result = (hour < 12 ? hour + 12 : hour) + ":" + timeStr.split(" ")[0].split(":")[1] + ":00";
		}
		return result;
	}

	public static String getTimeString(int hour, int minute, boolean isSelected) {
		String tempStr, minuteStr, hourStr, AmPmTmpStr;

		minuteStr = "" + minute;
		hourStr = "" + hour;

		if (hour >= 12) {
			AmPmTmpStr = "PM";
		} else {
			AmPmTmpStr = "AM";
		}

		if (minute < 10) {
			minuteStr = "0" + minuteStr;
		} else {
			minuteStr = "" + minute;
		}

		// With isSelected the hour is zero-padded in 12-hour form: (14, 5) gives "02:05 PM", (0,
		// 30) gives "12:30 AM" and (12, 0) gives "12:00 PM".
		if (hour < 10) {
			if (hour == 0) {
				hourStr = "12";
			} else {
				hourStr = "0" + hour;
			}
		} else if (hour >= 12) {
			if (hour - 12 > 0) {
				if (hour - 12 < 10) {
					hourStr = "0" + (hour - 12);
				} else {
					hourStr = "" + (hour - 12);
				}
			} else {
				hourStr = "" + hour;
			}
		}
		if (isSelected) {
			tempStr = hourStr + ":" + minuteStr + " " + AmPmTmpStr;
		} else {
			// Without isSelected the hour is unpadded and the marker is recomputed: (14, 5) gives
			// "2:05 PM", and hours above 24 wrap, so 25 gives "1:05 AM".
			if (hour > 24) {
				AmPmTmpStr = "AM";
				tempStr = (hour - 24) + ":" + minuteStr + " " + AmPmTmpStr;
			} else if (hour > 12) {
				AmPmTmpStr = "PM";
				tempStr = (hour - 12) + ":" + minuteStr + " " + AmPmTmpStr;
			} else {
				AmPmTmpStr = hour == 12 ? "PM" : "AM";
				tempStr = (hour == 0 ? 12 : hour) + ":" + minuteStr + " " + AmPmTmpStr;
			}
		}
		return tempStr;
	}

	public static long getDifferenceTime(String date2Str, String date1Str) {
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		String inputString1 = date1Str;
		String inputString2 = date2Str;
		long diff = 0;

		try {
			Date date1 = myFormat.parse(inputString1);
			Date date2 = myFormat.parse(inputString2);
			diff = date2.getTime() - date1.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is date2 minus date1 in whole days, truncated toward zero, so 3 days 23 hours
		// gives 3; a failed parse leaves diff at 0.
		long daysDifference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		return daysDifference;
	}

	public static boolean checkIsTimeValid(int hour1, int minute1) {
		boolean isTimeValid = false;

		// Both ends are inclusive to the minute: with the defaults, 6:59 and 22:01 fail, and 7:00
		// and 22:00 pass.
		if (startHour <= hour1 && !((hour1 == startHour) && (startMinute > minute1)) && hour1 <= endHour && !((hour1 == endHour) && (endMinute < minute1))) {
			isTimeValid = true;
		} else isTimeValid = false;

		return isTimeValid;
	}

	public static long getDifferenceTimeInHours(String date2Str, String time2Str) {

		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar today = Calendar.getInstance();
		// The current time is built without zero padding, such as month 3 or minute 5, which the
		// parser still reads; seconds are fixed at 00, so the current second is ignored.
		String inputString1 = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE) + ":00";
		// Expects date2Str as yyyy-MM-dd and time2Str as HH:mm:ss, the form convertTimeStrType1
		// returns.
		String inputString2 = date2Str + " " + time2Str;

		long diff = 0;

		try {
			Date date1 = myFormat.parse(inputString1);
			Date date2 = myFormat.parse(inputString2);
			diff = date2.getTime() - date1.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Truncates toward zero and is negative for a past target: with now at 10:20 and a target
		// of 13:05 the same day, the gap is 165 minutes, giving 2.
		long hourDifference = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
		return hourDifference;
	}

	public static long getDifferenceTimeInMinutes(String date2Str, String time2Str) {

		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar today = Calendar.getInstance();
		String inputString1 = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE) + ":00";
		String inputString2 = date2Str + " " + time2Str;

		long diff = 0;

		try {
			Date date1 = myFormat.parse(inputString1);
			Date date2 = myFormat.parse(inputString2);
			diff = date2.getTime() - date1.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same gap as the hours variant but kept in minutes, so the 10:20 to 13:05 example gives
		// 165.
		long minutesDifference = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
		return minutesDifference;
	}

}
