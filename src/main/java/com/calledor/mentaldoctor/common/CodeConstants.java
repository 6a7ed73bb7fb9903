/*
 * Constant codes for device, user and sign-up types, push state, broadcast actions, bookmark and
 * board kinds, and order status, plus compiled patterns for checking email and password input.
 */
package com.calledor.mentaldoctor.common;

import java.util.regex.Pattern;

public class CodeConstants {
	public static final int DEVICE_TYPE_ANDROID = 1;
	
	public static final int USER_TYPE_PERSONAL = 1;
	public static final int USER_TYPE_COPORATION = 2;

	public static final String REG_TYPE_GENERAL = "G";
	public static final String REG_TYPE_KAKAO = "K";
	public static final String REG_TYPE_FACEBOOK = "F";
	public static final String REG_TYPE_NAVER = "N";
	public static final String REG_TYPE_QQ = "Q";
	public static final String REG_TYPE_LINE = "L";
	public static final String REG_TYPE_GOOGLE = "O";
	
	/**
	 * Push is off at -1 and on at 1, so zero matches neither state.
	 */
	public static final int PUSH_OFF = -1;
	public static final int PUSH_ON = 1;
	
	public static final String NOWPLAY_UPDATE = "com.calledor.mentaldoctor.withBoradcast.update.nowplay";
	public static final String BOOKMARK_UPDATE = "com.calledor.mentaldoctor.withBoradcast.update.bookmark";
	
	public static final int BOOKMARK_PRODUCT = 1;
	public static final int BOOKMARK_STORE = 2;

	public static final int STORE_TYPE_GOOGLE = 1;

	public static final String ORDER_RECIEPT = "PYMT0040";
	public static final String ORDER_DELIVERY_COMPLETE = "PYMT0080";
	
	public static final Pattern emailPattern = Pattern.compile("[\\w\\-\\.]+@[\\w\\-]+(\\.[\\w\\-]+)+");
	/**
	 * Requires at least one lowercase letter and one digit, rejects any of #?!@$%^&*-, and allows
	 * 4 to 12 characters in all: abc1 passes, while abc!1 and ABC1 fail.
	 */
	public static final Pattern passwordCharPattern = Pattern.compile("^(?=.*?[a-z])(?=.*?[0-9])(?!.*?[#?!@$%^&*-]).{4,12}$");

	public static final int BOARD_TYPE_MAGAZINE = 1;
	public static final int BOARD_TYPE_NOTICE = 2;
	public static final int BOARD_TYPE_EVENT = 3;

	public static final String NAVER_OAUTH_CLIENT_ID = "YOUR_NAVER_OAUTH_CLIENT_ID";
	public static final String NAVER_OAUTH_CLIENT_SECRET = "YOUR_NAVER_OAUTH_CLIENT_SECRET";
}
