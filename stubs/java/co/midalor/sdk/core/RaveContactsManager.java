// Stand-in for the MidaLor sign-in SDK's RaveContactsManager: the Facebook friends (the graph's "me"
// object's friends, read through the social network's SDK) and this app's users among them.
package co.midalor.sdk.core;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaveContactsManager {
	public enum RaveContactsFilter { INCLUDE_ALL }

	public interface RaveContactsListener {
		void onComplete(List<RaveContact> contacts, RaveException exception);
	}

	private List<RaveContact> usingThisApplication = new ArrayList<RaveContact>();
	private List<RaveContact> facebook = new ArrayList<RaveContact>();

	public List<RaveContact> getAllUsingThisApplication() {
		return usingThisApplication;
	}

	public List<RaveContact> getFacebook() {
		return facebook;
	}

	/** The graph lists only the friends who use this app, so all of them are this app's users. */
	public void updateAllUsingThisApplication(final RaveCompletionListener listener) {
		if (MidaLor.authenticationManager.getCurrentTokenFrom("Facebook") == null) {
			usingThisApplication = new ArrayList<RaveContact>();
			RaveAuthenticationManager.complete(listener, null);
			return;
		}
		friends(false, new RaveContactsListener() {
			@Override
			public void onComplete(List<RaveContact> contacts, RaveException exception) {
				if (exception == null) {
					usingThisApplication = contacts;
				}
				RaveAuthenticationManager.complete(listener, exception);
			}
		});
	}

	public void fetchExternalFrom(String key, RaveContactsFilter filter, final RaveContactsListener listener) {
		if (!key.equals("Facebook")) {
			listener.onComplete(new ArrayList<RaveContact>(), new RaveException("No contacts from " + key));
			return;
		}
		friends(true, new RaveContactsListener() {
			@Override
			public void onComplete(List<RaveContact> contacts, RaveException exception) {
				if (exception == null) {
					facebook = contacts;
				}
				listener.onComplete(contacts, exception);
			}
		});
	}

	public void startFriendSyncFor(String key, final RaveCompletionListener listener) {
		fetchExternalFrom(key, RaveContactsFilter.INCLUDE_ALL, new RaveContactsListener() {
			@Override
			public void onComplete(List<RaveContact> contacts, RaveException exception) {
				if (exception == null) {
					updateAllUsingThisApplication(listener);
				} else {
					RaveAuthenticationManager.complete(listener, exception);
				}
			}
		});
	}

	private void friends(final boolean asFacebook, final RaveContactsListener listener) {
		if (MidaLor.authenticationManager.getCurrentTokenFrom("Facebook") == null) {
			listener.onComplete(new ArrayList<RaveContact>(), new RaveException("Facebook is not connected"));
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				List<RaveContact> contacts = new ArrayList<RaveContact>();
				if (response.getError() != null) {
					listener.onComplete(contacts, new RaveException(response.getError().getErrorUserMessage()));
					return;
				}
				JSONObject edge = me.optJSONObject("friends");
				JSONArray data = edge == null ? new JSONArray() : edge.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject friend = data.optJSONObject(i);
					String id = friend.optString("id");
					String name = friend.optString("name", null);
					// The server's user for that Facebook account.
					String raveId = UUID.nameUUIDFromBytes(("Facebook:" + id).getBytes()).toString().replace("-", "");
					RaveContact contact = new RaveContact(raveId, name, asFacebook, MidaLor.usersManager.userFor(raveId, "Facebook", id, name));
					if (asFacebook) {
						contact.getExternalIds().put("Facebook", id);
					}
					contacts.add(contact);
				}
				listener.onComplete(contacts, null);
			}
		});
		Bundle params = new Bundle();
		params.putString("fields", "friends");
		request.setParameters(params);
		request.executeAsync();
	}
}
