/*
 * Exercises comments and the now-playing queue screen against the server through PlaybackBase
 * helpers. Most queue tests build their state with queueOf. It logs in as the demo user, plays the
 * given contents in order and opens the queue from the player, so the list starts in play order
 * with the last content playing. A change made on the screen is then checked in up to three
 * places: the rows shown, the media player's play list, and the server's copy read by serverQueue.
 * playsNext checks where Next goes after a change by opening a new player and tapping it.
 */
package com.calledor.mentaldoctor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.player.ui.PlayerCommentListActivity;
import com.calledor.mentaldoctor.player.ui.PlayerPlayListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 25-27: comments, the now-playing queue and its sync with the server. */
public class QueueTest extends PlaybackBase {
    /**
     * Names of contents 101, 103 and 105, as both the rows and the play list's contentsName show
     * them.
     */
    private static final String C101 = "호흡으로 불안 내려놓기", C103 = "나를 토닥이는 시간", C105 = "깊은 잠을 위한 이완";

    @Test
    public void commentsNeedLoginAndText() {
        launch();
        click(play(101), R.id.btnPlayerComment);
        // Logged out, the comment button starts the login screen instead of the comment list.
        started(LoginActivity.class);

        login("demo@example.com", "demo1234");
        click(play(101), R.id.btnPlayerComment);
        PlayerCommentListActivity comments = opened(PlayerCommentListActivity.class);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        // Content 101 already has one comment before anything is posted.
        assertEquals(1, list.getAdapter().getItemCount());

        click(comments, R.id.btnPost);
        // Posting an empty box only toasts; no confirmation is asked.
        assertEquals("댓글을 입력해 주세요.", toast());
        EditText edit = comments.findViewById(R.id.editComment);
        edit.setText("숨이 한결 편안해졌어요.");
        click(comments, R.id.btnPost);
        // Once the confirmation is accepted, the post goes through, the box is cleared, and the
        // new comment becomes the first row.
        assertEquals("댓글을 등록하시겠습니까?", alert());
        assertEquals("댓글이 등록되었습니다.", toast());
        assertEquals("", edit.getText().toString());
        List<String> first = texts(row(list, 0));
        assertTrue(first.toString(), first.contains("마음이") && first.contains("숨이 한결 편안해졌어요."));
    }

    @Test
    public void queuePlaysAnItemAndSortsByNewest() {
        PlayerPlayListActivity queue = queueOf(101, 103, 105);
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList(C101, C103, C105), names(list));

        click(queue, R.id.orderByNew);
        // Sorting by newest reverses play order, so the last content played comes first.
        assertEquals(Arrays.asList(C105, C103, C101), names(list));
        // Tapping a row plays that content and opens the player.
        row(list, C101).performClick();
        until("101 to play", () -> "101".equals(current()) && media().isPlaying());
        opened(PlayerActivity.class);
    }

    @Test
    public void queueReorderAndDelete() throws Exception {
        PlayerPlayListActivity queue = queueOf(101, 103, 105);
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        click(queue, R.id.edit);
        click(queue, R.id.deleteSelected);
        // Delete with nothing selected only alerts.
        assertEquals("삭제할 콘텐츠를 선택해 주세요.", alert());

        click(queue, R.id.editOrder);
        // Moving 101 down one row swaps it with 103. settle lets the server update finish before
        // all three copies are compared.
        row(list, C101).findViewById(R.id.btnPlayDown).performClick();
        settle();
        assertEquals(Arrays.asList(C103, C101, C105), names(list));
        assertEquals(Arrays.asList(C103, C101, C105), names(media().getPlayList()));
        assertEquals(Arrays.asList("103", "101", "105"), serverQueue());
        click(queue, R.id.clickComplete);

        click(queue, R.id.edit);
        // In edit mode a row tap selects the row instead of playing it.
        row(list, C103).performClick();
        click(queue, R.id.deleteSelected);
        assertEquals("선택한 콘텐츠를 삭제하시겠습니까?", alert());
        assertEquals(Arrays.asList(C101, C105), names(list));
        assertEquals(Arrays.asList("101", "105"), serverQueue());

        click(queue, R.id.deleteAll);
        // Deleting everything empties the queue, stops playback, clears the server copy and
        // returns to home.
        assertEquals("목록의 모든 콘텐츠를 삭제하시겠습니까?", alert());
        opened(MainActivity.class);
        assertTrue(media().getPlayList().isEmpty());
        assertFalse(media().isPlaying());
        assertTrue(serverQueue().isEmpty());
    }

    @Test
    public void previousOnTheFirstContentGoesToTheLast() {
        PlayerPlayListActivity queue = queueOf(105, 101, 103);
        // With play order 105, 101, 103, the first item is playing. Previous wraps to the last
        // item, 103, and Next from there wraps back to 105.
        row(queue.findViewById(R.id.recyclerView), C105).performClick();
        until("105 to play", () -> "105".equals(current()) && media().isPlaying());
        PlayerActivity player = opened(PlayerActivity.class);
        click(player, R.id.btnGoPrev);
        until("the last content", () -> "103".equals(current()) && media().isPlaying());
        click(player, R.id.btnGoNext);
        until("the queue's next", () -> "105".equals(current()) && media().isPlaying());
    }

    @Test
    public void thePlayBarAfterTheEndStartsAtTheFirst() {
        launch();
        MainActivity main = login("demo@example.com", "demo1234");
        play(101);
        play(103);
        // Both contents end with no repeat set, so playback stops; the play bar can still open the
        // player, and Previous starts 103.
        run(2 * LENGTH + 500);
        assertFalse(media().isPlaying());
        click(main, R.id.containerPlayBar);
        click(opened(PlayerActivity.class), R.id.btnGoPrev);
        until("the last content", () -> "103".equals(current()) && media().isPlaying());
    }

    @Test
    public void deletingAnEarlierItemKeepsThePlace() {
        PlayerPlayListActivity queue = queueOf(105, 101, 103);
        // 101 plays at index 1. Deleting 105 at index 0 shifts 101 to index 0, and Next must still
        // reach 103, the item after 101.
        row(queue.findViewById(R.id.recyclerView), C101).performClick();
        until("101 to play", () -> "101".equals(current()) && media().isPlaying());
        click(opened(PlayerActivity.class), R.id.btnPlayList);
        queue = opened(PlayerPlayListActivity.class);
        click(queue, R.id.edit);
        row(queue.findViewById(R.id.recyclerView), C105).performClick();
        click(queue, R.id.deleteSelected);
        assertEquals("선택한 콘텐츠를 삭제하시겠습니까?", alert());
        playsNext("103");
    }

    @Test
    public void closingTheQueueStopsThePlayingRowsAnimation() throws Exception {
        launch();
        login("demo@example.com", "demo1234");
        play(101);
        ActivityController<PlayerPlayListActivity> queue = Robolectric.buildActivity(PlayerPlayListActivity.class).setup();
        RecyclerView list = queue.get().findViewById(R.id.recyclerView);
        // Fetching the row first makes sure the playing row exists before its handler is
        // inspected.
        row(list, C101);
        // The adapter's private handler holds the messages with what 1000 for the playing row's
        // animation. Destroying the activity must remove them.
        Field field = list.getAdapter().getClass().getDeclaredField("handler");
        field.setAccessible(true);
        Handler frames = (Handler) field.get(list.getAdapter());
        assertTrue(frames.hasMessages(1000));
        queue.destroy();
        assertFalse(frames.hasMessages(1000));
    }

    @Test
    public void sortByNewestKeepsThePlayingItem() {
        PlayerPlayListActivity queue = queueOf(105, 101, 103);
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        click(queue, R.id.orderByNew);
        // Play order 105, 101, 103 with 103 playing turns into 103, 101, 105, and the animation
        // stays on 103's row.
        assertEquals(Arrays.asList(C103, C101, C105), names(list));
        assertEquals(View.VISIBLE, row(list, C103).findViewById(R.id.imgAnimation).getVisibility());
        // Next gives 101, the row after 103 in the sorted list, rather than wrapping to 105. So
        // the sort changed the play order too.
        playsNext("101");
    }

    @Test
    public void movingThePlayingItemMovesItsPosition() {
        PlayerPlayListActivity queue = queueOf(105, 101, 103);
        click(queue, R.id.editOrder);
        // Moving the playing 103 up gives 105, 103, 101. Next from 103 is then 101, not a wrap to
        // 105.
        row(queue.findViewById(R.id.recyclerView), C103).findViewById(R.id.btnPlayUp).performClick();
        settle();
        assertEquals(Arrays.asList(C105, C103, C101), names(media().getPlayList()));
        playsNext("101");
    }

    @Test
    public void contentPlayedFromItsPageHasItsPlaceInTheSyncedQueue() throws Exception {
        launch();
        // The server queue 105, 101 arrives at login. Playing 103 from its page appends it, and
        // Next from the end wraps to 105.
        api("ApiMain.selectContents", "userNumber", "1", "seqs", "105,101");
        login("demo@example.com", "demo1234");
        play(103);
        assertEquals(Arrays.asList(C105, C101, C103), names(media().getPlayList()));
        playsNext("105");
    }

    @Test
    public void nextAfterTheWrapGoesOn() {
        PlayerPlayListActivity queue = queueOf(105, 101, 103);
        row(queue.findViewById(R.id.recyclerView), C103).performClick();
        until("103 to play", () -> "103".equals(current()) && media().isPlaying());
        // 103 is last, so the first Next wraps to 105 and the second goes on to 101.
        playsNext("105");
        playsNext("101");
    }

    /** "Next" in the player, as the play bar opens it. */
    private void playsNext(String contentsNumber) {
        click(start(PlayerActivity.class), R.id.btnGoNext);
        // The wait ends only when the given content is current and playing.
        until(contentsNumber + " to play", () -> contentsNumber.equals(current()) && media().isPlaying());
    }

    @Test
    public void launchAndLoginSyncTheQueueAndBookmarks() throws Exception {
        launch();
        play(101);
        // a start while logged out carries user 0: the queue stays as it is
        launch();
        assertEquals(Arrays.asList(C101), names(media().getPlayList()));

        // what the demo user queued and bookmarked on another device
        api("ApiMain.selectContents", "userNumber", "1", "seqs", "103,105");
        api("ApiMain.setBookmark", "userNumber", "1", "contentsNumber", "105");
        login("demo@example.com", "demo1234");
        // Login replaces the local queue with the server's 103, 105, and the earlier 101 is gone.
        // The bookmark state for 105 also comes from the server.
        assertEquals(Arrays.asList(C103, C105), names(media().getPlayList()));
        assertEquals(R.drawable.ic_bookmark_blue, icon(play(105), R.id.btnBookmark));
    }

    /** Logs in, plays the contents one after another and opens the queue from the player. */
    private PlayerPlayListActivity queueOf(int... contents) {
        launch();
        login("demo@example.com", "demo1234");
        // player keeps the last activity returned, so the queue opens from the last content's
        // player. At least one content must be given, or player stays null.
        PlayerActivity player = null;
        for (int n : contents) player = play(n);
        click(player, R.id.btnPlayList);
        return opened(PlayerPlayListActivity.class);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each row's first text is taken as its name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(list, i)).get(0));
        return out;
    }

    private static List<String> names(List<JSONObject> contents) {
        List<String> out = new ArrayList<>();
        // optString gives an empty string for a content without a name.
        for (JSONObject c : contents) out.add(c.optString("contentsName"));
        return out;
    }

    private List<String> serverQueue() throws Exception {
        // Reads user 1's now-playing list from the server as contents numbers, in the order
        // returned for orderType D. The tests above expect that order to match play order.
        JSONObject reply = api("ApiMain.getListOfNowPlay", "userNumber", "1", "orderType", "D");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < reply.getJSONArray("entity").length(); i++) {
            out.add(reply.getJSONArray("entity").getJSONObject(i).optString("contentsNumber"));
        }
        return out;
    }
}
