package com.calledor.mentaldoctor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ra.genius.work.queue.OperationQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the playback tests: sections that play three seconds, the media service run as the system would run it,
 * and bounded waits for the player's background download.
 */
public abstract class PlaybackBase extends AppTest {
    /** How long every audio file plays here (ms). */
    protected static final int LENGTH = 3000;

    private MediaService service;

    @Before
    public void everySectionPlaysThreeSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
    }

    protected MediaManager media() {
        return MediaManager.getInstance(app);
    }

    /** Hands the service starts the app asked for to its MediaService, as the system would. */
    protected MediaService service() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!MediaService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(MediaService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    /** Runs the app, its media service included, until the condition holds. */
    @Override
    protected void until(String what, BooleanSupplier condition) {
        super.until(what, () -> {
            service();
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Opens the last screen of that type the app started (skipping others it started before), or fails. */
    protected <T extends Activity> T opened(Class<T> type) {
        return start(type, started(type));
    }

    /** The last start of that screen the app asked for, or fails. */
    protected Intent started(Class<? extends Activity> type) {
        Intent intent, found = null;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) found = intent;
        }
        if (found == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return found;
    }

    /** Play on the content's detail page; the player once the first section plays. */
    protected PlayerActivity play(int contentsNumber) {
        click(detail(contentsNumber), R.id.txtPlay);
        until("playing " + contentsNumber, () -> String.valueOf(contentsNumber).equals(current()) && media().isPlaying());
        return opened(PlayerActivity.class);
    }

    /** Moves the clock on in short steps while the player, its service and its downloads run. */
    protected void run(int millis) {
        for (int left = millis; left > 0; left -= 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, left)));
            until("the player's download", () -> !downloading() && shadowOf(Looper.getMainLooper()).isIdle());
        }
    }

    private boolean downloading() {
        try {
            Field queue = MediaManager.class.getDeclaredField("downloadQueue");
            queue.setAccessible(true);
            Field executor = OperationQueue.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(queue.get(media()));
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected String current() {
        return media().getCurrentContents() == null ? null : media().getCurrentContents().optString("contentsNumber");
    }

    protected static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Row i of the list as its adapter draws it (laid out or not). */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) return row(list, i);
        }
        throw new AssertionError("no row " + text);
    }
}
