/*
 * Tests the account API against a shared in-process account server. Before each test, the server's
 * URL is stored in the scene pack's host setting. Every call goes through answer(): it clears the
 * captured result, runs the call, settles the host so the asynchronous reply lands, and returns
 * whatever the listener stored. The tests cover sign-up with and without the newsletter choice,
 * sign-in, forgotten passwords and setting a user name. They check both the API's replies and what
 * the server recorded in its accounts and request lists.
 */
package co.midalor.bigfishscenepack.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import accountservice.AccountServer;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.susi.model.UsernameResponse;
import co.midalor.sdk.RaveSettings;
import example.AirHost;
import example.HostRunner;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SusiAPITest {
	/**
	 * Shared across tests. Its accounts map holds the JSON kept for each email, and requests lists
	 * every request line in order.
	 */
	private AccountServer server;
	/**
	 * Written by the listener lambdas and read by answer(). It is typed as Object so one field can
	 * serve every response type.
	 */
	private Object answer;
	private final SusiAPI api = SusiAPI.getInstance();

	@Before
	public void setUp() throws Exception {
		server = AccountServer.shared();
		BigFishScenePack.isScenePackInitialized(); // loads the scene pack, whose static block registers the host setting
		// Pointing the API at the local server only works once the setting has been registered by
		// the line above.
		RaveSettings.set(BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST, server.url());
	}

	@SuppressWarnings("unchecked")
	private <T> T answer(Runnable call) throws Exception {
		// Cleared first, so a call whose listener never fires returns null and not a value left
		// from an earlier call.
		answer = null;
		call.run();
		// The reply arrives asynchronously. Settling drains pending work, so the listener has run
		// before the value is read.
		AirHost.settle();
		return (T) answer;
	}

	private String signUp(Boolean optIn) throws Exception {
		// nanoTime keeps each address unique on a server shared by all tests, so sign-ups never
		// collide with earlier accounts.
		String email = "ann." + System.nanoTime() + "@mail.test";
		SignUpListener l = (r, e) -> answer = r;
		// A null optIn picks the overload without the newsletter flag, so one helper reaches both
		// forms.
		SignUpResponse r = answer(() -> { if (optIn == null) api.signUp(email, "a b@c", l); else api.signUp(email, "a b@c", optIn, l); });
		assertEquals("ok", r.getStatus());
		assertEquals(email, r.getEmail());
		return email;
	}

	private SignInResponse signIn(String email, String pass) throws Exception {
		return answer(() -> api.signIn(email, pass, (r, e) -> answer = r));
	}

	@Test
	public void signUpSendsBothFormsAndRefusesATakenEmail() throws Exception {
		// The form without a flag sends the default newsletter name and locale and leaves the
		// optIn field out.
		JSONObject body = server.accounts.get(signUp(null));
		assertEquals("FREE TO PLAY NEWSLETTER", body.getString("newsletter"));
		assertEquals("en_US", body.getString("locale"));
		assertFalse(body.has("optIn"));
		// On the server, true becomes "yes" and false becomes "no".
		assertEquals("yes", server.accounts.get(signUp(true)).getString("optIn"));
		String email = signUp(false);
		assertEquals("no", server.accounts.get(email).getString("optIn"));
		// Signing up again with a registered email is refused with a message that names the
		// address.
		SignUpResponse again = answer(() -> api.signUp(email, "x", (r, e) -> answer = r));
		assertEquals("An account already exists for " + email + ".", again.getMessage());
	}

	@Test
	public void signInPostsTheCredentialsAndUnwrapsTheAnswer() throws Exception {
		String email = signUp(null);
		SignInResponse r = signIn(email, "a b@c");
		assertEquals(server.accounts.get(email).getString("userId"), r.getUserId());
		List<String> requests = server.requests;
		// The last request line shows that sign-in is a POST with its action, persistence and
		// JSON-format parameters in the query.
		assertEquals("POST /sallig/signin/post?action=login&persistent=yes&responseformat=json", requests.get(requests.size() - 1));
		assertEquals("The password is incorrect.", signIn(email, "ab@c").getMessage());
		// a password beyond Latin-1 is stored and signs in as typed
		String other = "ann." + System.nanoTime() + "@mail.test";
		// A password with Cyrillic and CJK characters must keep every character through encoding,
		// both at sign-up and at sign-in.
		answer(() -> api.signUp(other, "пароль-密码", (a, e) -> answer = a));
		assertEquals("пароль-密码", server.accounts.get(other).getString("pass"));
		assertEquals("ok", signIn(other, "пароль-密码").getStatus());
	}

	@Test
	public void forgotPasswordKnowsTheEmailAndTheURLGetsItsSeparator() throws Exception {
		String email = signUp(null);
		ForgotPasswordResponse r = answer(() -> api.forgotPassword(email, (a, e) -> answer = a));
		assertEquals("ok", r.getStatus());
		r = answer(() -> api.forgotPassword("nobody@mail.test", (a, e) -> answer = a));
		assertEquals("No account is registered with nobody@mail.test.", r.getMessage());
		// A bare GET with no email hits the server's missing-email check. Because the path has no
		// query, the URL gains "?" before responseformat.
		r = SusiServer.getInstance().get("/sallig/forgotpass/post", ForgotPasswordResponse.class);
		assertEquals("Please enter your email address.", r.getMessage());
		assertEquals("GET /sallig/forgotpass/post?responseformat=json", server.requests.get(server.requests.size() - 1));
	}

	@Test
	public void userNameSetsTheSignedInAccountsNameOnce() throws Exception {
		String name = "ann" + System.nanoTime();
		signIn(signUp(null), "a b@c");
		// userName acts on whichever account signed in most recently.
		UsernameResponse r = answer(() -> api.userName(name, (a, e) -> answer = a));
		assertEquals(name, r.getUsername());
		// A second, newly signed-in account asking for the same name is refused.
		signIn(signUp(null), "a b@c");
		r = answer(() -> api.userName(name, (a, e) -> answer = a));
		assertEquals("The username " + name + " is taken.", r.getMessage());
	}
}
