/*
 * Robolectric tests of MyFirebaseMessagingService.onMessageReceived, with messages built from
 * Bundles. A message with title and body keys becomes a system notification that opens
 * BilInfoActivity with FLAG_ACTIVITY_CLEAR_TOP. An empty title is replaced by the app's name, and
 * a second message replaces the first. A message with only custom data posts no notification.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import vcam.dk.nummerplade.firebase.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static RemoteMessage message(String title, String body) {
        // RemoteMessage reads the notification title and body from these gcm.notification keys.
        Bundle data = new Bundle();
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheApp() {
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering a message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(message("Ny version", "Opdater Bil Info nu"));
        // The notification is looked up by id 0.
        Notification notification = notifications.getNotification(0);
        assertEquals("Ny version", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Opdater Bil Info nu", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BilInfoActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // An empty title gets the app's name; the new notification replaces the first.
        service.onMessageReceived(message("", "Tjek din bil"));
        // The count stays at 1 because the second notification is posted under the same id 0.
        assertEquals(1, notifications.size());
        assertEquals("Bil Info", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void dataOnlyMessageIsTakenWithoutANotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("plate", "AB12345");
        // With only a custom "plate" key the message has no notification part.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
