/*
 * Downloads a temperature map image for the current language and hands it to the map screen. Each
 * start command runs a ServiceWorker on a new thread: it loads the saved language into
 * Global.language, fetches the English or Chinese map, and decodes it into
 * LocationWeatherMapData.bmData. It then sends REC_REDRAW to LocationWeatherMapActivity's handler.
 * Data_State is 1 once image bytes arrive and 0 otherwise. getPref must run before getDataHTML,
 * because the image URL depends on the language it sets.
 */
package com.velmerix.weatherhkfull;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class LocationWeatherMapReader extends Service {
  	/**
  	 * Every worker thread joins this group, so onDestroy can interrupt all of them with one call.
  	 */
  	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	public static final String TAG = "LocationWeatherMapReader";
  
	 @Override
	 public void onCreate() {
		super.onCreate(); 	
		Log.v(TAG, "in onCreate()");
	 }

	 @Override
	 public int onStartCommand (Intent intent, int flags, int startId ) {	
		 super.onStartCommand(intent, flags, startId);
		 Log.v(TAG, "in onStartCommand");
		 // Each start command starts its own worker. START_STICKY asks the system to restart the
		 // service if it is killed.
		 new Thread(myThreads, new ServiceWorker(1), TAG).start();	     
		 return Service.START_STICKY;
	 }
	  
	  class ServiceWorker implements Runnable { 
		  private int counter = -1;
		  public ServiceWorker(int counter) {
	      this.counter = counter;
		  }
		  /**
		   * The steps are sequential on the worker thread, so the redraw message is only sent
		   * after the download has finished or failed.
		   */
		  public void run() {
			  getPref();  
			  getDataHTML();  // download the temperature map image
			  sendRedrawMsg();			
		  }
	  }
	 
	  public void sendRedrawMsg() {   
		  Message msg = new Message();
		  msg.what = Global.REC_REDRAW;
		  // If no map activity has set its handler, the redraw message is dropped and the data
		  // waits in LocationWeatherMapData.
		  if (LocationWeatherMapActivity.myHandler != null) 
			  LocationWeatherMapActivity.myHandler.sendMessage(msg); 	
	  }
	 
	  public void getDataHTML() {
		    // Reset before the download so a reader never sees the previous ready state while a
		    // new image is loading.
		    LocationWeatherMapData.Data_State = 0; 
		    byte[] imageData;
		    // Any language other than ENG, including simplified Chinese, gets the Chinese map.
		    if (Global.language == Global.ENG) 
	    	  imageData = imageByter(this,"http://www.hko.gov.hk/wxinfo/ts/temp/tempehk.png");
		    else
	    	  imageData = imageByter(this,"http://www.weather.gov.hk/wxinfo/ts/temp/tempchk.png");
	    	
		    if (imageData!= null) {
		    	Log.v(TAG, "image size " + imageData.length);
		    	LocationWeatherMapData.bmData = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		    	LocationWeatherMapData.Data_State  = 1; 
		    } else { 
		    	LocationWeatherMapData.Data_State  = 0;  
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
	   * Reads the whole response into memory in 8 KB chunks. Any exception (bad URL, network
	   * error, an unexpected content type in the cast below) is printed and turns into a null
	   * return, which getDataHTML treats as a failed download.
	   */
	  public byte[] imageByter(Context context, String url) {	
		  	byte[] buffer = null;
		  	try  
		  	{
		  		URL imageUrl;
				imageUrl = new URL(url);
				
			  	InputStream input = (InputStream) imageUrl.getContent();
			  	
			  	byte[] chunk = new byte[8192];
			  	ByteArrayOutputStream output = new ByteArrayOutputStream();
			  	int bytesRead = -1; 
			  	// read returns -1 only at end of stream, and each pass copies just the bytesRead
			  	// bytes that were filled.
			  	while ((bytesRead = input.read(chunk)) != -1) { 
			  		output.write(chunk, 0, bytesRead); 
			  	} 
			  	input.close();
			  	buffer = output.toByteArray();
			} catch (Exception e) {	
				e.printStackTrace();
				buffer = null;
			}
		  	return buffer;
	  }
	   	  
	  public void getPref() {  // get all preference values
		   SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);	    
		   // Falls back to Traditional Chinese when no language has been saved.
		   Global.language = settings.getInt("language", Global.CHN);	   	 
	   }
	  
}
