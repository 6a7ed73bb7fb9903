package ra.genius.net.http.codec;

import org.apache.commons.httpclient.Cookie;

import ra.genius.net.GBean;

public interface IHttpDecoder {
	/**
	 * Turns the response body and the client's cookies into the result bean.
	 */
	GBean decode(String source, Cookie[] cookies);
}
