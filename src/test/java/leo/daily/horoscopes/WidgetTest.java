/*
 * Places a HoroscopeWidget with Robolectric's widget manager and checks that it shows the first
 * daily entry of the leo fixture. It also checks that the widget's text, date and image each open
 * DailyHoroscopeActivity, and that its refresh button broadcasts an update that fills the text
 * again. MessagingServiceTest installs the Launcher shadow too and uses its counter to confirm
 * that each message refreshed the widget.
 */
package leo.daily.horoscopes;

import static leo.daily.horoscopes.DailyHoroscopeTest.leo;
import static leo.daily.horoscopes.DailyHoroscopeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.widget.HoroscopeWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest extends AppTestBase {

    /** The launcher's part: applies partial updates to the placed widgets (Robolectric drops them). */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Static and shared by every test that installs this shadow. It counts calls, not widget
         * ids.
         */
        static int partialUpdates;

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            partialUpdates++;
            // Reapplies the partial RemoteViews onto the view Robolectric keeps for each id, so
            // text set through a partial update becomes visible through getViewFor.
            for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void placedWidgetShowsTodayOpensDailyAndRefreshes() throws Exception {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(HoroscopeWidget.class, R.layout.widget_horoscope);
        View widget = manager.getViewFor(id);
        JsonObject today = leo().getAsJsonArray("daily").get(0).getAsJsonObject();
        String text = today.get("horoscope").getAsString();
        // The text arrives after placement, so the test waits for it rather than reading it once.
        waitFor(() -> text(widget, R.id.widget_text).equals(text));
        assertEquals(today.get("daily_date").getAsString(), text(widget, R.id.widget_date));
        for (int part : new int[] {R.id.widget_text, R.id.widget_date, R.id.widget_img}) {
            widget.findViewById(part).performClick();
            assertEquals(DailyHoroscopeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        ((TextView) widget.findViewById(R.id.widget_text)).setText("");
        widget.findViewById(R.id.refreshBtn).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The refresh broadcast is taken as the most recent one sent through the application.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        assertEquals(HoroscopeWidget.class.getName(), refresh.getComponent().getClassName());
        // The update must name exactly this widget, as a one-element id array.
        assertArrayEquals(new int[] {id}, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        waitFor(() -> text(widget, R.id.widget_text).equals(text));
    }
}
