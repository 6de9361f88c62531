package example;

import static org.robolectric.Shadows.shadowOf;

import accountservice.AccountServer;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.adobe.fre.FREObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Runs a call file through AirHost: -Dextension=class -Dtype=context type -Dcalls=file, one JSON
 * array a line (function name, then its arguments; a JSON array becomes an FREArray; ["wait", ms]
 * lets time pass; ["enter", tag, text] and ["tap", tag] act on the dialog on top, ["tap", text] on
 * its alert button labelled so; ["media", "length", ms], ["media", "end"] and ["media", "error"]
 * are the device's media player under the VideoView; a name with a dot is a stand-in's static method that seeds it; "$accountServer" is the account service's
 * address). Prints each return value, each status event and each activity started.
 */
@RunWith(HostRunner.class)
public class AirHostRun {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AirHost host = new AirHost(System.getProperty("extension"), System.getProperty("type", ""));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			JSONArray call = new JSONArray(line);
			Object[] args = new Object[call.length() - 1];
			for (int i = 1; i < call.length(); i++) {
				args[i - 1] = fromJson(call.get(i));
				if ("$accountServer".equals(args[i - 1])) {
					// The account service's address on this machine.
					args[i - 1] = AccountServer.shared().url();
				}
			}
			int seen = host.events.size();
			String name = call.getString(0);
			if (name.indexOf('.') > 0) {
				// Not a function either: a static method of a stand-in, as the outside service
				// would hold that data (for example the social network's graph).
				Class<?>[] types = new Class<?>[args.length];
				Arrays.fill(types, String.class);
				Class.forName(name.substring(0, name.lastIndexOf('.')))
						.getMethod(name.substring(name.lastIndexOf('.') + 1), types).invoke(null, args);
			} else if (name.equals("tap") || name.equals("enter")) {
				// Not a function: the player's hand on the view tagged so in the dialog on top, or
				// on the alert button labelled so.
				Dialog top = topDialog();
				View view = top.getWindow().getDecorView().findViewWithTag(args[0]);
				for (int which = AlertDialog.BUTTON_NEUTRAL; view == null && top instanceof AlertDialog && which <= AlertDialog.BUTTON_POSITIVE; which++) {
					Button button = ((AlertDialog) top).getButton(which);
					view = args[0].equals(button.getText().toString()) ? button : null;
				}
				if (name.equals("enter")) {
					((TextView) view).setText((String) args[1]);
				} else {
					view.performClick();
				}
				AirHost.settle();
			} else if (name.equals("media")) {
				// Not a function: the device's media player under the VideoView on the stage,
				// which reports the file's length, plays it to its end or fails.
				ShadowVideoView video = shadowOf(videoView(host.activity.getWindow().getDecorView()));
				if (args[0].equals("length")) {
					video.setDuration((Integer) args[1]);
				} else if (args[0].equals("end")) {
					video.getOnCompletionListener().onCompletion(null);
				} else {
					video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
				AirHost.settle();
			} else if (name.equals("wait")) {
				// Not a function: the time that passes between two calls.
				AirHost.pass(call.getLong(1));
			} else {
				line = "call " + line + " -> " + host.call(name, args);
			}
			System.out.println(line);
			for (String[] event : host.events.subList(seen, host.events.size())) {
				System.out.println("  event " + event[0] + ": " + event[1]);
			}
			for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null;) {
				System.out.println("  started " + started.toUri(0));
			}
		}
	}

	/** The dialog shown last of those still showing: an alert answered and gone uncovers the one under it. */
	private static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static VideoView videoView(View view) {
		if (view instanceof VideoView) {
			return (VideoView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			VideoView found = videoView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Object fromJson(Object value) throws Exception {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> elements = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				elements.add(fromJson(array.get(i)));
			}
			return elements.toArray();
		}
		return value == JSONObject.NULL ? null : value;
	}
}
