/*
 * Static date, time and language helpers built on Calendar and SimpleDateFormat in the default
 * locale and time zone. Most day conversions take a day-of-year number and place it in the current
 * year by setting DAY_OF_YEAR on a Calendar for now. Other helpers pack dates as YYYYMMDD ints and
 * times as HHMM ints. Language comes either from Global.language (selLang, day-of-week names) or
 * straight from the device locale (bEng, setDefaultLang, which also sets Global.language).
 */
package com.velmerix.weatherhkfull;

import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util
{
	private static final String TAG = "Util";
	public static String getToday()
	{
		return convDate(getDayOfYear());
	}
	public static int getTodayYYYYMMDD()
	{
		return convDayOfYearToYYYYMMDD(getDayOfYear());
	}
	/**
	 * Packs the time as an HHMM int, for example 14:07 as 1407.
	 */
	public static int getCurTimeHHMM()
	{		
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
	}
	public static String getCurTime()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();

		return dateFormat.format(date);
	}
	public static int getMonth()
	{
		Calendar cal = java.util.Calendar.getInstance();
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		return (cal.get(Calendar.MONTH) + 1);
	}
	public static int getYear()
	{
		Calendar cal = java.util.Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}
	public static int getHour()
	{
		Calendar cal = java.util.Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	public static int getDayOfYear()
	{
		Calendar cal = java.util.Calendar.getInstance();
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	public static int getDayOfMonth()
	{
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The day is placed in the current year; day 32 becomes February 1, giving year * 10000 + 2 *
	 * 100 + 1. Because Calendar is lenient by default, a day 0 or past the year's end rolls into
	 * the adjacent year, and the year part changes with it.
	 */
	public static int convDayOfYearToYYYYMMDD(int dayOfYear)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		return (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH)+1) * 100) +  cal.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * A value ending in 0315 gives dd 15 and mm 2 (March, zero-based); the year is value / 10000.
	 * The other fields keep the current time, which does not affect DAY_OF_YEAR.
	 */
	public static int convYYYYMMDDToDayOfYear(int date)
	{
		int dd;
		int mm;
		int yyyy;
		dd = date % 100;
		mm = (date)/100 % 100 - 1;
		yyyy = (date)/10000;
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.YEAR, yyyy);
		cal.set(Calendar.MONTH, mm);
		cal.set(Calendar.DAY_OF_MONTH, dd);
		return  cal.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * mon is 1-based, and the year is always the current one.
	 */
	public static int convDayOfYear(int day, int mon)
	{
		Calendar cal = java.util.Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		cal.set(year, mon-1, day);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * The pattern follows the device locale through bEng, not Global.language. The Date
	 * constructor takes years since 1900, hence the subtraction, and builds midnight of that day.
	 */
	public static String convDate(int dayOfYear)
	{
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		SimpleDateFormat sdf = bEng() ? new SimpleDateFormat("EEE, d MMM yyyy") : new SimpleDateFormat("EEE, yyyy年M月d日");
		int d = cal.get(Calendar.DATE);
		int m = cal.get(Calendar.MONTH);
		int y = cal.get(Calendar.YEAR) - 1900;
		Date dt = new Date(y, m, d);
		return sdf.format(dt);
	}

	public static String convDayOfYearToChnMMMDD(int dayOfYear)
	{
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);

		// Neither part is zero-padded; day 32 gives "2月1日".
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH)+1;
		return month + "月" + date + "日";
	}

	public static String convDayOfYearToEngMMMDD(int dayOfYear)
	{
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);

		int date = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH)+1;
		// The day is written directly before the abbreviation with no space, for example "1Feb".
		return date + (month == 1 ? "Jan" 
				: month == 2 ? "Feb" 
				: month == 3 ? "Mar" 
				: month == 4 ? "Apr" 
				: month == 5 ? "May" 
				: month == 6 ? "Jun" 
				: month == 7 ? "Jul" 
				: month == 8 ? "Aug" 
				: month == 9 ? "Sep" 
				: month == 10 ? "Oct" 
				: month == 11 ? "Nov" 
				: month == 12 ? "Dec" 
				: "");
	}

	/**
	 * Returns Calendar's numbering, 1 for Sunday through 7 for Saturday.
	 */
	public static int convDayOfYearToIntDayOfWeek(int dayOfYear)
	{
		int dayOfWeek;
		Log.v(TAG, "convDayOfYearToIntDayOfWeek " + dayOfYear);
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		Log.v(TAG, "convDayOfYearToIntDayOfWeek " + dayOfWeek + " 1");
		return dayOfWeek;
	}
	/**
	 * Only ENG gets English names; SCH and CHN both get the Chinese names.
	 */
	public static String convDayOfYearToDayOfWeek(int dayOfYear)
	{
		if (Global.language == Global.ENG)
			return convDayOfYearToEngDayOfWeek(dayOfYear);
		else
			return convDayOfYearToChnDayOfWeek(dayOfYear);
	}

	public static String convDayOfYearToChnDayOfWeek(int dayOfYear)
	{
		String dayOfWeekStr = "";
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek)
		{
		case 1:
			dayOfWeekStr = "星期日";
			break;
		case 2:
			dayOfWeekStr = "星期一";
			break;
		case 3:
			dayOfWeekStr = "星期二";
			break;
		case 4:
			dayOfWeekStr = "星期三";
			break;
		case 5:
			dayOfWeekStr = "星期四";
			break;
		case 6:
			dayOfWeekStr = "星期五";
			break;
		case 7:
			dayOfWeekStr = "星期六";
			break;
		}
		return dayOfWeekStr;
	}
	public static String convDayOfYearToEngDayOfWeek(int dayOfYear)
	{
		String dayOfWeekStr = "";
		Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek)
		{
		case 1:
			dayOfWeekStr = "Sun";
			break;
		case 2:
			dayOfWeekStr = "Mon";
			break;
		case 3:
			dayOfWeekStr = "Tue";
			break;
		case 4:
			dayOfWeekStr = "Wed";
			break;
		case 5:
			dayOfWeekStr = "Thu";
			break;
		case 6:
			dayOfWeekStr = "Fri";
			break;
		case 7:
			dayOfWeekStr = "Sat";
			break;
		}
		return dayOfWeekStr;
	}
	/**
	 * Inverse of the name helpers using the same 1 to 7 numbering. It uses contains, so longer
	 * text works, and returns 0 when no name is found.
	 */
	public static int convChnDayOfWeekToIntDayOfWeek(String dayOfWeekStr)
	{
		int dayOfWeek = 0;

		if  (dayOfWeekStr.contains("星期日"))
			dayOfWeek = 1;
		else if (dayOfWeekStr.contains("星期一"))
			dayOfWeek = 2;
		else if (dayOfWeekStr.contains("星期二"))
			dayOfWeek = 3;
		else if (dayOfWeekStr.contains("星期三"))
			dayOfWeek = 4;
		else if (dayOfWeekStr.contains("星期四"))
			dayOfWeek = 5;
		else if (dayOfWeekStr.contains("星期五"))
			dayOfWeek = 6;
		else if (dayOfWeekStr.contains("星期六"))
			dayOfWeek = 7;

		return dayOfWeek;
	}
	public static int  convEngDayOfWeekToIntDayOfWeek(String dayOfWeekStr)
	{
		int dayOfWeek = 0;

		// The match is case-sensitive, so "sun" gives 0.
		if  (dayOfWeekStr.contains("Sun"))
			dayOfWeek = 1;
		else if (dayOfWeekStr.contains("Mon"))
			dayOfWeek = 2;
		else if (dayOfWeekStr.contains("Tue"))
			dayOfWeek = 3;
		else if (dayOfWeekStr.contains("Wed"))
			dayOfWeek = 4;
		else if (dayOfWeekStr.contains("Thu"))
			dayOfWeek = 5;
		else if (dayOfWeekStr.contains("Fri"))
			dayOfWeek = 6;
		else if (dayOfWeekStr.contains("Sat"))
			dayOfWeek = 7;

		return dayOfWeek;
	}

	/**
	 * Splits YYYYMMDD the same way as convYYYYMMDDToDayOfYear; names follow the default locale,
	 * and the result ends with a space.
	 */
	public static String formatDateFromYYYYMMDD(int date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy ");
		int dd = date % 100;
		int mm = (date)/100 % 100 - 1;
		int yyyy = (date)/10000 - 1900;
		Date dt = new Date(yyyy, mm, dd);
		return sdf.format(dt);
	}

	public static String convYYYYMMDDtoddMMMyyyy(int date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		int dd = date % 100;
		int mm = (date)/100 % 100 - 1;
		int yyyy = (date)/10000 - 1900;
		Date dt = new Date(yyyy, mm, dd);
		return sdf.format(dt);
	}

	public static String convYYYYMMDDtoddMMM(int date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
		int dd = date % 100;
		int mm = (date)/100 % 100 - 1;
		int yyyy = (date)/10000 - 1900;
		Date dt = new Date(yyyy, mm, dd);
		return sdf.format(dt);
	}

	/**
	 * Converts a 24-hour HHMM int to 12-hour text. 1305 becomes hh 1 pm, then "0000105" trimmed to
	 * "0105", giving "01:05pm". 0 becomes "12:00am" and 1200 becomes "12:00pm".
	 */
	public static String formatTime(int tm)
	{
		int hh = tm/100;
		int mm = tm % 100;
		String ampm;
		if (hh > 11)
		{
			ampm = "pm";
			hh -= 12;
		}
		else
			ampm = "am";
		if (hh == 0)
			hh = 12;
		String hhmm = "0000" + String.valueOf(hh * 100 + mm);
		hhmm = hhmm.substring(hhmm.length()-4);
		return hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4) + ampm;
	}


	/**
	 * Adding one day handles month and year rollover, and clear() zeroes the milliseconds, so the
	 * result is exactly 00:00:20 tomorrow.
	 */
	public static Calendar getTomorrow()
	{
		Calendar cal = java.util.Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DATE);
		cal = java.util.Calendar.getInstance();
		cal.clear();
		cal.set(y, m, d, 0, 0, 20);
		
		return cal;
	}
	
	public static Calendar getTimeAfterInSecs(int inSecond)
	{
		Calendar cal = java.util.Calendar.getInstance();
		// A negative count gives a time in the past.
		cal.add(Calendar.SECOND, inSecond);
		return cal;
	}
	
	// true on Android 2.2 (API 8) and later
	public static boolean osAbove21()
	{		
	    return Build.VERSION.SDK_INT >= 8;
	}
	// true on Android 5.1 (API 22) and later
	public static boolean apiAbove21()
	{		
	    return Build.VERSION.SDK_INT >= 22;
	}

	/**
	 * True only when the language name, as displayed in the default locale, contains "english".
	 */
	public static boolean bEng()
	{
		Locale l = Locale.getDefault();
		String lan = l.getDisplayLanguage().toLowerCase(); 

		if  (lan.contains("english"))
			return true;
		return false;
	}
	/**
	 * ENG gives eng, CHN gives tw, and any other value, SCH included, gives chn.
	 */
	public static String selLang(String eng, String tw, String chn)
	{
		if (Global.language == Global.ENG)
			return eng;
		else if (Global.language == Global.CHN)
			return tw;
		return chn;
	}
	/**
	 * An English locale gives ENG; otherwise country CN gives SCH, and every other locale gives
	 * CHN.
	 */
	public static void setDefaultLang()
	{
		Locale l = Locale.getDefault();
		String cty = Locale.getDefault().getCountry();
		String lan = l.getDisplayLanguage().toLowerCase(); 
		if  (lan.contains("english"))
			Global.language = Global.ENG;
		else if (cty.equals("CN"))
			Global.language = Global.SCH;
		else
			Global.language = Global.CHN;
	}

	/**
	 * Null, empty, non-numeric or out-of-range text gives 0; parseInt does not trim, so " 5" also
	 * gives 0.
	 */
	public static int strToInt(String s)
	{
		int i;
		if (s != null && s.length() > 0)
		{
			try {
				i = Integer.parseInt(s);
			}
			catch (Exception e)
			{
				i = 0;
			}
		}
		else
			i = 0;
		return i;
	}
}
