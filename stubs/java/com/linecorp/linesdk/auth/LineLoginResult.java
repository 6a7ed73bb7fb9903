// Stand-in for the LINE SDK's LineLoginResult: how the login ended and, on success, the
// credential and profile of the signed-in account.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

	/** The credential of a successful login. */
	public static final class LineCredential {
		private final LineAccessToken accessToken;

		LineCredential(LineAccessToken accessToken) {
			this.accessToken = accessToken;
		}

		public LineAccessToken getAccessToken() {
			return accessToken;
		}
	}

	/** An access token. */
	public static final class LineAccessToken {
		private final String accessToken;

		LineAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}

	/** Why a login did not succeed. */
	public static final class LineApiError {
		private final String message;

		LineApiError(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return "LineApiError{message='" + message + "'}";
		}
	}

	private final LineApiResponseCode responseCode;
	private final LineProfile lineProfile;
	private final LineCredential lineCredential;
	private final LineApiError errorData;

	LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential, LineApiError errorData) {
		this.responseCode = responseCode;
		this.lineProfile = lineProfile;
		this.lineCredential = lineCredential;
		this.errorData = errorData;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public LineProfile getLineProfile() {
		return lineProfile;
	}

	public LineCredential getLineCredential() {
		return lineCredential;
	}

	public LineApiError getErrorData() {
		return errorData;
	}
}
