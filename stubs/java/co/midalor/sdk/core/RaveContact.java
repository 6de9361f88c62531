// Stand-in for the MidaLor sign-in SDK's RaveContact: a friend from a service, or a user of this app.
package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RaveContact {
	private final String raveId;
	private final String displayName;
	private final boolean facebook;
	private final RaveUser user;
	private final Map<String, String> externalIds = new HashMap<String, String>();

	RaveContact(String raveId, String displayName, boolean facebook, RaveUser user) {
		this.raveId = raveId;
		this.displayName = displayName;
		this.facebook = facebook;
		this.user = user;
	}

	public String getRaveId() {
		return raveId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public RaveUser getUser() {
		return user;
	}

	public Map<String, String> getExternalIds() {
		return externalIds;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public boolean isGooglePlus() {
		return false;
	}

	/** A contact of this app's users list, not of a service's friends list. */
	public boolean isMidaLor() {
		return !facebook;
	}

	public boolean isEmail() {
		return false;
	}
}
