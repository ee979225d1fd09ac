/*
 * Receives a new FCM registration token, passes it to the base class and only logs it at debug
 * level.
 */
package leo.daily.horoscopes.service.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

import timber.log.Timber;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.d("Refreshed token: %s", token);
    }
}
