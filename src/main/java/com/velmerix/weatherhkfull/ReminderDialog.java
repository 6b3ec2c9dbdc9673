/*
 * Shows a localized reminder dialog with an optional cold-weather warning and an optional message.
 * The warning image and text appear when any of the first three WeatherData.aWarning entries is
 * "cold", and the message row appears when sMessage is non-empty. The built dialog and its context
 * are kept in static fields, and each call replaces them.
 */
package com.velmerix.weatherhkfull;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ReminderDialog {
	private static final String TAG="ReminderDialog";
	public static AlertDialog ad;
	public static Context m_ctx;

	public static void show(Context ctx, String sMessage) {
		m_ctx = ctx;
		LayoutInflater factory = LayoutInflater.from(m_ctx);
		String sTitle="";
		String sOK="";
		
		// The title and button text follow Global.language. Any language other than ENG or CHN
		// gets the simplified text.
		if (Global.language == Global.ENG) {
			sTitle="Weather Reminder";
			sOK="OK";
		} else {
			if (Global.language == Global.CHN) {
				sTitle="天氣提示";
				sOK="確定";
			} else {
				sTitle="天气提示";
				sOK="确定";
			}
		}
		View v = factory.inflate(R.layout.reminderdialog, null);	
		
		ImageView imgWeather =(ImageView)v.findViewById(R.id.imgWeather);
		TextView tvCold =(TextView)v.findViewById(R.id.tvCold);
		TextView tvReminder =(TextView)v.findViewById(R.id.tvReminder);
				
		// cold warning
		
		if ((WeatherData.aWarning[0].contentEquals("cold"))
				|| (WeatherData.aWarning[1].contentEquals("cold"))
				|| (WeatherData.aWarning[2].contentEquals("cold")))  {
				imgWeather.setVisibility(View.VISIBLE);
				tvCold.setVisibility(View.VISIBLE);
				tvCold.setText(Util.selLang(
						"Cold Weather Warning is now in effect","寒冷天氣警告現正生效","寒冷天气警告现正生效"));			 
		} else {
				imgWeather.setVisibility(View.GONE);
				tvCold.setVisibility(View.GONE);
		} 
		
		// sMessage must not be null. An empty string hides the reminder row.
		if (sMessage.length() > 0) {
				tvReminder.setVisibility(View.VISIBLE);
				tvReminder.setText(sMessage);	
			} else {
				tvReminder.setVisibility(View.GONE);	
			} 
		 
		// Any failure to build or show the dialog, such as an invalid window context, is
		// swallowed, and no dialog appears.
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(m_ctx);
			b.setTitle(sTitle);
			b.setView(v);		
			// The button needs no action of its own, because an AlertDialog dismisses itself when
			// one of its buttons is pressed.
			b.setPositiveButton(sOK, new EmptyOnClickListener());	 
			ad = b.create();
			ad.show();
		} catch (Exception e) {} 
	}
}
