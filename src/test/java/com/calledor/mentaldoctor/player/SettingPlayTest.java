/*
 * Covers the play settings screen reached from the player's settings menu. It tests the sleep
 * timer with its alarm and on-screen countdown, the switch that allows or forbids streaming over
 * mobile data, and the clearing of cached audio. State is read from stored preferences, from
 * Robolectric shadows of the alarm manager, process and connectivity manager, and, in ticking,
 * from the screen's private handler and countdown runnable through reflection. wifi changes the
 * active network so that a start refused on mobile data can then go ahead.
 */
package com.calledor.mentaldoctor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.CacheManager;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.setting.ui.SettingPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Jobs 28, 29 and 59: the sleep timer, streaming over mobile data and the audio cache. */
public class SettingPlayTest extends PlaybackBase {

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        launch();
        SettingPlayActivity settings = settings(play(101));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // set, then cancel
        click(settings, R.id.toggleTimer);
        pick(R.id.btn1hour);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Tapping the toggle while the timer is on cancels it: the alarm is removed, the stored
        // end time goes back to 0, the remaining time is hidden and the countdown stops.
        click(settings, R.id.toggleTimer);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, app.getPrefManager().getLastEndTimer());
        assertEquals(View.GONE, settings.findViewById(R.id.txtRemain).getVisibility());
        assertFalse("the countdown stops", ticking(settings));

        click(settings, R.id.toggleTimer);
        pick(R.id.btn30min);
        assertTrue(settings.findViewById(R.id.toggleTimer).isSelected());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires at the stored end time, so both hold the same value.
        assertEquals(app.getPrefManager().getLastEndTimer(), alarm.triggerAtTime);
        String remain = text(settings, R.id.txtRemain);
        // Either 29 or 30 minutes is accepted, so the check does not depend on how much time
        // passed after setting.
        assertTrue(remain, remain.matches("재생 종료까지 남은 시간: (29|30)분"));

        // the alarm goes off: playback stops, the service goes and the process ends
        alarm.operation.send();
        settle();
        assertFalse(media().isPlaying());
        assertEquals(0, app.getPrefManager().getLastEndTimer());
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void mobileDataStreamingCanBeForbidden() {
        launch();
        // Robolectric's network is mobile data; streaming over it is allowed at first
        SettingPlayActivity settings = settings(play(101));
        // Streaming over mobile data starts out allowed.
        assertTrue(settings.findViewById(R.id.toggleAllowMobileNetwork).isSelected());
        click(settings, R.id.toggleAllowMobileNetwork);
        assertFalse(app.getPrefManager().isStreamingPlay());
        // Turning it off while playing on mobile data pauses playback at once.
        assertFalse("playing on mobile data pauses", media().isPlaying());

        // A new content started from its detail page opens the player but does not play, and a
        // toast gives the reason.
        click(detail(103), R.id.txtPlay);
        PlayerActivity player = opened(PlayerActivity.class);
        assertEquals("모바일 데이터 재생이 꺼져 있습니다. 설정에서 3G/LTE 재생을 허용해 주세요.", toast());
        assertFalse(media().isPlaying());

        // On wifi the mobile data rule no longer applies, so the toggle starts 103.
        wifi();
        click(player, R.id.btnTogglePlay);
        until("103 on wifi", () -> "103".equals(current()) && media().isPlaying());
    }

    @Test
    public void aRefusedSectionStartLeavesThePlayerAbleToStart() {
        launch();
        PlayerActivity player = play(101);
        click(settings(player), R.id.toggleAllowMobileNetwork);
        // The refused section start must not leave the player stuck: once on wifi, a new start
        // plays.
        click(player, R.id.btnFollowSection);
        assertEquals("모바일 데이터 재생이 꺼져 있습니다. 설정에서 3G/LTE 재생을 허용해 주세요.", toast());

        wifi();
        click(detail(103), R.id.txtPlay);
        until("103 on wifi", () -> "103".equals(current()) && media().isPlaying());
    }

    @Test
    public void sleepTimerShowsTheHoursUntilTheScreenCloses() throws Exception {
        // The end time is 3651.5 seconds ahead, or 60 minutes 51.5 seconds. It is shown as 1 hour
        // 0 minutes, so leftover seconds are dropped.
        app.getPrefManager().setLastEndTimer(System.currentTimeMillis() + (3600 + 51) * 1000 + 500);
        ActivityController<SettingPlayActivity> screen = Robolectric.buildActivity(SettingPlayActivity.class).setup();
        assertEquals("재생 종료까지 남은 시간: 1시간 0분", text(screen.get(), R.id.txtRemain));
        screen.destroy();
        // Destroying the screen removes its pending countdown.
        assertFalse(ticking(screen.get()));
    }

    /** Whether the screen's one-second countdown is still posted. */
    private static boolean ticking(SettingPlayActivity screen) throws Exception {
        // Reads the private fields handler and execBindTime, then asks whether that runnable is
        // still queued on that handler.
        Field handler = SettingPlayActivity.class.getDeclaredField("handler"), tick = SettingPlayActivity.class.getDeclaredField("execBindTime");
        handler.setAccessible(true);
        tick.setAccessible(true);
        return ((Handler) handler.get(screen)).hasCallbacks((Runnable) tick.get(screen));
    }

    @Test
    public void hiddenTapAndColdStartClearTheAudioCache() {
        MainActivity main = launch();
        play(101);
        List<String> cached = CacheManager.getInstance(app).select();
        assertEquals(1, cached.size());
        // The hidden image deletes the cached files and empties the cache's list.
        click(main, R.id.imgDummy);
        assertFalse(new File(cached.get(0)).exists());
        assertTrue(CacheManager.getInstance(app).select().isEmpty());

        // Playing on for LENGTH reaches the second section, which is fetched and cached. A fresh
        // launch clears it as well.
        run(LENGTH);
        cached = CacheManager.getInstance(app).select();
        assertEquals("the second section", 1, cached.size());
        launch();
        assertFalse(new File(cached.get(0)).exists());
        assertTrue(CacheManager.getInstance(app).select().isEmpty());
    }

    private void wifi() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected wifi network the active one.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The player's settings button, then play settings. */
    private SettingPlayActivity settings(PlayerActivity player) {
        click(player, R.id.btnPlayerSetting);
        ShadowDialog.getLatestDialog().findViewById(R.id.menuSettingPlay).performClick();
        return opened(SettingPlayActivity.class);
    }

    private void pick(int id) {
        // Taps a choice in the latest dialog and lets the resulting work finish.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }
}
