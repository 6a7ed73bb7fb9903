// Stand-in for Play services' Task, as Google Sign-In's stand-in answers with it: a finished task
// holding either its result or the exception it failed with.
package com.google.android.gms.tasks;

public class Task<T> {

	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		if (exception != null) throw new IllegalStateException(exception);
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
