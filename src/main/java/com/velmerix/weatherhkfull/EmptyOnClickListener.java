package com.velmerix.weatherhkfull;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing; the dialog closes by itself.
 */
public class EmptyOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
