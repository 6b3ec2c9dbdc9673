/*
 * Holds a day-of-year number with its high and low temperatures kept as strings.
 */
package com.velmerix.weatherhkfull;

public class TempHiLo {
	public int    dayOfYear = 0;
	public String tempHi="";
	public String tempLo="";
}
