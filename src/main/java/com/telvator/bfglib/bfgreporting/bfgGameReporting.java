/*
 * Wraps fixed event names for game milestones around bfgReporting.logEvent, adding at most one
 * parameter built by info.
 */
package com.telvator.bfglib.bfgreporting;

import java.util.Hashtable;

/**
 * The game's milestones, reported as bfgReporting events.
 */
public final class bfgGameReporting {
	private static final bfgGameReporting z_sharedInstance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return z_sharedInstance;
	}

	/**
	 * Hashtable rejects null, so a null level throws before anything is logged.
	 */
	private static Hashtable<String, Object> info(String key, Object value) {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put(key, value);
		return info;
	}

	public void logMainMenuShown() {
		bfgReporting.logEvent("main_menu_shown");
	}

	public void logOptionsShown() {
		bfgReporting.logEvent("options_shown");
	}

	public void logLevelStart(String level) {
		bfgReporting.logEvent("level_start", info("level", level));
	}

	public void logLevelFinished(String level) {
		bfgReporting.logEvent("level_finished", info("level", level));
	}

	/**
	 * button: 0 buy, 1 restore, 2 later, 3 close.
	 */
	public void logIAPButtonTapped(int button) {
		bfgReporting.logEvent("iap_button_tapped", info("button", button));
	}
}
