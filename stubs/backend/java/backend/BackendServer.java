/*
 * The backend replacement: a stand-in for the app's server, which can't be had. It answers every
 * command the app posts to /action_front.php (form field "cmd") from a store that starts from the
 * class-path resource /backend/data.json and keeps its changes for the run, and it serves
 * /uploadImg/<size>/<path> (solid placeholder PNGs, uploaded profile pictures) and
 * /uploadFile/<path> (short WAV tones for the audio sections). It also stands in for Naver's profile
 * API, /v1/nid/me (the app's naver.openapi setting points at it): with a Bearer token it answers the
 * account the Naver login stand-in signs in as (system properties stub.sns.id, stub.sns.name,
 * stub.sns.email). It listens on loopback only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private static final String COOKIE = "MDSESSION";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final List<String> SIZES = Arrays.asList("origin", "100", "240", "480", "720", "1080");
	private static final Map<Integer, String> SKUS = Map.of(1, "mentaldoctor_one", 3, "mentaldoctor_three", 6, "mentaldoctor_six", 12, "mentaldoctor_twelve");
	private static final String LOGIN = "로그인이 필요합니다.";

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject data;
	private final List<JSONObject> users, categories, contents, boards, inquiries, reviews, comments, diagnoses, vouchers;
	private final List<JSONObject> queue = new ArrayList<>(), bookmarks = new ArrayList<>(), recents = new ArrayList<>();
	private final List<JSONObject> albums = new ArrayList<>(), albumRows = new ArrayList<>(), payments = new ArrayList<>();
	private final Map<String, JSONObject> sections = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Set<String> images = new HashSet<>(), reads = new HashSet<>();
	private final Random random = new Random();
	private int seq = 1000;

	private BackendServer(int port) throws IOException, JSONException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
			if (in == null) throw new IOException("/backend/data.json is not on the class path");
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		users = list("users");
		categories = list("categories");
		contents = list("contents");
		boards = list("boards");
		inquiries = list("inquiries");
		reviews = list("reviews");
		comments = list("comments");
		diagnoses = list("diagnoses");
		vouchers = list("vouchers");
		collectImages(data);
		for (JSONObject c : contents) {
			JSONArray s = c.getJSONArray("sections");
			for (int i = 0; i < s.length(); i++) sections.put(s.getJSONObject(i).getString("saveURL"), s.getJSONObject(i));
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/action_front.php", this::api);
		server.createContext("/uploadImg/", this::image);
		server.createContext("/uploadFile/", this::audio);
		server.createContext("/v1/nid/me", this::naverProfile);
		server.setExecutor(executor);
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad /backend/data.json", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---- HTTP ----

	private static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		int sessionUser;
		String setCookie;

		String s(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private void api(HttpExchange ex) throws IOException {
		Req r = new Req();
		String out;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r);
			if (type.toLowerCase().startsWith("multipart/")) multipart(body, param(type, "boundary"), r);
			else form(new String(body, charset(type)), charset(type), r);
			String sid = param(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")), COOKIE);
			synchronized (this) {
				r.sessionUser = sid == null || !sessions.containsKey(sid) ? 0 : sessions.get(sid);
				out = dispatch(r).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = "{\"returnCode\":-99,\"returnMessage\":" + JSONObject.quote("관리자에게 문의 바랍니다. (" + e + ")") + "}";
		}
		if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
		send(ex, 200, "application/json; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/uploadImg/".length()).split("/", 2);
		byte[] body = null;
		if (p.length == 2 && SIZES.contains(p[0])) {
			synchronized (this) {
				body = uploads.get(p[1]);
				if (body == null && images.contains(p[1])) body = png(p[1], p[0]);
			}
		}
		if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, body.length > 1 && body[0] == (byte) 0x89 && body[1] == 'P' ? "image/png" : "image/jpeg", body);
	}

	private void audio(HttpExchange ex) throws IOException {
		JSONObject s;
		synchronized (this) {
			s = sections.get(ex.getRequestURI().getPath().substring("/uploadFile/".length()));
		}
		if (s == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "audio/wav", wav(s.optInt("fileNumber"), Math.max(1, Math.min(10, s.optInt("duration", 1)))));
	}

	/** Naver's profile answer for the signed-in account: resultcode "00" and the profile under "response". */
	private void naverProfile(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		String id = System.getProperty("stub.sns.id", "");
		JSONObject out = new JSONObject();
		// Any Bearer token other than empty or the text "null" passes here, and the account comes
		// from the `stub.sns.*` properties, unlike Naver's profile API, which checks the token and
		// answers for the account it was issued to.
		boolean ok = auth.startsWith("Bearer ") && auth.length() > 7 && !"null".equals(auth.substring(7)) && !id.isEmpty();
		try {
			if (ok) {
				out.put("resultcode", "00").put("message", "success").put("response", new JSONObject().put("id", id)
						.put("name", System.getProperty("stub.sns.name", "")).put("email", System.getProperty("stub.sns.email", "")));
			} else {
				out.put("resultcode", "024").put("message", "Authentication failed");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(ex, ok ? 200 : 401, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			if (!head) o.write(body);
		}
	}

	private static void form(String raw, Charset cs, Req r) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) r.params.put(URLDecoder.decode(kv[0], cs), kv.length > 1 ? URLDecoder.decode(kv[1], cs) : "");
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length, next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = param(head, "name"), file = param(head, "filename");
			if (name != null && file != null) {
				r.files.put(name, value);
				r.fileNames.put(name, file);
			} else if (name != null) {
				r.params.put(name, new String(value, charset(head)));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String param(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;,\\s])" + name + "=\"?([^\";,\\r\\n]*)\"?").matcher(header);
		return m.find() ? m.group(1).trim() : null;
	}

	private static Charset charset(String header) {
		try {
			String cs = param(header, "charset");
			return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
		} catch (IllegalArgumentException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static byte[] png(String path, String size) {
		int px = "origin".equals(size) ? 480 : Integer.parseInt(size);
		BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.85f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static byte[] wav(int seed, int seconds) {
		int rate = 8000, n = rate * seconds;
		double freq = 220 + (seed % 8) * 55;
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
		for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
		return b.array();
	}

	// ---- store helpers ----

	private List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private void collectImages(Object o) throws JSONException {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) collectImages(((JSONArray) o).get(i));
		} else if (o instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
				String k = it.next();
				Object v = ((JSONObject) o).get(k);
				if ((k.equals("img") || k.endsWith("Img")) && v instanceof String && !((String) v).isEmpty()) images.add((String) v);
				else collectImages(v);
			}
		}
	}

	private static JSONObject find(List<JSONObject> l, String key, int value) {
		for (JSONObject o : l) if (o.optInt(key) == value) return o;
		return null;
	}

	private JSONObject user(int n) {
		return n == 0 ? null : find(users, "userNumber", n);
	}

	private JSONObject content(int n) {
		return find(contents, "contentsNumber", n);
	}

	private JSONObject account(String id, String regType) {
		for (JSONObject u : users) {
			if (!u.optString("regType").equals(regType)) continue;
			if ("G".equals(regType) ? u.optString("userID").equalsIgnoreCase(id) : u.optString("userID").equals(id)) return u;
		}
		return null;
	}

	private static JSONObject copy(JSONObject o, String... drop) throws JSONException {
		JSONObject c = new JSONObject(o.toString());
		for (String k : drop) c.remove(k);
		return c;
	}

	private static JSONObject res(int code, String message, Object entity) throws JSONException {
		JSONObject o = new JSONObject().put("returnCode", code).put("returnMessage", message);
		return entity == null ? o : o.put("entity", entity);
	}

	private static JSONObject ok(Object entity) throws JSONException {
		return res(1, "", entity);
	}

	private static String now() {
		return LocalDateTime.now().format(DATE);
	}

	private static List<Integer> ints(String seqs) {
		List<Integer> l = new ArrayList<>();
		for (String s : seqs.split(",")) {
			try {
				l.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				// skip an empty or non-numeric item
			}
		}
		return l;
	}

	private JSONObject userOut(JSONObject u) throws JSONException {
		return copy(u, "userPWD");
	}

	private JSONObject contentsOut(JSONObject c) throws JSONException {
		JSONObject o = copy(c, "sections");
		JSONObject cat = find(categories, "categoryNumber", c.optInt("categoryNumber"));
		return o.put("categoryName", cat == null ? "" : cat.optString("categoryName"));
	}

	private JSONArray rowsOf(List<JSONObject> l, int uid) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = l.size() - 1; i >= 0; i--) {
			JSONObject c = l.get(i).optInt("userNumber") == uid ? content(l.get(i).optInt("contentsNumber")) : null;
			if (c != null) a.put(contentsOut(c).put("regDate", l.get(i).optString("regDate")));
		}
		return a;
	}

	private JSONObject queueOut(JSONObject q) throws JSONException {
		return contentsOut(content(q.optInt("contentsNumber"))).put("no", q.optInt("no")).put("regDate", q.optString("regDate"));
	}

	private JSONArray categoryList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : categories) a.put(copy(c, "categoryContents"));
		return a;
	}

	private void login(Req r, JSONObject u) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u.optInt("userNumber"));
		r.setCookie = COOKIE + "=" + sid + "; Path=/";
	}

	private static void device(JSONObject u, Req r) throws JSONException {
		for (String k : new String[] {"deviceID", "deviceTypeID", "storeTypeID", "appVersion", "registrationKey", "autoLogin"}) {
			if (r.params.containsKey(k)) u.put(k, r.s(k));
		}
	}

	private static boolean older(String version, String than) {
		if (!version.matches(".*\\d.*")) return false;
		String[] a = version.split("\\D+"), b = than.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	private boolean nameTaken(String name, int uid) {
		for (JSONObject u : users) if (u.optInt("userNumber") != uid && u.optString("userName").equalsIgnoreCase(name)) return true;
		return false;
	}

	private static boolean entitled(JSONObject u) {
		if (u == null || u.optString("edate").isEmpty()) return false;
		String now = now();
		return u.optString("sdate").compareTo(now) <= 0 && u.optString("edate").compareTo(now) >= 0;
	}

	/** Extends the user's plan by the period, from its end when still running, else from now. */
	private static void extend(JSONObject u, String type, int amount) throws JSONException {
		LocalDateTime from = LocalDateTime.now();
		if (entitled(u)) from = LocalDateTime.parse(u.getString("edate"), DATE);
		else u.put("sdate", from.format(DATE));
		LocalDateTime to = "d".equals(type) ? from.plusDays(amount) : "m".equals(type) ? from.plusMonths(amount) : from.plusYears(100);
		u.put("edate", to.format(DATE));
	}

	private int noticeCount(int uid) {
		int n = 0;
		for (JSONObject b : boards) if (b.optInt("type") == 1 && !reads.contains(uid + ":" + b.optInt("boardNumber"))) n++;
		return n;
	}

	private int inquireCount(int uid) {
		int n = 0;
		for (JSONObject q : inquiries) if (q.optInt("userNumber") == uid && "1".equals(q.optString("isAnswer")) && !q.optBoolean("seen")) n++;
		return n;
	}

	// ---- commands ----

	private JSONObject dispatch(Req r) throws Exception {
		String cmd = r.s("cmd");
		switch (cmd) {
			case "ApiBase.introProcess": return introProcess(r);
			case "ApiBase.fileUpload": return fileUpload(r);
			case "ApiUser.loginUser": return loginUser(r);
			case "ApiUser.saveUser": return saveUser(r);
			case "ApiUser.findUserPWD": return findUserPWD(r);
			case "ApiUser.getUserInfo": return getUserInfo(r);
			case "ApiUser.modifyUser": return modifyUser(r);
			case "ApiUser.modifyUserPWD": return modifyUserPWD(r);
			case "ApiUser.duplicateUserName": return duplicateUserName(r);
			case "ApiUser.updateUserPushFlag": return updateUserPushFlag(r);
			case "ApiUser.getListOfReview": return getListOfReview();
			case "ApiUser.getInfoOfReview": return getInfoOfReview(r);
			case "ApiUser.saveReview": return saveReview(r);
			case "ApiUser.deleteReview": return deleteReview(r);
			case "ApiUser.getListOfDiagnosis": return getListOfDiagnosis();
			case "ApiUser.getListOfDiagnosisCheck": return getListOfDiagnosisCheck(r);
			case "ApiUser.getInfoOfDiagnosisResult": return getInfoOfDiagnosisResult(r);
			case "ApiMain.getAppVersion": return ok(data.getJSONObject("version").getString("latest"));
			case "ApiMain.getMainData": return getMainData(r);
			case "ApiMain.getListOfCategory": return ok(categoryList());
			case "ApiMain.getListOfCategoryContents": return getListOfCategoryContents(r);
			case "ApiMain.getInfoOfContents": return getInfoOfContents(r);
			case "ApiMain.getListOfSearchContents": return getListOfSearchContents(r);
			case "ApiMain.getPhrase": return getPhrase();
			case "ApiMain.selectContents": return selectContents(r);
			case "ApiMain.startPlay": return startPlay(r);
			case "ApiMain.getListOfNowPlay": return getListOfNowPlay(r);
			case "ApiMain.changeNowPlayOrder": return changeNowPlayOrder(r);
			case "ApiMain.deleteNowPlay": return deleteNowPlay(r);
			case "ApiMain.setBookmark": return setBookmark(r);
			case "ApiMain.getListOfBookmark": return myList(bookmarks, r);
			case "ApiMain.getListOfRecentPlay": return myList(recents, r);
			case "ApiMain.deleteMyContents": return deleteMyContents(r);
			case "ApiMain.getListOfMyAlbum": return getListOfMyAlbum(r);
			case "ApiMain.saveMyAlbum": return saveMyAlbum(r);
			case "ApiMain.deleteMyAlbum": return deleteMyAlbum(r);
			case "ApiMain.addPlayListOfMyAlbum": return addPlayListOfMyAlbum(r);
			case "ApiMain.getListOfMyPlay": return getListOfMyPlay(r);
			case "ApiMain.getListOfComment": return getListOfComment(r);
			case "ApiMain.saveComment": return saveComment(r);
			case "ApiMain.getListOfBoard": return getListOfBoard(r);
			case "ApiMain.requestInquire": return requestInquire(r);
			case "ApiMain.getListOfInquire": return getListOfInquire(r);
			case "ApiMain.getListOfPrice": return ok(data.getJSONArray("prices"));
			case "ApiMain.buyStartItem": return buyStartItem(r);
			case "ApiMain.buyEndItem": return buyEndItem(r);
			case "ApiMain.endInAppPayUseForAndroid": return endInAppPayUseForAndroid(r);
			case "ApiMain.setUserSerialCode": return setUserSerialCode(r);
			default: return res(-1, "알 수 없는 요청입니다: " + cmd, null);
		}
	}

	// -- users --

	private JSONObject introProcess(Req r) throws JSONException {
		JSONObject version = data.getJSONObject("version");
		if (older(r.s("appVersion"), version.getString("minimum"))) return res(-20, "필수 업데이트가 있습니다. 업데이트 후 이용해 주세요.", null);
		if (older(r.s("appVersion"), version.getString("latest"))) return res(-10, "새 버전이 나왔습니다. 지금 업데이트하시겠습니까?", null);
		JSONObject u = user(r.i("userNumber"));
		if (u != null) device(u, r);
		return res(1, "", u == null ? null : userOut(u)).put("version", version.getString("latest")).put("popupList", data.getJSONArray("popupList"));
	}

	private JSONObject loginUser(Req r) throws JSONException {
		String id = r.s("userID").trim(), type = r.s("regType");
		if (id.isEmpty()) return res(-1, "아이디를 입력해 주세요.", null);
		JSONObject u = account(id, type);
		if (u == null) return res(-1, "G".equals(type) ? "가입되지 않은 이메일입니다." : "가입되지 않은 회원입니다.", null);
		if (!u.optString("userPWD").equals(r.s("userPWD"))) return res(-2, "비밀번호가 일치하지 않습니다.", null);
		if (!"1".equals(u.optString("isApplyID"))) return res(-3, "승인되지 않은 계정입니다.", userOut(u));
		device(u, r);
		login(r, u);
		return ok(userOut(u));
	}

	private JSONObject saveUser(Req r) throws JSONException {
		String id = r.s("userID").trim(), type = r.s("regType").isEmpty() ? "G" : r.s("regType");
		if (id.isEmpty()) return res(-1, "아이디를 입력해 주세요.", null);
		if ("G".equals(type) && r.s("userPWD").isEmpty()) return res(-1, "비밀번호를 입력해 주세요.", null);
		if (account(id, type) != null) return res(-2, "이미 가입된 아이디입니다.", null);
		if (!r.s("userName").isEmpty() && nameTaken(r.s("userName"), 0)) return res(-3, "이미 사용중인 닉네임입니다.", null);
		JSONObject u = new JSONObject().put("userNumber", ++seq).put("userID", id).put("userPWD", r.s("userPWD")).put("regType", type)
				.put("userName", r.s("userName")).put("userProfileImg", "").put("isPush", "1").put("isApplyID", "1").put("isPayment", 0)
				.put("month", 0).put("sdate", "").put("edate", "").put("validType", "").put("validThru", "").put("regDate", now());
		device(u, r);
		users.add(u);
		login(r, u);
		return res(1, "회원가입이 완료되었습니다.", userOut(u));
	}

	private JSONObject findUserPWD(Req r) throws JSONException {
		JSONObject u = account(r.s("userID").trim(), "G");
		if (u == null) return res(-1, "가입되지 않은 이메일입니다.", null);
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < 8; i++) pwd.append(i < 4 ? (char) ('a' + random.nextInt(26)) : (char) ('0' + random.nextInt(10)));
		u.put("userPWD", pwd.toString());
		// the mail carrying the temporary password goes to the server's log
		System.out.println("[backend] mail to " + u.optString("userID") + ": 임시 비밀번호 " + pwd);
		return res(1, "임시 비밀번호를 이메일로 보내 드렸습니다.", null);
	}

	private JSONObject getUserInfo(Req r) throws JSONException {
		JSONObject u = user(r.i("userNumber"));
		if (u == null) return res(-1, "회원 정보가 없습니다.", null);
		int uid = u.optInt("userNumber");
		return ok(userOut(u).put("noticeCount", noticeCount(uid)).put("inquireCount", inquireCount(uid)));
	}

	private JSONObject modifyUser(Req r) throws JSONException {
		JSONObject u = user(r.i("userNumber"));
		if (u == null) return res(-1, "회원 정보가 없습니다.", null);
		if (!r.s("userName").isEmpty() && nameTaken(r.s("userName"), u.optInt("userNumber"))) return res(-9998, "이미 사용중인 닉네임입니다.", null);
		if (r.params.containsKey("userName")) u.put("userName", r.s("userName"));
		if (r.params.containsKey("userProfileImg")) u.put("userProfileImg", r.s("userProfileImg"));
		return res(1, "회원 정보가 수정되었습니다.", userOut(u));
	}

	private JSONObject modifyUserPWD(Req r) throws JSONException {
		JSONObject u = user(r.i("userNumber"));
		if (u == null) return res(-1, "회원 정보가 없습니다.", null);
		if (!u.optString("userPWD").equals(r.s("oldPWD"))) return res(-2, "현재 비밀번호가 일치하지 않습니다.", null);
		if (r.s("newPWD").isEmpty()) return res(-3, "새 비밀번호를 입력해 주세요.", null);
		u.put("userPWD", r.s("newPWD"));
		return res(1, "비밀번호가 변경되었습니다.", null);
	}

	private JSONObject duplicateUserName(Req r) throws JSONException {
		if (r.s("userName").isEmpty()) return res(-1, "닉네임을 입력해 주세요.", null);
		if (nameTaken(r.s("userName"), r.i("userNumber"))) return res(-2, "이미 사용중인 닉네임입니다.", null);
		return res(1, "사용 가능한 닉네임입니다.", null);
	}

	private JSONObject fileUpload(Req r) throws JSONException {
		byte[] file = r.files.get("FILE");
		if (file == null || file.length == 0) return res(-1, "업로드할 파일이 없습니다.", null);
		String name = r.fileNames.get("FILE"), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String path = "profile/" + (++seq) + "." + (ext.matches("[a-z0-9]{1,4}") ? ext : "jpg");
		uploads.put(path, file);
		return ok(new JSONObject().put("FILE", new JSONObject().put("saveURL", path).put("originFileName", name)));
	}

	private JSONObject updateUserPushFlag(Req r) throws JSONException {
		JSONObject u = user(r.i("userNumber"));
		if (u == null) return res(-1, "회원 정보가 없습니다.", null);
		boolean on = !"1".equals(u.optString("isPush"));
		u.put("isPush", on ? "1" : "0");
		return res(on ? 1 : 0, on ? "알림을 받습니다." : "알림을 받지 않습니다.", null);
	}

	// -- catalogue --

	private JSONObject getMainData(Req r) throws JSONException {
		JSONArray recommend = new JSONArray(), ids = data.getJSONArray("recommend");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = content(ids.getInt(i));
			if (c != null) recommend.put(contentsOut(c));
		}
		return ok(new JSONObject().put("bannerList", data.getJSONArray("bannerList")).put("recommendList", recommend)
				.put("playList", rowsOf(recents, r.i("userNumber"))).put("categoryList", categoryList()));
	}

	private JSONObject getListOfCategoryContents(Req r) throws JSONException {
		JSONObject cat = find(categories, "categoryNumber", r.i("categoryNumber"));
		if (cat == null) return res(-1, "카테고리 정보가 없습니다.", new JSONArray());
		int sub = r.i("sub_type");
		String about = cat.getJSONArray("categoryContents").optString(sub - 1);
		JSONArray a = new JSONArray();
		for (JSONObject c : contents) {
			if (c.optInt("categoryNumber") == cat.optInt("categoryNumber") && c.optInt("sub_type") == sub) a.put(contentsOut(c).put("categoryContents", about));
		}
		return ok(a);
	}

	private JSONObject getInfoOfContents(Req r) throws JSONException {
		JSONObject c = content(r.i("contentsNumber"));
		return c == null ? res(-1, "콘텐츠 정보가 없습니다.", null) : ok(contentsOut(c));
	}

	private JSONObject getListOfSearchContents(Req r) throws JSONException {
		String q = r.s("searchText").trim().toLowerCase();
		JSONArray a = new JSONArray();
		for (JSONObject c : contents) {
			if (!q.isEmpty() && (c.optString("contentsName").toLowerCase().contains(q) || c.optString("contents").toLowerCase().contains(q))) a.put(contentsOut(c));
		}
		return ok(a);
	}

	private JSONObject getPhrase() throws JSONException {
		JSONArray p = data.getJSONArray("phrases");
		return ok(new JSONObject().put("phrase", p.getString(random.nextInt(p.length()))));
	}

	// -- playback and the now-playing queue --

	private JSONObject selectContents(Req r) throws JSONException {
		int uid = r.i("userNumber");
		boolean known = user(uid) != null;
		List<Integer> seqs = ints(r.s("seqs"));
		// several contents replace the queue, one is appended, as the app does with its own copy
		if (known && seqs.size() >= 2) queue.removeIf(q -> q.optInt("userNumber") == uid);
		JSONArray rows = new JSONArray();
		for (int n : seqs) {
			if (content(n) == null) continue;
			JSONObject q = new JSONObject().put("no", ++seq).put("userNumber", uid).put("contentsNumber", n).put("regDate", now());
			if (known) queue.add(q);
			rows.put(queueOut(q));
		}
		return rows.length() == 0 ? res(-1, "선택한 콘텐츠가 없습니다.", rows) : ok(rows);
	}

	private JSONObject startPlay(Req r) throws JSONException {
		JSONObject c = content(r.i("contentsNumber")), u = user(r.i("userNumber"));
		if (c == null) return res(-1, "콘텐츠 정보가 없습니다.", null);
		if (!"Y".equals(c.optString("isFree")) && !entitled(u)) return res(-2, "이용권을 구매하시면 들으실 수 있습니다.", null);
		if (u != null) {
			recents.removeIf(x -> x.optInt("userNumber") == u.optInt("userNumber") && x.optInt("contentsNumber") == c.optInt("contentsNumber"));
			recents.add(new JSONObject().put("userNumber", u.optInt("userNumber")).put("contentsNumber", c.optInt("contentsNumber")).put("regDate", now()));
		}
		return ok(c.getJSONArray("sections"));
	}

	private JSONObject getListOfNowPlay(Req r) throws JSONException {
		int uid = r.i("userNumber");
		if (user(uid) == null) return res(-1, LOGIN, new JSONArray());
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject q : queue) if (q.optInt("userNumber") == uid) mine.add(q);
		if ("N".equals(r.s("orderType"))) mine.sort((a, b) -> b.optInt("no") - a.optInt("no"));
		JSONArray a = new JSONArray();
		for (JSONObject q : mine) a.put(queueOut(q));
		return ok(a);
	}

	private boolean owns(Req r, JSONObject row) {
		return r.sessionUser == 0 || row.optInt("userNumber") == r.sessionUser;
	}

	private JSONObject changeNowPlayOrder(Req r) throws JSONException {
		JSONObject a = find(queue, "no", r.i("no")), b = find(queue, "no", r.i("cno"));
		if (a == null || b == null || a.optInt("userNumber") != b.optInt("userNumber") || !owns(r, a)) return res(-1, "재생 목록 정보가 없습니다.", new JSONArray());
		Collections.swap(queue, queue.indexOf(a), queue.indexOf(b));
		return ok(new JSONArray());
	}

	private JSONObject deleteNowPlay(Req r) throws JSONException {
		int uid = r.i("userNumber");
		boolean all = "-1".equals(r.s("seqs").trim());
		List<Integer> seqs = ints(r.s("seqs"));
		queue.removeIf(q -> q.optInt("userNumber") == uid && (all || seqs.contains(q.optInt("no"))));
		return ok(new JSONArray());
	}

	// -- bookmarks, recent plays --

	private JSONObject setBookmark(Req r) throws JSONException {
		int uid = r.i("userNumber"), n = r.i("contentsNumber");
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (content(n) == null) return res(-2, "콘텐츠 정보가 없습니다.", null);
		if (bookmarks.removeIf(x -> x.optInt("userNumber") == uid && x.optInt("contentsNumber") == n)) return res(0, "북마크가 해제되었습니다.", null);
		bookmarks.add(new JSONObject().put("userNumber", uid).put("contentsNumber", n).put("regDate", now()));
		return res(1, "북마크에 추가되었습니다.", null);
	}

	private JSONObject myList(List<JSONObject> l, Req r) throws JSONException {
		int uid = r.i("userNumber");
		return user(uid) == null ? res(-1, LOGIN, new JSONArray()) : ok(rowsOf(l, uid));
	}

	private JSONObject deleteMyContents(Req r) throws JSONException {
		int type = r.i("type"), uid = r.i("userNumber");
		List<Integer> seqs = ints(r.s("seqs"));
		if (type == 3) {
			JSONObject album = find(albums, "albumNumber", r.i("albumNumber"));
			if (album == null || !owns(r, album)) return res(-1, "앨범 정보가 없습니다.", null);
			albumRows.removeIf(x -> x.optInt("albumNumber") == album.optInt("albumNumber") && seqs.contains(x.optInt("no")));
			return res(1, "삭제되었습니다.", null);
		}
		if (type != 1 && type != 2) return res(-2, "잘못된 요청입니다.", null);
		if (user(uid) == null) return res(-1, LOGIN, null);
		(type == 1 ? bookmarks : recents).removeIf(x -> x.optInt("userNumber") == uid && seqs.contains(x.optInt("contentsNumber")));
		return res(1, "삭제되었습니다.", null);
	}

	// -- albums --

	private JSONObject album(int albumNumber, int uid) {
		JSONObject a = find(albums, "albumNumber", albumNumber);
		return a != null && a.optInt("userNumber") == uid ? a : null;
	}

	private JSONObject getListOfMyAlbum(Req r) throws JSONException {
		int uid = r.i("userNumber");
		if (user(uid) == null) return res(-1, LOGIN, new JSONArray());
		JSONArray a = new JSONArray();
		for (JSONObject album : albums) {
			if (album.optInt("userNumber") != uid) continue;
			int count = 0;
			String img = "";
			for (JSONObject row : albumRows) {
				if (row.optInt("albumNumber") != album.optInt("albumNumber")) continue;
				count++;
				img = content(row.optInt("contentsNumber")).optString("contentsImg");
			}
			a.put(copy(album).put("contentsCount", count).put("contentsImg", img));
		}
		return ok(a);
	}

	private JSONObject saveMyAlbum(Req r) throws JSONException {
		int uid = r.i("userNumber");
		String name = r.s("name").trim();
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (name.isEmpty()) return res(-2, "앨범 이름을 입력해 주세요.", null);
		if (!r.s("albumNumber").isEmpty()) {
			JSONObject a = album(r.i("albumNumber"), uid);
			if (a == null) return res(-3, "앨범 정보가 없습니다.", null);
			a.put("name", name);
			return res(1, "앨범 이름이 변경되었습니다.", a.optInt("albumNumber"));
		}
		JSONObject a = new JSONObject().put("albumNumber", ++seq).put("userNumber", uid).put("name", name).put("regDate", now());
		albums.add(a);
		return res(1, "앨범이 만들어졌습니다.", a.optInt("albumNumber"));
	}

	private JSONObject deleteMyAlbum(Req r) throws JSONException {
		int uid = r.i("userNumber");
		if (user(uid) == null) return res(-1, LOGIN, new JSONArray());
		boolean all = "-1".equals(r.s("seqs").trim());
		List<Integer> seqs = ints(r.s("seqs")), gone = new ArrayList<>();
		for (JSONObject a : albums) if (a.optInt("userNumber") == uid && (all || seqs.contains(a.optInt("albumNumber")))) gone.add(a.optInt("albumNumber"));
		albums.removeIf(a -> gone.contains(a.optInt("albumNumber")));
		albumRows.removeIf(x -> gone.contains(x.optInt("albumNumber")));
		return ok(new JSONArray());
	}

	private JSONObject addPlayListOfMyAlbum(Req r) throws JSONException {
		int uid = r.i("userNumber"), n = r.i("contentsNumber");
		if (user(uid) == null) return res(-1, LOGIN, null);
		JSONObject a = album(r.i("albumNumber"), uid);
		if (a == null) return res(-2, "앨범 정보가 없습니다.", null);
		if (content(n) == null) return res(-3, "콘텐츠 정보가 없습니다.", null);
		for (JSONObject row : albumRows) {
			if (row.optInt("albumNumber") == a.optInt("albumNumber") && row.optInt("contentsNumber") == n) return res(-4, "이미 앨범에 담긴 콘텐츠입니다.", null);
		}
		albumRows.add(new JSONObject().put("no", ++seq).put("albumNumber", a.optInt("albumNumber")).put("contentsNumber", n).put("regDate", now()));
		return res(1, "앨범에 담았습니다.", null);
	}

	private JSONObject getListOfMyPlay(Req r) throws JSONException {
		JSONObject a = album(r.i("albumNumber"), r.i("userNumber"));
		if (a == null) return res(-1, "앨범 정보가 없습니다.", new JSONArray());
		JSONArray rows = new JSONArray();
		for (JSONObject row : albumRows) {
			if (row.optInt("albumNumber") == a.optInt("albumNumber")) rows.put(contentsOut(content(row.optInt("contentsNumber"))).put("no", row.optInt("no")));
		}
		return ok(rows);
	}

	// -- comments, boards, inquiries, posts --

	private JSONObject getListOfComment(Req r) throws JSONException {
		int n = r.i("contentsNumber");
		if (content(n) == null) return res(-1, "콘텐츠 정보가 없습니다.", new JSONArray());
		JSONArray a = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i), u = user(c.optInt("userNumber"));
			if (c.optInt("contentsNumber") == n) a.put(copy(c).put("userName", u == null ? "" : u.optString("userName")));
		}
		return ok(a);
	}

	private JSONObject saveComment(Req r) throws JSONException {
		int uid = r.i("userNumber"), n = r.i("contentsNumber");
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (content(n) == null) return res(-2, "콘텐츠 정보가 없습니다.", null);
		if (r.s("contents").isEmpty()) return res(-3, "댓글 내용을 입력해 주세요.", null);
		comments.add(new JSONObject().put("commentNumber", ++seq).put("contentsNumber", n).put("userNumber", uid).put("contents", r.s("contents")).put("regDate", now()));
		return res(1, "댓글이 등록되었습니다.", null);
	}

	private JSONObject getListOfBoard(Req r) throws JSONException {
		int uid = r.i("userNumber"), type = r.i("type");
		JSONArray a = new JSONArray();
		for (int i = boards.size() - 1; i >= 0; i--) {
			JSONObject b = boards.get(i);
			if (b.optInt("type") != type) continue;
			String key = uid + ":" + b.optInt("boardNumber");
			a.put(copy(b).put("isRead", reads.contains(key) ? "Y" : "N"));
			if (uid != 0) reads.add(key);
		}
		return ok(a);
	}

	private JSONObject requestInquire(Req r) throws JSONException {
		int uid = r.i("userNumber"), type = r.i("inquireType");
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (type < 1 || type > 4) return res(-2, "문의 유형을 선택해 주세요.", null);
		if (r.s("title").isEmpty() || r.s("contents").isEmpty()) return res(-3, "제목과 내용을 입력해 주세요.", null);
		inquiries.add(new JSONObject().put("inquireNumber", ++seq).put("userNumber", uid).put("inquireType", type).put("title", r.s("title"))
				.put("contents", r.s("contents")).put("isAnswer", "0").put("answerContents", "").put("regDate", now()).put("seen", false));
		return res(1, "문의가 등록되었습니다.", null);
	}

	private JSONObject getListOfInquire(Req r) throws JSONException {
		int uid = r.i("userNumber");
		if (user(uid) == null) return res(-1, LOGIN, new JSONArray());
		JSONArray a = new JSONArray();
		for (int i = inquiries.size() - 1; i >= 0; i--) {
			JSONObject q = inquiries.get(i);
			if (q.optInt("userNumber") != uid) continue;
			a.put(copy(q, "seen"));
			if ("1".equals(q.optString("isAnswer"))) q.put("seen", true);
		}
		return ok(a);
	}

	private JSONObject getListOfReview() throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			JSONObject u = user(reviews.get(i).optInt("userNumber"));
			a.put(copy(reviews.get(i), "contents").put("userName", u == null ? "" : u.optString("userName")));
		}
		return ok(a);
	}

	private JSONObject getInfoOfReview(Req r) throws JSONException {
		JSONObject rv = find(reviews, "reviewNumber", r.i("reviewNumber"));
		if (rv == null) return res(-1, "게시글이 없습니다.", null);
		JSONObject u = user(rv.optInt("userNumber"));
		return ok(copy(rv).put("userName", u == null ? "" : u.optString("userName")).put("userID", u == null ? "" : u.optString("userID")));
	}

	private JSONObject saveReview(Req r) throws JSONException {
		int uid = r.i("userNumber"), n = r.i("reviewNumber");
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (r.s("title").isEmpty() || r.s("contents").isEmpty()) return res(-2, "제목과 내용을 입력해 주세요.", null);
		JSONObject rv = n == 0 ? null : find(reviews, "reviewNumber", n);
		if (n != 0 && rv == null) return res(-3, "게시글이 없습니다.", null);
		if (rv != null && rv.optInt("userNumber") != uid) return res(-4, "작성자만 수정할 수 있습니다.", null);
		if (rv == null) reviews.add(rv = new JSONObject().put("reviewNumber", ++seq).put("userNumber", uid).put("regDate", now()));
		rv.put("title", r.s("title")).put("contents", r.s("contents"));
		return res(1, "저장되었습니다.", rv.optInt("reviewNumber"));
	}

	private JSONObject deleteReview(Req r) throws JSONException {
		JSONObject rv = find(reviews, "reviewNumber", r.i("reviewNumber"));
		if (rv == null) return res(-1, "게시글이 없습니다.", null);
		if (rv.optInt("userNumber") != r.i("userNumber")) return res(-2, "작성자만 삭제할 수 있습니다.", null);
		reviews.remove(rv);
		return res(1, "삭제되었습니다.", null);
	}

	// -- self-diagnosis --

	private JSONObject getListOfDiagnosis() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject d : diagnoses) a.put(new JSONObject().put("diagnosisNumber", d.optInt("diagnosisNumber")).put("category", d.optString("category")));
		return ok(a);
	}

	private JSONObject getListOfDiagnosisCheck(Req r) throws JSONException {
		JSONObject d = find(diagnoses, "diagnosisNumber", r.i("diagnosisNumber"));
		if (d == null) return res(-1, "자가진단 정보가 없습니다.", new JSONArray());
		JSONArray checks = d.getJSONArray("checks"), a = new JSONArray();
		for (int i = 0; i < checks.length(); i++) a.put(new JSONObject().put("checkNumber", i + 1).put("checkName", checks.getString(i)));
		return ok(a);
	}

	private JSONObject getInfoOfDiagnosisResult(Req r) throws JSONException {
		JSONObject d = find(diagnoses, "diagnosisNumber", r.i("diagnosisNumber"));
		if (d == null) return res(-1, "자가진단 정보가 없습니다.", null);
		int score = r.i("score");
		JSONArray bands = d.getJSONArray("results");
		JSONObject band = bands.getJSONObject(0);
		for (int i = 0; i < bands.length(); i++) if (bands.getJSONObject(i).optInt("min") <= score) band = bands.getJSONObject(i);
		JSONObject cat = find(categories, "categoryNumber", band.optInt("categoryNumber"));
		return ok(new JSONObject().put("diagnosisNumber", d.optInt("diagnosisNumber")).put("category", d.optString("category")).put("score", score)
				.put("resultMessage", band.optString("resultMessage")).put("categoryNumber", band.optInt("categoryNumber"))
				.put("categoryName", cat == null ? "" : cat.optString("categoryName")));
	}

	// -- payments and vouchers --

	private JSONObject buyStartItem(Req r) throws JSONException {
		int uid = r.i("userNumber"), month = r.i("month");
		if (user(uid) == null) return res(-1, LOGIN, null);
		if (!SKUS.containsKey(month)) return res(-2, "잘못된 상품입니다.", null);
		JSONObject p = new JSONObject().put("paymentNumber", ++seq).put("userNumber", uid).put("month", month).put("state", "start").put("regDate", now());
		payments.add(p);
		return ok(p.optInt("paymentNumber"));
	}

	private JSONObject buyEndItem(Req r) throws JSONException {
		int uid = r.i("userNumber");
		JSONObject u = user(uid), p = find(payments, "paymentNumber", r.i("paymentNumber"));
		String receipt = r.s("receipt");
		if (u == null) return res(-1, LOGIN, null);
		if (p == null || p.optInt("userNumber") != uid) return res(-2, "결제 정보가 없습니다.", null);
		if (!"start".equals(p.optString("state"))) return res(-3, "이미 처리된 결제입니다.", null);
		if (receipt.isEmpty() || r.s("verifyValue").isEmpty()) return res(-4, "결제 영수증을 확인할 수 없습니다.", null);
		JSONObject purchase = null;
		try {
			purchase = new JSONObject(receipt);
		} catch (JSONException e) {
			// a receipt that is not the store's purchase JSON is checked by its text alone
		}
		if (purchase != null && purchase.has("productId") && !SKUS.get(p.optInt("month")).equals(purchase.optString("productId"))) return res(-5, "결제한 상품이 일치하지 않습니다.", null);
		for (JSONObject o : payments) if (receipt.equals(o.optString("receipt"))) return res(-6, "이미 사용된 영수증입니다.", null);
		p.put("state", "end").put("receipt", receipt).put("verifyValue", r.s("verifyValue")).put("endDate", now());
		extend(u, "m", p.optInt("month"));
		u.put("isPayment", 1).put("month", p.optInt("month"));
		return ok(new JSONObject().put("paymentNumber", p.optInt("paymentNumber")).put("sdate", u.optString("sdate")).put("edate", u.optString("edate")));
	}

	private JSONObject endInAppPayUseForAndroid(Req r) throws JSONException {
		for (JSONObject p : payments) {
			if (p.optInt("userNumber") == r.i("userNumber") && !r.s("receipt").isEmpty() && r.s("receipt").equals(p.optString("receipt"))) {
				p.put("state", "consumed");
				return res(1, "결제가 완료되었습니다.", null);
			}
		}
		return res(-1, "결제 내역을 찾을 수 없습니다.", null);
	}

	private JSONObject setUserSerialCode(Req r) throws JSONException {
		JSONObject u = user(r.i("userNumber")), v = null;
		for (JSONObject o : vouchers) if (o.optString("serialCode").equalsIgnoreCase(r.s("serialCode").trim())) v = o;
		if (u == null) return res(-1, LOGIN, null);
		if (v == null) return res(-2, "등록되지 않은 이용권 번호입니다.", null);
		if (v.optInt("usedBy") != 0) return res(-3, "이미 사용된 이용권 번호입니다.", null);
		extend(u, v.optString("validType"), v.optInt("validThru"));
		u.put("validType", v.optString("validType")).put("validThru", v.optString("validThru"));
		v.put("usedBy", u.optInt("userNumber")).put("usedDate", now());
		return res(1, "이용권이 등록되었습니다.", null);
	}
}
