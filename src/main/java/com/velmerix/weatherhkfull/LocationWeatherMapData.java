package com.velmerix.weatherhkfull;

import android.graphics.Bitmap;

/**
 * The temperature map: Data_State is 1 once bmData holds the fetched image.
 */
public class LocationWeatherMapData {
	public static int Data_State = 0;
	public static Bitmap bmData = null;
}
