/*
 * Configures and redraws the 4x2 weather widget. onCreate reads the widget id, draws a bare first
 * frame through updateAppWidget with every data argument null, and opens SetColor for a result;
 * only an OK result under WIDGET_CONFIG_REQUEST hands the id back with RESULT_OK. updateAppWidget
 * is static, so it can run without this activity. It reloads colour and language preferences into
 * static fields, builds a fresh RemoteViews in the static views field, and fills it only when
 * every weather argument is present. It then lets markWarning add warning icons and forecast days
 * to that same views object, pushes the result to every instance of the 4x2 provider, and re-arms
 * the refresh alarm.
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
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ConfigureWidgetActivity4x2 extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras or no id, which makes
     * onCreate stop early.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Shared by updateAppWidget and markWarning: updateAppWidget assigns a new RemoteViews and
     * then markWarning writes into it, so markWarning only works after that assignment in the same
     * update.
     */
    private static RemoteViews views;
    /**
     * Background colour for the root layout, reloaded by getPref at the start of each update.
     */
    private static int colorWidget = Global.DEFAULT_COLOR_WIDGET;
    /**
     * These are defaults only until getPref runs, which every updateAppWidget call does first. Any
     * value other than WIDGET_TEXT_WHITE draws black text and icons.
     */
    private static int colorWidgetText = Global.WIDGET_TEXT_WHITE;

    private static String tag = "ConfigureWidgetActivity4x2";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a valid id the method returns without setting a result or finishing, and
        // SetColor is never opened.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d(tag, "invalid app widget id");
            return;
        }


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // All-null arguments fail the data check, so this first frame carries only the tap handler
        // on the bare layout; the refresh alarm is still scheduled before the user picks colours.
        updateAppWidget(this, appWidgetManager, null, null, null, null, null, 0);

        Intent intentSetColor = new Intent(this, SetColor.class);
        intentSetColor.putExtra("setcolorsrc", 1);
        // The outcome comes back through onActivityResult under this request code.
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

        // An OK under any other request code leaves the activity open with no result set.
        if( requestCode == Global.WIDGET_CONFIG_REQUEST)
        {
            finishInitialConfig();
        }

    }

    /**
     * The host keeps a newly placed widget only after its configuration activity returns RESULT_OK
     * with the widget id.
     */
    private void finishInitialConfig() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Takes the current temperature, the max and min, the humidity, the warnings and a weather
     * image resource id. If any is null or weatherImageId is 0, the weather views keep their
     * layout defaults and markWarning is skipped. The tap handler, the push to the widget and the
     * alarm happen either way.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, String strTemp1,
                                       String strMaxTemp, String strMinTemp, String strHumid, String[] aWarning, int weatherImageId) {

        // Must come before the colour checks below, which read the static fields that getPref
        // sets.
        getPref(context);
        // A new RemoteViews on every call, so no text, colour or visibility from an earlier update
        // carries over.
        views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_4x2);

        if (aWarning != null && weatherImageId != 0 && strTemp1 != null && strHumid != null && strMaxTemp != null && strMinTemp != null  )
        {
            views.setTextViewText(R.id.tvTemp1, strTemp1 + "\u2103");
            views.setTextViewText(R.id.tvHumid1, strHumid + "%");

            // Only the max string's length decides; the min row follows it, so both rows are shown
            // or both are hidden.
            if(strMaxTemp.length() > 0)
            {
                views.setTextViewText(R.id.tvMaxTemp, strMaxTemp + "\u2103");
                views.setTextViewText(R.id.tvMinTemp, strMinTemp + "\u2103");
                views.setViewVisibility(R.id.imgMaxTemp, View.VISIBLE);
                views.setViewVisibility(R.id.imgMinTemp, View.VISIBLE);
            }
            else
            {
                views.setTextViewText(R.id.tvMaxTemp, "");
                views.setTextViewText(R.id.tvMinTemp, "");
                views.setViewVisibility(R.id.imgMaxTemp, View.INVISIBLE);
                views.setViewVisibility(R.id.imgMinTemp, View.INVISIBLE);
            }

            if (colorWidgetText == Global.WIDGET_TEXT_WHITE) {
                views.setTextColor(R.id.tvTemp1, Color.WHITE);
                views.setTextColor(R.id.tvMaxTemp, Color.WHITE);
                views.setTextColor(R.id.tvMinTemp, Color.WHITE);
                views.setTextColor(R.id.tvHumid1, Color.WHITE);

                views.setImageViewResource(R.id.imgHumid, R.drawable.white_water);
                views.setImageViewResource(R.id.imgMaxTemp, R.drawable.white_up);
                views.setImageViewResource(R.id.imgMinTemp, R.drawable.white_down);

            } else {
                views.setTextColor(R.id.tvTemp1, Color.BLACK);
                views.setTextColor(R.id.tvMaxTemp, Color.BLACK);
                views.setTextColor(R.id.tvMinTemp, Color.BLACK);
                views.setTextColor(R.id.tvHumid1, Color.BLACK);

                views.setImageViewResource(R.id.imgHumid, R.drawable.water);
                views.setImageViewResource(R.id.imgMaxTemp, R.drawable.up);
                views.setImageViewResource(R.id.imgMinTemp, R.drawable.down);

            }

            // Placed after the colour block because markWarning also reads colorWidgetText and
            // writes into the same views.
            markWarning(aWarning);

            views.setImageViewResource(R.id.imgWeather1, weatherImageId);

            // setBackgroundColor is called on the root view by method name, with the colour int
            // that getPref loaded.
            views.setInt(R.id.widget_layout, "setBackgroundColor", colorWidget);

            // WeatherReader is stopped only after a complete set of data has been drawn;
            // incomplete calls leave it running.
            context.stopService(new Intent(context, WeatherReader.class));
        }

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName("com.velmerix.weatherhkfull",
                "com.velmerix.weatherhkfull.WeatherView"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and flags 0 give an equal PendingIntent on each call, so the system
        // reuses the existing one.
        PendingIntent piLaunchWeatherView = PendingIntent.getActivity(context,
                0, i, 0);

        // Set outside the data check, so even the empty first frame opens WeatherView when tapped.
        views.setOnClickPendingIntent(R.id.widget_layout, piLaunchWeatherView);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        appWidgetManager.updateAppWidget(new ComponentName(context,
                WeatherWidgetProvider4x2.class), views);

        // Each update re-arms the one-shot alarm, and that is how periodic refreshes keep going.
        createAlarm(context);

    }

    /**
     * Shows up to three warning icons from WeatherData.aWarning, then fills the next three
     * forecast days from WeatherData. It hides forecast days from the right, one for each icon
     * shown, so icons and days share one row. WeatherData.aWarning needs at least three entries,
     * or the indexing below throws.
     */
    public static void markWarning(String[] aWarning) {
        int warning_count = 0;
        int drawableID = 0;

        // All three icons start hidden; each is shown only if its name resolves to a drawable.
        views.setViewVisibility(R.id.imgWarning1, View.GONE);
        views.setViewVisibility(R.id.imgWarning2, View.GONE);
        views.setViewVisibility(R.id.imgWarning3, View.GONE);

        if (WeatherData.aWarning[0] != null &&
                WeatherData.aWarning[0].length() > 0) {
            drawableID = getWarningDrawableID(WeatherData.aWarning[0]);
            // A name with no matching drawable gives 0, which leaves its slot hidden and
            // uncounted.
            if (drawableID > 0) {
                views.setViewVisibility(R.id.imgWarning1, View.VISIBLE);
                views.setImageViewResource(R.id.imgWarning1, drawableID);
                warning_count++;
            }
        }
        if (WeatherData.aWarning[1] != null &&
                WeatherData.aWarning[1].length() > 0) {
            drawableID = getWarningDrawableID(WeatherData.aWarning[1]);
            if (drawableID > 0) {
                views.setViewVisibility(R.id.imgWarning2, View.VISIBLE);
                views.setImageViewResource(R.id.imgWarning2, drawableID);
                warning_count++;
            }
        }
        if (WeatherData.aWarning[2] != null &&
                WeatherData.aWarning[2].length() > 0) {
            drawableID = getWarningDrawableID(WeatherData.aWarning[2]);
            if (drawableID > 0) {
                views.setViewVisibility(R.id.imgWarning3, View.VISIBLE);
                views.setImageViewResource(R.id.imgWarning3, drawableID);
                warning_count++;
            }
        }
        // Day names and icons for days 1 to 3 are set only when WeatherData has a non-zero icon
        // for day 1 and all three day names; otherwise those views keep the layout's own content.
        if (WeatherData.aCartoon != null
                && WeatherData.aCartoon.length >= 4 &&
                WeatherData.aCartoon[1] != 0 && WeatherData.aDayOfWeek[1] != null &&
                WeatherData.aDayOfWeek[2] != null && WeatherData.aDayOfWeek[3] != null) {
            views.setTextViewText(R.id.tvDay2, WeatherData.aDayOfWeek[1]);
            views.setTextViewText(R.id.tvDay3, WeatherData.aDayOfWeek[2]);
            views.setTextViewText(R.id.tvDay4, WeatherData.aDayOfWeek[3]);

            views.setImageViewResource(R.id.imgWeather2, WeatherData.aCartoon[1]);
            views.setImageViewResource(R.id.imgWeather3, WeatherData.aCartoon[2]);
            views.setImageViewResource(R.id.imgWeather4, WeatherData.aCartoon[3]);
        }

        if (colorWidgetText == Global.WIDGET_TEXT_WHITE) {
            views.setTextColor(R.id.tvDay2, Color.WHITE);
            views.setTextColor(R.id.tvDay3, Color.WHITE);
            views.setTextColor(R.id.tvDay4, Color.WHITE);
        } else {
            views.setTextColor(R.id.tvDay2, Color.BLACK);
            views.setTextColor(R.id.tvDay3, Color.BLACK);
            views.setTextColor(R.id.tvDay4, Color.BLACK);
        }
        // Every forecast day is hidden first, and some are then revealed by warning_count. For
        // example, two warnings leave only day 2, and three hide every day because no branch
        // matches.
        views.setViewVisibility(R.id.tvDay2, View.GONE);
        views.setViewVisibility(R.id.tvDay3, View.GONE);
        views.setViewVisibility(R.id.tvDay4, View.GONE);
        views.setViewVisibility(R.id.imgWeather2, View.GONE);
        views.setViewVisibility(R.id.imgWeather3, View.GONE);
        views.setViewVisibility(R.id.imgWeather4, View.GONE);

        // Each shown warning icon takes the place of one forecast day
        if (warning_count == 0) {
            views.setViewVisibility(R.id.tvDay2, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather2, View.VISIBLE);
            views.setViewVisibility(R.id.tvDay3, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather3, View.VISIBLE);
            views.setViewVisibility(R.id.tvDay4, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather4, View.VISIBLE);
        } else if (warning_count == 1) {
            views.setViewVisibility(R.id.tvDay2, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather2, View.VISIBLE);
            views.setViewVisibility(R.id.tvDay3, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather3, View.VISIBLE);
        } else if (warning_count == 2) {
            views.setViewVisibility(R.id.tvDay2, View.VISIBLE);
            views.setViewVisibility(R.id.imgWeather2, View.VISIBLE);
        }

    }

    /**
     * Looks up a field of R.drawable by reflection after turning hyphens into underscores, so
     * "abc-1" becomes R.drawable.abc_1. A missing field or any other reflection failure is printed
     * and returns 0.
     */
    public static int getWarningDrawableID(String warningName) {

        int drawable_id = 0;
        Class res = R.drawable.class;
        Field field = null;

        warningName = warningName.replaceAll("-", "_");

        try {

            field = res.getField(warningName);
            // getInt on a static field ignores its object argument, so passing the field itself
            // still reads the value.
            drawable_id = field.getInt(field);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable_id;
    }

    /**
     * Starts the WeatherReader service; updateAppWidget stops it after a complete draw.
     */
    public void getWeatherHTML() {
        //Load weather html
        startService(new Intent(this, WeatherReader.class));
    }

    /**
     * Refreshes the static colours and Global.language from "myPrefs" (private mode). Missing
     * keys fall back to the field defaults and to Global.CHN.
     */
    public static void getPref(Context context)
    {
        SharedPreferences settings;
        settings = context.getSharedPreferences("myPrefs", MODE_PRIVATE);
        colorWidget = settings.getInt("colorwidget", Global.DEFAULT_COLOR_WIDGET);
        colorWidgetText = settings.getInt("colorwidgettext", Global.WIDGET_TEXT_WHITE);
        Global.language = settings.getInt("language", Global.CHN);

    }
    /**
     * Schedules a single broadcast to WidgetUpdateReceiver4x2 for 300 s from now.
     */
    private static void createAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Calendar cal_time_out = Util.getTimeAfterInSecs(300);
        // Request code 1 with an explicit receiver class builds an equal intent on each call, so
        // setting the alarm again replaces the pending one rather than adding another.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, new Intent(context, WidgetUpdateReceiver4x2.class),
                PendingIntent.FLAG_ONE_SHOT);
        // RTC uses wall-clock time and does not wake the device. A
        // due alarm waits until the device is awake.
        am.set(AlarmManager.RTC, cal_time_out.getTimeInMillis(), sender);
    }

}
