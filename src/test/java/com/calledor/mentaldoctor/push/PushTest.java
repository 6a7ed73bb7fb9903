/*
 * Checks how the app handles push messages. One test checks that the push registration token is
 * stored in preferences, sent with the login and stored again after `onTokenRefresh` once the
 * installed version changes. The other two deliver a data message to `FCMessagingService`, read
 * the notification posted under id 1010, and replay its tap through `AlertActivity`. The tap
 * should reach `MainActivity` and its `PushDialog`, going through `IntroActivity` only when no
 * running task is faked. The helpers `push`, `pushDialog` and `started` share the `app` field of
 * `AppTest` and never reset it themselves.
 */
package com.calledor.mentaldoctor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.net.fcm.AlertActivity;
import com.calledor.mentaldoctor.net.fcm.FCMService;
import com.calledor.mentaldoctor.net.fcm.FCMessagingService;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.view.PushDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs 57 and 58: the push registration token, and a push from its notification to the home screen's dialog. */
public class PushTest extends AppTest {

    @Test
    public void tokenIsKeptAndSentWithTheLoginAndAgainAfterAnUpdate() {
        launch();
        // The service is built from the Intent the app itself started, so `started` fails the test
        // if `launch()` never started `FCMService`; `create()` runs the service's `onCreate`.
        FCMService fcm = Robolectric.buildService(FCMService.class, started(FCMService.class)).create().get();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is expected in preferences right after creation, with no explicit refresh
        // call.
        assertEquals(token, app.getPrefManager().getRegistrationId());
        login("demo@example.com", "demo1234");
        // The server's `loginUser` copies `registrationKey` into the account only from a request
        // parameter of that name, so the login must have sent the token.
        assertEquals(token, Json.Obj.getString(app.getUserManager().getUserInfo(), "registrationKey"));

        // A token kept by an older build is not sent until Firebase refreshes it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Changing the installed `versionCode` after the token was stored should make the stored
        // token read as the empty string.
        info.versionCode = 2;
        assertEquals("", app.getPrefManager().getRegistrationId());
        // Calling `onTokenRefresh` directly, as Firebase would, must store the same token again
        // under the new version.
        fcm.onTokenRefresh();
        assertEquals(token, app.getPrefManager().getRegistrationId());
    }

    @Test
    public void pushShowsItsNotificationWhoseTapOpensTheAppAndThePushDialog() throws Exception {
        String image = ServerConstants.getServerFilePath("popup/1.png");
        Notification notification = push("점검 안내", "오늘 밤 서비스 점검이 있습니다.", image);
        assertEquals("오늘 밤 서비스 점검이 있습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // A picture extra is expected only because an image URL was passed; the image-less push
        // below uses `EXTRA_BIG_TEXT` instead.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // The saved Intent behind the notification's `PendingIntent` is started as the tap would
        // start it.
        start(AlertActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // With no running task faked, `AlertActivity` is expected to go through `IntroActivity`;
        // `MainActivity` is only expected after the one-second wait.
        next(IntroActivity.class);
        wait(1000);
        next(MainActivity.class);
        Dialog dialog = pushDialog();
        // All texts in the dialog are joined with "|" so that a failure message shows the whole
        // dialog, and `startsWith` requires the title to come right before the message.
        String shown = String.join("|", texts(dialog.getWindow().getDecorView()));
        assertTrue(shown, shown.startsWith("점검 안내|오늘 밤 서비스 점검이 있습니다."));
        dialog.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushWithoutImageOpensTheRunningAppStraightAtHome() throws Exception {
        // An empty title and no image should give a big-text notification.
        Notification notification = push("", "새 명상이 추가되었습니다.", null);
        assertEquals("새 명상이 추가되었습니다.", notification.extras.getString(Notification.EXTRA_BIG_TEXT));

        // A fake task whose base and top activity are both `MainActivity` makes the app look
        // already running, so the tap must lead straight to `MainActivity` without
        // `IntroActivity`.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        start(AlertActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        next(MainActivity.class);
        assertTrue(texts(pushDialog().getWindow().getDecorView()).contains("새 명상이 추가되었습니다."));
    }

    /** Firebase delivers a data message; returns the notification the app posted for it. */
    private Notification push(String title, String message, String imgUrl) {
        // `from`, `flag` and `badge` are fixed, and `imgUrl` is added only when one is given.
        Intent data = new Intent(app, FCMessagingService.class).putExtra("from", "1234").putExtra("flag", "1")
                .putExtra("title", title).putExtra("message", message).putExtra("badge", "1");
        if (imgUrl != null) data.putExtra("imgUrl", imgUrl);
        // `startCommand(0, 1)` delivers the intent to `onStartCommand` with flags 0 and start id
        // 1.
        Robolectric.buildService(FCMessagingService.class, data).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The test polls instead of reading once, so the notification may be posted after
        // `startCommand` returns.
        until("the notification", () -> shadowOf(manager).getNotification(1010) != null);
        return shadowOf(manager).getNotification(1010);
    }

    private static Dialog pushDialog() {
        // Only the first `PushDialog` among every dialog shown in the test counts; other dialogs
        // are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PushDialog) return dialog;
        }
        throw new AssertionError("no push dialog");
    }

    private Intent started(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // The service is matched by its class name; a service started more than once yields
            // the first matching intent.
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
