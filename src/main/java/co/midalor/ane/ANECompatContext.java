/*
 * Bridges an Adobe AIR native extension to the MidaLor SDK, its BigFish scene pack and the
 * Facebook SDK. getFunctions maps each ActionScript-callable name to an FREFunction. Synchronous
 * functions return an FREObject directly, such as a boolean, a user object or a contact array.
 * Asynchronous functions read a callback code string from their arguments and later report through
 * dispatchStatusEventAsync, with that code as the event code and a JSON string as the level. Init
 * has to run first, because it initializes the scene pack, installs the login listener and starts
 * the SDK on the activity; every function then works on the static MidaLor managers and
 * RaveSettings.
 */
package co.midalor.ane;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.impl.LoginThirdPartyScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.login.RaveLoginStatusListener;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extension context handed to the AIR runtime; per-context state is limited to the function
 * objects created in getFunctions, while the SDK state it drives is static.
 */
public class ANECompatContext extends FREContext {
	/**
	 * Only logs; no setup happens here, all initialization is done by the Init function.
	 */
	public void initContext() {
		ANECompat.log("ANECompatContext initContext");
	}

	@Override
	public void dispose() {
		ANECompat.log("ANECompatContext dispose");
		// Clears the static context reference held by ANECompat, so code reading it after disposal
		// finds null.
		ANECompat.context = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map with fresh function instances is built on every call, so the fields that
		// some functions keep, such as a stored context and callback code, belong to that one
		// instance.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		// Keys are the names the ActionScript side calls; a repeated key would silently replace
		// the earlier entry in the HashMap.
		functions.put("init", new Init());
		functions.put("setSettingString", new SetSettingString());
		functions.put("setSettingBoolean", new SetSettingBoolean());
		functions.put("setSettingInteger", new SetSettingInteger());

		functions.put("getAccessToken", new GetAccessToken());
		functions.put("getCurrentUser", new GetCurrentUser());
		functions.put("getUser", new GetUser());
		functions.put("updateUser", new UpdateUser());
		functions.put("showLoginScene", new ShowLoginScene());
		functions.put("showAccountScene", new ShowAccountScene());
		functions.put("isLoggedIn", new IsLoggedIn());
		functions.put("isLoggedInAsGuest", new IsLoggedInAsGuest());
		functions.put("loginAsGuest", new LoginAsGuest());
		functions.put("logout", new Logout());

		functions.put("isProviderReady", new IsProviderReady());
		functions.put("checkProviderReadiness", new CheckProviderReadiness());
		functions.put("connectToProvider", new ConnectToProvider());
		functions.put("loginWithProvider", new LoginWithProvider());
		functions.put("contactsGetThisApp", new ContactsGetThisApp());
		functions.put("contactsUpdateThisApp", new ContactsUpdateThisApp());
		functions.put("getFacebookFriends", new GetFacebookFriends());
		functions.put("getFacebookInvitableFriends", new GetFacebookInvitableFriends());
		functions.put("sendFacebookRequest", new SendFacebookRequest());
		functions.put("processIncomingFacebookRequest", new ProcessIncomingFacebookRequest());
		functions.put("checkCrossAppLoginPermissions", new CheckCrossAppLoginPermissions());

		return functions;
	}

	/**
	 * Returns an empty array for every name; no resource lookup is done.
	 */
	public int[] getResourceIds(String name) throws IllegalArgumentException, Resources.NotFoundException,
			IllegalStateException {
		return new int[0];
	}

	/**
	 * Mutates and returns the same object. A null user leaves it untouched, so callers get an
	 * empty Object rather than null. A guest user gets only raveId and isGuest, and the profile
	 * fields are added only for non-guests.
	 */
	private FREObject addUserProperties(FREObject user, RaveUser u) throws Exception {
		if (u != null) {
			user.setProperty("raveId", FREObject.newObject(u.getRaveId()));
			user.setProperty("isGuest", FREObject.newObject(u.isGuest()));
			if (!u.isGuest()) {
				user.setProperty("displayName", FREObject.newObject(u.getDisplayName()));
				user.setProperty("realName", FREObject.newObject(u.getRealName()));
				user.setProperty("username", FREObject.newObject(u.getUsername()));
				user.setProperty("email", FREObject.newObject(u.getEmail()));
				user.setProperty("pictureURL", FREObject.newObject(u.getPictureURL()));
				user.setProperty("facebookId", FREObject.newObject(u.getFacebookId()));
				user.setProperty("googlePlusId", FREObject.newObject(u.getGooglePlusId()));
				user.setProperty("twitterId", FREObject.newObject(u.getTwitterId()));
				user.setProperty("thirdPartyId", FREObject.newObject(u.getThirdPartyId()));
			}
		}
		return user;
	}

	/**
	 * Copies the four source flags of a contact; a null contact leaves the object unchanged.
	 * ContactsGetThisApp may later overwrite isFacebook.
	 */
	private FREObject addContactProperties(FREObject obj, RaveContact c) throws Exception {
		if(c != null) {
			obj.setProperty("isFacebook", FREObject.newObject(c.isFacebook()));
			obj.setProperty("isGooglePlus", FREObject.newObject(c.isGooglePlus()));
			obj.setProperty("isMidaLor", FREObject.newObject(c.isMidaLor()));
			obj.setProperty("isEmail", FREObject.newObject(c.isEmail()));
		}
		return obj;
	}

	/**
	 * Login listener installed by Init. The first status change is dispatched with the callback
	 * code Init was given, and every later one uses the fixed code "loginStatus".
	 */
	private class LoginStatusListener implements RaveLoginStatusListener {

		private FREContext m_context;
		private final String CallbackCode = "loginStatus";
		/**
		 * Mutable: it starts as the init code and is switched to CallbackCode after the first
		 * dispatch.
		 */
		private String m_callbackCode;

		public LoginStatusListener(FREContext ctx, String initCallbackCode) {
			m_context = ctx;
			m_callbackCode = initCallbackCode;
		}

		@Override
		public void onLoginStatusChanged(RaveLoginStatus status, RaveException e) {
			ANECompat.log("onLoginStatusChanged " + status);
			Map<String, Object> result = new HashMap<String, Object>();
			// The payload always carries both keys, and error is null when no exception was
			// passed.
			result.put("error", (e == null) ? null : e.getMessage());
			result.put("loggedIn", (status == RaveLoginStatus.LOGGED_IN));
			final String resultStr = ANECompat.toJson(result);

			// The init callback gets only the first status change; later ones go to "loginStatus"
			if (status == RaveLoginStatus.LOGGED_IN && MidaLor.getCurrentUser() == null) {
				// Logged in but with no current user available: the current user is refreshed
				// first, so the event reaches ActionScript only after getCurrentUser can return
				// data. The code switch also waits for that completion, so a second status change
				// arriving before it would still use the init code.
				MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
					public void onComplete(RaveException exception) {
						m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
						m_callbackCode = CallbackCode;
					}
				});
			} else {
				m_context.dispatchStatusEventAsync(m_callbackCode, resultStr);
				m_callbackCode = CallbackCode;
			}
			// Runs on every status change, in either branch, and right after the refresh is
			// started rather than when it completes.
			MidaLor.getProgress().dismiss();
		}

	}

	/**
	 * args[0] is the callback code that receives the first login status event.
	 */
	public class Init implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			ANECompat.log("+++++++++++++++++++++++++ INITIALIZING RAVE ++++++++++++++++++++++");
			try {
				// The scene pack gets the application context, while onStart below gets the
				// activity itself.
				Context appContext = getActivity().getApplicationContext();
				String callbackCode = args[0].getAsString();
				ANECompat.log("Calling BigFishScenePack.initialize");
				BigFishScenePack.initializeScenePack(appContext);

				ANECompat.log("BigFishScenePack initialized = " + BigFishScenePack.isScenePackInitialized());
				// The listener is set before onStart, so a status change raised during start-up
				// already finds it.
				MidaLor.setLoginListener(new LoginStatusListener(ctx, callbackCode));
				ANECompat.log("Calling MidaLor.onStart");
				MidaLor.onStart(getActivity());
				ANECompat.log("After MidaLor.onStart");
			}
			catch(Exception ex) {
				// Any failure, including a missing argument, is only logged: ActionScript gets
				// null and no event.
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * args[0] is the callback code; the event carries error and accessToken, where the token is
	 * whatever the SDK passed, possibly null on failure.
	 */
	public class GetAccessToken implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				MidaLor.usersManager.fetchAccessToken(new AccessTokenListener() {
					@Override
					public void onComplete(String accessToken, RaveException exception) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (exception == null) ? null : exception.getMessage());
						result.put("accessToken", accessToken);
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Returns null only if building the object throws; when no user is logged in it returns an
	 * empty Object.
	 */
	public class GetCurrentUser implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			ANECompat.log("GetCurrentUser");
			FREObject user = null;
			try {
				user = addUserProperties(FREObject.newObject("Object", null), MidaLor.getCurrentUser());
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return user;
		}
	}

	/**
	 * args[0] is the Rave id; the lookup is synchronous, and a null result gives an empty Object
	 * through addUserProperties.
	 */
	public class GetUser implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject user = null;
			try {
				String raveId = args[0].getAsString();
				RaveUser u = MidaLor.usersManager.getUserById(raveId);
				user = addUserProperties(FREObject.newObject("Object", null), u);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return user;
		}
	}

	/**
	 * Argument order is id at index 0 and callback code at index 1; the event carries only error.
	 */
	public class UpdateUser implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[1].getAsString();
				String raveId = args[0].getAsString();
				MidaLor.usersManager.updateUserById(raveId, new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException e) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (e == null) ? null : e.getMessage());
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * args[0] is the setting name and args[1] a string value; the value is written to the log
	 * before it is stored.
	 */
	public class SetSettingString implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				String name = args[0].getAsString();
				String value = args[1].getAsString();
				ANECompat.log("set " + name + " to " + value);
				RaveSettings.set(name, value);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Same as SetSettingString, but the value is read with getAsInt, so a non-numeric FREObject
	 * throws and the setting is left unchanged.
	 */
	public class SetSettingInteger implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				String name = args[0].getAsString();
				int value = args[1].getAsInt();
				ANECompat.log("set " + name + " to " + value);
				RaveSettings.set(name, value);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Boolean variant; the three setters differ only in which getter reads args[1] and which
	 * RaveSettings.set overload is chosen.
	 */
	public class SetSettingBoolean implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				String name = args[0].getAsString();
				boolean value = args[1].getAsBool();
				ANECompat.log("set " + name + " to " + value);
				RaveSettings.set(name, value);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * args[0] is the callback code; the scene is built on the current activity and shown at once.
	 */
	public class ShowLoginScene implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				final RaveLoginScene scene = new RaveLoginScene(
						getActivity()
				);
				scene.setListener(new BigFishSignUpListener() {
					@Override
					public void onSceneComplete(RaveCallbackResult raveCallbackResult, BigFishSignUpData bigFishSignUpData, RaveException e) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (e == null) ? null : e.getMessage());
						// loggedIn is read from the SDK's anonymous state when the scene
						// completes, not derived from the scene result.
						result.put("loggedIn", (!MidaLor.isAnonymous()));
						// canceled is true only for RESULT_CANCELED; other results, including
						// failure, report false.
						result.put("canceled", (raveCallbackResult == RaveCallbackResult.RESULT_CANCELED));
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
				scene.show();
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	public class ShowAccountScene implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				// Same flow as the login scene, but a different payload is sent on completion.
				final RaveAccountInfoScene scene = new RaveAccountInfoScene(getActivity());
				scene.setListener(new BigFishSignUpListener() {
					@Override
					public void onSceneComplete(RaveCallbackResult raveCallbackResult, BigFishSignUpData bigFishSignUpData, RaveException e) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (e == null) ? null : e.getMessage());
						// signedOut is always reported as false, whatever the scene did.
						result.put("signedOut", (false));
						result.put("canceled", (raveCallbackResult == RaveCallbackResult.RESULT_CANCELED));
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
				scene.show();
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * True only for a non-guest session: a guest session gives true && !true, which is false.
	 */
	public class IsLoggedIn implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject result = null;
			try {
				result = FREObject.newObject(MidaLor.isLoggedIn() && !MidaLor.isLoggedInAsGuest());
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return result;
		}
	}

	/**
	 * Returns the SDK's guest flag as is; null is returned only if the call throws.
	 */
	public class IsLoggedInAsGuest implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject result = null;
			try {
				boolean isGuest = MidaLor.isLoggedInAsGuest();
				result = FREObject.newObject(isGuest);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return result;
		}
	}

	/**
	 * args[0] is the callback code; the AutoGuestLogin setting decides between refusing and asking
	 * the SDK.
	 */
	public class LoginAsGuest implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				// With automatic guest login on, no login is attempted. The event reports a fixed
				// error message plus the current guest state, so the caller can see whether a
				// guest session already exists.
				if (RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("error", "Cannot login as guest when AutoGuestLogin enabled");
					result.put("loggedIn", MidaLor.isLoggedInAsGuest());
					ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
				} else {
					// On this path the event carries only error, with no loggedIn flag.
					MidaLor.loginAsGuest(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException exception) {
							Map<String, Object> result = new HashMap<String, Object>();
							result.put("error", (exception == null) ? null : exception.getMessage());
							ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
						}
					});
				}
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	public class Logout implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				// The callback code is optional: with no arguments, logout still runs but no event
				// is dispatched.
				final String callbackCode = (args.length > 0) ? args[0].getAsString() : null;
				MidaLor.logOut(new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						ANECompat.log("Logout complete");
						if (callbackCode != null) {
							Map<String, Object> result = new HashMap<String, Object>();
							result.put("error", (exception == null) ? null : exception.getMessage());
							ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
						}
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * args[0] is the provider name, passed unchanged to isPluginReady; the boolean is returned
	 * synchronously.
	 */
	public class IsProviderReady implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject result = null;
			try {
				String provider = args[0].getAsString();
				boolean isReady = MidaLor.isPluginReady(provider);
				result = FREObject.newObject(isReady);
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return result;
		}
	}

	/**
	 * Unlike most functions, the provider is at index 0 and the callback code at index 1.
	 */
	public class CheckProviderReadiness implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[1].getAsString();
				String provider = args[0].getAsString();
				MidaLor.authenticationManager.checkReadinessOf(provider, new RaveAuthenticationManager.RaveReadinessListener() {
					@Override
					public void onComplete(boolean b, RaveException exception) {
						Map<String, Object> result = new HashMap<String, Object>();
						// error is always null, even when the readiness check passes an exception;
						// status is the boolean as text, for example "true".
						result.put("error", null);
						result.put("ready", b);
						result.put("status", "" + b);
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Provider at index 0, callback code at index 1; the progress indicator is dismissed first
	 * when the connect finishes.
	 */
	public class ConnectToProvider implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				ANECompat.log("XXXX CONNECT TO PROVIDER");
				final String provider = args[0].getAsString();
				final String callbackCode = args[1].getAsString();

				MidaLor.connectTo(provider, new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException exception) {
						MidaLor.getProgress().dismiss();
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (exception == null) ? null : exception.getMessage());
						// connected is true exactly when no exception was passed.
						result.put("connected", (exception == null));
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
						ANECompat.log("XXXX CONNECT TO PROVIDER - CONNECTED = " + ((exception == null) ? "YES" : exception.getMessage()));
						// Only logs whether a token exists for the provider, never the token
						// itself.
						ANECompat.log("XXXX TOKEN = " + ((MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null) ? "[redacted]" : "null"));
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Provider at index 0, callback code at index 1. The exact string "BigFish" opens the
	 * third-party login scene, and every other name goes to MidaLor.loginWith.
	 */
	public class LoginWithProvider implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[1].getAsString();
				final String provider = args[0].getAsString();
				if(provider.equals("BigFish")) {
					LoginThirdPartyScene scene = new LoginThirdPartyScene(getActivity());
					scene.setListener(new BigFishSignUpListener() {
						@Override
						public void onSceneComplete(RaveCallbackResult raveCallbackResult, BigFishSignUpData bigFishSignUpData, RaveException e) {
							Map<String, Object> result = new HashMap<String, Object>();
							result.put("error", (e == null) ? null : e.getMessage());
							// Like ShowLoginScene, loggedIn comes from the anonymous state at
							// completion.
							result.put("loggedIn", (!MidaLor.isAnonymous()));
							result.put("canceled", (raveCallbackResult == RaveCallbackResult.RESULT_CANCELED));
							// accountCreated is true only for RESULT_SUCCESSFUL, so a canceled
							// scene reports canceled true and accountCreated false.
							result.put("accountCreated", (raveCallbackResult == RaveCallbackResult.RESULT_SUCCESSFUL));
							ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
						}
					});
					scene.show();
				} else
					MidaLor.loginWith(provider, new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException exception) {
							MidaLor.getProgress().dismiss();
							ANECompat.log("loginWith " + provider);
							Map<String, Object> result = new HashMap<String, Object>();
							result.put("error", (exception == null) ? null : exception.getMessage());
							result.put("loggedIn", (exception == null));
							// The payload is fixed here, so the later readiness or connect steps
							// never change what is reported; only the moment of dispatch depends
							// on them.
							final String resultStr = ANECompat.toJson(result);

							ANECompat.log("isReady? " + MidaLor.isPluginReady(provider));

							// A failed login is reported immediately, with no readiness check.
							if(exception != null)
								ctx.dispatchStatusEventAsync(callbackCode, resultStr);
							else {
								// Logged in: make sure the provider is also connected before reporting back
								ANECompat.log("calling checkReadiness");
								// If the provider is ready the event goes out at once; otherwise
								// connectTo is tried first, and the same login payload is sent
								// when it finishes.
								MidaLor.authenticationManager.checkReadinessOf(provider, new RaveAuthenticationManager.RaveReadinessListener() {
									@Override
									public void onComplete(boolean b, RaveException exception) {
										if (b) {
											ANECompat.log("XXXX loginWithProvider TOKEN = " + ((MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null) ? "[redacted]" : "null"));
											ctx.dispatchStatusEventAsync(callbackCode, resultStr);
										}
										else {
											ANECompat.log("calling connectTo " + provider);
											MidaLor.connectTo(provider, new RaveCompletionListener() {
												@Override
												public void onComplete(RaveException exception) {
													// A connect error does not change the dispatched
													// result; it is only logged after the event is sent.
													ANECompat.log("connectTo onComplete " + (exception == null ? "ok" : "error"));
													ANECompat.log("XXXX loginWithProvider2 TOKEN = " + ((MidaLor.authenticationManager.getCurrentTokenFrom(provider) != null) ? "[redacted]" : "null"));
													ctx.dispatchStatusEventAsync(callbackCode, resultStr);
													if(exception != null)
														ANECompat.log(exception);
												}
											});
										}
									}
								});
							}
						}
					});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Answers whether WRITE_EXTERNAL_STORAGE is granted. The context and callback code are stored
	 * in fields so that the completion callback and the catch block can reach them.
	 */
	public class CheckCrossAppLoginPermissions implements FREFunction {
		private FREContext m_context = null;
		private String m_callbackCode = null;

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			ANECompat.log("checkCrossAppLoginPermissions");
			try {
				m_context = ctx;
				m_callbackCode = args[0].getAsString();
				int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

				ANECompat.log("checkCrossAppLoginPermissions = " + permissionCheck);

				// Already granted: the event goes out at once with permissionsGranted true and no
				// scene pack call.
				if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
					ANECompat.log("checkSelfPermission");
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("permissionsGranted", true);
					result.put("error", null);
					m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
					ANECompat.log("checkCrossAppLoginPermissions permission found");
				}
				else {
					// Not granted: the scene pack runs its cross-app login check, and the
					// permission is read again on completion, so a grant made during that step
					// shows up in the result.
					BigFishScenePack.checkCrossAppLogin(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException e) {
							Map<String, Object> result = new HashMap<String, Object>();
							int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							result.put("permissionsGranted", (permissionCheck == PackageManager.PERMISSION_GRANTED));
							result.put("error", (e == null) ? null : e.getMessage());
							m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));

							ANECompat.log("CAL checkCrossAppLoginPermissions permission = " + permissionCheck + " exception = " + e);
						}
					});
				}
			} catch (Exception ex) {
				// The catch path still dispatches, using a fresh permission check and the
				// exception message as error.
				ANECompat.log("checkCrossAppLoginPermissions exception " + ex.getMessage());
				Map<String, Object> result = new HashMap<String, Object>();
				int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				result.put("permissionsGranted", (permissionCheck == PackageManager.PERMISSION_GRANTED));
				result.put("error", (ex == null) ? null : ex.getMessage());
				m_context.dispatchStatusEventAsync(m_callbackCode, ANECompat.toJson(result));
			}

			return null;
		}
	}

	/**
	 * Synchronous; returns an array of contacts that use this application. Each entry is built
	 * from the contact's user properties, then the contact flags, with isFacebook forced to true
	 * when the Rave id also appears among the Facebook contacts. For example, contacts A and B
	 * with Facebook contacts [B] give B isFacebook true, and A keeps its own flag.
	 */
	public class ContactsGetThisApp implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREArray friends = null;
			try {
				List<RaveContact> contacts = MidaLor.contactsManager.getAllUsingThisApplication();
				List<RaveContact> fbContacts = MidaLor.contactsManager.getFacebook();
				// The array is sized to the contact count. If a later step throws, the partly
				// filled array is still returned, because it is already assigned.
				friends = FREArray.newArray(contacts.size());
				int i = 0;
				for (RaveContact contact : contacts) {
					FREObject friend = FREObject.newObject("Object", null);
					addUserProperties(friend, contact.getUser());
					addContactProperties(friend, contact);

					for(RaveContact fbFriend : fbContacts)
						if(fbFriend.getRaveId().equals(contact.getRaveId()))
							friend.setProperty("isFacebook", FREObject.newObject(true));

					// The post-increment fills the slots densely, from 0 to size minus 1.
					friends.setObjectAt(i++, friend);
				}
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return friends;
		}
	}

	/**
	 * args[0] is the callback code; the event carries only error once the SDK finishes refreshing
	 * the list.
	 */
	public class ContactsUpdateThisApp implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				MidaLor.contactsManager.updateAllUsingThisApplication(new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException e) {
						Map<String, Object> result = new HashMap<String, Object>();
						result.put("error", (e == null) ? null :  e.getMessage());
						ctx.dispatchStatusEventAsync(callbackCode, ANECompat.toJson(result));
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * args[0] is the callback code. The contacts listener is built first and then used by both
	 * branches of the Facebook readiness check.
	 */
	public class GetFacebookFriends implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				final String callbackCode = args[0].getAsString();
				final RaveContactsManager.RaveContactsFilter filter = RaveContactsManager.RaveContactsFilter.INCLUDE_ALL;
				final RaveContactsManager.RaveContactsListener listener = new RaveContactsManager.RaveContactsListener() {

					@Override
					public void onComplete(List<RaveContact> contacts, RaveException exception) {
						ANECompat.log("GetFacebookFriends onComplete " + contacts + " " + exception);
						// org.json drops a key that is put with a null value, so a success payload
						// has no error key at all, rather than error set to null.
						JSONObject result = new JSONObject();
						try {
							result.put("error", (exception == null) ? null : exception.getMessage());
							JSONArray friends = new JSONArray();
							// A null contact list throws here; the exception is caught and logged,
							// and the payload is still dispatched, without a friends key.
							for (RaveContact c : contacts) {
								String name = c.getDisplayName();
								// The Facebook id is read from the external ids map under the key
								// "Facebook" and cast to String.
								String facebookId = (String) c.getExternalIds().get("Facebook");
								JSONObject friend = new JSONObject();
								friend.put("facebookId", facebookId);
								friend.put("displayName", name);
								// The picture address is built from the Facebook id, not taken
								// from the contact.
								friend.put("pictureURL", "http://graph.facebook.com/"+facebookId+"/picture");
								friends.put(friend);
							}
							result.put("friends", friends);
						} catch (Exception ex) {
							ANECompat.log(ex);
						}
						ANECompat.log("RESULT = " + result);
						ctx.dispatchStatusEventAsync(callbackCode, result.toString());
					}
				};

				// Connect to Facebook first if it is not ready yet
				MidaLor.authenticationManager.checkReadinessOf("Facebook", new RaveAuthenticationManager.RaveReadinessListener() {
					@Override
					public void onComplete(boolean b, RaveException exception) {
						// When ready, friends are fetched directly with the INCLUDE_ALL filter.
						if(b)
							MidaLor.contactsManager.fetchExternalFrom("Facebook", filter, listener);
						else {
							MidaLor.connectTo("Facebook", new RaveCompletionListener() {
								@Override
								public void onComplete(RaveException exception) {
									// The fetch runs even if the connect failed, and the listener
									// reports whatever the fetch returns.
									MidaLor.contactsManager.fetchExternalFrom("Facebook", filter, listener);
								}
							});
						}
					}
				});
			} catch (Exception ex) {
				ANECompat.log(ex);
			}
			return null;
		}
	}

	/**
	 * Makes a Graph "me" request for the invitable_friends field with the current Facebook access
	 * token, then flattens each entry into facebookId, displayName and pictureURL. The context and
	 * callback code are kept in fields for the asynchronous callback.
	 */
	public class GetFacebookInvitableFriends implements FREFunction {
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			try {
				m_context = ctx;
				m_callbackCode = args[0].getAsString();
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject objects, GraphResponse response) {
								JSONObject result = new JSONObject();
								try {
									// The error uses the response error's user-facing message;
									// with no error the key is dropped, as org.json does for null
									// values.
									result.put("error", (response.getError() == null) ? null : response.getError().getErrorUserMessage());
									// A null object or a missing field throws, and the catch below
									// replaces error with the exception message, leaving no
									// friends key.
									JSONArray dataArray = objects.getJSONObject("invitable_friends").getJSONArray("data");
									JSONArray friends = new JSONArray();
									for(int i = 0; i < dataArray.length(); ++i) {
										JSONObject jfriend = dataArray.getJSONObject(i);
										// The picture URL comes from the nested picture.data.url
										// of each entry.
										String imageURL = jfriend.getJSONObject("picture").getJSONObject("data").getString("url");
										String facebookId = jfriend.getString("id");
										String displayName = jfriend.getString("name");
										JSONObject friend = new JSONObject();
										friend.put("facebookId", facebookId);
										friend.put("displayName", displayName);
										friend.put("pictureURL", imageURL);
										friends.put(friend);
									}
									result.put("friends", friends);
								} catch (Exception ex) {
									try {
										result.put("error", ex.getMessage());
									} catch (Exception ex2) {
									}
								}
								m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
							}
						});
				Bundle params = new Bundle();
				// Graph parameters are passed as strings; limit asks for at most 100 entries in
				// one page, and only that page is read.
				params.putString("limit", "100");
				params.putString("fields", "invitable_friends");
				request.setParameters(params);
				request.executeAsync();
			} catch(Exception ex) {
				// A failure before the request is sent still dispatches an error payload; a
				// failure while building that payload is ignored.
				JSONObject result = new JSONObject();
				try {
					result.put("error", ex.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
				} catch(Exception ex2) {}
			}
			return null;
		}
	}

	/**
	 * Sends a Facebook game request. args[0] is a comma-separated list of recipient ids, args[2]
	 * the message and args[3] the callback code. For example "111,222" becomes the recipients
	 * ["111", "222"].
	 */
	public class SendFacebookRequest implements FREFunction {
		private FREContext m_context = null;
		private String m_callbackCode = null;
		private String m_message = null;
		private List<String> m_recipients = null;

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			ANECompat.log("ANECompatContext SendFacebookRequest");

			m_context = ctx;
			try {
				// split keeps empty items in the middle, so "111,,222" yields three recipients,
				// one of them empty.
				String[] fbuids = args[0].getAsString().split(",");
				m_recipients = Arrays.asList(fbuids);
				m_message = args[2].getAsString();
				m_callbackCode = args[3].getAsString();

				// The SDK is initialized with the application context only when it is not already
				// initialized.
				if (!FacebookSdk.isInitialized()) {
					FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
				}
				
			} catch (Exception ex) {
				ANECompat.log("AT SendFacebookRequest Exception" + ex.getMessage());
				JSONObject result = new JSONObject();
				try {
					result.put("error", ex.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, result.toString());
				} catch (Exception ex2) {
					ANECompat.log("AT SendFacebookRequest Exception2" + ex2.getMessage());
					m_context.dispatchStatusEventAsync(m_callbackCode, null);
				}
			}

			// Every branch below dispatches "{}" or an error object with the stored callback code,
			// so the caller gets at least one event on these paths.
			if (GameRequestDialog.canShow()) {
				GameRequestDialog requestDialog = new GameRequestDialog(getActivity());
				// A new CallbackManager is created on each call, and the dialog callbacks are
				// registered on it.
				CallbackManager callbackManager = CallbackManager.Factory.create();
				try {
					requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							String id = result.getRequestId();
							ANECompat.log("onSuccess = " + id);
							// Success and cancel both report an empty object; the request id is
							// only logged.
							m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
						}

						@Override
						public void onCancel() {
							ANECompat.log("onCANCEL");
							m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
						}

						@Override
						public void onError(FacebookException error) {
							ANECompat.log("onERROR = " + error.getMessage());
							// On error the payload holds only the error message; a failure while
							// building it leaves the object empty.
							JSONObject jerror = new JSONObject();
							try {
								jerror.put("error", error.getMessage());
							} catch (Exception ex) {
							}

							m_context.dispatchStatusEventAsync(m_callbackCode, jerror.toString());
						}
					});
				} catch (FacebookException ee) {
					ANECompat.log("Exception on setting callback manager");
					ANECompat.log(ee.getMessage());
				}
				// The dialog content is built from the message and recipients parsed above.
				GameRequestContent content = new GameRequestContent.Builder().setMessage(m_message)
						.setRecipients(m_recipients).build();
				if (requestDialog.canShow(content)) {
					ANECompat.log("showing requestDialog " + content.toString());
					requestDialog.show(content);
					ANECompat.log("after show requestDialog call");
					// "{}" is dispatched as soon as show returns, and the registered callbacks may
					// dispatch again with the same code when the dialog finishes.
					m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
				} else {
					ANECompat.log("Cannot show that content for that GameRequestDialog");
					m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
				}
			} else {
				ANECompat.log("GameRequestDialog not able to be shown");
				m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
			}
			ANECompat.log("return from function");
			return null;
		}
	}

	/**
	 * Handles an incoming request URL. args[0] is the URL and args[1] the callback code. The first
	 * request id is fetched through the Graph API and dispatched, then the request is deleted.
	 */
	public class ProcessIncomingFacebookRequest implements FREFunction {
		private FREContext m_context;
		private String m_callbackCode;

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			ANECompat.log("processIncomingFacebookRequest " + args);

			try {
				m_context = ctx;
				m_callbackCode = args[1].getAsString();
				String url = args[0].getAsString();
				ANECompat.log("url = " + url);

				String[] fbRequestIds = null;

				// Look for the "request_ids" query parameter
				String[] splits = url.split("[?&]");
				// Example: "x?a=1&request_ids=111,222" yields ["111","222"], and only "111" is
				// used.
				for (String s : splits) {
					// Only parts that split into exactly two pieces count: "request_ids=" gives
					// one piece and "a=b=c" gives three, so both are skipped.
					String[] subSplits = s.split("=");
					if (subSplits.length == 2 && subSplits[0].equals("request_ids")) {
						fbRequestIds = subSplits[1].split(",");
						break;
					}
				}

				// Only the first id is used, even when the parameter lists several.
				if (fbRequestIds != null && fbRequestIds.length > 0) {
					final String requestID = fbRequestIds[0];
					ANECompat.log("processIncomingFacebookRequest request_id " + requestID);
					getRequestData(fbRequestIds[0], new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(final JSONObject objects, GraphResponse response) {
							ANECompat.log("processIncomingFacebookRequest onComplete " + response);
							if (objects != null) {
								ANECompat.log("InnerJSONObject = " + objects.toString());
								// The raw Graph object is passed to ActionScript unchanged, and
								// the delete is started only after that dispatch.
								m_context.dispatchStatusEventAsync(m_callbackCode, objects.toString());

								ANECompat.log("delete request " + requestID);
								deleteRequest(requestID);
							} else {
								// A failed GET, or a failed connect, which makes getRequestData
								// pass null, is reported as an empty object.
								m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
							}
						}
					});
				} else {
					// No request_ids parameter found: the result is an empty object.
					m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
				}
			} catch (Exception ex) {
				ANECompat.log("processIncomingFacebookRequest " + ex);
				// Any exception also ends in "{}", so the caller gets an event with no error text.
				m_context.dispatchStatusEventAsync(m_callbackCode, "{}");
			}

			return null;
		}

		/**
		 * Issues a Graph DELETE on the request id with the current access token; the result is
		 * only logged.
		 */
		public void deleteRequest(String fbRequestId) {
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), fbRequestId,
					null, HttpMethod.DELETE, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					ANECompat.log("delete request complete");
				}
			});
			request.executeAsync();
		}

		/**
		 * Connects to Facebook before the Graph GET. The callback gets the response's object (null
		 * when the GET failed); on a connect error both are null.
		 */
		public void getRequestData(final String fbRequestId, final GraphRequest.GraphJSONObjectCallback callback) {
			// connectTo runs on every call, before the token is read, so the GET uses whatever
			// token the connect leaves current.
			MidaLor.connectTo("Facebook", new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException exception) {
					if (exception == null) {
						GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), fbRequestId, null, HttpMethod.GET,
								new GraphRequest.Callback() {
									@Override
									public void onCompleted(GraphResponse response) {
										ANECompat.log("FACEBOOK REQUEST COMPLETED " + response);
										// The response object and the response itself are passed
										// on; getJSONObject is null when the response carries no
										// object.
										callback.onCompleted(response.getJSONObject(), response);
									}
								});
						request.executeAsync();
					} else {
						// A connect failure reaches the callback with both arguments null, and the
						// callback turns that into "{}".
						callback.onCompleted(null, null);

					}
				}
			});
		}
	}
}
