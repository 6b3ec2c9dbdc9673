package com.velmerix.weatherhkfull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Target of the widgets' refresh alarms: starts WeatherReader.
 */
public class WidgetUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWeatherReader(context);
	}

	// From Android O the reader runs in the foreground, as it calls startForeground.
	public static void startWeatherReader(Context context) {
		Intent intent = new Intent(context, WeatherReader.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService(intent);
		else
			context.startService(intent);
	}
}
