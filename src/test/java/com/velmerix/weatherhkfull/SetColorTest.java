/*
 * Drives the SetColor settings screen through its buttons and colour picker, then reads back what
 * it stored in shared preferences: colorwidget for the background ARGB, colorwidgettext for the
 * text colour, and language. The setcolorsrc extra tells the screen who opened it: 0 is the plain
 * settings path, and 1 is the widget configuration path, which hides Save and Cancel. Save also
 * starts WeatherReader and sets RESULT_OK, Cancel stores nothing, and Back saves.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SetColorTest extends AppTestBase {

	/**
	 * Starts SetColor with the given setcolorsrc value in its intent.
	 */
	private SetColor open(int src) {
		return Robolectric.buildActivity(SetColor.class, new Intent().putExtra("setcolorsrc", src)).setup().get();
	}

	@Test
	public void saveStoresTheChoiceAndStartsTheReader() {
		setLanguage(1);
		SetColor s = open(0);
		s.findViewById(R.id.langEngRBtn).performClick();
		s.findViewById(R.id.rbBlackText).performClick();
		((SeekBar) s.findViewById(R.id.seekAlpha)).setProgress(100);
		s.findViewById(R.id.btnFinish).performClick();
		// Alpha 100 comes from seekAlpha, while red, green and blue are the screen's starting
		// colour because the picker is never opened here.
		assertEquals(Color.argb(100, 0xFF, 0x6F, 0x6F), prefs().getInt("colorwidget", 0));
		// 0 is what the black-text button stores; the default of 1 in the read makes an unset key
		// fail the check.
		assertEquals(0, prefs().getInt("colorwidgettext", 1));
		// Language becomes 0 after the English button, although the test began in language 1.
		assertEquals(0, prefs().getInt("language", 1));
		assertEquals(WeatherReader.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void cancelStoresNothingAndBackSaves() {
		SetColor s = open(0);
		s.findViewById(R.id.rbBlackText).performClick();
		s.findViewById(R.id.btnCancel).performClick();
		assertTrue(s.isFinishing());
		// Cancel writes nothing, so the key is absent and no service is started.
		assertFalse(prefs().contains("colorwidgettext"));
		assertNull(shadowOf(app()).getNextStartedService());

		s = open(0);
		s.findViewById(R.id.rbBlackText).performClick();
		// Back, unlike Cancel, saves the pending text colour.
		s.onBackPressed();
		assertEquals(0, prefs().getInt("colorwidgettext", 1));
	}

	@Test
	public void fromWidgetConfigurationSaveAndCancelAreHidden() {
		SetColor s = open(1);
		assertEquals(View.GONE, s.findViewById(R.id.btnFinish).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.btnCancel).getVisibility());
	}

	/**
	 * Opens the colour picker and sets its seek bars; children 1, 2 and 3 of the dialog's view
	 * hold red, green and blue in that order.
	 */
	private AlertDialog openPicker(SetColor s, int r, int g, int b) {
		s.findViewById(R.id.tvSelectColor).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup sliders = (ViewGroup) shadowOf(picker).getView();
		((SeekBar) sliders.getChildAt(1)).setProgress(r);
		((SeekBar) sliders.getChildAt(2)).setProgress(g);
		((SeekBar) sliders.getChildAt(3)).setProgress(b);
		return picker;
	}

	@Test
	public void pickerOkTakesRgbAndKeepsAlphaCancelChangesNothing() {
		SetColor s = open(0);
		((SeekBar) s.findViewById(R.id.seekAlpha)).setProgress(80);
		// OK takes RGB 10, 20, 30 from the sliders and keeps alpha 80 from seekAlpha, so the pad
		// shows argb(80, 10, 20, 30).
		openPicker(s, 10, 20, 30).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pad changes through the main looper, so the looper is idled before its background is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		int picked = Color.argb(80, 10, 20, 30);
		assertEquals(picked, ((ColorDrawable) s.findViewById(R.id.colorpad_layout).getBackground()).getColor());

		// Cancel keeps the earlier pick, and Save then stores exactly that colour.
		openPicker(s, 200, 200, 200).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picked, ((ColorDrawable) s.findViewById(R.id.colorpad_layout).getBackground()).getColor());
		s.findViewById(R.id.btnFinish).performClick();
		assertEquals(picked, prefs().getInt("colorwidget", 0));
	}
}
