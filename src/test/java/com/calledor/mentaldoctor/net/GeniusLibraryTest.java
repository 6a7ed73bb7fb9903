package com.calledor.mentaldoctor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.dialog.ui.AddAlbumDialog;
import com.calledor.mentaldoctor.dialog.ui.AlbumListDialog;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.player.ui.CategoryContentsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ra.genius.work.queue.Operation;
import ra.genius.work.queue.OperationQueue;

/** The ra.genius parts as the app uses them: requests (Api/GHClient/GHHandler), GQuery bindings, the work queue. */
public class GeniusLibraryTest extends AppTest {

    @Test
    public void requestsReachResultWithTheServersAnswerAndARefusedOneFailWithTheNetworkMessage() throws Exception {
        Activity login = start(LoginActivity.class);
        wait(2500);
        ((TextView) login.findViewById(R.id.editEmail)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.editPWD)).setText("wrong1");
        click(login, R.id.btnLogIn);
        assertEquals("비밀번호가 일치하지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login("demo@example.com", "demo1234");
        assertEquals("마음이", app.getUserManager().getUserName());
        assertEquals("MDSESSION", app.getUserManager().getCookie()[0].getName());

        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mentaldoctor.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        start(IntroActivity.class);
        assertEquals("네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        wait(1000);
        next(MainActivity.class);
    }

    @Test
    public void gqueryBindsExtrasViewsAndClicksOfAScreenAndItsDialogs() {
        login("demo@example.com", "demo1234");
        Activity detail = detail(102, "시험 전 마음 다스리기");
        String shown = String.join("|", texts(detail.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("시험 전 마음 다스리기") && shown.contains("시험을 앞두고 떨리는 마음을 차분하게 정리합니다."));

        click(detail, R.id.txtAddPlaylist);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(AddAlbumDialog.class, add.getClass());
        ((TextView) add.findViewById(R.id.edtAlbumName)).setText("시험 주간");
        add.findViewById(R.id.btnConfirm).performClick();
        settle();
        Dialog albums = ShadowDialog.getLatestDialog();
        assertEquals(AlbumListDialog.class, albums.getClass());
        ListView list = albums.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        albums.findViewById(R.id.btnClose).performClick();
        assertFalse(albums.isShowing());
    }

    @Test
    public void sectionDownloadQueuedByThePlayerCallsBackOnTheMainLooper() throws Exception {
        MediaManager media = MediaManager.getInstance(app);
        OperationQueue queue = ReflectionHelpers.getField(media, "downloadQueue");
        CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
        queue.addOperation(step(hold::await));
        click(detail(101, ""), R.id.txtPlay);
        queue.addOperation(step(done::countDown));
        hold.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The section is downloaded; its callback waits for the main looper.
        assertFalse(media.isPlaying());
        settle();
        assertTrue(media.isPlaying());
    }

    private interface Step {
        void run() throws Exception;
    }

    private static Operation<Void> step(Step step) {
        return new Operation<Void>() {
            @Override
            public Void execute() {
                try {
                    step.run();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }

            @Override
            public void callback(Void result) {
            }
        };
    }

    private Activity detail(int contentsNumber, String name) {
        Intent intent = new Intent(app, CategoryContentsDetailActivity.class).putExtra("contentsNumber", contentsNumber).putExtra("contentsName", name);
        return start(CategoryContentsDetailActivity.class, intent);
    }
}
