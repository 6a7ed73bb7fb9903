package ra.genius.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ra.genius.net.http.GHttpClient;

/**
 * Runs clients one after another on a background thread, in the order given, and hands each
 * result to the client's handlers on the main thread.
 */
public class GExecutor {
	private static GExecutor instance = null;

	public static synchronized GExecutor getInstance() {
		if (instance == null) {
			instance = new GExecutor();
		}
		return instance;
	}

	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public void execute(final GHttpClient client) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				client.execute();
				handler.post(new Runnable() {
					@Override
					public void run() {
						client.callback();
					}
				});
			}
		});
	}
}
