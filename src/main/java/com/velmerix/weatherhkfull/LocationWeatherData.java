package com.velmerix.weatherhkfull;

import java.util.Vector;

/**
 * Location readings shared between the readers and the screens, and the regions chosen for each
 * language.
 */
public class LocationWeatherData {
	public static Vector<LocationWeatherListItem> vWeatherData = new Vector<LocationWeatherListItem>();
	public static Vector<String> vRegionEng = new Vector<String>();
	public static Vector<String> vRegionChn = new Vector<String>();
	public static Vector<String> vRegionSch = new Vector<String>();
}
