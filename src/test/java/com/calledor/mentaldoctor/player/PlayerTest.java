/*
 * Drives the player end to end through helpers inherited from PlaybackBase. Each test launches the
 * app, may log in as the demo user, and starts contents by number with play. It then advances time
 * with run, or waits on a condition with until, before checking four things: the player's views,
 * the media state read through media() and current(), the service's foreground notification, and
 * server state fetched with api. Several tests play two contents in a row, so previous and next
 * have another content to move to. The two private helpers at the end read the latest foreground
 * notification and its title.
 */
package com.calledor.mentaldoctor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.CacheManager;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** Jobs 20-24: starting playback, the player's controls, the play bar, the notification and the bookmark. */
public class PlayerTest extends PlaybackBase {

    @Test
    public void freeContentPlaysFromItsDetailPage() {
        launch();
        // run(1500) lets playback advance so that the progress checked below lies strictly between
        // 0 and the section length.
        PlayerActivity player = play(101);
        run(1500);

        List<String> shown = texts(player.getWindow().getDecorView());
        // The page label (1/2) shows that content 101 has two sections and the first is playing.
        // Passing the whole list as the message prints every text on screen when the check fails.
        assertTrue(shown.toString(), shown.contains("호흡으로 불안 내려놓기") && shown.contains("(1/2)") && shown.contains("내레이션"));
        assertEquals("00:03", text(player, R.id.txtTotalPlayTime));
        SeekBar seek = player.findViewById(R.id.sbPlayTime);
        // The seek bar's maximum is LENGTH, the length of one section. Other tests wait 2 * LENGTH
        // to get through both sections of a content.
        assertEquals(LENGTH, seek.getMax());
        assertTrue("progress " + seek.getProgress(), seek.getProgress() > 0 && seek.getProgress() < LENGTH);
        assertEquals("호흡으로 불안 내려놓기 (기기 미연결)", title(notification()));
        // the section's audio was fetched from the server into the cache, where job 59 finds it
        List<String> cached = CacheManager.getInstance(app).select();
        // Exactly one cached file at this point: only the first section has been fetched.
        // SettingPlayTest sees the second section cached only after playing on for LENGTH.
        assertEquals(1, cached.size());
        assertTrue(new File(cached.get(0)).length() > 44);
    }

    @Test
    public void homePlayListPlaysTheTappedContentAndBackLeavesItPlaying() {
        launch();
        // A login is needed here: the home list and the queue are tied to the demo user.
        login("demo@example.com", "demo1234");
        play(105);
        // Playing 105 and then 101 puts both in the queue, so home's list has a row for 105 while
        // 101 is current.
        play(101);
        MainActivity main = start(MainActivity.class);
        RecyclerView recent = main.findViewById(R.id.recyclerViewPlayList);
        row(recent, "깊은 잠을 위한 이완").performClick();
        until("105 to play", () -> "105".equals(current()) && media().isPlaying());
        assertEquals("깊은 잠을 위한 이완", text(opened(PlayerActivity.class), R.id.titleText));
        // While it plays, Back leaves home at once and the playback goes on (job 11).
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // No stopped service is recorded, so Back did not stop the media service.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void paidContentQueuedElsewhereIsNotPlayedWithoutAPlan() throws Exception {
        // Another device of the demo user queued the paid content; logging in brings it here. The detail page's gates
        // (login, purchase) are in DiscoveryTest and PurchaseTest; the play bar's player refuses to play it.
        launch();
        // api writes straight to the server: the demo user's now-playing list gets content 102
        // before login, and the login then loads it into the play bar.
        api("ApiMain.selectContents", "userNumber", "1", "seqs", "102");
        MainActivity main = login("demo@example.com", "demo1234");
        assertEquals("시험 전 마음 다스리기 (불안)", text(main, R.id.txtPlayBar));
        click(main, R.id.containerPlayBar);
        PlayerActivity player = opened(PlayerActivity.class);
        click(player, R.id.btnTogglePlay);
        // service() fetches the running service and settle() lets pending work finish, so the
        // alert is up before it is read.
        service();
        settle();
        assertEquals("이용권이 있어야 재생할 수 있는 콘텐츠입니다.", alert());
        assertFalse(media().isPlaying());
        // No sub play list means no section was ever loaded; the section-button checks below
        // depend on that.
        assertNull(media().getSubPlayList());

        // with no section loaded, the section buttons only say there is none to go to
        click(player, R.id.btnFollowSection);
        assertEquals("마지막 구간입니다.", toast());
        wait(1000);
        click(player, R.id.btnPrevSection);
        assertEquals("첫 번째 구간입니다.", toast());
    }

    @Test
    public void playerControlsPlayback() {
        launch();
        login("demo@example.com", "demo1234");
        play(103);
        // 103 is played before 101, so 101 has 103 as its previous content in the queue.
        PlayerActivity player = play(101);
        View toggle = player.findViewById(R.id.btnTogglePlay);

        click(player, R.id.btnTogglePlay);
        until("pause", () -> !media().isPlaying());
        // The toggle's selected state follows playback: unselected while paused, selected while
        // playing.
        assertFalse(toggle.isSelected());
        click(player, R.id.btnTogglePlay);
        until("play", () -> media().isPlaying());
        assertTrue(toggle.isSelected());

        // a drag near the end of the section: the player soon moves on to the second one
        SeekBar seek = player.findViewById(R.id.sbPlayTime);
        // Calling the seek bar's listener with fromUser true acts as a user drag to 200 before the
        // section's end. Half a second of playback later, the first section has ended and the
        // second is showing.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, LENGTH - 200, true);
        run(500);
        assertEquals("(2/2)", text(player, R.id.txtPage));
        assertEquals("눈 감고 듣기", text(player, R.id.txtType));

        // Previous goes back to 103, the content played before 101; Next then returns to 101.
        click(player, R.id.btnGoPrev);
        until("the previous content", () -> "103".equals(current()) && media().isPlaying());
        assertEquals("나를 토닥이는 시간", text(player, R.id.titleText));
        click(player, R.id.btnGoNext);
        until("the next content", () -> "101".equals(current()) && media().isPlaying());
        assertEquals("호흡으로 불안 내려놓기", text(player, R.id.titleText));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        click(player, R.id.btnVolume);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnVolumeUp).performClick();
        // One tap on the popup's up button raises the music stream by exactly one step.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        TextView phrase = player.findViewById(R.id.txtAdditionalText);
        assertTrue(phrase.getText().length() > 0);
        // The starting visibility depends on the stored preference, so it is read first. The check
        // is that one tap flips both the view and the saved preference.
        boolean shown = phrase.getVisibility() == View.VISIBLE;
        click(player, R.id.imgShowAdditionalText);
        assertEquals(!shown, phrase.getVisibility() == View.VISIBLE);
        assertEquals(!shown, app.getPrefManager().getLastStateOfAdditionalText());
    }

    @Test
    public void sectionBoundsAndLoggedOutEnd() {
        launch();
        PlayerActivity player = play(101);
        // Logged out, the section buttons still work: previous on the first section only toasts,
        // next moves to index 1, and next again toasts.
        click(player, R.id.btnPrevSection);
        assertEquals("첫 번째 구간입니다.", toast());
        run(1000);
        click(player, R.id.btnFollowSection);
        until("the second section", () -> media().isPlaying() && media().getCurrentPlayIndex() == 1);
        run(1000);
        click(player, R.id.btnFollowSection);
        assertEquals("마지막 구간입니다.", toast());

        // logged out, the repeat button does nothing and playback stops after the content
        click(player, R.id.btnReplay);
        // The repeat icon stays at the no-repeat drawable, so the tap had no effect while logged
        // out.
        assertEquals(R.drawable.ic_play_none, icon(player, R.id.btnReplay));
        // run(LENGTH) plays out the second section, which ends the content; with no repeat,
        // playback stops and the toggle turns unselected.
        run(LENGTH);
        assertFalse(media().isPlaying());
        assertFalse(player.findViewById(R.id.btnTogglePlay).isSelected());
    }

    @Test
    public void repeatModesAtTheEndOfAContent() {
        launch();
        login("demo@example.com", "demo1234");
        play(101);
        // Queue order is 101 then 103, with 103 current, so repeat-all has to wrap to 101.
        PlayerActivity player = play(103);

        // Each tap on the repeat button moves one step through the cycle none → all → one → none,
        // as the three icon checks show.
        click(player, R.id.btnReplay);
        assertEquals(R.drawable.ic_all_play, icon(player, R.id.btnReplay));
        // 2 * LENGTH + 500 covers both sections of one content plus a margin, so each run moves
        // playback past exactly one content end.
        run(2 * LENGTH + 500);
        assertEquals("repeat all wraps to the first content", "101", current());
        run(2 * LENGTH + 500);
        assertEquals("then goes on to the next", "103", current());
        assertTrue(media().isPlaying());

        click(player, R.id.btnReplay);
        assertEquals(R.drawable.ic_one_play, icon(player, R.id.btnReplay));
        // Repeat-one restarts 103 instead of moving on.
        run(2 * LENGTH + 500);
        assertEquals("103", current());
        assertTrue(media().isPlaying());

        click(player, R.id.btnReplay);
        assertEquals(R.drawable.ic_play_none, icon(player, R.id.btnReplay));
        run(2 * LENGTH + 500);
        assertFalse(media().isPlaying());
        // Back at no repeat, the end of the content leaves no current contents at all.
        assertNull(media().getCurrentContents());
    }

    @Test
    public void playBarFollowsThePlayerAndOpensIt() {
        MainActivity main = launch();
        // With nothing played, the bar shows its empty text, and tapping it opens the category
        // screen instead of the player.
        assertEquals("재생 중인 콘텐츠가 없습니다.", text(main, R.id.txtPlayBar));
        click(main, R.id.containerPlayBar);
        opened(CategoryActivity.class);

        play(101);
        // The bar updates as soon as play returns and, once tapped, opens the player on the same
        // content.
        assertEquals("호흡으로 불안 내려놓기 (불안)", text(main, R.id.txtPlayBar));
        click(main, R.id.containerPlayBar);
        assertEquals("호흡으로 불안 내려놓기", text(opened(PlayerActivity.class), R.id.titleText));
    }

    @Test
    public void notificationControlsPlayback() throws Exception {
        launch();
        play(101);
        // 101 then 103, so 103 is current and 101 is its previous.
        play(103);
        Notification notification = notification();
        assertEquals("나를 토닥이는 시간 (기기 미연결)", title(notification));
        // The notification's content intent targets PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Actions are used by index: 0 previous, 1 play/pause, 2 next. The middle icon switches
        // from pause to play with the playback state.
        assertEquals(android.R.drawable.ic_media_pause, notification.actions[1].icon);
        notification.actions[1].actionIntent.send();
        until("pause", () -> !media().isPlaying());
        // notification() is called again to get the latest one posted after the pause.
        assertEquals(android.R.drawable.ic_media_play, notification().actions[1].icon);

        // not gated on login, unlike the player's buttons
        notification().actions[0].actionIntent.send();
        until("the previous content", () -> "101".equals(current()) && media().isPlaying());
        assertEquals("호흡으로 불안 내려놓기 (기기 미연결)", title(notification()));
        notification().actions[2].actionIntent.send();
        until("the next content", () -> "103".equals(current()) && media().isPlaying());
    }

    @Test
    public void bookmarkTogglesOnTheServer() throws Exception {
        launch();
        PlayerActivity player = play(101);
        click(player, R.id.btnBookmark);
        // Logged out, the bookmark tap shows no toast at all.
        assertNull("logged out, the tap does nothing", toast());

        login("demo@example.com", "demo1234");
        // A fresh player is opened after login before the bookmark is tapped.
        player = play(101);
        click(player, R.id.btnBookmark);
        assertEquals("즐겨찾기에 추가되었습니다.", toast());
        assertEquals(R.drawable.ic_bookmark_blue, icon(player, R.id.btnBookmark));
        // The server's bookmark list for user 1 is checked for content 101 by looking for its JSON
        // text.
        assertTrue(api("ApiMain.getListOfBookmark", "userNumber", "1").toString().contains("\"contentsNumber\":101"));

        click(player, R.id.btnBookmark);
        assertEquals("즐겨찾기에서 삭제되었습니다.", toast());
        assertEquals(R.drawable.ic_bookmark_off, icon(player, R.id.btnBookmark));
        assertFalse(api("ApiMain.getListOfBookmark", "userNumber", "1").toString().contains("\"contentsNumber\":101"));
    }

    private Notification notification() {
        // The notification most recently passed to startForeground, as recorded by Robolectric's
        // service shadow.
        return shadowOf(service()).getLastForegroundNotification();
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into the text null rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
