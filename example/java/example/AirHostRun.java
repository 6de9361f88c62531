package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs a call file through AirHost: -Dextension=class -Dtype=context type -Dcalls=file, one JSON
 * array a line (function name, then its arguments; a JSON array becomes an FREArray; ["wait", ms]
 * lets time pass). Prints each return value and each status event.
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
			}
			int seen = host.events.size();
			if (call.getString(0).equals("wait")) {
				// Not a function: the time that passes between two calls.
				AirHost.pass(call.getLong(1));
				System.out.println("waited " + call.getLong(1) + " ms");
				continue;
			}
			FREObject result = host.call(call.getString(0), args);
			System.out.println("call " + line + " -> " + result);
			for (String[] event : host.events.subList(seen, host.events.size())) {
				System.out.println("  event " + event[0] + ": " + event[1]);
			}
			for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null;) {
				System.out.println("  started " + started.toUri(0));
			}
		}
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
