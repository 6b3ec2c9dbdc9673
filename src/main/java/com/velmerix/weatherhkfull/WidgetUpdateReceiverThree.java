/*
 * Another receiver class, the same as WidgetUpdateReceiver: broadcasts start WeatherReader.
 */
package com.velmerix.weatherhkfull;

public class WidgetUpdateReceiverThree extends WidgetUpdateReceiver {
}
