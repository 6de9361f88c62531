// Stand-in for the MidaLor sign-in SDK's RaveUsersManager: the users that the SDK knows, the current
// user and its session token; logins are told to the login status listener and the current-user
// observers ("accountState"), logouts to the listener.
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RaveUsersManager {
	public interface RaveCurrentUserObserver {
		void userChanged(Collection<String> changedProperties);
	}

	private static RaveLoginStatusListener loginStatusListener;
	final Map<String, RaveUser> users = new HashMap<String, RaveUser>();
	private final List<RaveCurrentUserObserver> observers = new ArrayList<RaveCurrentUserObserver>();
	RaveUser current;
	private String sessionToken;

	public static void setLoginStatusListener(RaveLoginStatusListener listener) {
		loginStatusListener = listener;
	}

	public RaveUser getCurrent() {
		return current;
	}

	public RaveUser getUserById(String raveId) {
		return users.get(raveId);
	}

	public void updateUserById(String raveId, RaveCompletionListener listener) {
		listener.onComplete(users.containsKey(raveId) ? null : new RaveException("No user with id " + raveId));
	}

	public void updateCurrent(RaveCompletionListener listener) {
		listener.onComplete(current != null ? null : new RaveException("No current user"));
	}

	public void fetchAccessToken(AccessTokenListener listener) {
		listener.onComplete(sessionToken, current != null ? null : new RaveException("Not logged in"));
	}

	public void registerCurrentUserChangeObserver(RaveCurrentUserObserver observer) {
		observers.add(observer);
	}

	/** At start: logs in a guest when asked to and nobody is logged in, else reports the status. */
	public void start(boolean autoGuestLogin) {
		if (current == null && autoGuestLogin) {
			login(newUser(RaveUser.RaveUserState.ANONYMOUS));
		} else {
			status(current != null ? RaveLoginStatus.LOGGED_IN : RaveLoginStatus.LOGGED_OUT);
		}
	}

	public void loginAsGuest(RaveCompletionListener listener) {
		if (current != null) {
			RaveAuthenticationManager.complete(listener, new RaveException("Already logged in"));
			return;
		}
		login(newUser(RaveUser.RaveUserState.ANONYMOUS));
		RaveAuthenticationManager.complete(listener, null);
	}

	/**
	 * Ends the session and disconnects every plugin. The observers are not told: they observe the
	 * current user, and there is none left.
	 */
	public void logOut(RaveCompletionListener listener) {
		if (current != null) {
			MidaLor.authenticationManager.disconnectAll();
			current = null;
			sessionToken = null;
			status(RaveLoginStatus.LOGGED_OUT);
		}
		RaveAuthenticationManager.complete(listener, null);
	}

	RaveUser newUser(RaveUser.RaveUserState state) {
		RaveUser user = new RaveUser(UUID.randomUUID().toString().replace("-", ""), state);
		users.put(user.getRaveId(), user);
		return user;
	}

	/** The known user of that id, else a new authenticated one holding the account. */
	RaveUser userFor(String raveId, String pluginKey, String accountId, String name) {
		RaveUser user = users.get(raveId);
		if (user == null) {
			user = new RaveUser(raveId, RaveUser.RaveUserState.AUTHENTICATED);
			user.ids.put(pluginKey, accountId);
			user.displayName = name;
			users.put(raveId, user);
		}
		return user;
	}

	void attach(RaveUser user, String key, RaveConnectPlugin plugin) {
		if (plugin.getAccountId() != null) {
			user.ids.put(key, plugin.getAccountId());
		}
		if (user.email == null) {
			user.email = plugin.getAccountEmail();
		}
		if (user.displayName == null) {
			user.displayName = plugin.getAccountName();
		}
	}

	void login(RaveUser user, String... changedProperties) {
		current = user;
		sessionToken = UUID.randomUUID().toString();
		status(RaveLoginStatus.LOGGED_IN);
		List<String> properties = new ArrayList<String>(Arrays.asList(changedProperties));
		properties.add("accountState");
		changed(properties.toArray(new String[0]));
	}

	void changed(String... properties) {
		for (RaveCurrentUserObserver observer : new ArrayList<RaveCurrentUserObserver>(observers)) {
			observer.userChanged(Arrays.asList(properties));
		}
	}

	private void status(RaveLoginStatus status) {
		if (loginStatusListener != null) {
			loginStatusListener.onLoginStatusChanged(status, null);
		}
	}
}
