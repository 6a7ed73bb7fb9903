package ra.genius.work.queue;

/**
 * One background task of an OperationQueue: execute runs on a pool thread, callback gets its
 * result (null if execute threw) on the thread that created the queue.
 */
public abstract class Operation<T> {
	public abstract T execute();

	public abstract void callback(T result);
}
