/*
 * Receives Firebase Cloud Messaging pushes and shows each one that carries a notification part as
 * a system notification that opens BilInfoActivity. onMessageReceived pulls out the body and title
 * and passes them to sendNotification. sendNotification fills in a default title and posts the
 * notification.
 */
package vcam.dk.nummerplade.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vcam.dk.nummerplade.BilInfoActivity;
import vcam.dk.nummerplade.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A data-only message has no notification part, so there is nothing to show.
        if (message.getNotification() == null) {
            return;
        }
        // The ""+ makes a null body into the text "null"; a missing title becomes empty, so it
        // gets the default.
        String notificationBody = ""+message.getNotification().getBody();
        String notificationTitle = message.getNotification().getTitle() == null ? "" : message.getNotification().getTitle();

        sendNotification(notificationBody,notificationTitle);
    }

    private void sendNotification(String body, String title) {

        if( title.equals("") ){
            title = "Bil Info";
        }

        Intent intent = new Intent(this, BilInfoActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing BilInfoActivity in its task
        // instead of starting another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noty_drive)
                .setContentTitle( title )
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one shown before, rather than
        // stacking.
        manager.notify(0, builder.build());
    }
}
