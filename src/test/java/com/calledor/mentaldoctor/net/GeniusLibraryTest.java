/*
 * Tests the ra.genius request and work-queue classes as the app drives them. The first checks the
 * cookie kept after login, then points the server property at a port that has just been closed, so
 * Intro's requests are refused and the network toast shows. The second feeds a decoded JSON body
 * with status 200 to a GHNaverHandler subclass and checks that result receives it. The third holds
 * MediaManager's download queue with a blocking operation, lets Play queue its section download
 * behind it, and checks that playback starts only once the main looper runs.
 */
package com.calledor.mentaldoctor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.net.http.GHNaverHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ra.genius.net.GBean;
import ra.genius.work.queue.Operation;
import ra.genius.work.queue.OperationQueue;

/**
 * Jobs 60 and L3: the ra.genius parts as the app uses them, requests (Api/GHClient/GHHandler, GHNaverHandler) and the work queue. GQuery
 * (L2) binds every screen; LibraryTest's album test also goes through the bindings of the dialogs.
 */
public class GeniusLibraryTest extends AppTest {

    @Test
    public void requestsKeepTheSessionCookieAndARefusedOneFailsWithTheNetworkMessage() throws Exception {
        login("demo@example.com", "demo1234");
        // After login the user manager holds the server's session cookie, named MDSESSION.
        assertEquals("MDSESSION", app.getUserManager().getCookie()[0].getName());

        // Port 0 picks a free port and try-with-resources closes the socket right away, so any
        // connection to that address is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mentaldoctor.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        start(IntroActivity.class);
        assertEquals("네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.", toast());
        // Even after the network toast, Intro goes on to the main screen after about a second.
        wait(1000);
        next(MainActivity.class);
    }

    @Test
    public void naverStyleHandlerOfTheDefaultTypeHandsASuccessToResult() {
        JSONObject[] got = new JSONObject[1];
        GHNaverHandler<String> handler = new GHNaverHandler<String>() {
            @Override
            public GBean result(GBean bean, JSONObject response) {
                got[0] = response;
                return bean;
            }

            @Override
            public GBean fail(GBean bean, String errorMessage) {
                return bean;
            }
        };
        // No HTTP call runs, so the status is set to 200 by hand before handle sends the decoded
        // object to result.
        GBean bean = handler.decode("{\"resultcode\":\"00\"}", null);
        bean.setHttpStatus(200);
        handler.handle(bean);
        assertEquals("00", got[0].optString("resultcode"));
    }

    @Test
    public void sectionDownloadQueuedByThePlayerCallsBackOnTheMainLooper() throws Exception {
        MediaManager media = MediaManager.getInstance(app);
        // ReflectionHelpers reads the private queue that the player's section downloads are added
        // to.
        OperationQueue queue = ReflectionHelpers.getField(media, "downloadQueue");
        CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
        // The first operation waits on hold, keeping the download that Play queues from running
        // until the test releases it.
        queue.addOperation(step(hold::await));
        click(detail(101), R.id.txtPlay);
        // done is queued after Play's download, so once it counts down the download ahead of it
        // has had its turn if the queue runs in order, as this test relies on.
        queue.addOperation(step(done::countDown));
        hold.countDown();
        // await gives up after ten seconds and returns false, which fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The section is downloaded; its callback waits for the main looper.
        assertFalse(media.isPlaying());
        // settle runs the main looper, where the download's callback starts playback.
        settle();
        assertTrue(media.isPlaying());
    }

    /**
     * Lets a lambda such as hold::await throw a checked exception inside an Operation.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Wraps a Step as an Operation whose callback does nothing; a thrown exception is rethrown
     * inside an IllegalStateException.
     */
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
}
