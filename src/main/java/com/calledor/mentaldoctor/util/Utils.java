package com.calledor.mentaldoctor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.manager.UserManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Date forms the server sends (sdate, edate, regDate), tried in this order.
	 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

	/**
	 * Like JSONObject.getString, but a stored null reads as "". A missing key throws.
	 */
	public static String getJString(JSONObject object, String key) throws JSONException {
		return object.getString(key).replaceAll("^null$", "");
	}

	/**
	 * The text without surrounding blanks; "" for null, never null.
	 */
	public static String getTrimmedString(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * True for null, blank text and the word null, as Json.empty.
	 */
	public static boolean isNullOfEmpty(String str) {
		return Json.empty(str);
	}

	public static String androidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The app's versionName; "" when it can't be read.
	 */
	public static String versionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The app's versionCode; 0 when it can't be read.
	 */
	public static int versionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 0: no network, 1: mobile data (or any other network that is not wifi), 2: wifi.
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static float dipToPixel(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Lines of the laid-out text; 0 before the view has a layout.
	 */
	public static int getLineCount(TextView textView) {
		return textView.getLineCount();
	}

	/**
	 * Parses the server's date text; null when it has none of the known forms.
	 */
	public static Date parseDate(String date) {
		for (String pattern : DATE_PATTERNS) {
			Date parsed = parseDate(date, pattern);
			if (parsed != null) return parsed;
		}
		return null;
	}

	public static Date parseDate(String date, String pattern) {
		if (Json.empty(date)) return null;
		try {
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the user is logged in. Otherwise opens the login screen for requestCode and
	 * returns false.
	 */
	public static boolean isSessionCheckAndMoveLoginPage(Activity activity, int requestCode) {
		return isSessionCheckAndMoveLoginPage(activity, requestCode, false);
	}

	/**
	 * As above; with finish true the calling screen is also closed when the login screen opens, so
	 * a screen built only once does not stay behind with the logged-out state.
	 */
	public static boolean isSessionCheckAndMoveLoginPage(Activity activity, int requestCode, boolean finish) {
		BaseApplication app = (BaseApplication) activity.getApplicationContext();
		if (app.getUserManager().isLogin()) return true;
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
		if (finish) activity.finish();
		return false;
	}

	/**
	 * True when the user may play paid contents now: logged in, holding a plan (an app purchase,
	 * isPayment not 0, or a voucher, validType and validThru set), and today lies within the
	 * plan's period from sdate to the end of the day of edate.
	 */
	public static boolean isAvailablePlay(UserManager userManager) {
		if (userManager == null || !userManager.isLogin()) return false;
		JSONObject user = userManager.getUserInfo();

		boolean isPayment = Json.Obj.getInt(user, "isPayment") != 0;
		boolean isVoucher = !Json.empty(Json.Obj.getString(user, "validType")) && !Json.empty(Json.Obj.getString(user, "validThru"));
		if (!isPayment && !isVoucher) return false;

		Date start = parseDate(Json.Obj.getString(user, "sdate"));
		Date end = parseDate(Json.Obj.getString(user, "edate"));
		if (start == null || end == null) return false;

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return !start.after(new Date()) && !today.getTime().after(end);
	}

	/**
	 * Free contents may always be played; paid ones as isAvailablePlay(userManager).
	 */
	public static boolean isAvailablePlay(UserManager userManager, boolean isFree) {
		return isFree || isAvailablePlay(userManager);
	}

	/**
	 * Opens url in a browser. An empty url or no app to open it does nothing.
	 */
	public static void gotoUrl(Context context, String url) {
		if (Json.empty(url)) return;
		startView(context, Uri.parse(url));
	}

	private static boolean startView(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens this app's page in the store app (ServerConstants.getPlayStoreUrl).
	 */
	public static void moveMarket(Context context) {
		startView(context, Uri.parse(ServerConstants.getPlayStoreUrl(context)));
	}

	/**
	 * Offers a share sheet with the app's name and its store link.
	 */
	public static void shareApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"
				+ "https://play.google.com/store/apps/details?id=" + context.getPackageName());
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.category_contents_share));
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Asks the media scanner to add the file at path, so galleries show it.
	 */
	public static void requestMediaScanner(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/**
	 * True when there is at least one result and every one is granted.
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults == null || grantResults.length < 1) return false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}
}
