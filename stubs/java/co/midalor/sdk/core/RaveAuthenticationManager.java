// Stand-in for the MidaLor sign-in SDK's RaveAuthenticationManager: the registered connect plugins,
// logging in and connecting through them, token import at start and disconnecting.
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RaveAuthenticationManager {
	static final List<String> BUILT_IN = Arrays.asList("Facebook", "Google+", "Twitter", "Phonebook");

	public enum RaveCALState { STATE_NONE, STATE_NO_PERMISSION, STATE_OPTED_OUT }

	public interface RaveReadinessListener {
		void onComplete(boolean ready, RaveException exception);
	}

	public interface RaveTokenImportPolicy {
		boolean shouldImportToken(String connectPluginKey);

		void performPostImportAction(String connectPluginKey, RaveCompletionListener completionListener);
	}

	public interface RaveDisconnectPolicy {
		void onDisconnect(String connectPluginKey, RaveDisconnectResolutionCallback callback);
	}

	public interface RaveDisconnectResolutionCallback {
		void finishDisconnectHandling(boolean shouldDisconnect, RaveException exception);
	}

	/** How a connect resolves an account that another user holds; the stand-in takes it over. */
	public interface RaveConnectConflictPolicy {
	}

	private final Map<String, RaveConnectPlugin> plugins = new LinkedHashMap<String, RaveConnectPlugin>();
	private RaveTokenImportPolicy importPolicy;

	public void registerConnectPlugin(String key) {
		registerConnectPlugin(RaveConnectPlugin.builtIn(key));
	}

	public void registerConnectPlugin(RaveConnectPlugin plugin) {
		plugins.put(plugin.getKeyName(), plugin);
	}

	public RaveConnectPlugin getConnectPlugin(String key) {
		return plugins.get(key);
	}

	public Collection<RaveConnectPlugin> getConnectPlugins() {
		return new ArrayList<RaveConnectPlugin>(plugins.values());
	}

	public String getCurrentTokenFrom(String key) {
		RaveConnectPlugin plugin = plugins.get(key);
		return plugin == null ? null : plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS);
	}

	public void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy) {
		importPolicy = policy;
	}

	public void checkReadinessOf(String key, RaveReadinessListener listener) {
		RaveConnectPlugin plugin = plugins.get(key);
		if (plugin == null) {
			listener.onComplete(false, unknown(key));
		} else {
			plugin.checkReadiness(listener);
		}
	}

	/** Connects the plugin and gives the current user, if any, its account id there. */
	public void connectTo(final String key, RaveConnectConflictPolicy policy, final RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = plugins.get(key);
		if (plugin == null) {
			complete(listener, unknown(key));
			return;
		}
		plugin.connect(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				RaveUser user = MidaLor.usersManager.current;
				if (exception == null && user != null) {
					MidaLor.usersManager.attach(user, key, plugin);
					MidaLor.usersManager.changed(RaveUser.propertyFor(key));
				}
				complete(listener, exception);
			}
		});
	}

	/**
	 * Connects the plugin, then logs in the user that holds its account, else the current guest or a
	 * user without an account there, else a new user; that user is authenticated from then on.
	 */
	public void loginWith(final String key, final RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = plugins.get(key);
		if (plugin == null) {
			complete(listener, unknown(key));
			return;
		}
		plugin.connect(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				if (exception == null) {
					RaveUsersManager users = MidaLor.usersManager;
					RaveUser user = null;
					for (RaveUser known : users.users.values()) {
						if (!known.isGuest() && plugin.getAccountId() != null && plugin.getAccountId().equals(known.ids.get(key))) {
							user = known;
						}
					}
					if (user == null) {
						RaveUser current = users.current;
						user = current != null && (current.isGuest() || !current.ids.containsKey(key)) ? current
								: users.newUser(RaveUser.RaveUserState.AUTHENTICATED);
					}
					user.accountState = RaveUser.RaveUserState.AUTHENTICATED;
					users.attach(user, key, plugin);
					users.login(user, RaveUser.propertyFor(key));
				}
				complete(listener, exception);
			}
		});
	}

	/** Asks the policy; when it agrees, the plugin and the current user's id there are dropped. */
	public void disconnectFrom(final String key, RaveDisconnectPolicy policy, final RaveCompletionListener listener) {
		final RaveConnectPlugin plugin = plugins.get(key);
		if (plugin == null) {
			complete(listener, unknown(key));
			return;
		}
		RaveDisconnectResolutionCallback callback = new RaveDisconnectResolutionCallback() {
			@Override
			public void finishDisconnectHandling(boolean shouldDisconnect, RaveException exception) {
				if (shouldDisconnect && exception == null) {
					plugin.disconnect();
					RaveUser user = MidaLor.usersManager.current;
					if (user != null && user.ids.remove(key) != null) {
						MidaLor.usersManager.changed(RaveUser.propertyFor(key));
					}
				}
				complete(listener, exception);
			}
		};
		if (policy == null) {
			callback.finishDisconnectHandling(true, null);
		} else {
			policy.onDisconnect(key, callback);
		}
	}

	/** At start: offers each token that a plugin's service already holds to the import policy. */
	public void importTokens() {
		for (final RaveConnectPlugin plugin : getConnectPlugins()) {
			String token = plugin.getImportableToken();
			if (token != null && importPolicy != null && importPolicy.shouldImportToken(plugin.getKeyName())) {
				plugin.importToken(token);
				importPolicy.performPostImportAction(plugin.getKeyName(), new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						RaveLog.i("RaveAuthentication", "Imported " + plugin.getKeyName() + " token, error: " + exception);
					}
				});
			}
		}
	}

	void disconnectAll() {
		for (RaveConnectPlugin plugin : plugins.values()) {
			plugin.disconnect();
		}
	}

	private static RaveException unknown(String key) {
		return new RaveException("No connect plugin registered for " + key);
	}

	static void complete(RaveCompletionListener listener, RaveException exception) {
		if (listener != null) {
			listener.onComplete(exception);
		}
	}
}
