/*
 * Tests the pack's screens against the shared account server: login, account creation, the account
 * scene, the progress dialog and the disconnect policy. Scenes are opened through host calls.
 * Their views are found by tag in the top non-dialog scene and clicked, and the host is settled
 * after each click so replies and events land. Each call reports back through host events keyed by
 * the code it was given, read as JSON. Errors are read from the latest alert dialog's message.
 */
package co.midalor.bigfishscenepack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountservice.AccountServer;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishDisconnectPolicy;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import com.facebook.GraphRequest;
import example.AirHost;
import example.HostRunner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class ScenesTest {
	/**
	 * The alert text the disconnect policy shows when someone tries to remove the last sign-in
	 * from an account that has no email.
	 */
	private static final String NO_EMAIL = "Add an email address to your account before you disconnect your last sign-in.";
	private AccountServer server;
	private AirHost host;

	@Before
	public void setUp() throws Exception {
		server = AccountServer.shared();
		RaveSettings.set(BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST, server.url());
		host = new AirHost("co.midalor.ane.ANECompat", "");
		host.call("init", "init");
	}

	private String newAccount() throws Exception {
		String email = "sam." + System.nanoTime() + "@mail.test";
		// The listener is null because the account only needs to exist. Settle lets the sign-up
		// reach the server before the email is used.
		SusiAPI.getInstance().signUp(email, "secret", null);
		AirHost.settle();
		return email;
	}

	private View view(String tag) {
		// Tags are looked up in the top scene that is not a dialog, so an alert above it does not
		// hide the fields.
		return MidaLor.getManager().getSceneViewManager().getTopNonDialogView().findViewWithTag(tag);
	}

	private void type(String email, String password) {
		((TextView) view("email")).setText(email);
		((TextView) view("password")).setText(password);
	}

	private void click(String tag) throws Exception {
		view(tag).performClick();
		AirHost.settle();
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private JSONObject event(String code) throws Exception {
		String found = null;
		// Each event pairs a code with a JSON payload. The assertion fails if the same code was
		// reported more than once.
		for (String[] event : host.events) {
			if (event[0].equals(code)) {
				assertNull("one event only", found);
				found = event[1];
			}
		}
		return new JSONObject(found);
	}

	@Test
	public void loginSceneSignsInThroughBigFishAndRefusesAWrongPassword() throws Exception {
		String email = newAccount();
		host.call("showLoginScene", "login");
		// The root view is taken before signing in, so its detachment can be checked after the
		// scene closes.
		View scene = view("signIn").getRootView();
		type(email, "wrong");
		click("signIn");
		// A wrong password leaves the scene open and shows the server's message in an alert.
		assertEquals("The password is incorrect.", alert());
		type(email, "secret");
		click("signIn");
		JSONObject result = event("login");
		assertTrue(result.getBoolean("loggedIn"));
		assertFalse(result.getBoolean("canceled"));
		assertEquals(server.accounts.get(email).getString("userId"), MidaLor.getCurrentUser().getThirdPartyId());
		// A successful sign-in closes the scene, which detaches its root.
		assertFalse(scene.isAttachedToWindow());

		host.call("showLoginScene", "again");
		// Closing without signing in reports canceled under the new call's code.
		click("close");
		assertTrue(event("again").getBoolean("canceled"));
	}

	@Test
	public void createAccountSceneSignsUpWithTheNewsletterChoice() throws Exception {
		String taken = newAccount();
		// Logging in with the pack's own provider opens the create-account form used below.
		host.call("loginWithProvider", "BigFish", "create");
		type(taken, "pw");
		click("createAccount");
		assertEquals("An account already exists for " + taken + ".", alert());
		String email = "new." + System.nanoTime() + "@mail.test";
		type(email, "pw");
		((CompoundButton) view("optIn")).setChecked(true);
		click("createAccount");
		// The new account becomes the current user, and the checked box reaches the server as
		// optIn "yes".
		assertTrue(event("create").getBoolean("accountCreated"));
		assertEquals("yes", server.accounts.get(email).getString("optIn"));
		assertEquals(email, MidaLor.getCurrentUser().getEmail());

		host.call("loginWithProvider", "BigFish", "again");
		click("close");
		assertTrue(event("again").getBoolean("canceled"));
	}

	@Test
	public void accountSceneShowsTheUserAndDisconnectsThroughThePolicy() throws Exception {
		// The seeded Graph "me" reply gives the Facebook user an id and the name the account scene
		// shows.
		GraphRequest.seed("me", "{\"id\":\"fb7\",\"name\":\"Fay\"}");
		host.call("loginWithProvider", "Facebook", "fb");
		host.call("showAccountScene", "account");
		assertEquals("Fay", ((TextView) view("name")).getText().toString());
		// Facebook is the account's only sign-in and there is no email, so the policy refuses the
		// disconnect and the Facebook id stays.
		click("disconnect:Facebook");
		assertEquals(NO_EMAIL, alert());
		assertEquals("fb7", MidaLor.getCurrentUser().getFacebookId());
		click("close");
		JSONObject result = event("account");
		// Closing after a refused disconnect reports canceled, not signed out.
		assertFalse(result.getBoolean("signedOut"));
		assertTrue(result.getBoolean("canceled"));
	}

	@Test
	public void progressDialogIsTheSdksProgress() throws Exception {
		// The progress indicator is a dialog, so show and dismiss switch the latest dialog's
		// showing state.
		MidaLor.getProgress().show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		MidaLor.getProgress().dismiss();
		assertFalse(dialog.isShowing());
	}

	private void disconnect(String key) throws Exception {
		// The listener is null. Settling runs the policy's checks and any disconnect before the
		// test reads the result.
		MidaLor.authenticationManager.disconnectFrom(key, new BigFishDisconnectPolicy(host.activity), null);
		AirHost.settle();
	}

	@Test
	public void disconnectPolicyKeepsTheLastConnectionWithoutAnEmail() throws Exception {
		GraphRequest.seed("me", "{\"id\":\"fb8\",\"name\":\"Fay\"}");
		MidaLor.loginWith("Facebook", null);
		AirHost.settle();
		disconnect("Facebook");
		// With no scene open, the refusal appears as an alert dialog.
		assertEquals(NO_EMAIL, alert());
		final String[] shown = new String[1];
		// A modal scene with empty content whose error hook records the key it is given. While it
		// is showing, the policy reports through the scene and not through an alert.
		ModalWindowScene scene = new ModalWindowScene(host.activity) {
			protected void buildContent(LinearLayout content) {
			}

			public void showErrorAlertDialog(String key) {
				shown[0] = key;
			}
		};
		scene.show();
		disconnect("Facebook");
		// The recorded key names the no-email message, and the Facebook connection is kept.
		assertEquals("RSDisconnectNoEmail", shown[0]);
		assertEquals("fb8", MidaLor.getCurrentUser().getFacebookId());

		SignInResponse signIn = new SignInResponse();
		signIn.setUserId("BF8");
		signIn.setEmail("fay@mail.test");
		((BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish")).setSignIn(signIn);
		// Connecting the pack's account, which carries an email, lets Facebook go. Disconnecting
		// that last connection afterwards signs the user out.
		MidaLor.connectTo("BigFish", null);
		disconnect("Facebook");
		assertNull(MidaLor.getCurrentUser().getFacebookId());
		assertNotNull(MidaLor.getCurrentUser());
		disconnect("BigFish");
		assertNull(MidaLor.getCurrentUser());
		scene.close();
	}
}
