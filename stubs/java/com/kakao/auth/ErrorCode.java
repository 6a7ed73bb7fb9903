// Stand-in for the Kakao SDK v1's ErrorCode: the error codes the stand-ins report in ErrorResult.
package com.kakao.auth;

public enum ErrorCode {
	/** The request could not be made on this side (for example, no open session). */
	CLIENT_ERROR_CODE(-777);

	private final int errorCode;

	ErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The code with this number, or null when there is none. */
	public static ErrorCode valueOf(Integer errorCode) {
		for (ErrorCode code : values()) {
			if (code.errorCode == errorCode) {
				return code;
			}
		}
		return null;
	}
}
