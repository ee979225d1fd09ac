/*
 * Base class for home-screen widget providers that differ only in layout. On each update it builds
 * a RemoteViews for every widget id: taps on the text, date or image open DailyHoroscopeActivity,
 * and the refresh button broadcasts an update request back to this same provider class. After the
 * loop it starts UpdateWidgetOnceJob.
 */
package leo.daily.horoscopes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

abstract class AbstractWidget extends AppWidgetProvider {

    /**
     * Overwritten on every loop pass, so after onUpdate it holds the intent built for the last
     * widget id.
     */
    private PendingIntent pendingIntent;
    private PendingIntent pendingSync;

    @Override
    public synchronized void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int widgetId : appWidgetIds) {

            Intent intentOpenApp = new Intent(context, DailyHoroscopeActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intentOpenApp, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intentOpenApp, PendingIntent.FLAG_IMMUTABLE);
            }

            // The subclass layout must contain widget_text, widget_date, widget_img and
            // refreshBtn, since the clicks below are bound to these ids.
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId());
            widgetView.setOnClickPendingIntent(R.id.widget_text, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.widget_date, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.widget_img, pendingIntent);

            //Обновление интентом
            Intent syncIntent = new Intent(context, this.getClass());
            // Carries the whole id array, so tapping refresh on any one widget re-runs onUpdate
            // for every widget in this call.
            syncIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            syncIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT
                // replaces the extras of an existing matching PendingIntent with the current ids.
                pendingSync = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingSync = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            widgetView.setOnClickPendingIntent(R.id.refreshBtn, pendingSync);

            appWidgetManager.updateAppWidget(widgetId, widgetView);
        }
        // Runs once per onUpdate, after the loop, even when appWidgetIds is empty.
        UpdateWidgetOnceJob.startOnce();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    abstract int getLayoutId();
}
