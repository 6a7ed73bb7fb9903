// Stand-in for the Kakao SDK v1's ErrorResult: the code and message of a failed request.
package com.kakao.network;

public class ErrorResult {

	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
	}
}
