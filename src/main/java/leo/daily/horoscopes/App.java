package leo.daily.horoscopes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

import timber.log.Timber;

/**
 * The application: creates the notification channel that push messages are posted to.
 */
public class App extends Application {

    /**
     * Id of the notification channel.
     */
    public static final String topicName = "horoscope";

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(topicName, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * The running application, for code that has no context of its own.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Hour of the year, e.g. 10:00 on day 45 gives 45 * 24 + 10 = 1090. Messages of the same hour
     * share the number, so a later one replaces the earlier notification.
     */
    public static int calculateTimeOfNotication(Context context) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_YEAR) * 24 + now.get(Calendar.HOUR_OF_DAY);
    }
}
