/*
 * Turns each incoming FCM message into a local notification. A message with a notification payload
 * is shown at once, and a tap opens MainActivity. A data-only message needs "title" and "body",
 * must arrive in the hour the user chose, and must be the first one in that hour; both checks use
 * the "astroscope" preferences. Its "activity" code picks the screen to open and "tab" picks the
 * tab, and MainActivity is stacked beneath that screen in a PendingIntent.
 */
package leo.daily.horoscopes.service.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewAriesCommentRateActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Preferences file holding both the chosen delivery hour and the last-notification stamp.
     */
    private static final String ASTROSCOPE_NAME = "astroscope";
    /**
     * Set in the data-message branch for the notification it builds.
     */
    private PendingIntent pi;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Timber.d("Получено сообщение %s", message.getData());
        // Started before any filtering, so the widget refreshes even when the notification is
        // later dropped.
        UpdateWidgetOnceJob.startOnce();
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        // A notification payload skips the hour and duplicate checks.
        if (notification != null) {
            Timber.d("Сообщение содержит нотификацию и будет отправлено напрямую");
            sendCommonNotification(notification);
        } else {
            String title = data.get("title");
            String body = data.get("body");

            // A message missing title or body is dropped with only a log entry.
            if (body == null || title == null) {
                Timber.d("В разделе data body=%s или title=%s отсутствуют", body, title);
            } else {
                // Reads the hour in the device's default zone; the once-per-hour stamp below uses
                // a fixed GMT+03:00 clock instead.
                int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                SharedPreferences sharedPreferences = getSharedPreferences(ASTROSCOPE_NAME, MODE_PRIVATE);
                // Defaults to 10 if no hour was saved, so a message at 10:xx passes and one at
                // 11:xx returns.
                int planHour = sharedPreferences.getInt("notifcation_start", 10);
                if (curHour != planHour) {
                    Timber.d("Пользователь установил часы получения %d ,но сообщение пришло в %d и будет отклонено", planHour, curHour);
                    return;
                }

                // Checked after the hour match, so only messages that would be shown save a stamp;
                // a second message in the same hour returns here.
                if (isUserRecievedNotificationInCurHour()) {
                    return;
                }
                Intent mainIntent;
                Intent secondaryIntent;
                try {
                    // A missing key gives parseInt(null), which throws NumberFormatException and
                    // falls back to MainActivity; codes other than 1, 2, 3, 5 and 10 reach
                    // MainActivity through default.
                    int activity = Integer.parseInt(data.get("activity"));
                    switch (activity) {
                        case 1:
                            secondaryIntent = new Intent(this, DailyHoroscopeActivity.class);
                            break;
                        case 2:
                            secondaryIntent = new Intent(this, HoroscopeYearlyActivity.class);
                            break;
                        case 3:
                            secondaryIntent = new Intent(this, NewHoroscopeZodiacActivity.class);
                            break;
                        case 5:
                            secondaryIntent = new Intent(this, HoroscopeCompatibilityActivity.class);
                            break;
                        case 10:
                            secondaryIntent = new Intent(this, NewAriesCommentRateActivity.class);
                            break;
                        default:
                            //по умолчанию идем на главную
                            secondaryIntent = new Intent(this, MainActivity.class);
                            break;
                    }
                } catch (NumberFormatException e) {
                    secondaryIntent = new Intent(this, MainActivity.class);
                    e.printStackTrace();
                }

                String tab = data.get("tab");
                try {
                    // A missing or non-numeric tab leaves the intent without the extra, and the
                    // exception is only printed.
                    secondaryIntent.putExtra("tab", Integer.parseInt(tab));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // MainActivity is added first, so Back from the target screen returns to it.
                mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(mainIntent);
                stackBuilder.addNextIntent(secondaryIntent);
                // The same value serves as request code and notification id; a returned 7 gives
                // 1007, and a later message with the same value replaces this notification while
                // FLAG_UPDATE_CURRENT refreshes its extras.
                int notificationId = App.calculateTimeOfNotication(this);
                notificationId = notificationId + 1000;
                // Android 12 and later require an explicit mutability flag, so IMMUTABLE is added
                // only there; FLAG_ONE_SHOT lets the intent fire once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // создаем билдер и передаем контекст приложения
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, App.topicName);

                // СТРОИМ УВЕДЛМЛЕНИЕ
                builder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pi)
                        .setSmallIcon(R.drawable.icon)
                        // заголовок, который выводится при получении уведомления
                        .setTicker(title)
                        // задаем приоритет уведомления
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        // заголовок уведомления
                        .setContentTitle(title)
                        // текст уведомления
                        .setContentText(body)
                        // третий заголовок уведомления
                        .setContentInfo(title);
                // The builder's channel id is App.topicName; PRIORITY_MAX matters only on Android
                // versions without channels.
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this
                );
                // отправляем
                notificationManager.notify(notificationId, builder.build());
                Timber.d("Нотификация с возможность перехода на активти показана");
            }
        }
    }

    /**
     * Synchronized so that two calls on this service read and write the stamp inside one lock and
     * cannot both pass. Returns true when the saved stamp equals the current hour key; otherwise
     * it saves the new key and returns false.
     */
    private synchronized boolean isUserRecievedNotificationInCurHour() {
        SharedPreferences sharedPreferences = getSharedPreferences(ASTROSCOPE_NAME, MODE_PRIVATE);
        String curNotTime = getCurrentTimeSInMsk();
        String lastNotTime = getLastNotificationTime(sharedPreferences);
        if (lastNotTime.equals(curNotTime)) {
            Timber.d("Пользователь уже получил уведомленеи в текущем часу");
            return true;
        }
        setLastNotificationTime(curNotTime, sharedPreferences);
        return false;
    }

    private void setLastNotificationTime(String curNotTime, SharedPreferences sharedPreferences) {
        // apply() writes to disk later but updates the in-memory preferences at once, so the next
        // check already sees the new stamp.
        sharedPreferences.edit().putString("last_notif_time", curNotTime).apply();
    }

    private String getCurrentTimeSInMsk() {
        Calendar mskNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));
        // Builds a key from a two-digit hour, a three-digit day of year and the year, so hour 9 on
        // day 5 gives "09" + "005" + the year digits; it changes every hour.
        return String.format("%02d%03d%02d", mskNow.get(Calendar.HOUR_OF_DAY), mskNow.get(Calendar.DAY_OF_YEAR), mskNow.get(Calendar.YEAR));
    }

    private String getLastNotificationTime(SharedPreferences sharedPreferences) {
        // Before any save, this default cannot equal a formatted key, so the first message passes.
        return sharedPreferences.getString("last_notif_time", "");
    }

    /**
     * Posts the server's title and body directly. Request code 0 with no update flag makes every
     * such notification share one PendingIntent.
     */
    private void sendCommonNotification(RemoteMessage.Notification notification2) {
        // A tap opens the main screen.
        PendingIntent mainPi = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // создаем билдер и передаем контекст приложения
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, App.topicName);

        // СТРОИМ УВЕДЛМЛЕНИЕ
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(mainPi)
                .setSmallIcon(R.drawable.icon)
                // заголовок, который выводится при получении уведомления
                .setTicker(notification2.getTitle())
                // задаем приоритет уведомления
                .setPriority(NotificationCompat.PRIORITY_MAX)
                // заголовок уведомления
                .setContentTitle(notification2.getTitle())
                // текст уведомления
                .setContentText(notification2.getBody())
                // третий заголовок уведомления
                .setContentInfo(notification2.getTitle());
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Each post gets a random id, so earlier notifications are normally kept rather than
        // replaced.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this
        );
        // отправляем
        notificationManager.notify(new Random().nextInt(), builder.build());
    }
}
