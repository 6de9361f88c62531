/*
 * Tests the scene pack through a simulated host. When init runs with a Facebook access token
 * already saved, the token is imported and friends are synced, but the Facebook plugin stays
 * unconnected until a user signs in through the pack's own plugin. A separate test turns friend
 * sync off and checks that the import still completes. The last test checks the abuse-report mail
 * intent and how display names are derived from email addresses. Queued work is run with
 * AirHost.settle before results are read.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import example.AirHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** The token import policy, the user observer, getConnectedTypes, reportUserPicture, display names. */
@RunWith(example.HostRunner.class)
public class ScenePackTest {
	/**
	 * Set by the completion listener on every call. A successful login leaves it null, which the
	 * second assertNull relies on, since the listener overwrites the earlier failure.
	 */
	private RaveException error;

	@Test
	public void importedTokenReconnectsOnceAuthenticated() throws Exception {
		// A token saved in the Facebook SDK before init is what the import path picks up.
		AccessToken.setCurrentAccessToken(new AccessToken("saved", "100"));
		// Seeds the Graph "me" reply with one friend, so the friend sync at init has a contact to
		// return.
		GraphRequest.seed("me", "{\"id\":\"100\",\"friends\":{\"data\":[{\"id\":\"200\",\"name\":\"Ann\"}]}}");
		new AirHost("co.midalor.ane.ANECompat", "").call("init", "ready");
		// Imported while a guest: friends synced, the plugin not connected.
		assertEquals("saved", MidaLor.authenticationManager.getCurrentTokenFrom("Facebook"));
		assertFalse(MidaLor.isPluginReady("Facebook"));
		assertEquals("Ann", MidaLor.contactsManager.getAllUsingThisApplication().get(0).getDisplayName());

		RaveCompletionListener listener = new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				error = exception;
			}
		};
		// No sign-in response has been set on the pack's plugin yet, so this first login fails
		// with a "Not signed in" error instead of connecting.
		MidaLor.loginWith("BigFish", listener);
		assertTrue(error.getMessage().contains("Not signed in"));
		SignInResponse signIn = new SignInResponse();
		signIn.setUserId("bf-1");
		signIn.setEmail("max.power@example.com");
		((BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish")).setSignIn(signIn);
		// With the sign-in response injected the retry succeeds. Settle lets the pending reconnect
		// of the imported token finish before the asserts run.
		MidaLor.loginWith("BigFish", listener);
		AirHost.settle();
		assertNull(error);
		assertEquals("bf-1", MidaLor.getCurrentUser().getThirdPartyId());
		// The display name is taken from the part of the email before the at sign.
		assertEquals("max.power", MidaLor.getCurrentUser().getDisplayName());
		// Once a user is authenticated, the imported Facebook token finally connects.
		assertTrue(MidaLor.isPluginReady("Facebook"));
		// Facebook comes first in the list, ahead of the pack's own type.
		assertEquals(Arrays.asList("Facebook", "BigFish"), BigFishScenePack.getConnectedTypes());
	}

	@Test
	public void importedTokenOutsideFriendSyncCompletes() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("saved", "100"));
		// An empty AutoSyncFriends value takes Facebook out of friend sync, so the import has to
		// complete by the other path. The finally block restores the value the other tests expect.
		RaveSettings.set(RaveSettings.General.AutoSyncFriends, "");
		try {
			new AirHost("co.midalor.ane.ANECompat", "").call("init", "ready");
		} finally {
			RaveSettings.set(RaveSettings.General.AutoSyncFriends, "Facebook");
		}
		// Scans the authentication log for the completion line. The flag turns true if any entry
		// matches.
		boolean completed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RaveAuthentication"))
			completed |= item.msg.equals("Imported Facebook token, error: null");
		assertTrue(completed);
	}

	@Test
	public void reportUserPictureAndDisplayNames() throws Exception {
		AirHost host = new AirHost("co.midalor.ane.ANECompat", "");
		// Reporting starts a chooser whose wrapped intent is the mail to support.
		BigFishScenePack.reportUserPicture(host.activity, "abc123");
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// For a mailto URI, the scheme-specific part is the address.
		assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Hello, I'd like to report the user abc123 for having an inappropriate profile picture.",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Report abuse...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// A local part longer than 16 characters is cut to its first 16: 19 letters give
		// "abcdefghijklmnop".
		assertEquals("abcdefghijklmnop", BigFishScenePack.getDisplayNameFromEmail("abcdefghijklmnopqrs@example.com"));
		// Without an at sign, no display name is derived and null comes back.
		assertNull(BigFishScenePack.getDisplayNameFromEmail("no-at-sign"));
	}
}
