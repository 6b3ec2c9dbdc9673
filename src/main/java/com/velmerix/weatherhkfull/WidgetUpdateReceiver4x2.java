/*
 * A separate receiver with WidgetUpdateReceiver's behaviour: each broadcast starts WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WidgetUpdateReceiver4x2 extends WidgetUpdateReceiver {
}
