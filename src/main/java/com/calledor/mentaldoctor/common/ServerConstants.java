/*
 * Builds server URLs. Address.getUrl picks a host from a system property, the device language and
 * the alpha build flag, then fills it into a format string. getBaseUrl, getFileUrl and
 * getContentUrl each pass it a fixed path. The outer helpers append a command name, or an image or
 * content path, and image paths go under a size folder.
 */
package com.calledor.mentaldoctor.common;

import android.content.Context;

import com.calledor.mentaldoctor.BuildConfig;
import com.calledor.mentaldoctor.util.Utils;

import java.util.Locale;

public class ServerConstants {
	public static final String SERVER_BARCODE_URL = "https://192.168.0.76:8108/";

	public static final String HOST_ALPHA = "203.0.113.10:8102";
	public static final String HOST_ALPHA_EN = "203.0.113.10:8112";
	public static final String HOST_ALPHA_JA = "203.0.113.10:8122";
	public static final String HOST_ALPHA_ZH = "203.0.113.10:8142";
	public static final String HOST_ALPHA_ES = "203.0.113.10:8132";
	public static final String HOST_RELEASE = "sample-host.example";
	public static final String HOST_TEST = "192.168.0.101:8102";

    //플레이스토어 URL
    public static final String PLAY_STORE					= "market://details?id=";
	/**
	 * Size folders sit between the uploadImg/ base and the image path, and origin/ holds the
	 * full-size file.
	 */
	public static final String FILE_ORIGINAL = "origin/";

	public static final String FILE_100 = "100/";
	public static final String FILE_240 = "240/";
	public static final String FILE_480 = "480/";
	public static final String FILE_720 = "720/";
	public static final String FILE_1080 = "1080/";

	public static class Address {
		public static String getUrl(String formatting) {
			// The system property mentaldoctor.server (e.g. "http://127.0.0.1:8080") replaces scheme and host.
			String server = System.getProperty("mentaldoctor.server");
			if (server != null) return String.format(formatting.replace("https://%s", "%s"), server);
			String host = HOST_RELEASE;
			switch (Locale.getDefault().getLanguage()){
				case "en":
					host = "en." + host;
					break;
				case "ja":
					host = "ja." + host;
					break;
				case "zh":
					host = "ch." + host;
					break;
				case "es":
					host = "es." + host;
					break;
				case "ko":
					host = "www." + host;
					break;
				default:
					host = "en." + host;
			}
			// Alpha builds overwrite the prefixed release host with a per-language host:port. Both
			// ko and any unlisted language end on HOST_ALPHA, whereas release builds send unlisted
			// languages to en.
			if(BuildConfig.ALPHA){
				switch (Locale.getDefault().getLanguage()){
					case "en":
						host = HOST_ALPHA_EN;
						break;
					case "ja":
						host = HOST_ALPHA_JA;
						break;
					case "zh":
						host = HOST_ALPHA_ZH;
						break;
					case "es":
						host = HOST_ALPHA_ES;
						break;
					case "ko":
						host = HOST_ALPHA;
					default:
						host = HOST_ALPHA;
				}
			}
			return String.format(formatting, host);
		}
		public static String getBaseUrl() {
			return getUrl("https://%s/action_front.php");
		}

		public static String getFileUrl() {
			return getUrl("https://%s/uploadImg/");
		}

		public static String getContentUrl() {
			return getUrl("https://%s/uploadFile/");
		}
	}

	public static String getControllerUrl(String ctrl) {
		// The command goes in as the cmd parameter without encoding, so ApiUser.loginUser gives
		// .../action_front.php?cmd=ApiUser.loginUser.
		return String.format("%s?cmd=%s", Address.getBaseUrl(), ctrl);
	}

	// 서버에서 이미지 가져오기
	public static final String getServerFilePath(String imgPath) {
		// A path that Utils.getTrimmedString turns into an empty string returns an empty string,
		// not a bare folder URL; a.jpg becomes the file URL plus origin/a.jpg.
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_ORIGINAL, imgPath);
	}

	public static final String getServerFile100Path(String imgPath) {
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_100, imgPath);
	}

	public static final String getServerFile240Path(String imgPath) {
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_240, imgPath);
	}

	public static final String getServerFile480Path(String imgPath) {
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_480, imgPath);
	}

	public static final String getServerFile720Path(String imgPath) {
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_720, imgPath);
	}

	public static final String getServerFile1080Path(String imgPath) {
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s%s", Address.getFileUrl(), FILE_1080, imgPath);
	}

	public static final String getServerBarcodeFilePath(String imgPath) {
		// Uses the fixed SERVER_BARCODE_URL, so the system property, the locale and the alpha flag
		// never change it.
		return Utils.getTrimmedString(imgPath).equals("") ? "" : String.format("%s%s", SERVER_BARCODE_URL, imgPath);
	}

	public static final String getServerContentsFilePath(String contentsPath) {
		// Content files sit under uploadFile/ with no size folder.
		return Utils.getTrimmedString(contentsPath).equals("") ? "" : String.format("%s%s", Address.getContentUrl(), contentsPath);

	}

	public static final String getPlayStoreUrl(Context context) {
        // Gives the store link for this app's own package name.
        return String.format("%s%s", PLAY_STORE, context.getPackageName());
    }
}
