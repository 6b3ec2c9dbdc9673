package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Widget setup screen. It opens SetColor first and reports the widget id back only after that
 * returns OK.
 */
public class ConfigureWidgetActivity extends Activity {

    /**
     * Shared by every caller of updateAppWidget and rebuilt on each call.
     */
    private static RemoteViews views;
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private static String tag = "ConfigureWidgetActivity";
    private static int colorWidget = Global.DEFAULT_COLOR_WIDGET;
    private static int colorWidgetText = Global.WIDGET_TEXT_WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            Log.d(tag,"invalid app widget id");
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Pushes the layout without text or icon, which still attaches the click intent and
        // schedules the alarm.
        updateAppWidget(this, appWidgetManager, null, 0);

        // first open the color settings
        intent = new Intent(this, SetColor.class);
        intent.putExtra("setcolorsrc", 1);
        startActivityForResult(intent, Global.WIDGET_CONFIG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Any other result closes the screen with RESULT_CANCELED, so the host drops the widget.
            finish();
            return;
        }

        if (requestCode==Global.WIDGET_CONFIG_REQUEST)
        {
            finishInitialConfig();
        }
    }

    private void finishInitialConfig()
    {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Applies to every widget of WeatherWidgetProvider, not just one id. Text, colours and icon
     * are only set when both widget_text and iconID are present.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       String widget_text, int iconID) {

        // Re-read on every call, so colour changes show at the next update.
        getPref(context);

        views = new RemoteViews(context.getPackageName(), R.layout.weather_widget1);

        // only update widgets after getting the information
        if (iconID!=0 && widget_text!=null) {
            views.setTextViewText(R.id.tvTemp, widget_text + "\u2103");
            // WIDGET_TEXT_WHITE selects white text; any other value gives black.
            if (colorWidgetText==Global.WIDGET_TEXT_WHITE)
                views.setTextColor(R.id.tvTemp, 0xffffffff);
            else
                views.setTextColor(R.id.tvTemp, 0xff000000);
            views.setImageViewResource(R.id.imgWeather, iconID);
            views.setInt(R.id.widget_layout, "setBackgroundColor", colorWidget);
            // stop the widget reader service here
            context.stopService(new Intent(context, WeatherReader.class));
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target activity is named explicitly, so renaming the package or the class breaks the
        // tap.
        intent.setComponent(new ComponentName("com.velmerix.weatherhkfull",
                "com.velmerix.weatherhkfull.WeatherView"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        ComponentName widget = new ComponentName(context, WeatherWidgetProvider.class);

        appWidgetManager.updateAppWidget(widget, views);

        // need to recreate the alarm at the end of every update:
        createAlarm(context);

    }

    // load the html and retrieve information
    public void getWeatherHTML()
    {
        // Launch the background service to get the weather HTML
        Intent wReaderServiceIntent = new Intent(this, WeatherReader.class);
        // updateAppWidget stops this service once it receives data to show.
        startService(wReaderServiceIntent);
    }

    // get options from preferences, colors and language
    public static void getPref(Context context) {
        // Defaults match the field initialisers.
        SharedPreferences sPref = context.getSharedPreferences("myPrefs", MODE_PRIVATE);
        colorWidget = sPref.getInt("colorwidget", Global.DEFAULT_COLOR_WIDGET);
        colorWidgetText = sPref.getInt("colorwidgettext", Global.WIDGET_TEXT_WHITE);
        Global.language = sPref.getInt("language", Global.CHN);
    }

    private static void createAlarm(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is one-shot (set, not repeating), so each update schedules the next. RTC does
        // not wake a sleeping device.
        Calendar calendar = Util.getTimeAfterInSecs(300);          // set alarm to 5 mins later

        // Create a PendingIntent that will perform a broadcast which should hit our receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, com.velmerix.weatherhkfull.WidgetUpdateReceiver.class),
                PendingIntent.FLAG_ONE_SHOT);

        // Schedule the PendingIntent to be broadcast at the time defined by the calendar object.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }
}
