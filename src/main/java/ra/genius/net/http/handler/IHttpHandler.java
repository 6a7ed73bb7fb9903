package ra.genius.net.http.handler;

import ra.genius.net.GBean;

public interface IHttpHandler {
	/**
	 * Gets the previous handler's return value (the decoded bean for the first handler); may be
	 * null.
	 */
	GBean handle(GBean data);
}
