// Stand-in for the social network SDK's GraphResponse: the answer to a Graph request, an object or
// an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject object;
	private final FacebookRequestError error;

	GraphResponse(JSONObject object, FacebookRequestError error) {
		this.object = object;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return object;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error : object) + "}";
	}
}
