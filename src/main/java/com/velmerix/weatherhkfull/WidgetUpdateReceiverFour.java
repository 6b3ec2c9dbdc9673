/*
 * A separate receiver that inherits WidgetUpdateReceiver: any broadcast starts WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WidgetUpdateReceiverFour extends WidgetUpdateReceiver {
}
