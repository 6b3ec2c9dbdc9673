package com.velmerix.weatherhkfull;

/**
 * One reading of the location temperatures: the place and its temperature text.
 */
public class LocationWeatherListItem {
	public String location = "";
	public String temp = "";
}
