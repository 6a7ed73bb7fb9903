// Stand-in for the Kakao SDK v1's KakaoParameterException: a checked exception (not an
// IOException) thrown when a request's parameters are unusable.
package com.kakao.util;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
