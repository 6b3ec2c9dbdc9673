/*
 * Stand-in for the home screen's part in widget updates, under Robolectric: the app updates its
 * widgets by provider (AppWidgetManager.updateAppWidget(ComponentName, RemoteViews)), which
 * Robolectric's ShadowAppWidgetManager does not implement. This passes the views on to every
 * widget bound to that provider, as a home screen does.
 */
package hkostub;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        for (int id : getAppWidgetIds(provider))
            updateAppWidget(id, views);
    }
}
