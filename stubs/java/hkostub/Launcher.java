/*
 * The start: stands in for the phone's launcher and home screen under Robolectric. It serves
 * the sample pages (or -Dpages=DIR) through ObservatoryServer, starts the class named by -Dstart
 * (default WeatherView) as the launcher or home screen would, lets AndroidHost run what the app
 * starts, then prints the texts shown and writes a screenshot to target/<start>.png.
 *
 *   mvn -q test -Dtest=Launcher -Dstart=WeatherView
 */
package hkostub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the launcher in one Robolectric test: it builds and sets up the named activity directly
 * instead of starting it through the system, or, for a widget provider, reads the initialLayout
 * from the provider's metadata and has the shadow manager create the widget. It then lays out and
 * draws the view at a fixed pixel size: 1080 by 1920 for an activity and 1080 by 480 for a widget,
 * rather than the window or cell size a phone would give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = HomeScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        ObservatoryServer server = new ObservatoryServer(0, new File(System.getProperty("pages", "stubs/pages")));
        server.useAsProxy();
        String name = System.getProperty("start", "WeatherView");
        Class<?> cls = Class.forName("com.velmerix.weatherhkfull." + name);
        Context app = RuntimeEnvironment.getApplication();
        View view;
        int width = 1080, height = 1920;
        if (Activity.class.isAssignableFrom(cls)) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            AndroidHost.settle();
            view = activity.getWindow().getDecorView();
        } else {
            PackageManager pm = app.getPackageManager();
            XmlResourceParser xml = pm.getReceiverInfo(new ComponentName(app, cls), PackageManager.GET_META_DATA)
                    .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (xml.next() != XmlResourceParser.START_TAG) ;
            int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            HomeScreen home = (HomeScreen) shadowOf(AppWidgetManager.getInstance(app));
            int id = home.createWidget(cls.asSubclass(AppWidgetProvider.class), layout);
            AndroidHost.settle();
            view = home.getViewFor(id);
            height = 480;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        System.out.println("== " + name);
        printTexts(view);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png);
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
