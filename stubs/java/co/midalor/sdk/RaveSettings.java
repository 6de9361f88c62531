// Stand-in for the MidaLor sign-in SDK's RaveSettings: typed settings by name, each with a default,
// held in memory.
package co.midalor.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaveSettings {
	public enum SettingType { STRING, BOOLEAN, INTEGER, LIST }

	public static class RaveSetting {
		final String defaultValue;

		public RaveSetting(SettingType type, boolean encrypted, String defaultValue) {
			this.defaultValue = defaultValue;
		}
	}

	public static class General {
		public static final String AutoGuestLogin = "RaveSettings.General.AutoGuestLogin";
		/** Comma-separated keys of the connect plugins whose friends sync at an import. */
		public static final String AutoSyncFriends = "RaveSettings.General.AutoSyncFriends";
	}

	public static class Facebook {
		public static final String AlwaysUseLiveContacts = "RaveSettings.Facebook.AlwaysUseLiveContacts";
	}

	private static final Map<String, RaveSetting> settings = new HashMap<String, RaveSetting>();
	private static final Map<String, String> values = new HashMap<String, String>();

	static {
		addSetting(General.AutoGuestLogin, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(General.AutoSyncFriends, null, new RaveSetting(SettingType.LIST, false, "Facebook"));
		addSetting(Facebook.AlwaysUseLiveContacts, null, new RaveSetting(SettingType.BOOLEAN, false, "false"));
	}

	public static void addSetting(String name, String platformName, RaveSetting setting) {
		settings.put(name, setting);
	}

	/** The value set last, else the default; null for an unknown name. */
	public static String get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		RaveSetting setting = settings.get(name);
		return setting == null ? null : setting.defaultValue;
	}

	public static void set(String name, String value) {
		values.put(name, value);
	}

	public static void set(String name, boolean value) {
		set(name, String.valueOf(value));
	}

	public static void set(String name, int value) {
		set(name, String.valueOf(value));
	}

	public static boolean getAsBoolean(String name) {
		return Boolean.parseBoolean(get(name));
	}

	public static int getAsInteger(String name) {
		return Integer.parseInt(get(name).trim());
	}

	public static List<String> getAsList(String name) {
		List<String> list = new ArrayList<String>();
		String value = get(name);
		for (String item : value == null ? new String[0] : value.split(",")) {
			if (!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}
}
