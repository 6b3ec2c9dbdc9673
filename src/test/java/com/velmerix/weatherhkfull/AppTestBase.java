/*
 * Runs the tests under Robolectric on a 360 by 640 dp xxhdpi screen, which is 1080 by 1920 pixels
 * at three pixels per dp. Setup first rewrites the copied pages, then starts an ObservatoryServer
 * on them, then resets the app's static fields. The helpers read view text, set the language in
 * both preferences and Global, and overwrite a served page.
 */
package com.velmerix.weatherhkfull;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import hkostub.HomeScreen;
import hkostub.ObservatoryServer;

/**
 * Serves a copy of the sample pages, with the forecasts starting today, through the Observatory
 * stand-in, and clears the app's shared static state before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class, qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {
	static final String HKO = "www.hko.gov.hk";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File pages;
	ObservatoryServer server;

	@Before
	public void serveSamplePages() throws Exception {
		pages = tmp.newFolder("pages");
		Path from = Paths.get("stubs/pages");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists the root first and each directory before its contents, so
			// directories exist before files are copied into them. The for-each over the iterator
			// lets Files.copy throw its IOException, which a forEach lambda could not.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = pages.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		// Only the copy is rewritten; the files under stubs/pages stay unchanged.
		startForecastOn(0);
		server = new ObservatoryServer(0, pages);
		server.useAsProxy();

		// Ten slots, matching WeatherView's use of index 0 for today and 1 to 9 for forecast days.
		// aWarning gets the three entries its warning icons index.
		WeatherData.aWeatherDayOfYear = new int[10];
		WeatherData.aDayOfWeek = new String[10];
		WeatherData.aTempRange = new String[10];
		WeatherData.aHumidRange = new String[10];
		WeatherData.aContent = new String[10];
		WeatherData.aCartoon = new int[10];
		WeatherData.aWarning = new String[]{"", "", ""};
		WeatherData.tempHiLo = new TempHiLo();
		WeatherData.tempHiLoNext = new TempHiLo();
		WeatherData.sPredict = "";
		WeatherData.sSpecialWeatherTips = "";
		LocationWeatherData.vWeatherData.clear();
		LocationWeatherData.vRegionEng.clear();
		LocationWeatherData.vRegionChn.clear();
		LocationWeatherData.vRegionSch.clear();
		Global.vImageObj.clear();
		// -1 marks that no image is selected.
		Global.selImageObj = -1;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	Application app() {
		return RuntimeEnvironment.getApplication();
	}

	SharedPreferences prefs() {
		return app().getSharedPreferences("myPrefs", 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void setLanguage(int language) {
		// commit writes synchronously, so an activity built right after reads the new language.
		prefs().edit().putInt("language", language).commit();
		Global.language = language;
	}

	void page(String path, String text) throws Exception {
		Files.write(new File(pages, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Rewrites the nine-day pages so that their first day is today plus the given days. */
	void startForecastOn(int offset) throws Exception {
		String[] weekdays = {"日", "一", "二", "三", "四", "五", "六"};
		for (String path : new String[]{"/textonly/v2/forecast/nday.htm", "/textonly/v2/forecast/ndayc.htm", "/dps/sc/textonly/v2/forecast/ndayc.htm"}) {
			File file = new File(pages, HKO + path);
			// Finds each English date and each Chinese weekday in page order. The first match gets
			// today plus offset, and each later match one day more.
			Matcher m = Pattern.compile("Date/Month \\d+/\\d+|\\( 星 期 . \\)").matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			StringBuffer out = new StringBuffer();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, offset);
			while (m.find()) {
				// Calendar.MONTH counts from 0, hence the +1. DAY_OF_WEEK is 1 for Sunday, which
				// picks weekdays[0]. The replacements hold no $ or backslash, so appendReplacement
				// takes them literally.
				m.appendReplacement(out, m.group().startsWith("Date") ? "Date/Month " + day.get(Calendar.DATE) + "/" + (day.get(Calendar.MONTH) + 1)
						: "( 星 期 " + weekdays[day.get(Calendar.DAY_OF_WEEK) - 1] + " )");
				day.add(Calendar.DATE, 1);
			}
			m.appendTail(out);
			Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
