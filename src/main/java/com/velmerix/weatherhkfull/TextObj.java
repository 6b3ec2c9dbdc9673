/*
 * Carries text with its position, size, colour and typeface, plus image dimensions, a bubble
 * resource id and an optional bitmap.
 */
package com.velmerix.weatherhkfull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

public class TextObj {
	public String   text="";
	
	public int      x=0,y=0,textSize=0;
	public int      color=Color.BLACK;
	public int      imgWidth=0,imgHeight=0;
	public int      bubbletalkresource=0;
	
	public 		Typeface   typeface=null;
		
	public Bitmap  textimg = null;

}
