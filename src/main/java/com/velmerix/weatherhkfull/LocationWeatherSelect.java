/*
 * Lets the user choose which weather stations from the current readings to show. A multiple-choice
 * list is built over LocationWeatherData.vWeatherData, and rows whose location matches the saved
 * regions for the current language start out checked. OK saves the checked locations as a
 * semicolon-joined string under a per-language key. The checked state lives in
 * LocationWeatherSelectListAdapter's static isSelected map, keyed by list position. That is why
 * positions must line up with vWeatherData indices in the click handler, clickOK and markSelected
 * alike.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LocationWeatherSelect extends Activity 
{
	  private static final String TAG="LocationWeatherSelect";
	  TextView tvHeader; 
	  Button btnOK; 
	  Button btnCancel; 
	  LinearLayout eventArea;
	  ListView lvSel;
	  
	  /**
	   * Views must be looked up before text is set and the list built. markSelected runs after the
	   * adapter exists and fills isSelected for the rows it found.
	   */
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_weather_select);
		
		getView();
		initDisplay();
		createSelListView(); 
		markSelected();
	  }

	 public void getView() {
			tvHeader = (TextView)findViewById(R.id.tvHeading);  
			btnOK = (Button)findViewById(R.id.btnOK);
			btnCancel = (Button)findViewById(R.id.btnCancel);
			eventArea = (LinearLayout)findViewById(R.id.eventArea);   
			    
			// The list is created in code but is only attached to eventArea by createSelListView,
			// and only when there are readings.
			lvSel = new ListView(this);
	    	lvSel.setDividerHeight(1);
	    	
	    	TextView tv1 = new TextView(this);
			tv1.setBackgroundColor(Color.WHITE);
			tv1.setLines(0);
			
			TextView tv2 = new TextView(this);
			tv2.setBackgroundColor(Color.WHITE);
			tv2.setLines(1);
	
			// Footers are added here, before createSelListView sets the adapter. Their positions
			// come after all reading rows, so they never collide with a vWeatherData index.
			lvSel.addFooterView(tv1,null,true);
			lvSel.addFooterView(tv2,null,false);
			lvSel.setFooterDividersEnabled(true);
		}
	  
	  private void initDisplay() {		   
		   tvHeader.setText(Util.selLang("Select Region","選擇地區","选择地区"));		    
		   btnOK.setText(Util.selLang("OK", "確認", "确认"));
		   btnCancel.setText(Util.selLang("Cancel", "取消", "取消"));
	  }

	  public void createSelListView() {
		  
		  // With no readings no list is shown, and OK keeps the saved regions.
		  if (LocationWeatherData.vWeatherData.size() == 0) 
		  	return;
		  
		  LocationWeatherSelectListAdapter adapter = new LocationWeatherSelectListAdapter(this);
		  
		  lvSel.setAdapter(adapter);
		  // Keeps the row's checkbox from taking focus, so taps reach the list's item-click
		  // listener below.
		  lvSel.setItemsCanFocus(false);
		  lvSel.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		  		  
		  // Set a OnItemClickListener for this ListView
		  lvSel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      // Toggles the tapped row's checkbox and stores the new state under that row's
		      // position, the same index clickOK reads back.
		      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	  LocationWeatherSelectListAdapter.ViewHolder holder = (LocationWeatherSelectListAdapter.ViewHolder) v.getTag();
		    	  holder.cBox.toggle();
		    	  LocationWeatherSelectListAdapter.isSelected.put(position,holder.cBox.isChecked());
		      }
		  });
		  eventArea.addView(lvSel);	
	  }
	  
	  public void clickOK(View v) {
		  // With no readings no list was shown, so the saved regions are kept.
		  if (LocationWeatherData.vWeatherData.size() == 0) {
			  finish();
			  return;
		  }
		  // save region as preference 
		  String sRegion="";
		  // Collects checked locations as "A;B;" and then drops the trailing separator. With rows
		  // 0 and 2 checked and named X and Z, the saved value is "X;Z". With none checked, an
		  // empty string is saved, which clears the region list.
		  for (int i = 0; i < LocationWeatherData.vWeatherData.size(); i ++) {
    		   if (LocationWeatherSelectListAdapter.isSelected.get(i)) {
    			   sRegion = sRegion + LocationWeatherData.vWeatherData.get(i).location + ";";
    		   }
		  }
		  if (sRegion.length() >0)
			  sRegion = sRegion.substring(0,sRegion.length()-1);
		  
		  SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();

		  // Each language keeps its own region list, because location names differ per language.
		  // Languages other than ENG and CHN use the simplified key.
		  if (Global.language == Global.ENG) 
			  editor.putString("region_eng", sRegion);
		  else 
			  if (Global.language == Global.CHN)
			      editor.putString("region_chn", sRegion);
			  else
				  editor.putString("region_sch", sRegion);
		  // commit writes synchronously before the screen closes.
		  editor.commit();
		  
		  finish();		  
	  }
	  public void clickCancel(View v) {
		  finish();		  
	  }
	  
	  /**
	   * Checks every reading whose location exactly equals an entry in the saved region list for
	   * the current language. It only sets true and never clears a mark. Any language other than
	   * ENG or CHN matches against vRegionSch.
	   */
	  private void markSelected() {
		  if (Global.language == Global.ENG) {
			  for (int i=0; i < LocationWeatherData.vWeatherData.size(); i++) {
				   for (int j=0; j < LocationWeatherData.vRegionEng.size(); j++) {
					   String s = LocationWeatherData.vRegionEng.get(j);
					   if (LocationWeatherData.vWeatherData.get(i).location.contentEquals(s))
						   LocationWeatherSelectListAdapter.isSelected.put(i,true);
				   }
			  }
		  } else {
			  if (Global.language == Global.CHN) {
				  for (int i=0; i < LocationWeatherData.vWeatherData.size(); i++) {
					   for (int j=0; j < LocationWeatherData.vRegionChn.size(); j++) {
						   String s = LocationWeatherData.vRegionChn.get(j);
						   if (LocationWeatherData.vWeatherData.get(i).location.contentEquals(s))
							   LocationWeatherSelectListAdapter.isSelected.put(i,true);
					   }
				  } 
				  
			  } else {
				  for (int i=0; i < LocationWeatherData.vWeatherData.size(); i++) {
					   for (int j=0; j < LocationWeatherData.vRegionSch.size(); j++) {
						   String s = LocationWeatherData.vRegionSch.get(j);
						   if (LocationWeatherData.vWeatherData.get(i).location.contentEquals(s))
							   LocationWeatherSelectListAdapter.isSelected.put(i,true);
					   }
				  }
			  }
		  }
	  }

}
