/*
 * Shows the cities in WorldData.vWeatherData as a multi-choice list, pre-checks those found in the
 * current language's region list, and on OK saves the checked locations to SharedPreferences under
 * a language-specific key. Check state lives in the static WorldSelectListAdapter.isSelected,
 * keyed by row position, which both the click handler and markSelected write. onCreate runs
 * getView, initDisplay, createSelListView, then markSelected, so the list exists before it is
 * filled and marked.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Context;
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

public class WorldSelect extends Activity {
	private static final String TAG = "WorldSelect";
	
	TextView tvHeader;
	
	LinearLayout eventArea;
	
	Button btnOK;
	Button btnCancel;
	
	ListView lvSel;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.location_weather_select);
        
        getView();
        initDisplay();
        
        createSelListView();
        markSelected();
        
	}
	
	public void getView(){
		tvHeader = (TextView)findViewById(R.id.tvHeading);
		btnOK = (Button)findViewById(R.id.btnOK);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		eventArea = (LinearLayout)findViewById(R.id.eventArea);
		
        // The list is built in code rather than taken from the layout, and createSelListView later
        // places it in eventArea.
        lvSel = new ListView(this);  
        lvSel.setDividerHeight(1);              
        
        TextView tFooter = new TextView(this);
        tFooter.setBackgroundColor(Color.WHITE);
        tFooter.setLines(0);
        
        TextView tPaddingBottom = new TextView(this);
        tPaddingBottom.setBackgroundColor(Color.WHITE);
        tPaddingBottom.setLines(1);
        
        // The first footer is selectable and zero lines tall, the second is a non-selectable
        // one-line white pad; both are added before createSelListView sets the adapter.
        lvSel.addFooterView(tFooter, null, true);
        lvSel.addFooterView(tPaddingBottom, null, false);
        lvSel.setFooterDividersEnabled(true);
	}
	
	private void initDisplay(){
		tvHeader.setText(Util.selLang("Select City", "選擇城市", "选择城市"));
		btnOK.setText(Util.selLang("OK", "確認", "确认"));
		btnCancel.setText(Util.selLang("Cancel", "取消", "取消"));
	}
	
	public void createSelListView(){
		         
        // With no data the list is never attached, so eventArea stays empty; clickOK checks the
        // same condition.
        if (WorldData.vWeatherData.size() == 0){
        	return;
        }       
        WorldSelectListAdapter adapter = new WorldSelectListAdapter(this); 
        
        lvSel.setAdapter(adapter);
        lvSel.setItemsCanFocus(false);
        lvSel.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);    
        // The row's ViewHolder, taken from the view tag, gives the checkbox to toggle, and its new
        // state is copied into isSelected at the clicked position.
        lvSel.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override 
            public void onItemClick(AdapterView<?> arg0, View v, 
            		int position, long arg3) {

        		WorldSelectListAdapter.ViewHolder vh = (WorldSelectListAdapter.ViewHolder)v.getTag();
    			vh.cBox.toggle();
    			WorldSelectListAdapter.isSelected.put(
    					position, vh.cBox.isChecked());                
            } });
        
        eventArea.addView(lvSel);
	}
	
	public void clickOK(View v){
		// With no weather data no list was shown, so the saved regions are kept.
		if (WorldData.vWeatherData.size() == 0) {
			finish();
			return;
		}
		// If rows 0 and 2 are checked, with locations A and C, the loop builds "A;C;" and the trim
		// below gives "A;C".
		String s = "";
		for (int i = 0; i < WorldData.vWeatherData.size(); i ++){
			if (WorldSelectListAdapter.isSelected.get(i)){
				s += WorldData.vWeatherData.get(i).location + ";";
			}
		}
		// Drops the trailing separator; with nothing checked an empty string is saved.
		if (s.length() > 0) s = s.substring(0, s.length() - 1);
		
		SharedPreferences pref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The key depends on the current language, so each language keeps its own saved selection.
        if (Global.language == Global.ENG) {
           	editor.putString("region_eng", s);
        }
        else if (Global.language == Global.CHN){
        	editor.putString("region_chn", s);
        }
        else {
        	editor.putString("region_sch", s);
        }
        // commit writes synchronously, so the preference is stored before finish closes the
        // screen.
        editor.commit();
        
		finish();
	}
	
	public void clickCancel(View v){
		finish();
	}
	
	/**
	 * Checks each row whose location exactly equals, case-sensitively, any entry in the current
	 * language's region list; rows are only set to true here, never cleared.
	 */
	private void markSelected(){
		if (Global.language == Global.ENG){
			for (int i = 0; i < WorldData.vWeatherData.size(); i ++){
				for (int j = 0; j < WorldData.vRegionEng.size(); j ++){
					String regStr = WorldData.vRegionEng.get(j);
					if (WorldData.vWeatherData.get(i).location.contentEquals(regStr)){
			        	WorldSelectListAdapter.isSelected.put(i, true);
					}
				}		
			}			
		}
		else if (Global.language == Global.CHN){
			for (int i = 0; i < WorldData.vWeatherData.size(); i ++){
				for (int j = 0; j < WorldData.vRegionChn.size(); j ++){
					String regStr = WorldData.vRegionChn.get(j);
					if (WorldData.vWeatherData.get(i).location.contentEquals(regStr)){
			        	WorldSelectListAdapter.isSelected.put(i, true);
					}
				}		
			}			
		}
		else{
			for (int i = 0; i < WorldData.vWeatherData.size(); i ++){
				for (int j = 0; j < WorldData.vRegionSch.size(); j ++){
					String regStr = WorldData.vRegionSch.get(j);
					if (WorldData.vWeatherData.get(i).location.contentEquals(regStr)){
			        	WorldSelectListAdapter.isSelected.put(i, true);
					}
				}		
			}			
		}
	}
}
