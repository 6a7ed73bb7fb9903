/*
 * Numeric return codes for success, missing user or login data, and forced or optional updates.
 */
package com.calledor.mentaldoctor.common;

public class Constants {
	public static final int RETURN_SUCCESS = 1;
	public static final int RETURN_NOT_EXIST_USER_INFO = 1000;
	public static final int RETURN_NOT_EXIST_LOGIN_INFO = -1000;
	public static final int RETURN_UPDATE_COMPULSION = -20;
	public static final int RETURN_UPDATE_CHOICE = -10;
	
	
	/**
	 * Accepts only letters and whitespace, and the * lets an empty string match too.
	 */
	public static final String PASSPORT_PATTERN =  "^[a-zA-Z\\s]*$";
	public static final String ONE_STORE_APP_ID =  "YOUR_ONE_STORE_APP_ID";
}
