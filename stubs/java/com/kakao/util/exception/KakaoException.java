// Stand-in for the Kakao SDK v1's KakaoException: why a session could not be opened.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
	public KakaoException(String message) {
		super(message);
	}
}
