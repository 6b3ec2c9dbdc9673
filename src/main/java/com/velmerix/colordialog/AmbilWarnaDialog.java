/*
 * Builds a vertical layout of a 120-pixel colour swatch over three seek bars for red, green and
 * blue, each ranging 0 to 255, and wraps it in an AlertDialog. The bars are the only store of the
 * current choice. Every bar change, and both buttons, read the colour back through getColor. show
 * must be called to display the dialog.
 */
package com.velmerix.colordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker dialog: red, green and blue sliders that start at the given colour, above a
 * swatch that shows the choice. OK hands the picked colour to the listener, Cancel tells it so.
 */
public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	final AlertDialog dialog;
	final View swatch;
	final SeekBar[] seekRGB = new SeekBar[3];

	public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
		int[] tint = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++) {
			seekRGB[i] = new SeekBar(context);
			seekRGB[i].setMax(255);
			// Progress is set before the change listener is attached. Otherwise a callback could
			// run while later entries of seekRGB are still null, and getColor would read them.
			seekRGB[i].setProgress(start[i]);
			// Keeps the tint's RGB and caps its alpha at 0x40, so Color.RED becomes 0x40FF0000, a
			// faint red band behind the bar.
			seekRGB[i].setBackgroundColor(tint[i] & 0x40FFFFFF);
			seekRGB[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					swatch.setBackgroundColor(getColor());
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			layout.addView(seekRGB[i]);
		}
		swatch.setBackgroundColor(getColor());
		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	private int getColor() {
		// Color.rgb makes the result fully opaque, so any alpha in the starting colour is dropped.
		return Color.rgb(seekRGB[0].getProgress(), seekRGB[1].getProgress(), seekRGB[2].getProgress());
	}

	public void show() {
		dialog.show();
	}
}
