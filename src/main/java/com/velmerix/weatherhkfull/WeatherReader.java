/*
 * Runs as a started Android service whose worker thread downloads several plain-text weather
 * pages, parses them line by line into the static fields of WeatherData and LocationWeatherData,
 * saves them, and refreshes the home-screen widgets and the main view. The worker calls the
 * scrapers in a fixed order. The forecast runs first because it fills the day-of-year array and
 * forecast ranges that getTempHiLo reads. Then come the current reading, the high/low, today's
 * text with warnings, and the per-location readings. Four boolean fields on the instance record
 * which scrapers got far enough; only when the forecast, current and today flags are all set is
 * the data stored and pushed out. getPref runs before everything: it sets Global.language, which
 * every scraper reads to choose its page and parser, and it restores the high/low pairs that
 * storePref writes back.
 */
package com.velmerix.weatherhkfull;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each start command launches a new worker, and every worker writes the same static WeatherData
 * fields and the same redraw flags on this one instance.
 */
public class WeatherReader extends Service {

    /**
     * Every worker thread joins this group so that onDestroy can interrupt them all with one call.
     */
    private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");

    /**
     * The same id is passed to startForeground; the channel id must match both the channel
     * registered in onCreate and the one set on the builder in getNotification.
     */
    private static final int NOTIFICATION_ID = 13286594;
    private static final String CHANNEL_ID = "channel_01"; // The id of the channel.

    public final static String TAG = "WeatherReader";
    /**
     * Set to true in run only when the three flags below are all true; it decides whether the data
     * is stored and shown or the widgets are blanked.
     */
    boolean bRedraw = false;
    /**
     * Each of these three flags is cleared at the start of every run and set by one scraper
     * (forecast, current reading, today's text) once its page parsed far enough.
     */
    boolean bRedrawForecast = false;
    boolean bRedrawCur = false;
    boolean bRedrawToday = false;

    @Override
    public void onCreate() {
        // On Android O and later the channel is registered before startForeground, because a
        // notification there must name an existing channel; below O neither step runs and the
        // service stays an ordinary started service.
        super.onCreate();
        Log.v(TAG, "in onCreate()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            final String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW );
            // getSystemService may return null, in which case channel creation is skipped but
            // startForeground still runs with the same channel id.
            if(nm != null) {
                nm.createNotificationChannel(mChannel);
            }
            startForeground(NOTIFICATION_ID, getNotification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every call, including a restart by the system after START_STICKY, where the intent may
        // be null, starts a fresh worker; the intent is not read, so a null one does no harm.
        super.onStartCommand(intent, flags, startId);
        Log.v(TAG, "in onStartCommand");

        // The thread is created inside myThreads rather than standalone, so it is reached by the
        // group interrupt in onDestroy.
        Thread t = new Thread(myThreads, new ServiceWorker(1), "WeatherReader");
        t.start();
        return START_STICKY;
    }

    /**
     * Returns the {@link Notification} used as part of the foreground service.
     */
    private Notification getNotification() {
        //cancel action
        Intent myIntent = new Intent(this, WidgetUpdateReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across calls
        // and updates its extras instead of creating a second one.
        PendingIntent pendingCancel = PendingIntent.getService(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //open the main activity
        PendingIntent mIntent = PendingIntent.getActivity(this, 0, new Intent(this, WeatherView.class), 0);

        // The single-argument builder carries no channel, so the channel is attached separately
        // below for O and later; setOngoing keeps the notification from being swiped away while
        // the service is in the foreground.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.app_icon, "HK Weather", mIntent)
                .addAction(R.drawable.close, "Cancel", pendingCancel)
                .setContentText("HK Weather")
                .setContentTitle("HK Weather")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker("HK Weather")
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without this id, a notification built on O or later would not name the channel
            // registered in onCreate.
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }

        return builder.build();
    }

    /**
     * Performs one full refresh cycle on a background thread: restore prefs, scrape every page,
     * then store and broadcast the results or blank the widgets.
     */
    class ServiceWorker implements Runnable {
        private int counter = -1;

        public ServiceWorker(int counter) {
            this.counter = counter;
        }

        @Override
        public void run() {
            // Must come first: it sets Global.language, which each scraper below reads, and it
            // restores saved high/low values that getTempHiLo may then replace.
            getPref();
            // Clearing the flags keeps a success from an earlier run, or from a concurrent worker
            // that finished first, from counting toward this one.
            bRedraw = false;
            bRedrawForecast = false;
            bRedrawCur = false;
            bRedrawToday = false;
            // Forecast parsing fills aWeatherDayOfYear and aTempRange[1..] before getTempHiLo
            // reads them; getCurTemp fills aTempRange[0], which the forecast parsers leave alone
            // because they start at index 1.
            getForecastHTML();
            getCurTemp();
            getTempHiLo();
            getTodayHTML();
            // Location readings set no flag, so a failure here never blocks the redraw decision;
            // the location list is filled or left as it was independently.
            getLocationWeather();
            // getTempHiLo and getLocationWeather are not part of this test, so only the forecast,
            // current and today's-text pages decide whether the run counts as a success.
            if (bRedrawForecast && bRedrawCur && bRedrawToday) {
                bRedraw = true;
            }
            Log.v(TAG, "run data available " + bRedraw);
            if(bRedraw) {
                // The data is written to preferences before the view is messaged and the widgets
                // are redrawn.
                storePref();
                WeatherData.bWeatherAvail = true;
                // The message goes to WeatherView's static handler when one exists; see
                // sendRedrawMsg.
                sendRedrawMsg(WeatherData.bWeatherAvail);

                Context context = getApplicationContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The single-day widget gets only index 0 (the current reading), the three- and
                // four-day widgets get the whole arrays, and the 4x2 widget also gets today's
                // high/low, current humidity, the warning slots and the large cartoon id.
                ConfigureWidgetActivity.updateAppWidget(context,appWidgetManager,WeatherData.aTempRange[0],WeatherData.aCartoon[0]);
                ConfigureWidgetActivityThree.updateAppWidget(context,appWidgetManager,WeatherData.aTempRange,WeatherData.aCartoon);
                ConfigureWidgetActivityFour.updateAppWidget(context,appWidgetManager,WeatherData.aTempRange,WeatherData.aCartoon);
                // tempHiLo here is whatever getPref restored or getTempHiLo replaced; if neither
                // matched today, it keeps the values already held in WeatherData.
                ConfigureWidgetActivity4x2.updateAppWidget(context,appWidgetManager,WeatherData.aTempRange[0], WeatherData.tempHiLo.tempHi,WeatherData.tempHiLo.tempLo, WeatherData.aHumidRange[0],WeatherData.aWarning,WeatherData.largeCartoon);
            }
            else {
                // Failure path: the view is told the data is unavailable and every widget is
                // redrawn with empty values.
                WeatherData.bWeatherAvail = false;
                sendRedrawMsg(WeatherData.bWeatherAvail);

                Context context = getApplicationContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Null strings and cartoon 0 are passed in the same argument positions as the
                // success path.
                ConfigureWidgetActivity.updateAppWidget(context,appWidgetManager,null,0);
                // A one-element array holding 0 is passed where the success path passes the full
                // cartoon array.
                int [] aCartoon = {0};
                ConfigureWidgetActivityThree.updateAppWidget(context,appWidgetManager,null,aCartoon);
                ConfigureWidgetActivityFour.updateAppWidget(context, appWidgetManager,null,aCartoon);
                ConfigureWidgetActivity4x2.updateAppWidget(context, appWidgetManager,null,null,null,null,null,0);
            }
        }
    };

    //notify WeatherView: REC_REDRAW = data available, REC_UNAVAILABLE = not available
    public void sendRedrawMsg(boolean bUpdate) {
        // A plain Message carrying only a what code is built. The sending thread is the worker,
        // and the handler delivers it on its own looper.
        Message msg = new Message();
        if(bUpdate)
            msg.what = Global.REC_REDRAW;
        else
            msg.what = Global.REC_UNAVAILABLE;
        // When the view has not set its handler, the message is dropped and nothing else signals
        // the view.
        if(WeatherView.myHandler != null)
            WeatherView.myHandler.sendMessage(msg);
    }

    /**
     * Synchronized on the service, so two workers cannot interleave this method, though the other
     * scrapers are not synchronized. It opens the readings page for the current language, finds
     * the temperature heading, and turns each following fixed-width line into a
     * LocationWeatherListItem until a blank line ends the table.
     */
    public synchronized void getLocationWeather() {
        BufferedReader in = null;
        String buffer;

        try {
            String url_weather_eng = "http://www.hko.gov.hk/textonly/v2/forecast/text_readings_e.htm";
            String url_weather_chn = "http://www.weather.gov.hk/textonly/v2/forecast/text_readings_c.htm";
            String url_weather_sch = "http://www.hko.gov.hk/dps/sc/textonly/v2/forecast/text_readings_c.htm";
            // The English page is decoded with the platform default charset; both Chinese variants
            // are decoded explicitly as UTF-8.
            if (Global.language == Global.ENG) {
                URL url = new URL(url_weather_eng);
                in = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            else if (Global.language == Global.CHN) {
                URL url = new URL(url_weather_chn);
                in = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
            }
            else {
                URL url = new URL(url_weather_sch);
                in = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
            }
            //clear location weather data
            LocationWeatherData.vWeatherData.clear();
            while ((buffer = in.readLine()) != null) {
                // The heading is given to Util.selLang in all three language forms; the first line
                // containing the chosen form starts the temperature table.
                if (buffer.contains(Util.selLang("(degree Celsius)","（攝氏）","（摄氏）"))) {
                    //temperature
                    int row = 1;
                    // The table ends at the first line that is empty after trimming.
                    while ((buffer = in.readLine().trim()) != null) {
                        if(buffer == null || buffer.length() == 0)
                            break;
                        LocationWeatherListItem item = new LocationWeatherListItem();
                        if (Global.language == Global.ENG) {
                            // Fixed columns: location in characters 0-25, temperature in the next
                            // 12. A line shorter than 38 characters throws, and the outer catch
                            // then ends the whole parse, keeping the rows already added.
                            item.location = buffer.substring(0, 26).trim(); // (00 - 26)
                            item.temp = buffer.substring(26).substring(0, 12).trim() + Global.DEGREE; //(26 - 38)
                        } else if (Global.language == Global.CHN) {
                            // Traditional Chinese uses two 8-character columns: location in 0-7,
                            // temperature in 8-15.
                            item.location = buffer.substring(0, 8).trim(); //00 - 08
                            item.temp = buffer.substring(8).substring(0, 8).trim() + Global.DEGREE; //8 - 16
                        } else if (Global.language == Global.SCH) {
                            // In simplified Chinese, rows 1, 7 and 17 take a fixed location name
                            // and read the temperature from characters 16-23 instead of 8-15;
                            // every other row uses the same columns as the traditional layout.
                            if (row == 1) {
                                //hard code
                                item.location = "赤鱲角";
                                item.temp = buffer.substring(16).substring(0, 8).trim() + Global.DEGREE; //(16 - 24)
                            } else if (row == 7) {
                                //hard code
                                item.location = "滘西洲";
                                item.temp = buffer.substring(16).substring(0, 8).trim() + Global.DEGREE; //(16 - 24)
                            } else if (row == 17) {
                                //hard code
                                item.location = "深水埗";
                                item.temp = buffer.substring(16).substring(0, 8).trim() + Global.DEGREE; //(16 - 24)
                            } else {
                                item.location = buffer.substring(0, 8).trim(); //00 - 08
                                item.temp = buffer.substring(8).substring(0, 8).trim() + Global.DEGREE; //(8 - 16)
                            }
                            // The row counter advances once per line, so the fixed-name rows match
                            // only if the table lines arrive in the expected order.
                            ++row;
                        }
                        LocationWeatherData.vWeatherData.add(item);
                    }
                    // Stops the outer scan after the first table, so any later heading on the page
                    // is ignored.
                    break;
                }
            }
            in.close();
        } catch (Exception e) {
            // The error is only printed; no flag depends on this method, so the run can still
            // count as a success.
            e.printStackTrace();
        }
    }

    /**
     * Warnings are read first from a single English page for all languages, then today's forecast
     * text for the chosen language; only the text methods set bRedrawToday.
     */
    public void getTodayHTML() {
        getWarnings();
        if(Global.language == Global.ENG)
            getTodayWeatherContent_ENG();
        else if (Global.language == Global.CHN)
            getTodayWeatherContent_CHN();
        else
            getTodayWeatherContent_SCH();
    }

    /**
     * Clears the three warning slots and finds the "Warning Codes" line. It then reads one integer
     * per line until a line containing "-->", mapping code n to WeatherData.WARNING_CODE[n-1] and
     * keeping at most three.
     */
    public void getWarnings() {
        BufferedReader in = null;
        String buffer;
        String url_str = "http://www.hko.gov.hk/textonly/v2/warning/warn.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            int counter = 0;
            //clear warnings
            WeatherData.aWarning[0] = "";
            WeatherData.aWarning[1] = "";
            WeatherData.aWarning[2] = "";

            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("Warning Codes")) {
                    while ((buffer = in.readLine().trim()) != null) {
                        if(buffer == null || buffer.contains("-->"))
                            break;
                        try {
                            // A line that is not a plain integer throws NumberFormatException, and
                            // the inner catch skips it.
                            int pos = Integer.parseInt(buffer);
                            // A code above the table length is skipped. A code of 0 or less gives
                            // a negative index, which throws and is skipped by the same inner
                            // catch; for example, code 3 maps to WARNING_CODE[2].
                            if(pos > WeatherData.WARNING_CODE.length)
                                continue;
                            WeatherData.aWarning[counter++] = WeatherData.WARNING_CODE[pos-1];
                            // Three slots are filled at most, matching the three indices cleared
                            // above and the three fields storePref writes.
                            if(counter >= 3)
                                break;
                        }
                        catch (Exception x){
                            continue;
                        }
                    }
                    break;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Finds the "Weather forecast for" line as a title, skips the next line, and joins the lines
     * after it with spaces until a line starting "</pre>". It then splits the text at "Outlook :"
     * into the short content and the longer prediction.
     */
    public void getTodayWeatherContent_ENG() {
        BufferedReader in = null;
        String url_str = "http://www.hko.gov.hk/textonly/v2/forecast/local.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String buffer;
            int pos;
            String weatherContent = "";
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("Weather forecast for")) {
                    String title = buffer.trim();
                    // Drops the single line right after the title before collecting text.
                    buffer = in.readLine();
                    while ((buffer = in.readLine()) != null) {
                        if (buffer.startsWith("</pre>"))
                            break;
                        weatherContent += " " + buffer;
                    }
                    weatherContent = weatherContent.trim();
                    // Example: the text "Fine. Outlook : Hot." gives pos 6, aContent[0] "Fine.
                    // \nOutlook : Hot." and prediction "title :\nFine. \nOutlook :\nHot.". The
                    // offset pos + 10 skips the 9-character marker and the space after it. If the
                    // marker is missing, indexOf returns -1 and substring throws; the catch
                    // swallows it and the flag stays false.
                    pos = weatherContent.indexOf("Outlook :");
                    WeatherData.aContent[0] = weatherContent.substring(0, pos)
                            + "\n"
                            + weatherContent.substring(pos);
                    WeatherData.sPredict = title
                            + " :\n"
                            + weatherContent.substring(0, pos)
                            + "\nOutlook :"
                            + "\n"
                            + weatherContent.substring(pos + 10);
                    // Set only after both strings are built, so a throw while splitting leaves
                    // bRedrawToday false.
                    bRedrawToday = true;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as the English version for the traditional Chinese page: match a title line
     * containing both spaced markers, skip one line, collect until "</pre>", then split at the
     * outlook marker.
     */
    public void getTodayWeatherContent_CHN() {
        BufferedReader in = null;
        String url_str = "http://www.hko.gov.hk/textonly/forecast/localc.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream(), "Big5"));
            String buffer;
            String weatherContent = "";
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("本 港 地 區") && buffer.contains("天 氣 預 測")) {
                    String title = buffer.trim();
                    buffer = in.readLine();
                    while ((buffer = in.readLine()) != null) {
                        if (buffer.startsWith("</pre>"))
                            break;
                        // Lines are joined with no separator, unlike the English version, which
                        // inserts a space between lines.
                        weatherContent += buffer;
                    }
                    weatherContent = weatherContent.trim();
                    // The marker is 5 characters including its spaces, so pos + 6 skips the marker
                    // and one more character before the outlook text.
                    int pos = weatherContent.indexOf("展 望 ：");
                    WeatherData.aContent[0] = weatherContent.substring(0, pos)
                            + "\n"
                            + weatherContent.substring(pos);
                    WeatherData.sPredict = title
                            + " :\n"
                            + weatherContent.substring(0, pos)
                            + "\n展 望 ："
                            + "\n"
                            + weatherContent.substring(pos + 6);
                    bRedrawToday = true;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of the traditional version, with simplified-character markers and UTF-8 decoding; it
     * uses the same 5-character outlook marker and the same pos + 6 offset.
     */
    public void getTodayWeatherContent_SCH() {
        BufferedReader in = null;
        String url_str = "http://www.hko.gov.hk/dps/sc/textonly/v2/forecast/localc.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
            String buffer;
            String weatherContent = "";
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("本 港 地 区") && buffer.contains("天 气 预 测")) {
                    String title = buffer.trim();
                    buffer = in.readLine();
                    while ((buffer = in.readLine()) != null) {
                        if (buffer.startsWith("</pre>"))
                            break;
                        weatherContent += buffer;
                    }
                    weatherContent = weatherContent.trim();
                    int pos = weatherContent.indexOf("展 望 ：");
                    WeatherData.aContent[0] = weatherContent.substring(0, pos)
                            + "\n"
                            + weatherContent.substring(pos);
                    WeatherData.sPredict = title
                            + " :\n"
                            + weatherContent.substring(0, pos)
                            + "\n展 望 ："
                            + "\n"
                            + weatherContent.substring(pos + 6);
                    bRedrawToday = true;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Always reads the English bulletin page, whatever the language. It first takes the update
     * time from the "Bulletin" line, then reads the "Air Temperature" line and the two lines after
     * it for temperature, humidity and the cartoon number. bRedrawCur is set only when the cartoon
     * number parses.
     */
    public void getCurTemp() {
        BufferedReader in = null;
        String url_loc,buffer, sTemp;
        int pos;

        url_loc = "http://www.hko.gov.hk/textonly/forecast/englishwx.htm";
        try {
            URL url = new URL(url_loc);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("Bulletin")) {
                    //last update time
                    sTemp = buffer.substring(buffer.indexOf("updated")+11, buffer.indexOf("HKT") - 1);
                    String strUpdateTime = sTemp.replace(":", "");
                    try {
                        //set Last Update Time, Last Update Date, Data Date, Data Time
                        WeatherData.lastUpdateTime = Integer.parseInt(strUpdateTime);
                        WeatherData.lastUpdateDate = adjustLastUpdateDate(WeatherData.lastUpdateTime);
                        WeatherData.dataDate = Util.getTodayYYYYMMDD();
                        WeatherData.dataTime = Util.getCurTimeHHMM();
                    } catch (Exception ex) {
                        WeatherData.lastUpdateTime = 0;
                        WeatherData.lastUpdateDate = 0;
                        WeatherData.dataDate = 0;
                        WeatherData.dataTime = 0;
                    }
                    // The reader stays just past the bulletin line, so the second loop finds the
                    // temperature only if it comes later on the page.
                    break;
                }
            }
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("Air Temperature")) {
                    pos = buffer.indexOf("degree");
                    // Temperature is the text from character 18 up to, but not including, the
                    // character just before "degree", then trimmed.
                    WeatherData.aTempRange[0] = buffer.substring(18, pos - 1).trim();
                    //humidity on the next line
                    buffer = in.readLine();
                    pos = buffer.indexOf("per cent");
                    // Humidity must be on the very next line; it is taken from character 20 up to
                    // the character before "per cent".
                    WeatherData.aHumidRange[0] = buffer.substring(20, pos - 1).trim();
                    //cartoon number on the line after
                    buffer = in.readLine();
                    // The cartoon number lies between "No. " (4 characters, hence + 4) and the
                    // first " - ".
                    int startPos = buffer.indexOf("No. ") + 4;//4chr
                    int endPos = buffer.indexOf(" - ");
                    String sTemp2 = buffer.substring(startPos, endPos);
                    try {
                        int pos2 = Integer.parseInt(sTemp2);
                        // Index 0 holds the current conditions; the flag is set only after the
                        // cartoon, weather type and large drawable have all been assigned.
                        WeatherData.setWeatherCartoon(0, pos2);
                        WeatherData.aWeatherType[0] = WeatherData.getWeatherType(pos2);
                        WeatherData.largeCartoon = Global.getLargeCartoonDrawableID(pos2);
                        bRedrawCur = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
            in.close();
        } catch (Exception x) {
        }
    }

    /**
     * Checks whether forecast day 1 is today or tomorrow. If it is today, aTempRange[1] is today's
     * range and aTempRange[2] is tomorrow's; if it is tomorrow, aTempRange[1] is tomorrow's. A
     * value is replaced only when decoding succeeds, so a failed decode keeps what getPref
     * restored.
     */
    private void getTempHiLo() {
        Log.v(TAG, "getTempHiLo start");
        int currDayOfYear = Util.getDayOfYear();
        if(WeatherData.aWeatherDayOfYear[1] == currDayOfYear) {
            TempHiLo todayHiLo = decodeTempHiLo(WeatherData.aTempRange[1],currDayOfYear);
            // decodeTempHiLo returns the requested day only when it found a high part and returns
            // 0 otherwise, so this check accepts only a parsed range.
            if(todayHiLo.dayOfYear == currDayOfYear)
                WeatherData.tempHiLo = todayHiLo;
            //next day
            TempHiLo tomorrowHiLo = decodeTempHiLo(WeatherData.aTempRange[2],currDayOfYear+1);
            if(tomorrowHiLo.dayOfYear == currDayOfYear+1)
                WeatherData.tempHiLoNext = tomorrowHiLo;
        }
        //forecast starts tomorrow, use its T_min and T_max for the next day
        else if(WeatherData.aWeatherDayOfYear[1] == currDayOfYear + 1) {
            TempHiLo tomorrowHiLo = decodeTempHiLo(WeatherData.aTempRange[1],currDayOfYear+1);
            if(tomorrowHiLo.dayOfYear == currDayOfYear+1)
                WeatherData.tempHiLoNext = tomorrowHiLo;
        }
        Log.v(TAG, "getTempHiLo step1 "
                + WeatherData.tempHiLo.dayOfYear + " "
                + WeatherData.tempHiLo.tempHi + " "
                + WeatherData.tempHiLo.tempLo + " "
                + WeatherData.tempHiLoNext.dayOfYear + " "
                + WeatherData.tempHiLoNext.tempHi + " "
                + WeatherData.tempHiLoNext.tempLo);
    }

    /**
     * Splits a range of the form "low - high" or "low 至 high". Both separators are three
     * characters, so pos + 3 serves both. Example: "26 - 31" gives tempLo "26", tempHi "31" and
     * the given dayOfYear.
     */
    private TempHiLo decodeTempHiLo(String tempRange, int dayOfYear) {
        TempHiLo result = new TempHiLo();
        int pos;
        String sTempFrom = "";
        String sTempTo = "";
        // A null or empty range skips parsing and leaves both parts empty, which yields dayOfYear
        // 0.
        if (tempRange != null && tempRange.length() > 0) {
            if(tempRange.contains(" - ")) {
                pos = tempRange.indexOf(" - ");
                // A separator at position 0 or not found leaves both parts empty; the English
                // separator is tried only when present, otherwise the Chinese one is searched.
                if(pos <= 0) {
                    sTempTo = "";
                    sTempFrom = "";
                }
                else {
                    sTempFrom = tempRange.substring(0, pos);
                    sTempTo = tempRange.substring(pos + 3);
                }
            }
            else {
                pos = tempRange.indexOf(" 至 ");
                if(pos <= 0) {
                    sTempTo = "";
                    sTempFrom = "";
                }
                else {
                    sTempFrom = tempRange.substring(0, pos);
                    sTempTo = tempRange.substring(pos + 3);
                }
            }
        }
        result.tempHi = sTempTo;
        result.tempLo = sTempFrom;
        // Success is judged by the high part alone: "26 - " splits into "26" and "", so dayOfYear
        // becomes 0.
        if (result.tempHi.length() > 0) {
            result.dayOfYear = dayOfYear;
        } else
            result.dayOfYear = 0;
        return result;
    }



    /**
     * Any language value other than ENG or CHN falls through to the simplified Chinese parser.
     */
    public void getForecastHTML() {
        if(Global.language == Global.ENG)
            getForecastHTML_ENG();
        else if (Global.language == Global.CHN)
            getForecastHTML_CHN();
        else
            getForecastHTML_SCH();
    }

    /**
     * Reads the English nine-day page. The "Date/Month" line fixes the day numbers and weekday
     * names; each "Weather:" block up to "Weather Cartoons" fills content, temperature range and
     * humidity for indices 1 onward. After that, each "cartoon no" line is passed to getCartoon.
     */
    public void getForecastHTML_ENG() {
        BufferedReader in = null;
        String url_loc = "http://www.hko.gov.hk/textonly/v2/forecast/nday.htm";
        try {
            URL url = new URL(url_loc);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String buffer;
            String weatherContent = "";
            // Starts at 1 because index 0 belongs to the current reading filled by getCurTemp.
            int counter = 1;//get date start at 1
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("Date/Month")) {
                    // The text after column 11 up to the first space is a day/month pair, which is
                    // converted to day numbers for all nine days.
                    String dateStr = buffer.substring(11);
                    int pos = dateStr.indexOf(" ");
                    String dateMonth = dateStr.substring(0, pos);
                    //convert date
                    getEngDayOfYearAndDayOfWeek(dateMonth);

                    String tempRange = "";
                    while ((buffer = in.readLine()) != null) {
                        if(buffer.contains("Weather Cartoons"))
                            break;
                        // Reset on every line, but only kept when the line starts a "Weather:"
                        // block.
                        weatherContent = "";
                        if (buffer.contains("Weather:")) {
                            // substring(9) drops the 8-character "Weather:" label and one
                            // following character.
                            weatherContent += buffer.substring(9).trim();
                            while ((buffer = in.readLine()) != null) {
                                if (buffer.startsWith("Temp Range")) {
                                    tempRange = buffer;
                                    break;
                                }
                                weatherContent += (" " + buffer);
                            }
                            WeatherData.aContent[counter] = weatherContent;
                            //Temp range
                            tempRange = tempRange.substring(12);
                            pos = tempRange.indexOf("C");
                            WeatherData.aTempRange[counter] = tempRange.substring(0, pos - 1).trim();
                            //Humidity
                            String humidity = in.readLine().substring(12);
                            pos = humidity.indexOf("Per Cent");
                            WeatherData.aHumidRange[counter] = humidity.substring(0, pos - 1).trim();
                            ++counter;
                        }
                    }
                    // Leaves the reader just past "Weather Cartoons", so the cartoon loop below
                    // scans only the rest of the page.
                    break;
                }
            }
            //getWeatherCartoon
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("cartoon no")) {
                    getCartoon(buffer);
                    // The flag is set for every matching line even if getCartoon fails to parse
                    // it, so one such line is enough.
                    bRedrawForecast = true;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the traditional Chinese nine-day page with the platform default charset. Each line
     * containing the weekday marker opens a day block, blocks run until the picture-section
     * heading, then day numbers are derived from the weekdays and cartoon lines are matched to
     * days in page order.
     */
    public void getForecastHTML_CHN() {
        BufferedReader in = null;
        String url_str = "http://www.hko.gov.hk/textonly/v2/forecast/ndayc.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String buffer, airTemp = "", weatherContent;
            int counter = 1;//get date start at 1
            //first line is date
            WeatherData.aDayOfWeek[0] = "現在";
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("九 天 天 氣 預 報 插 圖")) {
                    break;
                }
                if (buffer.contains(" ( 星 期 ")) {//weather content
                    int pos = buffer.indexOf(" ( 星 期 ");
                    // The marker is 7 characters; the five characters from pos + 3 are the spaced
                    // weekday word, and removing the spaces gives the "星期" form that
                    // getChnDayOfYearFromDayOfWeek tests for.
                    WeatherData.aDayOfWeek[counter] = buffer.substring(pos + 3, pos + 8).replaceAll(" ", "");
                    // One line after the weekday line is skipped; the line after that starts the
                    // content, minus its first 6 characters.
                    in.readLine();
                    buffer = in.readLine();
                    weatherContent = buffer.substring(6).trim();
                    while ((buffer = in.readLine()) != null) {
                        if (buffer.startsWith("氣 溫 ：")) {
                            airTemp = buffer;
                            break;
                        }
                        weatherContent += (" " + buffer);
                    }
                    WeatherData.aContent[counter] = weatherContent;
                    //air temp
                    String sTemp = airTemp.substring(6);
                    pos = sTemp.indexOf("度");
                    WeatherData.aTempRange[counter] = sTemp.substring(0, pos - 1).trim();
                    //humidity
                    sTemp = in.readLine().substring(16);
                    pos = sTemp.indexOf("。");
                    WeatherData.aHumidRange[counter] = sTemp.substring(0, pos - 1).trim();
                    counter++;
                }
            }
            // Must run after the loop above, because it reads the weekday that loop stored in
            // aDayOfWeek[1].
            getChnDayOfYearFromDayOfWeek();
            // Cartoons carry no day index on this page, so the counter restarts and the nth
            // cartoon line goes to day n.
            counter = 1;
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("插 圖 編 號")) {
                    getChineseCartoon(buffer, counter);
                    bRedrawForecast = true;
                    ++counter;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }


    /**
     * Mirror of the traditional Chinese parser with simplified-character markers; the offsets, the
     * weekday handling and the in-order cartoon matching are the same.
     */
    public void getForecastHTML_SCH() {
        BufferedReader in = null;
        String url_str = "http://www.hko.gov.hk/dps/sc/textonly/v2/forecast/ndayc.htm";
        try {
            URL url = new URL(url_str);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String buffer, airTemp = "", weatherContent;
            int counter = 1;//get date start at 1
            //first line is date
            WeatherData.aDayOfWeek[0] = "现在";
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("九 天 天 气 预 报 插 图")) {
                    break;
                }
                if (buffer.contains(" ( 星 期 ")) {//weather content
                    int pos = buffer.indexOf(" ( 星 期 ");
                    WeatherData.aDayOfWeek[counter] = buffer.substring(pos + 3, pos + 8).replaceAll(" ", "");
                    in.readLine();
                    buffer = in.readLine();
                    weatherContent = buffer.substring(6).trim();
                    while ((buffer = in.readLine()) != null) {
                        if (buffer.startsWith("气 温 ：")) {
                            airTemp = buffer;
                            break;
                        }
                        weatherContent += (" " + buffer);
                    }
                    WeatherData.aContent[counter] = weatherContent;
                    //air temp
                    String sTemp = airTemp.substring(6);
                    pos = sTemp.indexOf("度");
                    WeatherData.aTempRange[counter] = sTemp.substring(0, pos - 1).trim();
                    //humidity
                    sTemp = in.readLine().substring(16);
                    pos = sTemp.indexOf("。");
                    WeatherData.aHumidRange[counter] = sTemp.substring(0, pos - 1).trim();
                    counter++;
                }
            }
            getChnDayOfYearFromDayOfWeek();
            counter = 1;
            while ((buffer = in.readLine()) != null) {
                if (buffer.contains("插 图 编 号")) {
                    getChineseCartoon(buffer, counter);
                    bRedrawForecast = true;
                    ++counter;
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Parses a "day/month" string into a day of year through Util.convDayOfYear. It stores today
     * at index 0 and nine consecutive days from that date at indices 1-9, then fills the weekday
     * names. Example: "15/6" gives day 15 and month 6. Any exception leaves both arrays as they
     * were.
     */
    public void getEngDayOfYearAndDayOfWeek(String sTemp) {
        try {
            int pos = sTemp.indexOf("/");
            int tmpDay = Integer.parseInt(sTemp.substring(0,pos));
            // Only the month part is trimmed; the day part must be digits right up to the slash.
            int tmpMonth = Integer.parseInt(sTemp.substring(pos+1).trim());
            int dayOfYear = Util.convDayOfYear(tmpDay,tmpMonth);
            //first line is date
            WeatherData.aWeatherDayOfYear[0] = Util.getDayOfYear();
            Log.v(TAG, "getEngDayOfYearAndDayOfWeek " + sTemp + " " + dayOfYear);
            WeatherData.aWeatherDayOfYear[1] = dayOfYear;
            // Days 2 to 9 are plain increments of the first day number.
            WeatherData.aWeatherDayOfYear[2] = dayOfYear+1;
            WeatherData.aWeatherDayOfYear[3] = dayOfYear+2;
            WeatherData.aWeatherDayOfYear[4] = dayOfYear+3;
            WeatherData.aWeatherDayOfYear[5] = dayOfYear+4;
            WeatherData.aWeatherDayOfYear[6] = dayOfYear+5;
            WeatherData.aWeatherDayOfYear[7] = dayOfYear+6;
            WeatherData.aWeatherDayOfYear[8] = dayOfYear+7;
            WeatherData.aWeatherDayOfYear[9] = dayOfYear+8;

            WeatherData.aDayOfWeek[0] = "Now";
            WeatherData.aDayOfWeek[1] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[1]);
            WeatherData.aDayOfWeek[2] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[2]);
            WeatherData.aDayOfWeek[3] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[3]);
            WeatherData.aDayOfWeek[4] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[4]);
            WeatherData.aDayOfWeek[5] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[5]);
            WeatherData.aDayOfWeek[6] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[6]);
            WeatherData.aDayOfWeek[7] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[7]);
            WeatherData.aDayOfWeek[8] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[8]);
            WeatherData.aDayOfWeek[9] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[9]);
        }
        catch (Exception x) {
        }
    }

    /**
     * The Chinese pages give weekdays rather than dates, so the start day is inferred. If the
     * first forecast weekday equals today's, the forecast starts today; otherwise it is taken to
     * start tomorrow. Example: today is Monday and the first line says Tuesday, so the start is
     * today + 1.
     */
    private void getChnDayOfYearFromDayOfWeek() {
        int startDayOfYear = 0;
        try {
            int today = Util.getDayOfYear();
            int todayDayOfWeek = Util.convDayOfYearToIntDayOfWeek(today);
            int firstLineDayOfWeek = 0;
            // Text containing "星期" goes to the Chinese converter; anything else is read as an
            // English weekday name.
            if(WeatherData.aDayOfWeek[1].contains("星期"))
                firstLineDayOfWeek = Util.convChnDayOfWeekToIntDayOfWeek(WeatherData.aDayOfWeek[1]);
            else
                firstLineDayOfWeek = Util.convEngDayOfWeekToIntDayOfWeek(WeatherData.aDayOfWeek[1]);
            Log.v(TAG, "getChnDayOfYearFromDayOfWeek " + WeatherData.aDayOfWeek[1] + " " + firstLineDayOfWeek + " " + todayDayOfWeek);
            if(firstLineDayOfWeek == todayDayOfWeek) {
                startDayOfYear = today;
            }
            else {
                startDayOfYear = today + 1;
            }
            WeatherData.aWeatherDayOfYear[0] = today;
            WeatherData.aWeatherDayOfYear[1] = startDayOfYear;
            WeatherData.aWeatherDayOfYear[2] = startDayOfYear + 1;
            WeatherData.aWeatherDayOfYear[3] = startDayOfYear + 2;
            WeatherData.aWeatherDayOfYear[4] = startDayOfYear + 3;
            WeatherData.aWeatherDayOfYear[5] = startDayOfYear + 4;
            WeatherData.aWeatherDayOfYear[6] = startDayOfYear + 5;
            WeatherData.aWeatherDayOfYear[7] = startDayOfYear + 6;
            WeatherData.aWeatherDayOfYear[8] = startDayOfYear + 7;
            WeatherData.aWeatherDayOfYear[9] = startDayOfYear + 8;
            Log.v(TAG, "getWeatherDayOfYear " + WeatherData.aWeatherDayOfYear[0] + " " + WeatherData.aWeatherDayOfYear[1]);
        }
        catch (Exception x) {

        }
    }


    public void getCartoon(String sTemp) {
        try {
            // Fixed columns: character 4 is a one-digit day index, and characters 18-20 hold the
            // cartoon number. For example, "3" at column 4 and " 51" at columns 18-20 give day 3
            // cartoon 51; a parse failure is silently ignored.
            int datePos = Integer.parseInt(sTemp.substring(4, 5));
            int pos = Integer.parseInt(sTemp.substring(18, 21).trim());
            WeatherData.setWeatherCartoon(datePos, pos);
            WeatherData.aWeatherType[datePos] = WeatherData.getWeatherType(pos);
        } catch (Exception x) {
        }
    }

    public void getChineseCartoon(String sTemp, int counter) {
        try {
            // The cartoon number sits in characters 14-16; the day index comes from the caller's
            // counter, not from the line.
            int pos = Integer.parseInt(sTemp.substring(14, 17).trim());
            WeatherData.setWeatherCartoon(counter, pos);
            WeatherData.aWeatherType[counter] = WeatherData.getWeatherType(pos);
        } catch (Exception x) {
        }
    }


    public static String getDateTime() {
        // Formats the current moment with the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "in onDestroy()");
        // Sets the interrupt flag on every live thread in the group; the parsing code contains no
        // checks of that flag.
        myThreads.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service runs only when started.
        Log.v(TAG, "in onBind()");
       return null;
    }

    //day of year is stored with each high/low entry
    public void getPref() {
        // The same "myPrefs" file is written by storePref.
        SharedPreferences prefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
        Global.language = prefs.getInt("language",Global.CHN); //0 - ENG, 1 = CHN, 2 = SCH
        // storePref writes "day;hi;lo" for today and/or tomorrow joined by ";", so 0, 3 or 6
        // fields. Example with today 170: "170;31;26;171;32;27" sets tempHiLo to 170/31/26 and
        // tempHiLoNext to 171/32/27.
        String storeTempHiLo = prefs.getString("temperature_hilo_new","");
        Log.v(TAG, "getPref storeTempHiLo " + storeTempHiLo);
        int today = Util.getDayOfYear();
        if(storeTempHiLo.length() > 0) {
            String[] aTempHiLo = storeTempHiLo.split(";");
            // Each triple is placed by its own day number, so order does not matter; a day that is
            // neither today nor tomorrow is ignored and the existing values stay.
            if (aTempHiLo.length >= 6) {
                int day1 = Util.strToInt(aTempHiLo[0]);
                if(day1 == today) {
                    WeatherData.tempHiLo.dayOfYear = Util.strToInt(aTempHiLo[0]);
                    WeatherData.tempHiLo.tempHi = aTempHiLo[1];
                    WeatherData.tempHiLo.tempLo = aTempHiLo[2];
                }
                else if(day1 == today+1) {
                    WeatherData.tempHiLoNext.dayOfYear = Util.strToInt(aTempHiLo[0]);
                    WeatherData.tempHiLoNext.tempHi = aTempHiLo[1];
                    WeatherData.tempHiLoNext.tempLo = aTempHiLo[2];
                }
                int day2 = Util.strToInt(aTempHiLo[3]);
                if(day2 == today) {
                    WeatherData.tempHiLo.dayOfYear = Util.strToInt(aTempHiLo[3]);
                    WeatherData.tempHiLo.tempHi = aTempHiLo[4];
                    WeatherData.tempHiLo.tempLo = aTempHiLo[5];
                }
                else if(day2 == today+1) {
                    WeatherData.tempHiLoNext.dayOfYear = Util.strToInt(aTempHiLo[3]);
                    WeatherData.tempHiLoNext.tempHi = aTempHiLo[4];
                    WeatherData.tempHiLoNext.tempLo = aTempHiLo[5];
                }
            }
            else if (aTempHiLo.length >= 3) {
                int day1 = Util.strToInt(aTempHiLo[0]);
                if(day1 == today) {
                    WeatherData.tempHiLo.dayOfYear = Util.strToInt(aTempHiLo[0]);
                    WeatherData.tempHiLo.tempHi = aTempHiLo[1];
                    WeatherData.tempHiLo.tempLo = aTempHiLo[2];
                }
                else if(day1 == today+1) {
                    WeatherData.tempHiLoNext.dayOfYear = Util.strToInt(aTempHiLo[0]);
                    WeatherData.tempHiLoNext.tempHi = aTempHiLo[1];
                    WeatherData.tempHiLoNext.tempLo = aTempHiLo[2];
                }
            }
        }
        Log.v(TAG, "getPref storeTempHiLo "
                + WeatherData.tempHiLo.dayOfYear + " "
                + WeatherData.tempHiLo.tempHi + " "
                + WeatherData.tempHiLo.tempLo + " "
                + WeatherData.tempHiLoNext.dayOfYear + " "
                + WeatherData.tempHiLoNext.tempHi + " "
                + WeatherData.tempHiLoNext.tempLo);
    }

    public void storePref() {
        SharedPreferences prefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Order is update date, update time, data date, data time, joined by ";".
        String lastdatetime = "" + WeatherData.lastUpdateDate + ";" + WeatherData.lastUpdateTime + ";" + WeatherData.dataDate + ";" + WeatherData.dataTime;
        // Each array is written as exactly ten ";"-separated fields; a null element becomes the
        // text "null" through string concatenation.
        String temperature = WeatherData.aTempRange[0] + ";"
                + WeatherData.aTempRange[1] + ";"
                + WeatherData.aTempRange[2] + ";"
                + WeatherData.aTempRange[3] + ";"
                + WeatherData.aTempRange[4] + ";"
                + WeatherData.aTempRange[5] + ";"
                + WeatherData.aTempRange[6] + ";"
                + WeatherData.aTempRange[7] + ";"
                + WeatherData.aTempRange[8] + ";"
                + WeatherData.aTempRange[9];
        String humidity = WeatherData.aHumidRange[0] + ";"
                + WeatherData.aHumidRange[1] + ";"
                + WeatherData.aHumidRange[2] + ";"
                + WeatherData.aHumidRange[3] + ";"
                + WeatherData.aHumidRange[4] + ";"
                + WeatherData.aHumidRange[5] + ";"
                + WeatherData.aHumidRange[6] + ";"
                + WeatherData.aHumidRange[7] + ";"
                + WeatherData.aHumidRange[8] + ";"
                + WeatherData.aHumidRange[9];
        String cartoon = WeatherData.aCartoon[0] + ";"
                + WeatherData.aCartoon[1] + ";"
                + WeatherData.aCartoon[2] + ";"
                + WeatherData.aCartoon[3] + ";"
                + WeatherData.aCartoon[4] + ";"
                + WeatherData.aCartoon[5] + ";"
                + WeatherData.aCartoon[6] + ";"
                + WeatherData.aCartoon[7] + ";"
                + WeatherData.aCartoon[8] + ";"
                + WeatherData.aCartoon[9];
        String dayofweek = WeatherData.aDayOfWeek[0] + ";"
                + WeatherData.aDayOfWeek[1] + ";"
                + WeatherData.aDayOfWeek[2] + ";"
                + WeatherData.aDayOfWeek[3] + ";"
                + WeatherData.aDayOfWeek[4] + ";"
                + WeatherData.aDayOfWeek[5] + ";"
                + WeatherData.aDayOfWeek[6] + ";"
                + WeatherData.aDayOfWeek[7] + ";"
                + WeatherData.aDayOfWeek[8] + ";"
                + WeatherData.aDayOfWeek[9];
        // Only a pair whose day is today or tomorrow is written, giving 0, 3 or 6 fields, which
        // matches the two branches in getPref.
        String sTempHiLoNew = "";
        int today = Util.getDayOfYear();
        if(WeatherData.tempHiLo.dayOfYear == today) {
            sTempHiLoNew = WeatherData.tempHiLo.dayOfYear + ";"
                    + WeatherData.tempHiLo.tempHi + ";"
                    + WeatherData.tempHiLo.tempLo;
        }
        if(WeatherData.tempHiLoNext.dayOfYear == today + 1) {
            // The separator is added only between two triples, so tomorrow alone still starts with
            // its own day number.
            if(sTempHiLoNew.length() > 0)
                sTempHiLoNew += ";";
            sTempHiLoNew += WeatherData.tempHiLoNext.dayOfYear + ";"
                    + WeatherData.tempHiLoNext.tempHi + ";"
                    + WeatherData.tempHiLoNext.tempLo;
        }
        Log.v(TAG, "storePref storeTempHiLo "
                + sTempHiLoNew);
        //empty warnings are stored as 999
        String warnings = "";
        if ((WeatherData.aWarning[0] == null) || (WeatherData.aWarning[0].length() == 0))
            warnings += "999;";
        else
            warnings += WeatherData.aWarning[0] + ";";
        if ((WeatherData.aWarning[1] == null) || (WeatherData.aWarning[1].length() == 0))
            warnings += "999;";
        else
            warnings += (WeatherData.aWarning[1] + ";");
        // The last slot has no trailing ";", so the value always has exactly three fields.
        if ((WeatherData.aWarning[2] == null) || (WeatherData.aWarning[2].length() == 0))
            warnings += "999";
        else
            warnings += WeatherData.aWarning[2];
        editor.putString("lastdatetime", lastdatetime);
        editor.putString("temperature", temperature);
        editor.putString("temperature_hilo_new",sTempHiLoNew);
        editor.putString("humidity", humidity);
        editor.putString("cartoon", cartoon);
        editor.putString("dayofweek", dayofweek);
        editor.putString("warning", warnings);
        editor.putInt("cartoon_large",WeatherData.largeCartoon);
        editor.putString("predict", WeatherData.sPredict);
        editor.putString("content0", WeatherData.aContent[0]);
        editor.putString("content1", WeatherData.aContent[1]);
        editor.putString("content2", WeatherData.aContent[2]);
        editor.putString("content3", WeatherData.aContent[3]);
        editor.putString("content4", WeatherData.aContent[4]);
        editor.putString("content5", WeatherData.aContent[5]);
        editor.putString("content6", WeatherData.aContent[6]);
        editor.putString("content7", WeatherData.aContent[7]);
        editor.putString("content8", WeatherData.aContent[8]);
        editor.putString("content9", WeatherData.aContent[9]);
        // commit writes synchronously before returning; this runs on the worker thread.
        editor.commit();
    }

    //if the Last Update Time is on the other side of midnight, adjust the day
    //now 00:00 - 02:00 and update after 03:00 -> yesterday
    //now 23:00 - 24:00 and update before 01:00 -> tomorrow
    public int adjustLastUpdateDate(int lastUpdateTime) {
        // Returns a date packed as year*10000 + month*100 + day. Example: at 01:30 (nowTime 130)
        // an update time of 2345 is above 300, so yesterday is returned. At 23:30 an update time
        // of 15 is at most 100, so tomorrow is returned. Any other time returns today.
        Calendar now = Calendar.getInstance();
        int nowTime = now.get(Calendar.HOUR_OF_DAY)*100 + now.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, hence the + 1.
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH)+1) * 100 + now.get(Calendar.DATE);
        // The same Calendar is moved back one day and then forward two, ending on tomorrow;
        // Calendar handles month and year rollover.
        now.add(Calendar.DATE,-1);
        int yesterday = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH)+1) * 100 + now.get(Calendar.DATE);
        now.add(Calendar.DATE,+2);
        int tomorrow = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH)+1) * 100 + now.get(Calendar.DATE);
        int result = today;
        // Both bounds are inclusive at 200 and at 2300, while the update-time limits are "> 300"
        // and "<= 100".
        if(nowTime <= 200) {
            if(lastUpdateTime > 300)
                result = yesterday;
        }
        else if(nowTime >= 2300) {
            if(lastUpdateTime <= 100)
                result = tomorrow;
        }
        return result;
    }

}
