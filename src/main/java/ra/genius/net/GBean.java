package ra.genius.net;

import java.util.HashMap;

/**
 * Result of one request: the values the decoder and handlers put, the HTTP status, and the
 * exception of a failed request or decode (null when none).
 */
public class GBean {
	private HashMap<String, Object> values = new HashMap<String, Object>();
	private Exception exception = null;
	private int httpStatus = 0;

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Exception getException() {
		return exception;
	}

	public void putException(Exception exception) {
		this.exception = exception;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
}
