package com.velmerix.weatherhkfull;

import android.content.Context;

/**
 * WorldSelect's name for LocationWeatherSelectListAdapter: the same rows and selection.
 */
public class WorldSelectListAdapter extends LocationWeatherSelectListAdapter {
	public WorldSelectListAdapter(Context context) {
		super(context);
	}
}
