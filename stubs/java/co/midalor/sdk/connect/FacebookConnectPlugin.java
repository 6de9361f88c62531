// Part of the MidaLor sign-in SDK stand-in: its "Facebook" connect plugin, which signs in through
// the social network's SDK (the user of the graph's "me" object grants the token).
package co.midalor.sdk.connect;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveReadinessListener;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.UUID;

import org.json.JSONObject;

class FacebookConnectPlugin extends RaveConnectPlugin {
	FacebookConnectPlugin() {
		super("Facebook", "Facebook");
	}

	@Override
	protected void signIn(final RaveCompletionListener listener) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(MidaLor.getManager().getApplicationContext());
		}
		String held = getCurrentToken(RaveTokenType.ACCESS);
		final String token = held != null ? held : UUID.randomUUID().toString();
		GraphRequest request = GraphRequest.newMeRequest(new AccessToken(token, null), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				if (response.getError() != null) {
					listener.onComplete(new RaveException(response.getError().getErrorUserMessage()));
					return;
				}
				String id = me.optString("id");
				AccessToken.setCurrentAccessToken(new AccessToken(token, id));
				setCurrentToken(RaveTokenType.ACCESS, token);
				setAccount(id, me.optString("email", null), me.optString("name", null));
				listener.onComplete(null);
			}
		});
		Bundle params = new Bundle();
		params.putString("fields", "id,name,email");
		request.setParameters(params);
		request.executeAsync();
	}

	@Override
	protected void checkToken(final RaveReadinessListener listener) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (getCurrentToken(RaveTokenType.ACCESS) == null || token == null) {
			listener.onComplete(false, null);
			return;
		}
		GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				listener.onComplete(response.getError() == null, null);
			}
		}).executeAsync();
	}

	@Override
	public String getImportableToken() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return getCurrentToken(RaveTokenType.ACCESS) == null && token != null ? token.getToken() : null;
	}

	@Override
	public void disconnect() {
		super.disconnect();
		AccessToken.setCurrentAccessToken(null);
	}
}
