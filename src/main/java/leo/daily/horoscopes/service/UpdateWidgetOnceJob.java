/*
 * Sends one daily-data request for the sign in R.integer.sign_id through ApiFacade and, when the
 * reply arrives on the main thread, writes its horoscope and date into every placed
 * HoroscopeWidget at once. Nothing is retried: a failed call, an HTTP error or an empty body
 * leaves the widgets as they were.
 */
package leo.daily.horoscopes.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.widget.HoroscopeWidget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches today's horoscope of the app's sign once and puts its text and date into every placed
 * widget.
 */
public class UpdateWidgetOnceJob {

    public static void startOnce() {
        // The application object is the context, so callers pass none; App.onCreate must have run
        // first or this is null.
        final Context context = App.getInstance();
        int sign = context.getResources().getInteger(R.integer.sign_id);
        // Period 0 is today.
        ApiFacade.getInstance().getConfig().getDailyData(sign, 0).enqueue(new Callback<GetDailyHoroDescResponse>() {
            @Override
            public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                GetDailyHoroDescResponse body = response.body();
                // Both checks come before any field is read: an HTTP error still has isSuccessful
                // false, and a missing body would fail at body.horoscope.
                if (!response.isSuccessful() || body == null) return;
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // With no widget placed the id array is empty and the update reaches nothing.
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, HoroscopeWidget.class));
                // One RemoteViews is built and sent to all ids, so every widget shows the same
                // text and date.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_horoscope);
                views.setTextViewText(R.id.widget_text, body.horoscope);
                views.setTextViewText(R.id.widget_date, body.dailyDate);
                // A partial update keeps the click actions that the widget set.
                manager.partiallyUpdateAppWidget(ids, views);
            }

            @Override
            public void onFailure(Call<GetDailyHoroDescResponse> call, Throwable t) {
            }
        });
    }
}
