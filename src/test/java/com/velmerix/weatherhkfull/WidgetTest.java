/*
 * Places each home-screen widget kind through Robolectric's AppWidgetManager shadow, lets
 * AndroidHost.settle() finish the work the update triggers, and reads the widget's views back as a
 * view tree. Each provider is checked for texts, image resources and colours taken from
 * WeatherData and from the colorwidget and colorwidgettext preferences. Each is also checked for
 * an alarm whose receiver starts WeatherReader again. The last test covers the configuration
 * activities, which hand over to SetColor and, on OK, return the widget id.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import hkostub.AndroidHost;

public class WidgetTest extends AppTestBase {
	/**
	 * Shadow of the app's widget manager, kept from the last bindAndUpdate call.
	 */
	private ShadowAppWidgetManager home;

	/**
	 * Creating the widget triggers the provider's update; settling runs any service it starts, and
	 * then the widget's current views are returned.
	 */
	private View bindAndUpdate(Class<? extends AppWidgetProvider> provider, int layout) {
		home = shadowOf(AppWidgetManager.getInstance(app()));
		int id = home.createWidget(provider, layout);
		AndroidHost.settle();
		return home.getViewFor(id);
	}

	/**
	 * Returns the drawable resource id behind an ImageView, so images are compared by resource
	 * rather than by pixels.
	 */
	private static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Looks for the scheduled alarm whose PendingIntent names the receiver; the assertion at the
	 * end fails the test if none does.
	 */
	private void assertAlarmFor(Class<?> receiver) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(receiver.getName())) {
				// The trigger time must lie more than 290 seconds after now.
				assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 290000);
				// The alarm going off: its receiver starts WeatherReader.
				alarm.operation.send();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				assertEquals(WeatherReader.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
				return;
			}
		}
		throw new AssertionError("no alarm for " + receiver);
	}

	@Test
	public void oneDayWidget() throws Exception {
		setLanguage(0);
		View w = bindAndUpdate(WeatherWidgetProvider.class, R.layout.weather_widget1);
		assertEquals("18\u2103", text(w, R.id.tvTemp));
		// With no colour preferences set, text is white and the background is
		// Global.DEFAULT_COLOR_WIDGET.
		assertEquals(Color.WHITE, ((TextView) w.findViewById(R.id.tvTemp)).getCurrentTextColor());
		assertEquals(R.drawable.pic51, image(w, R.id.imgWeather));
		assertEquals(Global.DEFAULT_COLOR_WIDGET, ((ColorDrawable) w.findViewById(R.id.widget_layout).getBackground()).getColor());
		assertAlarmFor(WidgetUpdateReceiver.class);
	}

	@Test
	public void threeDayWidget() throws Exception {
		setLanguage(1);
		// 0x80123456 is ARGB with alpha 0x80; colorwidgettext 0 gives the black text checked
		// below.
		prefs().edit().putInt("colorwidget", 0x80123456).putInt("colorwidgettext", 0).commit();
		View w = bindAndUpdate(WeatherWidgetProviderThree.class, R.layout.weather_widget_three_1);
		assertEquals("現在", text(w, R.id.tvDay1));
		// Day labels come from WeatherData.aDayOfWeek, the first showing the language's word for
		// now.
		assertEquals(WeatherData.aDayOfWeek[2], text(w, R.id.tvDay3));
		// The degree sign is appended to the same 12 至 18 range that WeatherReader stores for the
		// first forecast day.
		assertEquals("12 至 18\u2103", text(w, R.id.tvTemp2));
		assertEquals(Color.BLACK, ((TextView) w.findViewById(R.id.tvTemp2)).getCurrentTextColor());
		assertEquals(R.drawable.pic50, image(w, R.id.imgWeather3));
		assertEquals(0x80123456, ((ColorDrawable) w.findViewById(R.id.widget_layout3).getBackground()).getColor());
		assertAlarmFor(WidgetUpdateReceiverThree.class);
	}

	@Test
	public void fourDayWidget() throws Exception {
		setLanguage(2);
		View w = bindAndUpdate(WeatherWidgetProviderFour.class, R.layout.weather_widget_four_1);
		assertEquals("现在", text(w, R.id.tvDay1));
		assertEquals(WeatherData.aDayOfWeek[3], text(w, R.id.tvDay4));
		// The simplified Chinese layout also joins its range with 至 and appends the degree sign.
		assertEquals("14 至 20\u2103", text(w, R.id.tvTemp4));
		assertEquals(R.drawable.pic50, image(w, R.id.imgWeather4));
		assertAlarmFor(WidgetUpdateReceiverFour.class);
	}

	@Test
	public void fourByTwoWidgetWithWarningsInPlaceOfDays() throws Exception {
		setLanguage(0);
		View w = bindAndUpdate(WeatherWidgetProvider4x2.class, R.layout.weather_widget_4x2);
		assertEquals("18\u2103", text(w, R.id.tvTemp1));
		assertEquals("18\u2103", text(w, R.id.tvMaxTemp));
		assertEquals("12\u2103", text(w, R.id.tvMinTemp));
		assertEquals("65%", text(w, R.id.tvHumid1));
		assertEquals(R.drawable.large_pic51, image(w, R.id.imgWeather1));
		assertEquals(R.drawable.white_up, image(w, R.id.imgMaxTemp));
		assertEquals(R.drawable.frost, image(w, R.id.imgWarning1));
		assertEquals(R.drawable.cold, image(w, R.id.imgWarning2));
		assertEquals(View.GONE, w.findViewById(R.id.imgWarning3).getVisibility());
		// Two warnings leave one forecast day.
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvDay2).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.tvDay3).getVisibility());
		// The one day left shows aDayOfWeek[1].
		assertEquals(WeatherData.aDayOfWeek[1], text(w, R.id.tvDay2));
		assertAlarmFor(WidgetUpdateReceiver4x2.class);
	}

	@Test
	public void configurationOpensSetColorAndReturnsTheIdOnOkOrClosesOnCancel() {
		// Without an app widget id extra the configure screen starts nothing and leaves
		// RESULT_CANCELED.
		ActivityController<ConfigureWidgetActivity4x2> none = Robolectric.buildActivity(ConfigureWidgetActivity4x2.class).setup();
		assertNull(shadowOf(none.get()).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none.get()).getResultCode());

		Intent add = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		ConfigureWidgetActivityThree config = Robolectric.buildActivity(ConfigureWidgetActivityThree.class, add).setup().get();
		Intent setColor = shadowOf(config).getNextStartedActivity();
		assertEquals(SetColor.class.getName(), setColor.getComponent().getClassName());
		// setcolorsrc 1 opens SetColor with Save and Cancel hidden, as SetColorTest checks.
		assertEquals(1, setColor.getIntExtra("setcolorsrc", 0));
		// Feeding back SetColor's OK makes the configure screen return RESULT_OK with the same
		// widget id, 7, and finish.
		shadowOf(config).receiveResult(setColor, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(config.isFinishing());

		ConfigureWidgetActivity cancelled = Robolectric.buildActivity(ConfigureWidgetActivity.class, add).setup().get();
		// A cancelled SetColor result ends the configuration as cancelled, and the screen
		// finishes.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
