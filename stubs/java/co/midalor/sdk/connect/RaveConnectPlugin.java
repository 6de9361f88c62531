// Stand-in for the MidaLor sign-in SDK's RaveConnectPlugin: a service that a user connects or logs
// in with. It holds the service's token and the user's account there.
package co.midalor.sdk.connect;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveReadinessListener;

import java.util.EnumMap;
import java.util.Map;

public abstract class RaveConnectPlugin {
	public enum RaveTokenType { ACCESS }

	private final String keyName;
	private final String displayName;
	private final Map<RaveTokenType, String> tokens = new EnumMap<RaveTokenType, String>(RaveTokenType.class);
	private boolean lastKnownReadiness;
	private String accountId;
	private String accountEmail;
	private String accountName;

	protected RaveConnectPlugin(String keyName, String displayName) {
		this.keyName = keyName;
		this.displayName = displayName;
	}

	/** The SDK's own plugins, registered by key. */
	public static RaveConnectPlugin builtIn(String key) {
		if (key.equals("Facebook")) {
			return new FacebookConnectPlugin();
		} else if (key.equals("Phonebook")) {
			// The device's address book: nothing to sign in to.
			return new RaveConnectPlugin("Phonebook", "Phonebook") {
				@Override
				protected void signIn(RaveCompletionListener listener) {
					listener.onComplete(null);
				}

				@Override
				protected void checkToken(RaveReadinessListener listener) {
					listener.onComplete(true, null);
				}
			};
		}
		throw new IllegalArgumentException("No built-in connect plugin " + key);
	}

	public String getKeyName() {
		return keyName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCurrentToken(RaveTokenType type) {
		return tokens.get(type);
	}

	public boolean getLastKnownReadiness() {
		return lastKnownReadiness;
	}

	/** The user's id in the service, after a sign-in. */
	public String getAccountId() {
		return accountId;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public String getAccountName() {
		return accountName;
	}

	protected void setCurrentToken(RaveTokenType type, String token) {
		tokens.put(type, token);
	}

	protected void setAccount(String id, String email, String name) {
		accountId = id;
		accountEmail = email;
		accountName = name;
	}

	/** Signs in to the service, taking its token and the account; completes with null or the error. */
	protected abstract void signIn(RaveCompletionListener listener);

	/** Answers whether the service still takes the token held; here, whether a token is held. */
	protected void checkToken(RaveReadinessListener listener) {
		listener.onComplete(getCurrentToken(RaveTokenType.ACCESS) != null, null);
	}

	/** A token that the service's own SDK holds and this plugin does not yet; null when none. */
	public String getImportableToken() {
		return null;
	}

	public void importToken(String token) {
		setCurrentToken(RaveTokenType.ACCESS, token);
	}

	/** What connectTo and loginWith run: the sign-in, after which the plugin is ready. */
	public void connect(final RaveCompletionListener listener) {
		signIn(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				lastKnownReadiness = exception == null;
				listener.onComplete(exception);
			}
		});
	}

	public void checkReadiness(final RaveReadinessListener listener) {
		checkToken(new RaveReadinessListener() {
			@Override
			public void onComplete(boolean ready, RaveException exception) {
				lastKnownReadiness = ready;
				listener.onComplete(ready, exception);
			}
		});
	}

	public void disconnect() {
		tokens.clear();
		lastKnownReadiness = false;
		setAccount(null, null, null);
	}
}
