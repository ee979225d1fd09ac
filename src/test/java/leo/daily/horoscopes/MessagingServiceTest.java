/*
 * Feeds messages straight into the Firebase messaging service and reads back what the shadowed
 * notification manager holds. Each call to receive bumps a counter before delivery. The @After
 * check then waits until the widget launcher shadow has seen exactly that many partial updates, so
 * every test also proves one widget refresh per message. Data messages are gated by the stored
 * "notifcation_start" hour and by a "last_notif_time" throttle, which the tests set relative to
 * the current hour or remove between deliveries. A last test checks that the token service logs a
 * new token.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewAriesCommentRateActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.fcm.MyFirebaseInstanceIDService;
import leo.daily.horoscopes.service.fcm.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class MessagingServiceTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences astro = app.getSharedPreferences("astroscope", Context.MODE_PRIVATE);
    /**
     * Read once when the test instance is built. Tests store either this hour or (hour + 1) % 24
     * as the start hour, so at 23 the mismatching value wraps to 0.
     */
    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    /**
     * Counts the messages fed through receive in this test. JUnit builds a new instance per test,
     * so it starts at zero each time.
     */
    private int received;

    @Before
    public void noUpdatesYet() {
        // The counter is static and shared with WidgetTest, so it is zeroed before each test to
        // line up with received.
        WidgetTest.Launcher.partialUpdates = 0;
    }

    /** Every message, shown or not, refreshes the widget. */
    @After
    public void everyMessageRefreshedWidget() {
        waitFor(() -> WidgetTest.Launcher.partialUpdates == received);
    }

    /**
     * A new service is built and created for every message, so no service instance carries state
     * between deliveries; only preferences and posted notifications do.
     */
    private void receive(Map<String, String> data, RemoteMessage.Notification notification) {
        received++;
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, notification));
    }

    /**
     * Reads the arguments as alternating keys and values, so data("title", "A", "body", "a") gives
     * {title=A, body=a}. No arguments give an empty map, and an odd count throws at pairs[i + 1].
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void notificationPayloadIsShownAtOnce() {
        // A start hour that does not match the current hour shows that a notification payload is
        // posted regardless of it.
        astro.edit().putInt("notifcation_start", (hour + 1) % 24).commit();
        receive(data(), new RemoteMessage.Notification("Звёзды", "Новый гороскоп"));
        assertEquals(1, shown().size());
        assertEquals("Звёзды", title(shown().get(0)));
        assertEquals("Новый гороскоп", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataMessageNeedsTitleBodyUsersHourAndOncePerHour() {
        // Nothing is stored yet, and the assertion requires the message to be shown exactly when
        // the current hour is 10.
        receive(data("title", "A", "body", "a"), null);
        assertEquals(hour == 10, shown().size() == 1);
        app.getSystemService(NotificationManager.class).cancelAll();
        // Clearing the posted notifications and the throttle time isolates the rest of the test
        // from the first delivery, whose outcome depends on the clock.
        astro.edit().remove("last_notif_time").putInt("notifcation_start", (hour + 1) % 24).commit();
        receive(data("title", "A", "body", "a"), null);
        astro.edit().putInt("notifcation_start", hour).commit();
        // At the matching hour, a message missing either its body or its title is still dropped.
        receive(data("title", "A"), null);
        receive(data("body", "a"), null);
        assertTrue(shown().isEmpty());
        // Both arrive in the same hour. Only B is posted, so C is held back by the once-per-hour
        // rule rather than replacing B.
        receive(data("title", "B", "body", "b"), null);
        receive(data("title", "C", "body", "c"), null);
        assertEquals(1, shown().size());
        assertEquals("B", title(shown().get(0)));
    }

    @Test
    public void dataMessageOpensItsScreenAboveHome() {
        astro.edit().putInt("notifcation_start", hour).commit();
        // Pairs of the "activity" code sent and the screen expected on top. Codes "7" and "x" both
        // land on MainActivity.
        Object[][] cases = {{"1", DailyHoroscopeActivity.class}, {"2", HoroscopeYearlyActivity.class},
                {"3", NewHoroscopeZodiacActivity.class}, {"5", HoroscopeCompatibilityActivity.class},
                {"10", NewAriesCommentRateActivity.class}, {"7", MainActivity.class}, {"x", MainActivity.class}};
        for (Object[] c : cases) {
            // Removing the throttle time before each case lets every message be posted within the
            // same hour.
            astro.edit().remove("last_notif_time").commit();
            receive(data("title", "T", "body", "b", "activity", (String) c[0], "tab", "2"), null);
            // The content intent carries a two-entry stack, with MainActivity at the bottom and
            // the chosen screen above it. The "tab" value, sent as the string "2", must arrive as
            // the int 2.
            Intent[] stack = shadowOf(shown().get(0).contentIntent).getSavedIntents();
            assertEquals(2, stack.length);
            assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
            assertEquals(((Class<?>) c[1]).getName(), stack[1].getComponent().getClassName());
            assertEquals(2, stack[1].getIntExtra("tab", -1));
        }
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseInstanceIDService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: token-1")));
    }
}
