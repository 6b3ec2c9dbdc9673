/*
 * Exercises WeatherReader, which parses the forecast pages into static WeatherData fields and
 * shared preferences, and WeatherView, the main screen that redraws from them. Tests either start
 * WeatherView and let AndroidHost.settle() run the reader, or build the reader directly and call
 * its parsing and date helpers one by one. Stored strings are semicolon-separated and keyed by day
 * of year. Several expectations are therefore computed from Util.getDayOfYear(), and one test
 * moves the JVM's default time zone and must restore it.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import hkostub.AndroidHost;

public class WeatherReaderTest extends AppTestBase {

	/**
	 * Only builds and starts the screen; callers settle afterwards, so they can check the blank
	 * state first.
	 */
	private WeatherView startWeatherView() {
		return Robolectric.buildActivity(WeatherView.class).setup().get();
	}

	@Test
	public void readsEachLanguageStoresItAndRedrawsWeatherView() {
		// Each array holds the expected text for languages 0, 1 and 2; English puts a dash between
		// range ends where both Chinese forms use 至.
		String[] range = {"12 - 18", "12 至 18", "12 至 18"};
		String[] humid = {"50 - 75", "50 至 75", "50 至 75"};
		String[] content = {"Mainly fine. Cold in the morning.", "大 致 天 晴 。 早 上 寒 冷 。", "大 致 天 晴 。 早 上 寒 冷 。"};
		String[] predict = {"Outlook :\nDry in the next few days.", "展 望 ：\n未 來 數 日", "展 望 ：\n未 来 数 日"};
		String[] now = {"Now", "現在", "现在"};
		int today = Util.getDayOfYear();
		for (int lang = 0; lang < 3; lang++) {
			setLanguage(lang);
			// Reset each round so a value left from the previous language cannot pass the asserts.
			WeatherData.aTempRange = new String[10];
			WeatherView view = startWeatherView();
			// Before settling the temperature field is still empty, so the screen has drawn before
			// the reader ran.
			assertEquals("", text(view.getWindow().getDecorView(), R.id.tvTemp));
			AndroidHost.settle();

			// Slot 0 holds the current readings and slots 1 to 9 the forecast days.
			assertEquals("18", WeatherData.aTempRange[0]);
			assertEquals("65", WeatherData.aHumidRange[0]);
			assertEquals(R.drawable.pic51, WeatherData.aCartoon[0]);
			assertEquals(R.drawable.large_pic51, WeatherData.largeCartoon);
			assertEquals(now[lang], WeatherData.aDayOfWeek[0]);
			assertEquals(range[lang], WeatherData.aTempRange[1]);
			assertEquals(humid[lang], WeatherData.aHumidRange[1]);
			assertEquals(content[lang], WeatherData.aContent[1]);
			// The expected day 9 range is written in the Chinese form and switched to the dash
			// form for language 0.
			assertEquals("13 至 17".replace(" 至 ", lang == 0 ? " - " : " 至 "), WeatherData.aTempRange[9]);
			assertEquals(R.drawable.pic76, WeatherData.aCartoon[9]);
			// Forecast slot 1 is today and slot 9 is today + 8, one day per slot.
			assertEquals(today, WeatherData.aWeatherDayOfYear[1]);
			assertEquals(today + 8, WeatherData.aWeatherDayOfYear[9]);
			assertTrue(WeatherData.sPredict, WeatherData.sPredict.contains(predict[lang]));
			assertEquals("18", WeatherData.tempHiLo.tempHi);
			assertEquals("12", WeatherData.tempHiLo.tempLo);
			assertEquals("19", WeatherData.tempHiLoNext.tempHi);
			// The third warning slot is empty here, and the stored warning string writes it as
			// 999.
			assertArrayEquals(new String[]{"frost", "cold", ""}, WeatherData.aWarning);

			// temperature begins with the current temperature, then the first forecast range,
			// separated by semicolons.
			assertTrue(prefs().getString("temperature", "").startsWith("18;" + range[lang] + ";"));
			assertEquals("frost;cold;999", prefs().getString("warning", ""));
			// temperature_hilo_new holds two day;high;low groups, today's then tomorrow's: on day
			// 40 it reads 40;18;12;41;19;13.
			assertEquals(today + ";18;12;" + (today + 1) + ";19;13", prefs().getString("temperature_hilo_new", ""));
			assertEquals(WeatherData.sPredict, prefs().getString("predict", ""));

			View root = view.getWindow().getDecorView();
			assertEquals("18" + Global.DEGREE, text(root, R.id.tvTemp));
			assertTrue(text(root, R.id.tvHiLo).contains("18" + Global.DEGREE));
			// Two warnings show the second warning image and hide the third.
			assertEquals(View.VISIBLE, root.findViewById(R.id.imgWarning2).getVisibility());
			assertEquals(View.GONE, root.findViewById(R.id.imgWarning3).getVisibility());
			// Nine forecast day views are added, one for each of slots 1 to 9.
			assertEquals(9, ((android.view.ViewGroup) root.findViewById(R.id.forecastArea)).getChildCount());
			// The cold warning also raises a reminder dialog whose text follows the current
			// language.
			AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Util.selLang("Cold Weather Warning is now in effect", "寒冷天氣警告現正生效", "寒冷天气警告现正生效"),
					text(reminder.getWindow().getDecorView(), R.id.tvCold));
		}
	}

	@Test
	public void languageSavedInSettingsRelabelsTheButtonsOnRedraw() {
		setLanguage(1);
		WeatherView view = startWeatherView();
		AndroidHost.settle();
		assertEquals("各區氣溫", text(view.getWindow().getDecorView(), R.id.btnLocation));
		// Settings are opened over the live WeatherView; saving English and settling relabels that
		// same view without restarting it.
		SetColor settings = Robolectric.buildActivity(SetColor.class).setup().get();
		settings.findViewById(R.id.langEngRBtn).performClick();
		settings.findViewById(R.id.btnFinish).performClick();
		AndroidHost.settle();
		assertEquals("Locations", text(view.getWindow().getDecorView(), R.id.btnLocation));
	}

	@Test
	public void missingPagesSayUnavailableAndBlankTheWidgets() throws Exception {
		// Replaces the shared server with one over an empty folder, so every page request fails.
		server.stop();
		server = new hkostub.ObservatoryServer(0, tmp.newFolder("empty"));
		server.useAsProxy();
		setLanguage(0);
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app()));
		// A widget is created first so the test can see it blanked after the failure.
		int id = home.createWidget(WeatherWidgetProvider.class, R.layout.weather_widget1);
		startWeatherView();
		AndroidHost.settle();
		assertFalse(WeatherData.bWeatherAvail);
		assertEquals("Weather information is not available", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(home.getViewFor(id), R.id.tvTemp));
	}

	@Test
	public void storedHighLowIsReadBackForTodayAndTomorrowOnly() {
		WeatherReader reader = Robolectric.buildService(WeatherReader.class).create().get();
		int today = Util.getDayOfYear();
		// The stored value holds yesterday then today; only the group dated today fills tempHiLo,
		// yesterday's is dropped, and tempHiLoNext stays empty.
		prefs().edit().putString("temperature_hilo_new", (today - 1) + ";30;20;" + today + ";25;15").commit();
		reader.getPref();
		assertEquals("25", WeatherData.tempHiLo.tempHi);
		assertEquals("15", WeatherData.tempHiLo.tempLo);
		assertEquals("", WeatherData.tempHiLoNext.tempHi);

		// A single group dated tomorrow fills tempHiLoNext and leaves tempHiLo from the earlier
		// read as it was.
		prefs().edit().putString("temperature_hilo_new", (today + 1) + ";22;16").commit();
		reader.getPref();
		assertEquals("22", WeatherData.tempHiLoNext.tempHi);
		assertEquals("25", WeatherData.tempHiLo.tempHi);

		// A group two days ahead matches neither slot, so the previous values stay.
		prefs().edit().putString("temperature_hilo_new", (today + 2) + ";40;35").commit();
		reader.getPref();
		assertEquals("22", WeatherData.tempHiLoNext.tempHi);
	}

	/**
	 * Packs a date as year * 10000 + month * 100 + day, moving Calendar's zero-based month up by
	 * one.
	 */
	private static int yyyymmdd(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}

	/** Sets the default time zone so that the local time now is the given hour and minute. */
	private static void setLocalTime(int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long nowMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		// Minutes the local clock must run ahead of UTC, folded into 0 to 1439: wanting 00:30 when
		// UTC reads 23:00 gives ((30 - 1380) % 1440 + 1440) % 1440 = 90.
		long offset = ((hour * 60 + minute - nowMinutes) % 1440 + 1440) % 1440;
		// Offsets over 720 are taken the other way round, so 1000 becomes -440 and the zone stays
		// within 12 hours of UTC.
		if (offset > 720)
			offset -= 1440;
		// SimpleTimeZone takes milliseconds, hence the factor of 60000.
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
	}

	@Test
	public void lastUpdateDateMovesAcrossMidnight() {
		WeatherReader reader = Robolectric.buildService(WeatherReader.class).create().get();
		// Saved and restored in finally because the default zone is shared by the whole JVM, and
		// later tests read the local date.
		TimeZone saved = TimeZone.getDefault();
		try {
			setLocalTime(0, 30);
			Calendar day = Calendar.getInstance();
			int today = yyyymmdd(day);
			day.add(Calendar.DATE, -1);
			// Update times are hhmm integers; at 00:30 local a 2330 stamp is put on yesterday,
			// while 300 and 20 stay today.
			assertEquals(yyyymmdd(day), reader.adjustLastUpdateDate(2330));
			assertEquals(today, reader.adjustLastUpdateDate(300));
			assertEquals(today, reader.adjustLastUpdateDate(20));

			setLocalTime(23, 30);
			day = Calendar.getInstance();
			today = yyyymmdd(day);
			day.add(Calendar.DATE, 1);
			// At 23:30 local a 30 stamp is put on tomorrow, while 101 stays today.
			assertEquals(yyyymmdd(day), reader.adjustLastUpdateDate(30));
			assertEquals(today, reader.adjustLastUpdateDate(101));

			setLocalTime(12, 0);
			// At noon a 2330 stamp is not moved at all.
			assertEquals(yyyymmdd(Calendar.getInstance()), reader.adjustLastUpdateDate(2330));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void chineseForecastStartsTodayOrTomorrowByItsWeekday() throws Exception {
		WeatherReader reader = Robolectric.buildService(WeatherReader.class).create().get();
		int today = Util.getDayOfYear();
		reader.getForecastHTML_CHN();
		// The traditional Chinese forecast as first served starts with today in slot 1.
		assertEquals(today, WeatherData.aWeatherDayOfYear[1]);
		startForecastOn(1);
		reader.getForecastHTML_SCH();
		// After startForecastOn(1) the simplified Chinese forecast starts one day later: slot 0
		// stays today, slot 1 is tomorrow and slot 9 is today + 9.
		assertEquals(today, WeatherData.aWeatherDayOfYear[0]);
		assertEquals(today + 1, WeatherData.aWeatherDayOfYear[1]);
		assertEquals(today + 9, WeatherData.aWeatherDayOfYear[9]);
	}

	@Test
	public void menuAndButtonsOpenTheirScreens() {
		setLanguage(0);
		WeatherView view = startWeatherView();
		// The settings menu item opens SetColor.
		assertTrue(shadowOf(view).clickMenuItem(R.id.menu_settings));
		assertEquals(SetColor.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		// buttons[i] must open screens[i], so the two arrays run in step.
		int[] buttons = {R.id.btnLocation, R.id.btnMap, R.id.btnTyphoon, R.id.btnSticker};
		Class<?>[] screens = {LocationWeatherActivity.class, LocationWeatherMapActivity.class, TyphoonMapActivity.class, StickerActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			view.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(view).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
