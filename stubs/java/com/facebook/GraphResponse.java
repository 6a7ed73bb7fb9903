// Stand-in for the Facebook SDK's GraphResponse: the answer a Graph request's callback is handed
// beside its result; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
