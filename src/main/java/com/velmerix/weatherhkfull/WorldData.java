package com.velmerix.weatherhkfull;

/**
 * WorldSelect's name for LocationWeatherData: the same readings and regions.
 */
public class WorldData extends LocationWeatherData {
}
