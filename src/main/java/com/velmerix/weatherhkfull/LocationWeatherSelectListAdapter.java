/*
 * Backs a checkbox list over LocationWeatherData.vWeatherData. The row count and items come
 * straight from that shared vector, and each row's checked state comes from the static isSelected
 * map, keyed by position. Building an adapter replaces the map with one that marks each current
 * position unchecked, so earlier ticks are lost.
 */
package com.velmerix.weatherhkfull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A row per reading of LocationWeatherData.vWeatherData, with its location and a CheckBox.
 * isSelected holds every position, false until marked.
 */
public class LocationWeatherSelectListAdapter extends BaseAdapter {
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;

	public static class ViewHolder {
		public TextView tvLocation;
		public CheckBox cBox;
	}

	public LocationWeatherSelectListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// A new map rather than a clear, so code still holding the old map keeps its old values.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < LocationWeatherData.vWeatherData.size(); i++)
			isSelected.put(i, false);
	}

	public int getCount() {
		return LocationWeatherData.vWeatherData.size();
	}

	public Object getItem(int position) {
		return LocationWeatherData.vWeatherData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_weather_select_row, parent, false);
			holder = new ViewHolder();
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvLocation.setText(LocationWeatherData.vWeatherData.get(position).location);
		// Set on every bind so a recycled row does not keep the previous row's tick. The unboxing
		// needs a map entry for the position, and the constructor makes entries only for positions
		// present when it ran.
		holder.cBox.setChecked(isSelected.get(position));
		return convertView;
	}
}
