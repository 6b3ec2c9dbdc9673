/*
 * Checks the district readings screens under Robolectric. Each test opens an activity, lets
 * AndroidHost.settle() run the work it triggers, then reads both the static LocationWeatherData or
 * WorldData lists and the views. Region choices pass through the shared preference keys region_chn
 * and region_eng: the list screen filters by them and the two select screens write them on OK. The
 * data lists are static, so a test must show the readings in the wanted language before it reads
 * rows by index or opens a select screen.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import hkostub.AndroidHost;

public class LocationWeatherTest extends AppTestBase {

	/**
	 * Builds and fully starts the list screen, then settles so the loaded readings reach the
	 * adapter before count and item checks.
	 */
	private ListAdapter showReadings() {
		LocationWeatherActivity a = Robolectric.buildActivity(LocationWeatherActivity.class).setup().get();
		AndroidHost.settle();
		return ((ListView) a.findViewById(R.id.lvWeather)).getAdapter();
	}

	/**
	 * Reads row i straight from the static list that showReadings fills, so it only means
	 * something after a showReadings call in the same language.
	 */
	private static LocationWeatherListItem reading(int i) {
		return LocationWeatherData.vWeatherData.get(i);
	}

	@Test
	public void readingsInEachLanguage() {
		setLanguage(0);
		// With no region filter set all 18 rows appear, and rows 0 and 17 pin the list order.
		assertEquals(18, showReadings().getCount());
		assertEquals("Chek Lap Kok", reading(0).location);
		assertEquals("18.4\u2103", reading(0).temp);
		assertEquals("Stanley", reading(17).location);

		setLanguage(1);
		// The screen is reopened after each language switch so the static list is refilled in that
		// language before its rows are read.
		showReadings();
		assertEquals("清水灣", reading(2).location);
		assertEquals("17.2\u2103", reading(2).temp);

		setLanguage(2);
		showReadings();
		// The three arrays run in step: named[i] and temp[i] describe row[i], so i=2 checks that
		// row 6 reads 17.0 followed by the degree sign.
		String[] named = {"赤鱲角", "长洲", "滘西洲", "深水埗"};
		int[] row = {0, 1, 6, 16};
		String[] temp = {"18.4", "17.9", "17.0", "19.2"};
		for (int i = 0; i < row.length; i++) {
			assertEquals(named[i], reading(row[i]).location);
			assertEquals(temp[i] + "\u2103", reading(row[i]).temp);
		}
	}

	@Test
	public void listShowsOnlyTheChosenRegionsOrAll() {
		setLanguage(1);
		// In language 1 only region_chn applies: the Stanley entry in region_eng has no effect,
		// and the two semicolon-separated names leave two rows.
		prefs().edit().putString("region_chn", "長洲;沙田").putString("region_eng", "Stanley").commit();
		ListAdapter list = showReadings();
		assertEquals(2, list.getCount());
		// Each adapter item is one string: the name, two spaces, then the temperature.
		assertEquals("長洲  17.9\u2103", list.getItem(0));
		assertEquals("沙田  18.1\u2103", list.getItem(1));

		// An empty region_chn means no filter, so all 18 rows come back.
		prefs().edit().putString("region_chn", "").commit();
		assertEquals(18, showReadings().getCount());
	}

	/**
	 * Clicks the row at position in the list the select screen puts as the first child of
	 * eventArea; the row view comes from the adapter so the click carries a real view, as a tap
	 * would.
	 */
	private void tick(Activity select, int position) {
		ListView lv = (ListView) ((android.view.ViewGroup) select.findViewById(R.id.eventArea)).getChildAt(0);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void selectSavesTheTickedLocations() {
		setLanguage(1);
		showReadings();
		// Adding a name to vRegionChn before opening the select screen pre-ticks it, and that name
		// sits at row 1, as asserted below.
		LocationWeatherData.vRegionChn.add("長洲");
		ActivityController<LocationWeatherSelect> c = Robolectric.buildActivity(LocationWeatherSelect.class).setup();
		assertEquals("選擇地區", ((TextView) c.get().findViewById(R.id.tvHeading)).getText().toString());
		assertTrue(LocationWeatherSelectListAdapter.isSelected.get(1));
		// Ticking row 2 adds its name after the pre-ticked one, so OK saves both in row order
		// joined by a semicolon.
		tick(c.get(), 2);
		c.get().findViewById(R.id.btnOK).performClick();
		assertEquals("長洲;清水灣", prefs().getString("region_chn", null));
		assertTrue(c.get().isFinishing());

		c = Robolectric.buildActivity(LocationWeatherSelect.class).setup();
		tick(c.get(), 5);
		// Cancel drops the tick on row 5 and leaves the saved string as it was.
		c.get().findViewById(R.id.btnCancel).performClick();
		assertEquals("長洲;清水灣", prefs().getString("region_chn", null));

		// With nothing ticked, OK stores an empty string rather than keeping the old value.
		LocationWeatherData.vRegionChn.clear();
		c = Robolectric.buildActivity(LocationWeatherSelect.class).setup();
		c.get().findViewById(R.id.btnOK).performClick();
		assertEquals("", prefs().getString("region_chn", null));
	}

	@Test
	public void worldSelectSavesTheSameWay() {
		setLanguage(0);
		showReadings();
		ActivityController<WorldSelect> c = Robolectric.buildActivity(WorldSelect.class).setup();
		// Ticks the first and last of the 18 rows; OK joins them into region_eng in row order.
		tick(c.get(), 0);
		tick(c.get(), 17);
		c.get().findViewById(R.id.btnOK).performClick();
		assertEquals("Chek Lap Kok;Stanley", prefs().getString("region_eng", null));

		// Readings failed to load: no list, and OK keeps the saved regions.
		WorldData.vWeatherData.clear();
		c = Robolectric.buildActivity(WorldSelect.class).setup();
		c.get().findViewById(R.id.btnOK).performClick();
		assertEquals("Chek Lap Kok;Stanley", prefs().getString("region_eng", null));
		// OK still finishes the screen even when there is no list to save from.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void mapShowsTheImageOrSaysItIsMissing() {
		setLanguage(0);
		LocationWeatherMapActivity a = Robolectric.buildActivity(LocationWeatherMapActivity.class).setup().get();
		AndroidHost.settle();
		// 480 is the width of the temperature chart bitmap the language 0 run loads.
		assertEquals(480, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgMap)).getDrawable()).getBitmap().getWidth());

		setLanguage(1);
		// Deleting the chart file under pages makes the language 1 load fail, so the screen shows
		// its message and an image whose drawable holds no bitmap.
		assertTrue(new File(pages, "www.weather.gov.hk/wxinfo/ts/temp/tempchk.png").delete());
		a = Robolectric.buildActivity(LocationWeatherMapActivity.class).setup().get();
		AndroidHost.settle();
		assertEquals("未能取得氣溫圖", ((TextView) a.findViewById(R.id.tvMessage)).getText().toString());
		assertNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgMap)).getDrawable()).getBitmap());
	}
}
