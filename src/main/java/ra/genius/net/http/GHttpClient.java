package ra.genius.net.http;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import java.io.File;
import java.util.ArrayList;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * One POST request: form fields in UTF-8, or multipart when a File is among the parameters. The
 * cookies given and those the server sets are kept and handed to the decoder with the body.
 * execute runs the request and keeps the decoded bean (or a bean holding the transport
 * exception); callback passes it through the handlers in the order they were added, each getting
 * the previous one's return value.
 */
public class GHttpClient {
	private static final String CHARSET = "UTF-8";

	private String uri = null;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Object> values = new ArrayList<Object>();
	private ArrayList<String[]> headers = new ArrayList<String[]>();
	private HttpState state = new HttpState();
	private IHttpDecoder decoder = null;
	private ArrayList<IHttpHandler> handlers = new ArrayList<IHttpHandler>();
	private volatile PostMethod method = null;
	private GBean result = null;

	public GHttpClient setUri(String uri) {
		this.uri = uri;
		return this;
	}

	public GHttpClient addParameter(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public void addCookies(Cookie[] cookies) {
		state.addCookies(cookies);
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setDecoder(IHttpDecoder decoder) {
		this.decoder = decoder;
	}

	public void addHandler(IHttpHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Aborts the request if it is running; execute then keeps the resulting exception.
	 */
	public void cancel() {
		PostMethod running = method;
		if (running != null) {
			running.abort();
		}
	}

	/**
	 * Runs the request on the calling thread and returns once the bean is ready.
	 */
	public void execute() {
		GBean bean;
		try {
			method = new PostMethod(uri);
			method.getParams().setContentCharset(CHARSET);
			method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			for (String[] header : headers) {
				method.addRequestHeader(header[0], header[1]);
			}
			if (hasFile()) {
				Part[] parts = new Part[names.size()];
				for (int i = 0; i < parts.length; i++) {
					Object value = values.get(i);
					if (value instanceof File) {
						parts[i] = new FilePart(names.get(i), (File) value);
					} else {
						parts[i] = new StringPart(names.get(i), text(value), CHARSET);
					}
				}
				method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
			} else {
				for (int i = 0; i < names.size(); i++) {
					method.addParameter(names.get(i), text(values.get(i)));
				}
			}

			HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
			client.setState(state);
			int status = client.executeMethod(method);
			bean = decoder.decode(method.getResponseBodyAsString(), state.getCookies());
			bean.setHttpStatus(status);
		} catch (Exception e) {
			bean = new GBean();
			bean.putException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
		result = bean;
	}

	/**
	 * Hands the bean kept by execute to the handlers.
	 */
	public void callback() {
		GBean bean = result;
		for (IHttpHandler handler : handlers) {
			bean = handler.handle(bean);
		}
	}

	private String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	private boolean hasFile() {
		for (Object value : values) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
