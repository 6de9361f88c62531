// Stand-in for the social network SDK's GraphRequest. The graph is in memory: objects by id, seeded
// by the caller that plays the network ("me" is the logged-in user). GET answers the object (only
// the asked fields, when asked), DELETE removes it; a missing object or token answers an error.
// Requests answer on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	/** Puts an object in the graph under the id (its "id" too, unless it has one); null removes it. */
	public static void seed(String id, String json) throws JSONException {
		if (json == null) {
			graph.remove(id);
			return;
		}
		JSONObject object = new JSONObject(json);
		if (!object.has("id")) {
			object.put("id", id);
		}
		graph.put(id, object);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query the graph."));
		}
		JSONObject object = graph.get(graphPath);
		if (object == null) {
			return new GraphResponse(null, new FacebookRequestError("Unsupported " + method.name().toLowerCase()
					+ " request. Object with ID '" + graphPath + "' does not exist."));
		}
		try {
			if (method == HttpMethod.DELETE) {
				graph.remove(graphPath);
				return new GraphResponse(new JSONObject().put("success", true), null);
			}
			String fields = parameters == null ? null : parameters.getString("fields");
			JSONObject answer = new JSONObject(object.toString());
			if (fields != null) {
				answer = new JSONObject().put("id", object.get("id"));
				for (String field : fields.split(",")) {
					if (object.has(field.trim())) {
						answer.put(field.trim(), object.get(field.trim()));
					}
				}
			}
			return new GraphResponse(answer, null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
