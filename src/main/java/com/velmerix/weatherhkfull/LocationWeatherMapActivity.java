/*
 * Shows the fetched temperature map or a not-available message, and starts
 * LocationWeatherMapReader. onCreate never calls showMap, so both views keep their layout contents
 * until the handler gets REC_REDRAW.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The temperature map that LocationWeatherMapReader fetches.
 */
public class LocationWeatherMapActivity extends Activity {
	public static Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_weather_map);
		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Global.REC_REDRAW)
					showMap();
			}
		};
		startService(new Intent(this, LocationWeatherMapReader.class));
	}

	private void showMap() {
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		ImageView imgMap = (ImageView) findViewById(R.id.imgMap);
		// Any Data_State other than 1, the initial 0 included, clears the image and shows the
		// message in the current language.
		if (LocationWeatherMapData.Data_State == 1) {
			tvMessage.setText("");
			imgMap.setImageBitmap(LocationWeatherMapData.bmData);
		} else {
			tvMessage.setText(Util.selLang("The temperature map is not available", "未能取得氣溫圖", "未能取得气温图"));
			imgMap.setImageBitmap(null);
		}
	}
}
