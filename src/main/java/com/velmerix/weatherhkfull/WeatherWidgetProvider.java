package com.velmerix.weatherhkfull;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The one-day widget. An update starts WeatherReader, which reads the weather and redraws every
 * widget.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUpdateReceiver.startWeatherReader(context);
	}
}
