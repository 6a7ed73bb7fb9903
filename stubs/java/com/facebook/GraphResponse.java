// Stand-in for the Facebook SDK's GraphResponse: the raw answer of a Graph request, or its error.
package com.facebook;

public class GraphResponse {

	private final String rawResponse;
	private final String error;

	GraphResponse(String rawResponse, String error) {
		this.rawResponse = rawResponse;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{GraphResponse: " + (error != null ? "error=" + error : rawResponse) + "}";
	}
}
