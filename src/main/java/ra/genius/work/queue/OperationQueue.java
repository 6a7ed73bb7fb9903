/*
 * Runs Operation objects on a thread pool and delivers each result through a Handler. Each added
 * operation is wrapped in a PoolRunnable, which calls execute on a pool thread and posts callback
 * with the result to the handler. The handler belongs to the thread that built the queue, so that
 * thread needs a Looper, and every callback runs on it.
 */
package ra.genius.work.queue;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OperationQueue {
	private String name = "";
	private Handler handler = null;
	private ThreadPoolExecutor executor = null;
	private int maximumOperationSize = 16;

	public static OperationQueue createQueue(String name) {
		return new OperationQueue(name);
	}

	public OperationQueue() {
		this("");
	}

	public OperationQueue(String name) {
		this(name, 16);
	}

	public OperationQueue(int maximumOperationSize) {
		this("", maximumOperationSize);
	}

	public OperationQueue(String name, int operationSize) {
		// Zero or negative sizes fall back to 16.
		this.maximumOperationSize = operationSize > 0 ? operationSize : 16;
		this.name = name;
		this.handler = new Handler();
		// New threads beyond the one core thread start only once the 16-slot queue is full. With
		// defaults, the first task takes the core thread, the next 16 wait, tasks 18 to 32 each
		// start a new thread, and a 33rd while all are busy runs on the caller's thread.
		this.executor = new ThreadPoolExecutor(1
				, maximumOperationSize
				, 60
				, TimeUnit.SECONDS
				, new ArrayBlockingQueue<Runnable>(16)
				, new ThreadPoolExecutor.CallerRunsPolicy()
		);
		// The core thread too ends after 60 s idle, so a queue no longer used leaves no thread behind.
		this.executor.allowCoreThreadTimeOut(true);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaximumOperationSize() {
		return maximumOperationSize;
	}

	/**
	 * The executor throws IllegalArgumentException for a size below its core size of one.
	 */
	public void setMaximumOperationSize(int size) {
		if (this.executor != null) {
			this.maximumOperationSize = size;
			this.executor.setMaximumPoolSize(size);
		}
	}

	public void addOperation(final Operation<?> operation) {
		if (this.executor != null) {
			PoolRunnable poolRunnable = new PoolRunnable(operation);
			this.executor.execute(poolRunnable);
		}
	}

	/**
	 * Removes only waiting operations; running ones finish, and removed ones never get their
	 * callback.
	 */
	public void clearOperation() {
		if (this.executor != null) {
			this.executor.getQueue().clear();
		}
	}

	private class PoolRunnable implements Runnable {
		private Operation _operation = null;

		public PoolRunnable(Operation operation) {
			this._operation = operation;
		}

		@Override
		public void run() {
			Object result = null;
			try {
				result = this._operation.execute();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The callback is posted even when execute throws, with a null result in that
				// case.
				callback(result);
			}
		}

		private void callback(final Object result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					_operation.callback(result);
				}
			});
		}
	}

}
