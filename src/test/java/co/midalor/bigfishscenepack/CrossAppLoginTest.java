/*
 * Drives BigFishScenePack.checkCrossAppLogin through its alert dialogs in a host with an
 * initialized ANECompat context. A registered listener records each CAL event name, and the
 * completion callbacks are counted. Each step settles the host so queued work runs before the next
 * dialog is looked up. assertEvents checks the whole event list, the CAL state and the completion
 * count together.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.provider.Settings;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;

import example.AirHost;
import example.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The three CAL prompts, the events their buttons fire, opting out and the reminder interval. */
@RunWith(HostRunner.class)
public class CrossAppLoginTest {
	/**
	 * AlertDialog's button constants are negative, so 0 is free to mean canceling the dialog.
	 */
	private static final int CANCEL = 0;
	private final List<String> events = new ArrayList<String>();
	private final BigFishScenePack.BFCALEventListener recorder = new BigFishScenePack.BFCALEventListener() {
		@Override
		public void onEvent(String event) {
			events.add(event);
		}
	};
	private int completed;
	private AirHost host;

	@Before
	public void start() throws Exception {
		host = new AirHost("co.midalor.ane.ANECompat", "");
		host.call("init", "ready");
		BigFishScenePack.registerCALEventListener(recorder);
	}

	@After
	public void stop() {
		// Registration goes through a static method and outlives the test instance, so the
		// recorder is removed to keep later tests' events out of it.
		BigFishScenePack.unregisterCALEventListener(recorder);
	}

	private void check() throws Exception {
		BigFishScenePack.checkCrossAppLogin(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				completed++;
			}
		});
		AirHost.settle();
	}

	private void press(int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (button == CANCEL) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		AirHost.settle();
	}

	private void grant() {
		shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void assertEvents(RaveCALState state, int completions, String... expected) {
		assertEquals(Arrays.asList(expected), events);
		assertEquals(state, RaveAuthentication.getCALState());
		assertEquals(completions, completed);
	}

	@Test
	public void firstPrompt() throws Exception {
		check();
		// "Not now" and cancel each complete a check. On the third check the permission is granted
		// before Okay, so the request counts as granted and the state returns to none after three
		// completions.
		press(AlertDialog.BUTTON_NEGATIVE);
		check();
		press(CANCEL);
		check();
		grant();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEvents(RaveCALState.STATE_NONE, 3, "Prompt1_NotNow", "Prompt1_Cancel", "Prompt1_Okay", "Request1_Grant");
	}

	@Test
	public void secondPrompt() throws Exception {
		check();
		press(AlertDialog.BUTTON_POSITIVE);
		// With no permission granted, Okay leads to a denied request and the second prompt;
		// canceling it completes the check in the no-permission state.
		press(CANCEL);
		assertEvents(RaveCALState.STATE_NO_PERMISSION, 1, "Prompt1_Okay", "Request1_Deny", "Prompt2_Cancel");
		check();
		press(AlertDialog.BUTTON_POSITIVE);
		grant();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEvents(RaveCALState.STATE_NONE, 2, "Prompt1_Okay", "Request1_Deny", "Prompt2_Cancel", "Prompt1_Okay", "Request1_Deny",
				"Prompt2_Okay", "Request2_Grant");
	}

	@Test
	public void optOut() throws Exception {
		check();
		press(AlertDialog.BUTTON_POSITIVE);
		// The second prompt's negative button is "don't show again", which opts out.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEvents(RaveCALState.STATE_OPTED_OUT, 1, "Prompt1_Okay", "Request1_Deny", "Prompt2_DontShowAgain");
		// Clearing the opt-out and the recorded events lets the same flow run again.
		RaveAuthentication.setCALOptOut(false);
		events.clear();
		// The second refusal opts out too.
		check();
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEvents(RaveCALState.STATE_OPTED_OUT, 2, "Prompt1_Okay", "Request1_Deny", "Prompt2_Okay", "Request2_Deny");
	}

	@Test
	public void reminderOncePerInterval() throws Exception {
		// Starting opted out, a check shows the third, reminder prompt.
		RaveAuthentication.setCALOptOut(true);
		check();
		press(AlertDialog.BUTTON_POSITIVE);
		// Dialog count after the first reminder. The next two checks must show nothing, the second
		// with the reminder backdated only 29 days.
		int shown = ShadowDialog.getShownDialogs().size();
		check();
		shownDaysAgo(29);
		check();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// 31 days back makes the reminder due. Its negative button opens the app's details
		// settings, which the next line checks.
		shownDaysAgo(31);
		check();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
		shownDaysAgo(31);
		check();
		press(CANCEL);
		// the two checks with no reminder due complete at once
		assertEvents(RaveCALState.STATE_OPTED_OUT, 5, "Prompt3_Okay", "Prompt3_Explain", "Prompt3_Cancel");
	}

	/**
	 * Example: 31 days is 31 × 86400000 = 2678400000 ms, above the int range, so the long literal
	 * keeps the product from overflowing.
	 */
	private void shownDaysAgo(int days) {
		PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
				.putLong(BigFishScenePack.BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, System.currentTimeMillis() - days * 86400000L).commit();
	}
}
