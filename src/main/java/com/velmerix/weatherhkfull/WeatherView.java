/*
 * Draws today's conditions, up to three warning icons, the forecast text and up to nine forecast
 * rows from the shared WeatherData fields. onCreate reads the stored language and installs the
 * static handler. It then draws once with whatever WeatherData already holds, shows the first
 * Global.GIF_AD entry in a GifDialog and starts WeatherReader. On REC_REDRAW the handler redraws
 * and, if a "cold" warning is present, shows ReminderDialog with Global.msg. On REC_UNAVAILABLE it
 * only shows a toast and leaves the screen as drawn.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main screen: the current weather, today's forecast and the nine-day forecast from WeatherData.
 * WeatherReader fills WeatherData and sends myHandler REC_REDRAW or REC_UNAVAILABLE.
 */
public class WeatherView extends Activity {
	public static Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_view);
		Global.language = getSharedPreferences("myPrefs", MODE_PRIVATE).getInt("language", Global.CHN);

		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Global.REC_REDRAW) {
					redraw();
					if (hasWarning("cold"))
						ReminderDialog.show(WeatherView.this, Global.msg);
				} else if (msg.what == Global.REC_UNAVAILABLE) {
					Toast.makeText(WeatherView.this, Util.selLang("Weather information is not available",
							"未能取得天氣資料", "未能取得天气资料"), Toast.LENGTH_LONG).show();
				}
			}
		};

		redraw();
		GifDialog.show(this, Global.GIF_AD[0]);
		startService(new Intent(this, WeatherReader.class));
	}

	private static boolean hasWarning(String code) {
		// code is the receiver of equals, so null entries in aWarning simply do not match.
		for (String w : WeatherData.aWarning)
			if (code.equals(w))
				return true;
		return false;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Button labels are set here too, so each redraw uses the current Global.language.
	 */
	private void redraw() {
		((Button) findViewById(R.id.btnLocation)).setText(Util.selLang("Locations", "各區氣溫", "各区气温"));
		((Button) findViewById(R.id.btnMap)).setText(Util.selLang("Map", "氣溫圖", "气温图"));
		((Button) findViewById(R.id.btnTyphoon)).setText(Util.selLang("Typhoon", "颱風", "台风"));
		((Button) findViewById(R.id.btnSticker)).setText(Util.selLang("Sticker", "貼圖", "贴图"));

		((ImageView) findViewById(R.id.imgWeather)).setImageResource(WeatherData.aCartoon[0]);
		((TextView) findViewById(R.id.tvTemp)).setText(WeatherData.aTempRange[0] == null ? "" : WeatherData.aTempRange[0] + Global.DEGREE);
		((TextView) findViewById(R.id.tvHumid)).setText(WeatherData.aHumidRange[0] == null ? ""
				: Util.selLang("Humidity ", "濕度 ", "湿度 ") + WeatherData.aHumidRange[0] + "%");
		String hiLo = "";
		// The high/low line appears only when tempHi is non-empty; tempLo is not checked.
		if (WeatherData.tempHiLo.tempHi.length() > 0)
			hiLo = Util.selLang("High ", "最高 ", "最高 ") + WeatherData.tempHiLo.tempHi + Global.DEGREE
					+ Util.selLang("  Low ", "  最低 ", "  最低 ") + WeatherData.tempHiLo.tempLo + Global.DEGREE;
		((TextView) findViewById(R.id.tvHiLo)).setText(hiLo);

		int[] warningViews = {R.id.imgWarning1, R.id.imgWarning2, R.id.imgWarning3};
		// There are three fixed slots, so aWarning needs at least three entries. A slot is hidden
		// when its code is null or empty, or when it maps to drawable 0.
		for (int i = 0; i < warningViews.length; i++) {
			ImageView img = (ImageView) findViewById(warningViews[i]);
			int id = text(WeatherData.aWarning[i]).length() > 0 ? ConfigureWidgetActivity4x2.getWarningDrawableID(WeatherData.aWarning[i]) : 0;
			img.setImageResource(id);
			img.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
		}

		((TextView) findViewById(R.id.tvPredict)).setText(WeatherData.sPredict);
		String update = "";
		// A date of 0 means no update has been recorded, and the line stays blank.
		if (WeatherData.lastUpdateDate != 0)
			update = Util.selLang("Last update: ", "最後更新：", "最后更新：")
					+ Util.formatDateFromYYYYMMDD(WeatherData.lastUpdateDate) + Util.formatTime(WeatherData.lastUpdateTime);
		((TextView) findViewById(R.id.tvUpdate)).setText(update);

		LinearLayout area = (LinearLayout) findViewById(R.id.forecastArea);
		// Cleared first so repeated redraws do not stack duplicate rows.
		area.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Index 0 is today and indexes 1 to 9 are the forecast days. A day without a temperature
		// range gets no row, so the list can be shorter than nine.
		for (int i = 1; i < 10; i++) {
			if (WeatherData.aTempRange[i] == null)
				continue;
			// Inflated against area without attaching, so the row gets the parent's layout params,
			// then added explicitly below.
			View row = inflater.inflate(R.layout.forecast_row, area, false);
			String date = Global.language == Global.ENG ? Util.convDayOfYearToEngMMMDD(WeatherData.aWeatherDayOfYear[i])
					: Util.convDayOfYearToChnMMMDD(WeatherData.aWeatherDayOfYear[i]);
			((TextView) row.findViewById(R.id.tvDay)).setText(text(WeatherData.aDayOfWeek[i]) + "\n" + date);
			((ImageView) row.findViewById(R.id.imgWeather)).setImageResource(WeatherData.aCartoon[i]);
			((TextView) row.findViewById(R.id.tvTemp)).setText(WeatherData.aTempRange[i] + Global.DEGREE + "  "
					+ text(WeatherData.aHumidRange[i]) + "%");
			((TextView) row.findViewById(R.id.tvContent)).setText(text(WeatherData.aContent[i]));
			area.addView(row);
		}
	}

	public void openScreen(View v) {
		Class<?> screen;
		int id = v.getId();
		if (id == R.id.btnLocation)
			screen = LocationWeatherActivity.class;
		else if (id == R.id.btnMap)
			screen = LocationWeatherMapActivity.class;
		else if (id == R.id.btnTyphoon)
			screen = TyphoonMapActivity.class;
		else
			screen = StickerActivity.class;
		startActivity(new Intent(this, screen));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHandler.createMenu(menu, this);
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuHandler.processXmlMenu(item.getItemId(), this);
		// Every item is reported as handled, whatever MenuHandler did with it.
		return true;
	}
}
