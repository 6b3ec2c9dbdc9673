/*
 * Shows one list row per location reading, filtered by the regions stored for the current
 * language. onCreate installs a main-looper handler that rebuilds the list on REC_REDRAW, then
 * starts LocationWeatherReader. onResume reloads the language and all three region lists from
 * preferences before drawing, so region choices made on the selection screen appear on return.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Vector;

/**
 * The temperature of each location, as LocationWeatherReader reads it: only the regions chosen in
 * LocationWeatherSelect for the current language, or all when none is chosen.
 */
public class LocationWeatherActivity extends Activity {
	/**
	 * Static, so it refers to the handler of the most recently created instance.
	 */
	public static Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_weather);
		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Global.REC_REDRAW)
					showList();
			}
		};
		startService(new Intent(this, LocationWeatherReader.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPref();
		showList();
	}

	private static void setRegions(Vector<String> regions, String stored) {
		regions.clear();
		// Guarded because splitting an empty string yields one empty entry, which would make the
		// list non-empty and filter out every row; "A;B" gives [A, B].
		if (stored.length() > 0)
			regions.addAll(Arrays.asList(stored.split(";")));
	}

	public void getPref() {
		SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// A missing key falls back to Chinese, and a missing region key gives an empty list, which
		// shows all readings.
		Global.language = prefs.getInt("language", Global.CHN);
		setRegions(LocationWeatherData.vRegionEng, prefs.getString(Global.STORE_REGION_ENG, ""));
		setRegions(LocationWeatherData.vRegionChn, prefs.getString(Global.STORE_REGION_CHN, ""));
		setRegions(LocationWeatherData.vRegionSch, prefs.getString(Global.STORE_REGION_SCH, ""));
	}

	public void showList() {
		((Button) findViewById(R.id.btnSelect)).setText(Util.selLang("Select Region", "選擇地區", "选择地区"));
		// Any language other than ENG and CHN uses the simplified-Chinese list.
		Vector<String> regions = Global.language == Global.ENG ? LocationWeatherData.vRegionEng
				: Global.language == Global.CHN ? LocationWeatherData.vRegionChn : LocationWeatherData.vRegionSch;
		Vector<String> rows = new Vector<String>();
		// An empty region list lets every reading through; each row reads location, two spaces,
		// temperature.
		for (LocationWeatherListItem item : LocationWeatherData.vWeatherData)
			if (regions.isEmpty() || regions.contains(item.location))
				rows.add(item.location + "  " + item.temp);
		((ListView) findViewById(R.id.lvWeather)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void selectRegion(View v) {
		startActivity(new Intent(this, LocationWeatherSelect.class));
	}
}
