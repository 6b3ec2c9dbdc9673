/*
 * Configures and redraws the three-column weather widget: current conditions plus the next two
 * days. onCreate checks the widget id, draws a bare first frame and waits for SetColor; only an OK
 * result under WIDGET_CONFIG_REQUEST returns the id with RESULT_OK. The static updateAppWidget
 * reloads colour and language preferences and builds a new RemoteViews. It fills the views only
 * when both arrays and WeatherData.aDayOfWeek each hold at least three entries and the first icon
 * is non-zero. It then pushes the views to every instance of this provider and schedules the next
 * refresh.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class ConfigureWidgetActivityThree extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, which ends onCreate early.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Rebuilt on each updateAppWidget call, so no state from an earlier update remains.
     */
    private static RemoteViews views;
    private static int colorWidget = Global.DEFAULT_COLOR_WIDGET;
    /**
     * Any value other than WIDGET_TEXT_WHITE selects black text.
     */
    private static int colorWidgetText = Global.WIDGET_TEXT_WHITE;

    private static String tag = "ConfigureWidgetActivityThree";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        // Returns without a result or finish, so SetColor is never started.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d(tag, "invalid app widget id");
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A null temperature array fails the data check, and {0, 0} is shorter than three, so only
        // the tap handler is drawn.
        updateAppWidget(this, appWidgetManager, null, new int[]{0, 0});

        Intent intentSetColor = new Intent(this, SetColor.class);
        intentSetColor.putExtra("setcolorsrc", 1);
        startActivityForResult(intentSetColor, Global.WIDGET_CONFIG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK from SetColor, started with WIDGET_CONFIG_REQUEST, completes configuration.
        if (resultCode != RESULT_OK) {
            // Any other result closes the screen with RESULT_CANCELED, so the host drops the widget.
            finish();
            return;
        }

        // An OK under another request code leaves the activity open without a result.
        if( requestCode == Global.WIDGET_CONFIG_REQUEST)
        {
            finishInitialConfig();
        }

    }

    private void finishInitialConfig() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Reads indexes 0 to 2 of both arrays: column 0 is now, and columns 1 and 2 use day names 1
     * and 2 from WeatherData.aDayOfWeek. Incomplete input skips all drawing, but the tap handler,
     * the push and the alarm still happen.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, String[] aTemps, int[] aCartoon) {

        getPref(context);
        views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_three_1);

        if (aCartoon != null && aCartoon.length >= 3 && aCartoon[0] != 0 &&
                aTemps != null && aTemps.length >= 3 &&
                WeatherData.aDayOfWeek != null && WeatherData.aDayOfWeek.length >= 3
                )
        {
            // The first label comes from Util.selLang, which is given an English form and two
            // Chinese forms.
            views.setTextViewText(R.id.tvDay1, Util.selLang("Now", "現在", "现在"));

            // Day names and temperatures are each set only when all of their entries are non-null;
            // otherwise the layout text stays.
            if( WeatherData.aDayOfWeek[1] != null && WeatherData.aDayOfWeek[2] != null)
            {
                views.setTextViewText(R.id.tvDay2, WeatherData.aDayOfWeek[1]);
                views.setTextViewText(R.id.tvDay3, WeatherData.aDayOfWeek[2]);
            }

            if(aTemps[0] != null && aTemps[1] != null && aTemps[2] != null)
            {
                views.setTextViewText(R.id.tvTemp1, aTemps[0] + Global.DEGREE);
                views.setTextViewText(R.id.tvTemp2, aTemps[1] + Global.DEGREE);
                views.setTextViewText(R.id.tvTemp3, aTemps[2] + Global.DEGREE);
            }

            views.setImageViewResource(R.id.imgWeather1, aCartoon[0]);
            views.setImageViewResource(R.id.imgWeather2, aCartoon[1]);
            views.setImageViewResource(R.id.imgWeather3, aCartoon[2]);

            if (colorWidgetText == Global.WIDGET_TEXT_WHITE) {
                views.setTextColor(R.id.tvDay1, Color.WHITE);
                views.setTextColor(R.id.tvDay2, Color.WHITE);
                views.setTextColor(R.id.tvDay3, Color.WHITE);

                views.setTextColor(R.id.tvTemp1, Color.WHITE);
                views.setTextColor(R.id.tvTemp2, Color.WHITE);
                views.setTextColor(R.id.tvTemp3, Color.WHITE);

            } else {
                views.setTextColor(R.id.tvDay1, Color.BLACK);
                views.setTextColor(R.id.tvDay2, Color.BLACK);
                views.setTextColor(R.id.tvDay3, Color.BLACK);

                views.setTextColor(R.id.tvTemp1, Color.BLACK);
                views.setTextColor(R.id.tvTemp2, Color.BLACK);
                views.setTextColor(R.id.tvTemp3, Color.BLACK);

            }

            // The root and each column container get the same background colour.
            views.setInt(R.id.widget_layout, "setBackgroundColor", colorWidget);
            views.setInt(R.id.widget_layout1, "setBackgroundColor", colorWidget);
            views.setInt(R.id.widget_layout2, "setBackgroundColor", colorWidget);
            views.setInt(R.id.widget_layout3, "setBackgroundColor", colorWidget);
            
            // WeatherReader is stopped only after a complete draw.
            context.stopService(new Intent(context, WeatherReader.class));
        }

        Intent intentOpenApp = new Intent(Intent.ACTION_MAIN, null);
        intentOpenApp.addCategory(Intent.CATEGORY_LAUNCHER);
        intentOpenApp.setComponent(new ComponentName("com.velmerix.weatherhkfull",
                "com.velmerix.weatherhkfull.WeatherView"));
        intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no flags give an equal PendingIntent on each call, so the tap target
        // is reused.
        PendingIntent piLaunchWeatherView = PendingIntent.getActivity(context,
                0, intentOpenApp, 0);

        // Outside the data check, so even the empty first frame opens WeatherView on tap.
        views.setOnClickPendingIntent(R.id.widget_layout, piLaunchWeatherView);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        appWidgetManager.updateAppWidget(new ComponentName(context,
                WeatherWidgetProviderThree.class), views);

        // Re-arms the one-shot alarm on each update, which keeps the refreshes going.
        createAlarm(context);

    }

    /**
     * Starts WeatherReader; updateAppWidget stops it after a complete draw.
     */
    public void getWeatherHTML() {
        //Load weather html
        startService(new Intent(this, WeatherReader.class));
    }

    /**
     * Loads the colours and Global.language from the private "myPrefs" file, falling back to the
     * Global defaults for missing keys.
     */
    public static void getPref(Context context)
    {
        SharedPreferences settings;
        settings = context.getSharedPreferences("myPrefs", MODE_PRIVATE);
        colorWidget = settings.getInt("colorwidget", Global.DEFAULT_COLOR_WIDGET);
        colorWidgetText = settings.getInt("colorwidgettext", Global.WIDGET_TEXT_WHITE);
        Global.language = settings.getInt("language", Global.CHN);

    }
    private static void createAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Next refresh is 300 s ahead. The WidgetUpdateReceiverThree intent keeps this alarm apart
        // from the other widgets' alarms despite the shared request code.
        Calendar cal_time_out = Util.getTimeAfterInSecs(300);
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, new Intent(context, WidgetUpdateReceiverThree.class),
                PendingIntent.FLAG_ONE_SHOT);
        // RTC does not wake the device. FLAG_ONE_SHOT means
        // refreshes continue only while updates keep calling this.
        am.set(AlarmManager.RTC, cal_time_out.getTimeInMillis(), sender);
    }

}
