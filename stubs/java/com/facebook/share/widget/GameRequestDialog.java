// Stand-in for the social network SDK's GameRequestDialog: sending a game request stores a request
// object in the graph (ids counted up from 1001) and reports its id to the callback on the main
// looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows no dialog, unlike the SDK's: show stores the request through GraphRequest.seed under an id
 * counted up from 1001, then reports success on the main looper without user input.
 */
public class GameRequestDialog {
	private static long nextRequestId = 1001;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public static boolean canShow() {
		return FacebookSdk.isInitialized();
	}

	public boolean canShow(GameRequestContent content) {
		return canShow() && content.getMessage() != null;
	}

	/**
	 * The CallbackManager is ignored, unlike the SDK, which delivers dialog results through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		final String id = String.valueOf(nextRequestId++);
		final List<String> recipients = content.getRecipients();
		try {
			JSONObject request = new JSONObject().put("message", content.getMessage()).put("to", new JSONArray(recipients));
			AccessToken sender = AccessToken.getCurrentAccessToken();
			if (sender != null) {
				request.put("from", new JSONObject().put("id", sender.getUserId()));
			}
			GraphRequest.seed(id, request.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(new Result(id));
				}
			}
		});
	}

	public static class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}
}
