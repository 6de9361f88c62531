/*
 * Calls ANECompatContext functions through an AirHost and reads back the status events it records
 * as code and level pairs. Most calls take a trailing code naming the event their result is sent
 * under. Before each test, the Facebook token is cleared, the Graph stub is seeded with a "me"
 * document and a new host is made. The helpers return the latest level for a code as JSON, or all
 * codes in order.
 */
package co.midalor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import co.midalor.sdk.RaveSettings;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import example.AirHost;
import example.HostRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Each job of ANECompatContext, called as the AIR runtime calls it. */
@RunWith(HostRunner.class)
public class ANECompatTest {
	/**
	 * The stubbed "me" document has user id 100, one friend with id 200 and one invitable friend
	 * whose picture URL is given directly. The friend and contact assertions check these values.
	 */
	static final String ME = "{\"id\":\"100\",\"name\":\"Max Power\",\"friends\":{\"data\":[{\"id\":\"200\",\"name\":\"Ann\"}]},"
			+ "\"invitable_friends\":{\"data\":[{\"id\":\"t1\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"http://p/bo\"}}}]}}";
	private AirHost host;

	@Before
	public void start() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.seed("me", ME);
		host = new AirHost("co.midalor.ane.ANECompat", "");
	}

	/**
	 * Keeps the last matching level, so a code sent twice yields its latest result; null when the
	 * code never appeared.
	 */
	private String level(String code) {
		String level = null;
		for (String[] event : host.events) {
			level = event[0].equals(code) ? event[1] : level;
		}
		return level;
	}

	private JSONObject event(String code) throws Exception {
		return new JSONObject(level(code));
	}

	/**
	 * Codes in dispatch order joined by spaces, for example "ready guest token".
	 */
	private String codes() {
		StringBuilder codes = new StringBuilder();
		for (String[] event : host.events) {
			codes.append(event[0]).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	public void initGuestSessionAndUsers() throws Exception {
		// With auto guest login on by default, init logs in a guest, so ready reports loggedIn
		// while isLoggedIn stays false.
		host.call("init", "ready");
		assertTrue(event("ready").getBoolean("loggedIn"));
		assertTrue(host.call("isLoggedInAsGuest").getAsBool());
		assertFalse(host.call("isLoggedIn").getAsBool());
		host.call("loginAsGuest", "guest");
		// An explicit guest login is refused because auto guest login already made one.
		assertEquals("Cannot login as guest when AutoGuestLogin enabled", event("guest").getString("error"));
		host.call("getAccessToken", "token");
		assertFalse(event("token").isNull("accessToken"));
		FREObject user = host.call("getCurrentUser");
		String raveId = user.getProperty("raveId").getAsString();
		assertTrue(user.getProperty("isGuest").getAsBool());
		assertEquals(raveId, host.call("getUser", raveId).getProperty("raveId").getAsString());
		host.call("updateUser", raveId, "updated");
		assertTrue(event("updated").isNull("error"));
		// An unknown raveId makes updateUser report an error under the same code.
		host.call("updateUser", "nobody", "updated");
		assertFalse(event("updated").isNull("error"));
		// Logout without a code still sends a loginStatus event.
		host.call("logout");
		assertFalse(event("loginStatus").getBoolean("loggedIn"));
		assertFalse(host.call("isLoggedInAsGuest").getAsBool());
		// The two updateUser calls share a code, so it appears twice here, while event() saw only
		// the latest.
		assertEquals("ready guest token updated updated loginStatus", codes());
	}

	@Test
	public void settingsAndLoginStatusCallbackSwitch() throws Exception {
		String days = "BigFishSettings.Android.PermissionReminderDays";
		// Turns auto guest login off so init leaves the user logged out. The finally block
		// restores it and the reminder days so other tests see the defaults.
		host.call("setSettingBoolean", RaveSettings.General.AutoGuestLogin, false);
		host.call("setSettingInteger", days, 7);
		host.call("setSettingString", "BigFishSettings.General.NewsletterName", true);
		try {
			host.call("init", "ready");
			assertFalse(event("ready").getBoolean("loggedIn"));
			host.call("loginAsGuest", "guest");
			assertTrue(event("loginStatus").getBoolean("loggedIn"));
			assertTrue(event("guest").isNull("error"));
			// The loginStatus event of the explicit login arrives before the call's own guest
			// result.
			assertEquals("ready loginStatus guest", codes());
			assertEquals(7, RaveSettings.getAsInteger(days));
			assertEquals("FREE TO PLAY NEWSLETTER", RaveSettings.get("BigFishSettings.General.NewsletterName"));
		} finally {
			RaveSettings.set(RaveSettings.General.AutoGuestLogin, true);
			RaveSettings.set(days, 30);
		}
	}

	@Test
	public void facebookProvider() throws Exception {
		host.call("init", "ready");
		assertFalse(host.call("isProviderReady", "Facebook").getAsBool());
		host.call("checkProviderReadiness", "Facebook", "check");
		// The readiness status comes back as the string "false", not a boolean.
		assertEquals("false", event("check").getString("status"));
		host.call("connectToProvider", "Facebook", "connect");
		assertTrue(event("connect").getBoolean("connected"));
		assertTrue(host.call("isProviderReady", "Facebook").getAsBool());
		host.call("loginWithProvider", "Facebook", "login");
		assertTrue(event("login").getBoolean("loggedIn"));
		FREObject user = host.call("getCurrentUser");
		assertEquals("100", user.getProperty("facebookId").getAsString());
		assertEquals("Max Power", user.getProperty("displayName").getAsString());
		host.call("logout", "out");
		assertTrue(event("out").isNull("error"));
		// Seeding null for "me" makes the next Graph request fail, so connect reports not
		// connected, with the stub's error text.
		GraphRequest.seed("me", null);
		host.call("connectToProvider", "Facebook", "connect");
		assertFalse(event("connect").getBoolean("connected"));
		assertTrue(event("connect").getString("error").contains("'me' does not exist"));
	}

	@Test
	public void friendsAndContacts() throws Exception {
		host.call("init", "ready");
		host.call("getFacebookFriends", "friends");
		JSONObject friend = event("friends").getJSONArray("friends").getJSONObject(0);
		assertEquals("Ann", friend.getString("displayName"));
		// A plain friend's picture URL is built from the Graph host and the friend id, while the
		// invitable friend's comes from its picture data.
		assertEquals("http://graph.facebook.com/200/picture", friend.getString("pictureURL"));
		host.call("contactsUpdateThisApp", "update");
		assertTrue(event("update").isNull("error"));
		FREArray contacts = (FREArray) host.call("contactsGetThisApp");
		assertEquals(1, contacts.getLength());
		assertEquals("200", contacts.getObjectAt(0).getProperty("facebookId").getAsString());
		// Equal raveIds held in two String objects.
		assertTrue(contacts.getObjectAt(0).getProperty("isFacebook").getAsBool());
		host.call("getFacebookInvitableFriends", "invitable");
		assertEquals("http://p/bo", event("invitable").getJSONArray("friends").getJSONObject(0).getString("pictureURL"));
		GraphRequest.seed("me", null);
		host.call("getFacebookInvitableFriends", "invitable");
		// On failure the event has no friends key and a non-null error.
		assertFalse(event("invitable").has("friends"));
		assertFalse(event("invitable").isNull("error"));
	}

	@Test
	public void sendAndProcessFacebookRequests() throws Exception {
		host.call("init", "ready");
		// Sending to "12,34" yields two "sent" events. The request id is read back from the log
		// afterwards.
		host.call("sendFacebookRequest", "12,34", "", "Come play", "sent");
		assertEquals("ready sent sent", codes());
		String id = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ANECompat.TAG)) {
			// "onSuccess = " is 12 characters, so substring(12) leaves the id; the last matching
			// log line wins.
			id = item.msg.startsWith("onSuccess = ") ? item.msg.substring(12) : id;
		}
		// Adding the unknown id 999 checks that only the stored request is used; it carries the
		// message and both recipients, "34" second.
		host.call("processIncomingFacebookRequest", "fbgame://open?request_ids=" + id + ",999", "incoming");
		assertEquals("Come play", event("incoming").getString("message"));
		assertEquals("34", event("incoming").getJSONArray("to").getString(1));
		// A request id already processed gives "{}", as does a URL with no request_ids parameter.
		host.call("processIncomingFacebookRequest", "fbgame://open?ref=x&request_ids=" + id, "again");
		assertEquals("{}", level("again"));
		host.call("processIncomingFacebookRequest", "fbgame://open?ref=x", "none");
		assertEquals("{}", level("none"));
	}

	@Test
	public void crossAppLoginPermissions() throws Exception {
		host.call("init", "ready");
		host.call("checkCrossAppLoginPermissions", "cal");
		// Nothing is sent until the dialog is answered.
		assertNull(level("cal"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AirHost.settle();
		assertFalse(event("cal").getBoolean("permissionsGranted"));
		// With storage permission granted, the check answers true without a dialog press.
		shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.call("checkCrossAppLoginPermissions", "granted");
		assertTrue(event("granted").getBoolean("permissionsGranted"));
	}
}
