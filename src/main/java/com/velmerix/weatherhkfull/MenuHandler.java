/*
 * Static helpers that activities share for their options menu: createMenu inflates the menu
 * resource that matches Global.language, and processXmlMenu maps a selected item id to its action.
 * The settings item opens the SetColor activity, and other ids do nothing.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

public class MenuHandler {
	public final static int MENU_SETTINGS = 0;
    
	public static Menu createMenu(Menu menu,Activity activity) {
            
        MenuInflater inflater = activity.getMenuInflater();
        // Languages other than ENG and CHN get the simplified Chinese menu.
        if (Global.language == Global.ENG)
    	   inflater.inflate(R.menu.my_menu_eng, menu);
        else 
        	if (Global.language == Global.CHN)
        		inflater.inflate(R.menu.my_menu_chn, menu);
        	else
        		inflater.inflate(R.menu.my_menu_sch, menu);
        return menu;
    }
	
	public static void processXmlMenu(int menuItem, Context ctx) {
	    // Ids without a case fall through with no action.
	    switch (menuItem) {
	        case R.id.menu_settings:
	        	Intent i;
	        	
	        	i = new Intent(ctx, SetColor.class);
	            ctx.startActivity(i);
	            return;         
	    }
	}
	
}
