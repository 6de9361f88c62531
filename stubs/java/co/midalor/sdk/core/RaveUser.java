// Stand-in for the MidaLor sign-in SDK's RaveUser: a guest or authenticated user, with the ids that
// its connect plugins gave it.
package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RaveUser {
	public enum RaveUserState { ANONYMOUS, AUTHENTICATED }

	private final String raveId;
	RaveUserState accountState;
	String displayName;
	String realName;
	String username;
	String email;
	String pictureURL;
	/** The user's id in each connected service, by connect plugin key. */
	final Map<String, String> ids = new HashMap<String, String>();

	RaveUser(String raveId, RaveUserState accountState) {
		this.raveId = raveId;
		this.accountState = accountState;
	}

	public String getRaveId() {
		return raveId;
	}

	public RaveUserState getAccountState() {
		return accountState;
	}

	public boolean isGuest() {
		return accountState == RaveUserState.ANONYMOUS;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getRealName() {
		return realName;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public String getFacebookId() {
		return ids.get("Facebook");
	}

	public String getGooglePlusId() {
		return ids.get("Google+");
	}

	public String getTwitterId() {
		return ids.get("Twitter");
	}

	/** The id from the app's own connect plugin: any plugin that is not one of the SDK's. */
	public String getThirdPartyId() {
		for (Map.Entry<String, String> id : ids.entrySet()) {
			if (!RaveAuthenticationManager.BUILT_IN.contains(id.getKey())) {
				return id.getValue();
			}
		}
		return null;
	}

	static String propertyFor(String pluginKey) {
		if (pluginKey.equals("Facebook")) {
			return "facebookId";
		} else if (pluginKey.equals("Google+")) {
			return "googlePlusId";
		} else if (pluginKey.equals("Twitter")) {
			return "twitterId";
		}
		return RaveAuthenticationManager.BUILT_IN.contains(pluginKey) ? pluginKey : "thirdPartyId";
	}
}
