/*
 * Fetches the observatory's text-only current readings page in the chosen language and turns its
 * temperature table into LocationWeatherListItem entries in LocationWeatherData.vWeatherData. A
 * worker thread, started once per start command, loads the language, runs getHTML, and then tells
 * LocationWeatherActivity's handler to redraw. The language picks both the URL and the fixed
 * column widths used to cut each row into a location and a temperature. The list's index order is
 * the position order that LocationWeatherSelect later uses.
 */
package com.velmerix.weatherhkfull;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class LocationWeatherReader extends Service {
  
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	public static final String TAG = "LocationWeatherReader";
  
	@Override
	public void onCreate() {
		super.onCreate(); 	
		Log.v(TAG, "in onCreate()");
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId ) {	
		super.onStartCommand(intent, flags, startId);
		Log.v(TAG, "in onStartCommand");
		// A new worker starts for every start command. Overlapping fetches are serialized by the
		// synchronized getHTML.
		new Thread(myThreads, new ServiceWorker(1), TAG).start();	     
		return Service.START_STICKY;
	}
	  
	  class ServiceWorker implements Runnable { 
		  private int counter = -1;
		  public ServiceWorker(int counter) {
			  this.counter = counter;
		  }
		  public void run() {
			  getPref();
			  getHTML();  // get updated temperature readings
			  sendRedrawMsg();			
		  }
	  }
	 
	  public void sendRedrawMsg() {   
		  Message msg = new Message();
		  msg.what = Global.REC_REDRAW;
		  if (LocationWeatherActivity.myHandler != null) 
			  LocationWeatherActivity.myHandler.sendMessage(msg); 	
	  
	  }
	  /**
	   * Synchronized on the service, so two workers never clear and refill vWeatherData at the
	   * same time.
	   */
	  public synchronized void getHTML() {
		  try {
		  	  BufferedReader bufReader=null;
		  	  // The English page is read with the platform default charset and the Chinese pages
		  	  // as UTF-8. Any language other than ENG or CHN gets the simplified Chinese page.
		  	  if (Global.language == Global.ENG) {
				  URL url = new URL("http://www.hko.gov.hk/textonly/v2/forecast/text_readings_e.htm");
				  bufReader = new BufferedReader(new InputStreamReader(url.openStream()));
		      } else { 
		    	  if (Global.language == Global.CHN) {
		    		  URL url = new URL("http://www.weather.gov.hk/textonly/v2/forecast/text_readings_c.htm");
		    		  bufReader = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
		    	  } else {
		    		  URL url = new URL("http://www.hko.gov.hk/dps/sc/textonly/v2/forecast/text_readings_c.htm");
		    		  bufReader = new BufferedReader(new InputStreamReader(url.openStream(),"utf-8"));
		    	  }
		      }
					  
			  // Cleared only after the stream has opened, so when connecting fails the previous
			  // readings stay in place.
			  LocationWeatherData.vWeatherData.clear();		        
	          String line;
	          
	          while ((line=bufReader.readLine()) != null) {  
	        	
	        	  // Skips lines until the Celsius heading in the current language, as picked by
	        	  // Util.selLang. Everything after it is table rows.
	        	  if (line.contains(Util.selLang("(degree Celsius)","（攝氏）","（摄氏）"))) {  // find the data line
	        		  
	        		  // Counts the table rows from 1. Only the SCH branch reads it.
	        		  int lineNum = 1;
	        		  while (true)
	        		  {
	        			  line= bufReader.readLine();     		  
	        			  // A blank line or end of file ends the table, and the method returns at
	        			  // once. Only the first table after the heading is read.
	        			  if ((line == null)  || (line.trim().length() == 0)) {
	        				  bufReader.close();
	        				  return;
	        			  }
	        			  line = line.trim();
	
	        			  LocationWeatherListItem	m_item = new LocationWeatherListItem();
	        			  
	        			  if (Global.language == Global.ENG) {
	        				  // English rows have a 26-character name column followed by a
	        				  // 12-character temperature field. For a row where "Happy Valley" is
	        				  // padded to 26 characters and then "29.1" follows, the result is
	        				  // location "Happy Valley" and temp "29.1" plus the degree sign. A
	        				  // row shorter than 38 characters throws, and the outer catch stops
	        				  // parsing with the rows read so far.
	        				  m_item.location = line.substring(0,26).trim();
	        				  m_item.temp = line.substring(26);
	        				  m_item.temp = m_item.temp.substring(0,12).trim() + Global.DEGREE;	        			  
	        			  } else {
	        				  if (Global.language == Global.CHN) {
	        					  // Traditional Chinese rows use an 8-character name column and an
	        					  // 8-character temperature field.
	        					  m_item.location = line.substring(0,8).trim();
	        					  m_item.temp = line.substring(8);
	        					  m_item.temp = m_item.temp.substring(0,8).trim() + Global.DEGREE;
	        				  } else {
	        					  if (Global.language == Global.SCH) {									        		  
	        						  // In simplified Chinese, rows 1, 7 and 17 get fixed location
	        						  // names, and their temperature is taken from column 16
	        						  // instead of 8. Every other row is cut like the Traditional
	        						  // layout.
	        						  if (lineNum == 1) {
	        							  m_item.location = "赤鱲角";
	        							  m_item.temp = line.substring(16);
	        							  m_item.temp = m_item.temp.substring(0,8).trim() + Global.DEGREE;
	        						  } else {
	        							  if (lineNum == 7) {
	        								  m_item.location = "滘西洲";
	        								  m_item.temp = line.substring(16);
	        								  m_item.temp = m_item.temp.substring(0,8).trim() + Global.DEGREE;
	        							  } else {
	        								  if (lineNum == 17) {
	        									  m_item.location = "深水埗";
	        									  m_item.temp = line.substring(16);
	        									  m_item.temp = m_item.temp.substring(0,8).trim() + Global.DEGREE;
	        								  } else {
	        									  m_item.location = line.substring(0,8).trim();
	        									  m_item.temp = line.substring(8);
	        									  m_item.temp = m_item.temp.substring(0,8).trim() + Global.DEGREE;
	        								  }
	        							  }
	        						  }									        		  
	        						  // Advanced only in the SCH branch, the only place the row
	        						  // number matters.
	        						  lineNum++;									        		 
	        					  }
	        				  }
	        			  }
	        			  // Rows are appended in page order, so list positions match the page's
	        			  // row order.
	        			  LocationWeatherData.vWeatherData.add(m_item);			        				        	  	 
	        		  }
	        	  }
	          } 		
		     
  	      // Reached only when the heading never appeared, since a finished table returns above.
  	      bufReader.close();	
  	      
		  } catch(Exception e)
		  {
			  // Errors are only printed. vWeatherData keeps whatever was added, and run still
			  // sends the redraw message.
			  e.printStackTrace();
		  }
	  }
	  
	  @Override
	  public void onDestroy() {
		  Log.v(TAG, "in onDestroy()");
		  myThreads.interrupt();
		  super.onDestroy();
	  }
	
	  @Override
	  public IBinder onBind( Intent arg0 ) {
		  Log.v(TAG, "in onBind()");
		  return null;
	  }

	
	  /**
	   * Defaults to Traditional Chinese, matching the map reader's default.
	   */
	  public void getPref() {  // get all preference values
		   SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);	    
		   Global.language = settings.getInt("language", Global.CHN);	   	   	   
	  }
	  
}
