/*
 * Shows an alert dialog titled msg, with the tips HTML rendered as its body and an OK button.
 */
package com.velmerix.weatherhkfull;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class WeatherTips {

	
	public static void show(String msg, String tips, Context c)
	{
		AlertDialog.Builder adb=new AlertDialog.Builder(c);
		adb.setTitle(msg);
		adb.setMessage(Html.fromHtml(tips));
		adb.setPositiveButton("OK", new EmptyOnClickListener());
		adb.create().show();

	}
}
