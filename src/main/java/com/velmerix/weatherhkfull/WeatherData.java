/*
 * Process-wide static store of weather constants and current values, shared across the app without
 * synchronization. TyphoonReader's worker thread writes the signal, rain and typhoon states, the
 * two map bitmaps and the tips HTML here. The forecast arrays hold ten slots, indexed 0 to 9.
 */
package com.velmerix.weatherhkfull;

import android.graphics.Bitmap;

public class WeatherData
{
	public static final int WIND = 5;
	public static final int SNOW = 6;
	public static final int MIST = 4;
	public static final int SUN = 1;
	public static final int RAIN = 3;
	public static final int CLOUD = 2;
	public static final int DEFAULT = SUN;
	

	/**
	 * These state codes are plain non-final statics; TYPHOON_NA also marks a failed fetch or
	 * parse.
	 */
	public static  int TYPHOON_NA = 0;
	public static  int TYPHOON_YES = 1;
	public static  int TYPHOON_NO = 2;
	public static  int SIGNAL_NA = 0;
	public static  int SIGNAL_1 = 1;
	public static  int SIGNAL_3 = 3;
	/**
	 * The four directional variants of signal 8 get separate codes, 81 to 84, distinct from
	 * SIGNAL_9 and SIGNAL_10.
	 */
	public static  int SIGNAL_8NE = 81;
	public static  int SIGNAL_8NW = 82;
	public static  int SIGNAL_8SE = 83;
	public static  int SIGNAL_8SW = 84;
	public static  int SIGNAL_9 = 9;
	public static  int SIGNAL_10 = 10;


	public static  int SIGNAL_RAIN_NO = 0;
	public static  int SIGNAL_RAINA = 1;
	public static  int SIGNAL_RAINR = 2;
	public static  int SIGNAL_RAINB = 3;


	public static int Typhoon_State = TYPHOON_NA;
	public static int Signal_State = SIGNAL_NA;
	public static int Rain_State = SIGNAL_RAIN_NO;


	public static String aWarning[] = {"", "", ""};
	/**
	 * Holds the codes typhoonIssued recognises as well as others it ignores.
	 */
	public static String[] WARNING_CODE = {"tc1","tc3","tc8ne","tc8nw","tc8se","tc8sw","tc9", "tc10", "raina", "rainr", "rainb", "ts", "ntfl", "landslip", "sms", "frost", "firey", "firer", "cold", "vhot", "tsunami_warn"};

	public static Bitmap bmTyphoon = null;
	public static Bitmap bmTyphoonZoomIn = null;
	public static String sSpecialWeatherTips = "";
	public static String sCycloneWarning = "";

	/**
	 * Slot i keeps its old value when Global returns 0; i must be in 0 to 9.
	 */
	public static void setWeatherCartoon(int i, int code)
	{
		int x;
		x = Global.getCartoonDrawableID(code);
		if (x != 0)
			aCartoon[i] = x;
	}

	public static void initCartoon()
	{
		for (int i = 0; i < aCartoon.length; i++)
			aCartoon[i] = 0;
	}
	
	static public boolean bWeatherAvail = false;
	static public int[] aWeatherDayOfYear = new int[10];
	static public String[] aDayOfWeek = new String[10];
	static public String[] aTempRange = new String[10];
	static public int[] aWeatherType = new int[10];
	static public int[] aCartoon = new int[10];
	static public int largeCartoon = 0;
	static public String[] aHumidRange = new String[10];
	static public String[] aContent = new String[10];
	static public String sPredict = "";

	static public TempHiLo tempHiLo = new TempHiLo();
	static public TempHiLo tempHiLoNext = new TempHiLo();

	/**
	 * Maps fixed groups of numeric codes to a type; any code not listed falls back to DEFAULT,
	 * which is SUN.
	 */
	public static int getWeatherType(int code)
	{
		int type = WeatherData.DEFAULT;
		switch (code)
		{
		    case 50: case 51: case 52: case 53: case 54: 
		    	type = WeatherData.SUN;
		    	break;
		    case 60: case 61: 
		    	type = WeatherData.CLOUD;
		    	break;
		    case 62: case 63: case 64: case 65: 
		    	type = WeatherData.RAIN;
		    	break;
		    case 80: /* wind */
		    	type = WeatherData.WIND;
		    	break;
		    case 83: case 84: case 85: /* mist */
		    	type = WeatherData.MIST;
		    	break;
		    case 92: case 93: /* snow */
		    	type = WeatherData.SNOW;
		    	break;
		}
		return type;
	}
	

	public static int lastUpdateDate = 0;
	public static int lastUpdateTime = 0;
	public static int dataDate = 0;
	public static int dataTime = 0;
	
}
