/*
 * Turns each incoming FCM message that has a data payload into one system notification; a message
 * with no data entries is only logged. The payload's message, title and imgUrl are copied as
 * extras into an intent for AlertActivity, which a PendingIntent makes the notification's tap
 * action. A non-empty imgUrl gives a big-picture notification with the downloaded image; otherwise
 * a big-text one shows the full message. Both branches post under the same fixed id, so a new
 * message replaces the one already shown instead of adding another.
 */
package com.calledor.mentaldoctor.net.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.util.DownloadUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMessagingService extends FirebaseMessagingService {

    /**
     * Extra keys for the title, message and image URL; readers of the forwarded intent must use
     * these constants, because only an exact key match finds the value.
     */
    public static final String EXTRA_TITLE = "660d9dd4-c00b-4ac5-9514-dc0ea9198551";
    public static final String EXTRA_CONTENT = "dc03f046-8d6c-4c10-afea-50ec00306e54";
    public static final String EXTRA_CONTENT_IMAGE_URL = "81cc0bf4-4b02-4eeb-a9a7-29d2e29f14d4";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FCM", "From: " + remoteMessage.getFrom());

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());

            // Each get returns null when its key is missing from the payload, and a null title or
            // message is stored as a null extra.
            String type = remoteMessage.getData().get("flag");
            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            String badge = remoteMessage.getData().get("badge");
            String imgUrl = remoteMessage.getData().get("imgUrl");

            Intent intent = new Intent(this, AlertActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_CONTENT, message);
            intent.putExtra(EXTRA_CONTENT_IMAGE_URL, imgUrl);

            // The builder below is given this same channel id; on Android 8 and later a
            // notification whose channel was never created is not shown.
            String channelId = "MentalDoctor-FCM";
            // Android 8 이상은 Channel을 필요로 한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setDescription(channelName);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras with the newest message's, matching the single notification id used below.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The visible title is always the app name, so the payload title reaches only the
            // extras; the vibration pattern {0, 1000} means no delay, then one second of
            // vibration.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.status_bor_icon)
                    .setContentText(message)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
                    .setVibrate(new long[]{0, 1000})
                    .setAutoCancel(true);

            if (!TextUtils.isEmpty(imgUrl)) {
                // 이미지 포함
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                bigPictureStyle.setBigContentTitle(getString(R.string.app_name));
                bigPictureStyle.setSummaryText(message);

                // The image is fetched synchronously; Firebase calls onMessageReceived off the
                // main thread, so the network call doesn't block the UI.
                Bitmap bitmap = DownloadUtil.downloadBitmap(imgUrl);
                bigPictureStyle.bigPicture(bitmap);
                builder.setStyle(bigPictureStyle);

                // The fixed id 1010 makes each new message replace the previous notification
                // rather than stack beside it.
                notificationManager.notify(1010, builder.build());
            } else {
                // 메시지만
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                bigTextStyle.setBigContentTitle(getString(R.string.app_name));
                bigTextStyle.setSummaryText(message);
                bigTextStyle.bigText(message);

                builder.setStyle(bigTextStyle);
                notificationManager.notify(1010, builder.build());
            }

        }
    }
}
