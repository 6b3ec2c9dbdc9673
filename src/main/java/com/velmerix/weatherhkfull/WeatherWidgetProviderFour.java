/*
 * A separate provider that inherits WeatherWidgetProvider's update: it starts WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WeatherWidgetProviderFour extends WeatherWidgetProvider {
}
