/*
 * Another provider class, the same as WeatherWidgetProvider: updates start WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WeatherWidgetProviderThree extends WeatherWidgetProvider {
}
