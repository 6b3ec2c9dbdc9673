/*
 * Runs as a started Android service whose worker thread downloads three web pages, scrapes them
 * into static fields of WeatherData, then asks the map screen to redraw. The worker calls the
 * signal scrape, the typhoon scrape and the tips scrape in that order, and only then sends the
 * redraw message, so the screen sees all updated fields. Each scrape catches its own exceptions,
 * so a failed page leaves its fields at whatever it set before failing and the later scrapes still
 * run. All results pass through WeatherData statics written from the worker thread, and onDestroy
 * interrupts every worker through the shared thread group.
 */
package com.velmerix.weatherhkfull;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TyphoonReader extends Service
{
	/**
	 * Every worker started by onStartCommand joins this group, so onDestroy can interrupt them all
	 * with one call.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	public static final String TAG = "TyphoonReader";

	public void onCreate()
	{
		super.onCreate();
		Log.v(TAG, "in onCreate()");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.v(TAG, "in onStartCommand");
		// Each start command spawns a fresh worker, keeping the network reads off the main thread.
		new Thread(myThreads,new ServiceWorker(1), "TyphoonReader").start();
		// Want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * The worker calls this last, after every WeatherData field it fills has been written.
	 */
	public void sendRedrawMsg()
	{
		Message message = new Message();
		// If the map screen's handler is null the message is simply dropped.
		message.what = Global.REC_REDRAW;
		if (TyphoonMapActivity.myHandler != null)
			TyphoonMapActivity.myHandler.sendMessage(message);
	}
	/**
	 * Chooses the page and its heading text by Global.language, then skips to the third line
	 * containing the heading. From there it finds the next line containing "<ul" and stores that
	 * whole line plus each following line, up to and including the one with "</ul>", in
	 * sSpecialWeatherTips. If the heading appears fewer than three times, or no "<ul" follows it,
	 * the field keeps its previous value.
	 */
	public void getSpecialWeatherTipsHTML()
	{
		try
		{
			String special;
			String tips;

			if (Global.language == Global.ENG)
			{
				tips = "http://www.hko.gov.hk/en/sweather_tips.html";
				special = "Special Weather Tips";
			}
			else if (Global.language == Global.SCH)
			{
				tips = "http://gb.weather.gov.hk/sc/sweather_tips_uc.html";
				special = "特别天气提示";
			}
			else
			{
				tips = "http://www.hko.gov.hk/tc/sweather_tips_uc.html";
				special = "特別天氣提示";
			}
			
			URL url = new URL(tips);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

			String inputLine;
			int index;
			int count = 0;		
			// the tips follow the third occurrence of the heading
			while ((inputLine = in.readLine()) != null)
			{
				index = inputLine.indexOf(special);
				if (index != -1)
				{
					// count is 0 and then 1 on the first two matches, so the break comes on the
					// third; inputLine still holds that line, which the null checks below depend
					// on.
					if (count == 2)
						break;
					count++;
				}
			}
			if (inputLine != null)
			{
				do
				{
					inputLine = in.readLine();
					if (inputLine == null)
						break;
					index = inputLine.indexOf("<ul");
				} while (index == -1);
			}
			if (inputLine != null)
			{
				// Lines are joined with no separator, so the stored HTML has no newlines between
				// the original lines.
				WeatherData.sSpecialWeatherTips = inputLine;
				do
				{
					inputLine = in.readLine();
					if (inputLine == null)
						break;
					WeatherData.sSpecialWeatherTips = WeatherData.sSpecialWeatherTips + inputLine;
					Log.v(TAG, "weather tips " + WeatherData.sSpecialWeatherTips);
					index = inputLine.indexOf("</ul>");
				} while (index == -1);
			}
			Log.v(TAG, "weather tips " + WeatherData.sSpecialWeatherTips);
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both states are reset before the fetch, so a failed fetch reports no signal rather than an
	 * old one.
	 */
	public void getSignalHTML()
	{
		WeatherData.Signal_State = WeatherData.SIGNAL_NA;
		WeatherData.Rain_State = WeatherData.SIGNAL_RAIN_NO;
		try
		{
			URL url = new URL("http://www.hko.gov.hk/contente.htm");
			BufferedReader in = new BufferedReader(new InputStreamReader(url
					.openStream()));

			String inputLine;
			int index1, index2;
			while ((inputLine = in.readLine()) != null)
			{
				index1 = inputLine.indexOf("Warnings");
				if (index1 != -1)
				{
					// Only the 30 lines after the first "Warnings" line are examined; each icon
					// found overwrites its state, so the last tropical cyclone code and the last
					// rain code win.
					for (int i = 0; i < 30; i++)
					{
						inputLine = in.readLine();
						index1 = inputLine.indexOf("images_e");
						if (index1 != -1)
						{
							index2 = inputLine.indexOf(".gif");
							// For a line containing "images_e/tc8ne.gif", index1 + 9 skips the
							// 8-character marker and the slash, giving "tc8ne".
							String code = inputLine.substring(index1 + 9,
									index2);
							typhoonIssued(code);
						}
					}
					break;
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Sets at most one of the two states per call, because the cyclone codes and the rain codes do
	 * not overlap; any other code, such as most of WeatherData.WARNING_CODE, changes nothing.
	 */
	public void typhoonIssued(String code)
	{
		//TC threats
		if (code.equals("tc1"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_1;
			}
		else if (code.equals("tc3"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_3;
			}
		else if (code.equals("tc8ne"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_8NE;
			}
		else if (code.equals("tc8nw"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_8NW;
			}
		else if (code.equals("tc8se"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_8SE;
			}
		else if (code.equals("tc8sw"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_8SW;
			}
		else if (code.equals("tc9"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_9;
			}
		else if (code.equals("tc10"))
			{		
			WeatherData.Signal_State = WeatherData.SIGNAL_10;
			}
			
		// rain
		if (code.equals("raina"))
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINA;
		else if (code.equals("rainr"))
		{		
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINR;
		}
		else if (code.equals("rainb"))
		{		
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINB;
		}
	}

	public void getTyphoonHTML()
	{
		int index1;
		String firstdata = "";

		WeatherData.Typhoon_State = WeatherData.TYPHOON_NA;
		try
		{
			URL url = new URL(
					"http://www.hko.gov.hk/wxinfo/currwx/tc_fixarea_e.htm");
			BufferedReader in = new BufferedReader(new InputStreamReader(url
					.openStream()));

			String inputLine;
			String line = " ";

			// This is set only once the page has opened, so a connection failure leaves TYPHOON_NA
			// and skips the fallback below.
			WeatherData.Typhoon_State = WeatherData.TYPHOON_NO;// default has no
																// typhoon

			while ((inputLine = in.readLine()) != null)
			{
				index1 = inputLine.indexOf("nwp_noTC");
				if (index1 != -1)
					break;

				// A "nwp_" line counts only if the line after it contains "tc_"; otherwise the
				// first such "nwp_" line itself is kept as a fallback to parse.
				index1 = inputLine.indexOf("nwp_");
				if (index1 != -1)
				{
					// Reading ahead consumes this line, so it is never tested for "nwp_" itself.
					line = in.readLine();
					index1 = line.indexOf("tc_");
					if (index1 == -1)
					{
						if (firstdata.length() == 0)
							firstdata = inputLine;
						continue;
					}
					
					WeatherData.Typhoon_State = WeatherData.TYPHOON_YES;
					parseData(line);
					break;
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached with TYPHOON_NO only when no "tc_" line was parsed, so the remembered line is
		// tried instead.
		if (WeatherData.Typhoon_State == WeatherData.TYPHOON_NO
				&& firstdata.length() > 0)
		{
			WeatherData.Typhoon_State = WeatherData.TYPHOON_YES;
			parseData(firstdata);
		}
	}

	/**
	 * Takes the image path between "img src=" and " alt=" relative to the page's directory. For
	 * example, 'img src="a.png" alt=' gives "a.png": index1 + 9 skips the 8 marker characters and
	 * the opening quote, and index2 - 1 drops the closing quote. A missing marker or a failed
	 * download sets TYPHOON_NA.
	 */
	private void parseData(String line)
	{
		int index1 = line.indexOf("img src=");
		int index2 = line.indexOf(" alt=");
		// A line without the image markers has no map to show.
		if (index1 == -1 || index2 == -1)
		{
			WeatherData.Typhoon_State = WeatherData.TYPHOON_NA;
			return;
		}
		String urlPic = "http://www.hko.gov.hk/wxinfo/currwx/"
				+ line.substring(index1 + 9, index2 - 1);

		byte[] img = imageByter(TyphoonReader.this, urlPic);
		if (img != null)
		{
			Log.v(TAG,  "image size " + img.length);
			// If the bytes cannot be decoded this bitmap is null, and createZoomIn then also
			// returns null.
			Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
			WeatherData.bmTyphoon = bm;
			WeatherData.bmTyphoonZoomIn = createZoomIn(bm);
			
			WeatherData.Typhoon_State = WeatherData.TYPHOON_YES;
		}
		else
			WeatherData.Typhoon_State = WeatherData.TYPHOON_NA;
	}

	public static String getDateTime()
	{
		// Formats the current moment in the default time zone as zero-padded year/month/day
		// hour:minute:second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Date date = new Date();

		return dateFormat.format(date);
	}

	public void onDestroy()
	{
		Log.v(TAG, "in onDestroy()");
		myThreads.interrupt();
		super.onDestroy();
	}

	public IBinder onBind(Intent intent)
	{
		Log.v(TAG, "in onBind()");
		// Returns null because the service is only started, never bound.
		return null;
	}

	/**
	 * Buffers the whole response in memory, 8 KB per read, and returns null on any exception,
	 * which parseData treats as no map.
	 */
	public byte[] imageByter(Context c, String url)
	{
		try
		{
			InputStream is = (InputStream) new URL(url).getContent();
			byte[] b = new byte[8192];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int current;
			while ((current = is.read(b)) != -1)
			{
				baos.write(b, 0, current);
			}
			is.close();

			return baos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the three scrapes and the redraw in a fixed order on one thread.
	 */
	class ServiceWorker implements Runnable
	{
		private int counter = -1;

		public ServiceWorker(int counter)
		{
			this.counter = counter;
		}

		public void run()
		{
			getSignalHTML();
			getTyphoonHTML();
			getSpecialWeatherTipsHTML();
			sendRedrawMsg();
		}
	}

	/**
	 * Crops a region starting 10% from the left and 20% from the top, half as wide and half as
	 * tall as the source, so it ends at 60% and 70% and stays inside the image. For 400x300 the
	 * crop is x 40, y 60, size 200x150. A null source gives null.
	 */
	public Bitmap createZoomIn(Bitmap source)
	{
		Bitmap bm= null;
		if (source != null)
		{
			int height = source.getHeight();
			int width = source.getWidth();
			Log.v(TAG, "createZoomIn " + width + "," + height);
			bm = Bitmap.createBitmap(source, (width/10), (height/5), (width/2), (height/2));
			
		}
		return bm;
	}

}
