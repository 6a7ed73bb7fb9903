/*
 * Manages one progress dialog shared by every request in the process. show records an id in a map
 * and opens the dialog only when the map grows from empty to one entry; clear empties the map,
 * cancels the pending timeout and dismisses the dialog. The instance is created once, but
 * instance(context) replaces the static context on every call, so a new dialog opens on the
 * context of the latest caller. A timeout on the main looper calls clear after DELAY. show and
 * clear are synchronized on the instance.
 */
package com.calledor.mentaldoctor.net.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.widget.ProgressBar;

import com.calledor.mentaldoctor.R;

import java.util.concurrent.atomic.AtomicInteger;

public class ProgressDialogManager {

    /**
     * Unless clear runs first, each opened dialog is closed by the timeout 5000 ms after it was
     * shown.
     */
    private static final long DELAY = 5 * 1000;

    private static Context context = null;
    private static ProgressDialogManager instance = null;
    /**
     * Ids start at 1 and only grow; the map's size counts the shows recorded since the last clear.
     */
    private AtomicInteger increment = new AtomicInteger(0);
    private SparseIntArray list = new SparseIntArray();

    private DIProgress progress = null;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    private ProgressDialogManager(Context context) {
        // Binding to the main looper makes the timeout run on the UI thread whichever thread
        // called show.
        timeoutHandler = new Handler(Looper.getMainLooper());
    }

    public static ProgressDialogManager instance(Context context) {
        ProgressDialogManager.context = context;
        if (instance == null) {
            instance = new ProgressDialogManager(context);
        }
        return instance;
    }

    public synchronized int show() {
        return show(10);
    }

    public synchronized int show(int timeoutSeconds) {
        int id = increment.incrementAndGet();
        list.put(id, timeoutSeconds);

        // Only the first entry opens a dialog: two shows return ids 1 and 2, and the size goes 1
        // then 2 with a single dialog; entries are removed only by clear or by the
        // destroyed-activity path below.
        if (list.size() == 1) {
            if (progress != null) {
                // A dialog left by clear on a destroyed activity may no longer be attached to a window.
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    // ignore.
                }
            }

            // The dialog is built on the context most recently passed to instance.
            progress = new DIProgress(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context instanceof Activity) {
                    // For a destroyed activity, the id is returned without showing the dialog or
                    // posting the timeout, and its entry is dropped so the next show opens one.
                    if (((Activity) context).isDestroyed()) {
                        list.delete(id);
                        return id;
                    }
                }
            }
            progress.show();

            // 최대 5초까지 대기후 종료
            timeoutHandler.postDelayed(timeoutRunnable, DELAY);
        }

        System.out.println("[show] progress stack size : " + list.size());
        return id;
    }

    public synchronized void clear() {
        list.clear();

        // Passing null removes every pending callback on this handler, which includes the timeout.
        timeoutHandler.removeCallbacksAndMessages(null);

        try {
            if (progress != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (context instanceof Activity) {
                        // The map and timeout are already cleared when this returns, but progress
                        // stays set, and the next show that opens a dialog dismisses it first.
                        if (((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                }
                progress.dismiss();
                // Nulling progress means the next opening show skips the dismiss step.
                progress = null;
            }
        } catch (Exception e) {
            // ignore.
        }

        System.out.println("[clear] progress stack size : " + list.size());
    }

    public class DIProgress extends Dialog {

        private ProgressBar progressBar;

        public DIProgress(Context context) {
            super(context, R.style.DialogTheme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.di_progress);
            // Not cancelable, so back and outside taps don't close it; only clear or the timeout
            // do.
            this.setCancelable(false);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
    }
}
