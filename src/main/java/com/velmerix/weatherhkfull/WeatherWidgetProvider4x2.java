/*
 * A separate provider with WeatherWidgetProvider's behaviour: every update starts WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WeatherWidgetProvider4x2 extends WeatherWidgetProvider {
}
